/*
 * Shows a Gallery of preset thumbnail pages and turns a tap into a processing number that is
 * passed on to CameraPreviewActivity. Each page is a grid of column by row cells. The touch
 * listener records the tap point, initCellSize sizes the cells once the window has focus, and the
 * click listener combines the cell with the selected page. selectedIndex is kept current by
 * GalleryItemSelectedListener through setSelectedIndex, and the arrow buttons step it one page at
 * a time. The single_camera string decides between one page with a full-app banner or two pages
 * with bottom buttons.
 */
package com.lormevan.lomotest.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Gallery;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.lormevan.R;
import com.smsbackupandroid.lib.ExceptionHandler;
import com.smsbackupandroid.lib.Utils;

public class ProcessingScrollActivity extends Activity implements GalleryItemSelectedListener.ItemSelectedCallback {
	/**
	 * Intent extra key shared by setPosition and getPosition; getPosition yields -1 when the extra
	 * is absent.
	 */
	private static final String PROCESSING_POSITION = "processing_position";

	Gallery gallery;
	/**
	 * Background drawables indexed by the selected page.
	 */
	private int[] backs = new int[] {
		R.drawable.step2_preset1_back,
		R.drawable.step2_preset2_back
	};
	
	/**
	 * Last touch point inside the gallery; the touch listener writes it before the click listener
	 * reads it.
	 */
	private int touchX = 0;
	private int touchY = 0;
	/**
	 * Both stay 0 until initCellSize runs, so a click before then divides by zero inside
	 * getProcessingNumber, which then returns 0.
	 */
	private int cellWidth;
	private int cellHeight;
	/**
	 * Grid of each page: 3 × 2 gives 6 presets per page.
	 */
	private int column =  3;
	private int row =  2;
	private int selectedIndex;
	
	private int cameraPosition;
	
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
	   // With an empty single_camera, Back behaves as usual; otherwise it opens the home screen
	   // and this activity is not finished.
	   if (keyCode == KeyEvent.KEYCODE_BACK
		   && getString(R.string.single_camera).equals(""))
	   {
		   return super.onKeyDown(keyCode, event);
	   }
	   else if (keyCode == KeyEvent.KEYCODE_BACK)
	   {
		   Intent intent = new Intent(Intent.ACTION_MAIN);
		   intent.addCategory(Intent.CATEGORY_HOME);
		   intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		   startActivity(intent);
		   return true; //processed
	   }
	   return super.onKeyDown(keyCode, event);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	try {
	        super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.processing_scroll);
	    	// Camera position from the launching intent, forwarded unchanged to the preview
	    	// activity.
	    	cameraPosition = CameraActivity.getPosition(getIntent());
	        
	        gallery = (Gallery) findViewById(R.id.gallery);
	        final ImageAdapter adapter = new ImageAdapter(this, getThumbsResources());
	        
	        gallery.setAdapter(adapter);
	        gallery.setOnItemClickListener(new ClickListener());
	        
