/*
 * Lets the user pick a processing from a grid of six thumbnails after a camera was picked earlier.
 * onCreate reads the camera position and id from the launch intent. A tap on a grid item starts
 * CameraPreviewActivity with those camera values plus the tapped position and id. The static set
 * and get helpers write and read these extras, and the getters return -1 when an extra is missing.
 */
package com.lormevan.lomotest.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.flurry.android.FlurryAgent;
import com.lormevan.R;
import com.smsbackupandroid.lib.ExceptionHandler;

public class ProcessingActivity extends Activity {

	private static final String PROCESSING_ID = "processing_id";
	private static final String PROCESSING_POSITION = "processing_position";
	
	private int cameraPosition;
	private long cameraId;
	/**
	 * Names sent with analytics events, indexed by grid position; their order must match the
	 * thumbnails in getProcessingImagesResources.
	 */
	private String[] names = new String[] { "Cross", "Push", "B&W", "Old Photo", "Vintage", "Sepia" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			
			cameraPosition = CameraActivity.getPosition(getIntent());
			cameraId = CameraActivity.getId(getIntent());
			
			setContentView(R.layout.processing);
			GridView gridview = (GridView) findViewById(R.id.gridview);
			gridview.setAdapter(new ImageAdapter(this, getProcessingImagesResources()));
			gridview.setOnItemClickListener(new ProcessingClickListener());
	        		
			//Back
	        View backButton = findViewById(R.id.btn_back);
	        backButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
            		FlurryAgent.onEvent("ChooseProcessing:OnButtonBack");
            		finish();
                }
	        });
		}
		catch (Exception ex) {
			new ExceptionHandler(ex, "ProcessingActivity");
			// On failure the activity stays open with whatever was set up before the exception.
			return;
		}
	}

	
	@Override
	public void onStart() {
	    super.onStart();
	    
	    FlurryAgent.onStartSession(getApplicationContext(), getString(R.string.flurryApiKey));
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	    
	    FlurryAgent.onEndSession(getApplicationContext());
	}
	
	public static void setPosition(Intent intent, int position) {
		intent.putExtra(PROCESSING_POSITION, position);
	}
	
	public static int getPosition(Intent intent) {
		return intent.getIntExtra(PROCESSING_POSITION, -1);
	}

	public static void setId(Intent intent, long id) {
		intent.putExtra(PROCESSING_ID, id);
	}
	
	public static long getId(Intent intent) {
		return intent.getLongExtra(PROCESSING_ID, -1);
	}
	
	/**
	 * Passes on the camera choice this activity received together with the new processing choice,
	 * so the next screen gets all four extras.
	 */
	private void startCameraPreviewActivity(int position, long id) {
		
		Intent intent = new Intent(this, CameraPreviewActivity.class);
		CameraActivity.setPosition(intent, cameraPosition);
		CameraActivity.setId(intent, cameraId);
		setPosition(intent, position);
		setId(intent, id);
		startActivity(intent);
	}

	/**
	 * Grid thumbnails in display order: grid position n shows proc(n+1).
	 */
	private int[] getProcessingImagesResources() {
		return new int[] {
				R.drawable.proc1
				, R.drawable.proc2
				, R.drawable.proc3
				, R.drawable.proc4
				, R.drawable.proc5
				, R.drawable.proc6
		};
	}

	private class ProcessingClickListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			startCameraPreviewActivity(position, id);
        	// The tapped position indexes names, so the grid must not hold more items than names
        	// does.
        	FlurryAgent.onEvent("ChooseProcessing:" + names[position]);
		}
	}
}