	        View leftButton = findViewById(R.id.left_button);
	        // Hidden at start because the selection begins at index 0.
	        leftButton.setVisibility(View.INVISIBLE);
	        View rightButton = findViewById(R.id.right_button);
	        
	        
	        // A non-empty single_camera hides the right arrow and the bottom buttons, and wires
	        // the banner to open the full_app_link.
	        if(!getString(R.string.single_camera).equals("")) {
	        	rightButton.setVisibility(View.INVISIBLE);
	        	findViewById(R.id.full_app_banner).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Uri uri = Uri.parse(getString(R.string.full_app_link));
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						FlurryAgent.logEvent("buy full clicked");
						startActivity(intent);
					}
				});
	        	findViewById(R.id.botton_buttons).setVisibility(View.INVISIBLE);
	        } else {
	        	findViewById(R.id.botton_buttons).setVisibility(View.VISIBLE);
	        	findViewById(R.id.full_app_banner).setVisibility(View.INVISIBLE);
	        }
	        
			ImageView galleryBack1 = (ImageView) findViewById(R.id.gallery_back1);
			ImageView galleryBack2 = (ImageView) findViewById(R.id.gallery_back2);
			// selectedIndex is 0 here since nothing has set it yet, so the first background is
			// shown.
			galleryBack2.setImageResource(backs[(selectedIndex != -1) ? selectedIndex : 0]);
	        gallery.setSelection(selectedIndex, false);
			// The activity is passed as the callback so the listener can push each new selection
			// back through setSelectedIndex.
			gallery.setOnItemSelectedListener(new GalleryItemSelectedListener(leftButton, rightButton, galleryBack1, galleryBack2, adapter, backs, selectedIndex, this));
			
			View backButton = findViewById(R.id.btn_back);
			backButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					FlurryAgent.onEvent("ChooseProcessing:OnButtonBack");
					finish();
				}
			});
			
			rightButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {					
					// The bounds keep the selection within the adapter's pages.
					if(selectedIndex < adapter.getCount() - 1) {
						gallery.setSelection(selectedIndex + 1, true);
					}
				}		
			});
			
			leftButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if(selectedIndex > 0) {
						gallery.setSelection(selectedIndex - 1, true);
					}
				}		
			});
			
			gallery.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning false lets the Gallery keep handling the event, so scrolling and
					// the item click still happen.
					touchX = (int) event.getX();
					touchY = (int) event.getY();
					return false;
				}
			});
    	} catch(Exception e) {
    		// Any failure during setup is handed to ExceptionHandler, and the activity keeps
    		// whatever views were already set up.
    		new ExceptionHandler(e, "ProcessingActivity2");
    	}
    }
    
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// View sizes are only known after layout, so cell sizes are recomputed on every focus
		// change.
		initCellSize();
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
	
	public void setSelectedIndex(int value) {
		selectedIndex = value;
	}
	
    public static void setPosition(Intent intent, int processing) {
    	intent.putExtra(PROCESSING_POSITION, processing);
    }
    
    public static int getPosition(Intent intent) {
    	return intent.getIntExtra(PROCESSING_POSITION, -1);
    }
	
	private class ClickListener implements OnItemClickListener {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Log.d("Camera", "view w:" + view.getWidth() + " h:" + view.getHeight());
			Log.d("Camera", "     x:" + touchX + " y:" + touchY);
			int n = getProcessingNumber();      
			
			try{
				// Reporting is guarded by a null and range check, and any error is caught, so the
				// preview always starts.
				int presetIndex = Processing.getPresetIndex(n);
				if(CameraActivity.getPresets() != null && presetIndex < CameraActivity.getPresets().length) {
					Utils.reportFlurryEvent("ProcessingChoosed", CameraActivity.getPresets()[presetIndex].getName());
				}
			}
			catch (Exception e) {
				new ExceptionHandler(e,"FlurryReportError");
			}
			
			startCameraPreviewActivity(n);
	    }

	}
	
	private void startCameraPreviewActivity(int processingPosition) {
		Intent intent = new Intent(this, CameraPreviewActivity.class);
		// The intent carries both the camera position and the chosen processing number.
		CameraActivity.setPosition(intent, cameraPosition);
		setPosition(intent, processingPosition);
    	startActivity(intent);
	}
	
	private void initCellSize() {
		View panel = findViewById(R.id.chooseProcessingPanel);
		View v = findViewById(R.id.gallery);
		int ph = panel.getHeight();
		// The grid height is the gallery height minus the panel height.
		int h = v.getHeight() - ph;
		int w = v.getWidth();
		cellWidth = w / column;
		cellHeight = h / row;
	}

	/**
	 * Example: cellWidth 100, cellHeight 150, touch (250, 200), selected page 1 gives x 2, y 1,
	 * number 3·1 + 2 + 6·1 = 11. Any exception yields 0.
	 */
	private int getProcessingNumber() {
		int number = 0;
		try {
			int x = touchX / cellWidth;
			int y = touchY / cellHeight;
			int selected = gallery.getSelectedItemPosition();
			number = column * y + x + (column * row) * selected;
			Log.d("Camera", "number=" + number); 
		}
		catch (Exception e) {
			new ExceptionHandler(e,"GetProcessingError");
			number = 0;
		}
		
		return number;
	}
	
	private int[] getThumbsResources() {
		// Two thumbnail pages when single_camera is empty, otherwise one.
		return getString(R.string.single_camera).equals("") ?
				new int[] {
				R.drawable.step2_preset1_icons,
                R.drawable.step2_preset2_icons
				} :
				new int[] {
				R.drawable.step2_preset1_icons
				};
	}
}
