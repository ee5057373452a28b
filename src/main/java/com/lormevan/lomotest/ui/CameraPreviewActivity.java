/*
 * Runs the camera screen for one preset. It builds a Preview, draws the flash selector once the
 * camera is ready, and dims the edges of the picture for square presets. Each press of the shutter
 * button starts a series of mShotsNumber shots. jpegCallback_ writes each JPEG to its own temp
 * file and triggers the next shot. After the last shot it releases the camera and opens
 * ApplyProcessingActivity with the last file, the camera position and the processing position. The
 * flash choice is stored under FLASH_MODE, so it is kept between sessions.
 */
package com.lormevan.lomotest.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.lormevan.R;
import com.lormevan.lomotest.Preset;
import com.lormevan.lomotest.core.ActionCallback;
import com.smsbackupandroid.lib.ExceptionHandler;
import com.smsbackupandroid.lib.SettingsHelper;

import java.io.FileOutputStream;

/**
 * Camera screen that takes a series of shots for one preset and passes the last temp file
 * on to ApplyProcessingActivity.
 */
public class CameraPreviewActivity extends Activity
{
	private static final String LOG_TAG = "CameraPreviewActivity";
	private static final int OVERLAY_COLOR = 0x99000000;

	/**
	 * View ids given to the two dimming overlays, so that drawSquareFrame can find and remove the
	 * old pair before it adds a new one.
	 */
	private static final int LEFT_OVERLAY_ID = 0x0fc42;
	private static final int RIGHT_OVERLAY_ID = 0x13495;

	/**
	 * Zero-based index of the shot being taken in the current series; it goes back to 0 when a
	 * series ends or a write fails.
	 */
	private int mCurrentShotNumber = 0;
	/**
	 * Number of shots in one series, taken from the preset; it stays 0 when no preset is found,
	 * and then a single shot ends the series.
	 */
	private int mShotsNumber = 0;

	private static final int DIALOG_NO_FREE_PHOTOS = 1;
	
	private static final String FLASH_MODE = "flash_mode";
	private static final int FLASH_AUTO = 1;
	private static final int FLASH_ON = 2;
	private static final int FLASH_OFF = 3;
	
	private Preview mPreview;

	private int cameraPosition;
	private int processingPosition;

	private Boolean square_;
	private int picturesCount_;
	
	private String cameraName_ = "This camera";
	
	/**
	 * Only read for multi-picture square presets: true keeps a narrow middle column clear, false
	 * keeps a flat middle band clear.
	 */
	private Boolean verticalFrame_ = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Any exception during setup is passed to ExceptionHandler and not thrown again, so the
		// activity can stay open without a working preview.
		try
		{
			super.onCreate(savedInstanceState);

			requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(R.layout.camera_preview);

			// Create the preview view
			mPreview = new Preview(this, jpegCallback_);

			Intent intent = getIntent();
			cameraPosition = CameraActivity.getPosition(intent);
			processingPosition = ProcessingActivity.getPosition(intent);
			square_ = CameraActivity.getPresets()[cameraPosition].getSquare();
			picturesCount_ = CameraActivity.getPresets()[cameraPosition].getPicturesCount();

			Preset preset = CameraActivity.getCameraPreset(cameraPosition);
			if (preset != null)
			{
				mShotsNumber = preset.getPicturesCount();
				mPreview.setCameraPreset(preset);
				cameraName_ = preset.getName();

				// Frame orientation only matters when a square preset splits the picture into
				// several parts; otherwise the default true is kept.
				if(square_ && picturesCount_ > 1)
					verticalFrame_ = preset.isVertical();
			}

			Log.d(LOG_TAG, "camera position: " + cameraPosition);
			Log.d(LOG_TAG, "processing position: " + processingPosition);

			// Flash controls depend on camera parameters, so they are drawn only when the preview
			// reports that it is ready.
			mPreview.setOnReadyCallback(new ActionCallback<Void>()
			{
				public void onAction(Void param)
				{
					drawControls();
				}
			});


			//on preview change redraw elements
			if(square_)
			{
				// Overlay sizes depend on the preview size, so they are worked out again each time
				// the preview changes.
				mPreview.setOnPreviewChanged(new ActionCallback<Void>()
				{
					public void onAction(Void param)
					{
						drawSquareFrame();
					}
				});
			}

			ViewGroup previewContainer = (ViewGroup)findViewById(R.id.preview_container);
			previewContainer.addView(mPreview);


			findViewById(R.id.btn_take_shot).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					FlurryAgent.onEvent("TakePhoto:OnButtonClick");

					mPreview.autoFocusAndShot();
				}
			});
		}
		catch (Exception e)
		{
			new ExceptionHandler(e, LOG_TAG);
		}
	}

	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch(id)
		{
		// The message starts with the preset name, or "This camera" when no preset was loaded; OK
		// goes back to CameraActivity.
		case DIALOG_NO_FREE_PHOTOS:
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	        alertDialog.setTitle(R.string.noFreePhotosTitle);
	        alertDialog.setMessage(cameraName_ + " " + getString(R.string.noFreePhotosMsg));
	        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener()
	        {
	            public void onClick(DialogInterface dialog, int which)
	            {
	                Intent intent = new Intent(CameraPreviewActivity.this, CameraActivity.class);
	                startActivity(intent);
	            }
	        });
	        return alertDialog;
		}
		return dialog;
	}
	
	PictureCallback jpegCallback_ = new PictureCallback()
	{
		public void onPictureTaken(byte[] data, android.hardware.Camera camera)
		{
			Log.d("CameraPreview", "jpegCallback");

			// Shot 0 goes to /sdcard/temp.jpg and shot n to /sdcard/temp<n>.jpg, so each shot in a
			// series gets its own file.
			String tempFileName = getTempFile(mCurrentShotNumber);

			try (FileOutputStream outStream = new FileOutputStream(tempFileName))
			{
				outStream.write(data);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// The series stops here: the shutter works again and nothing is handed on.
				new ExceptionHandler(e, LOG_TAG);
				mCurrentShotNumber = 0;
				mPreview.mIsTakingPhoto = false;
				mPreview.startPreview();
				return;
			}

			// With mShotsNumber 3, shots 0 and 1 each start the next shot, and shot 2 ends the
			// series and hands on /sdcard/temp2.jpg. With mShotsNumber 0, shot 0 ends the series
			// at once.
			if (mCurrentShotNumber < mShotsNumber - 1)
			{
				++mCurrentShotNumber;
				
				if(mPreview != null)
				{
					// short pause before taking the next shot of the series
					try
					{
						Thread.sleep(500);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					
					mPreview.takeShot();
				}
			}
			else
			{
				// The camera is released before the next activity starts.
				mPreview.releaseCamera();
				Intent intent = ApplyProcessingActivity.getIntent(CameraPreviewActivity.this, tempFileName, cameraPosition, processingPosition);
				startActivity(intent);
				mCurrentShotNumber = 0;
				Log.d("CameraPreview", "onPictureTaken - jpeg");
			}
		}
	};

	/**
	 * Shows the no-free-photos dialog and returns false only when a preset exists and has no free
	 * photos left; a missing preset counts as available.
	 */
	public boolean isPhotoAvailable()
	{
		Preset preset = CameraActivity.getCameraPreset(cameraPosition);
        if(preset != null && !preset.hasFreePhotos(this))
        {
        	showDialog(DIALOG_NO_FREE_PHOTOS);
        	return false;
        }
        return true;
	}

	private void drawControls()
	{
		FrameLayout previewContainer = (FrameLayout)findViewById(R.id.preview_container);

		// The flash selector is added only when the camera reports a flash mode; the saved choice
		// is applied before the control appears.
		if(mPreview.getFlashMode() != null)
		{
			int flashMode = SettingsHelper.getInt(getApplicationContext(), FLASH_MODE, FLASH_AUTO);
			mPreview.setFlashMode(getFlashMode(flashMode));
			View flashControl = getFlashControl();
			previewContainer.addView(flashControl);
		}
	}
	
	private String getFlashMode(int flashMode)
	{
		switch (flashMode)
		{
			case CameraPreviewActivity.FLASH_OFF:
				return Parameters.FLASH_MODE_OFF;
			case CameraPreviewActivity.FLASH_ON:
				return Parameters.FLASH_MODE_ON;
			case CameraPreviewActivity.FLASH_AUTO:
			// Any stored value that is not one of the three constants falls back to auto flash.
			default:
				return Parameters.FLASH_MODE_AUTO;		
		}
	}

	private void drawSquareFrame()
	{
		if(square_)
		{
			FrameLayout previewContainer = (FrameLayout)findViewById(R.id.preview_container);

			int previewWidth = mPreview.getPreviewSize().width;
			int previewHeight = mPreview.getPreviewSize().height;

			//default values for horizontal single image: draw side bars
			int overlayWidth = previewWidth/2 - previewHeight/2;
			int overlayHeight = LayoutParams.FILL_PARENT;
			int leftOverlayGravity = Gravity.TOP | Gravity.LEFT;
			int rightOverlayGravity = Gravity.TOP | Gravity.RIGHT;

			if(picturesCount_ > 1)
			{
				if(verticalFrame_)
				{
					// With a 640-wide preview and 4 pictures, each bar is (640-160)/2-10=230 wide,
					// which leaves a 180-wide column clear.
					overlayWidth = (previewWidth - previewWidth/picturesCount_)/2 - 10;
				}
				else
				{
					// With a 480-high preview and 2 pictures, the top and bottom bars are
					// (480-240)/2-10=110 high, which leaves a 260-high band clear.
					overlayHeight = (previewHeight - previewHeight/picturesCount_)/2 - 10;
					overlayWidth = LayoutParams.FILL_PARENT;
					leftOverlayGravity = Gravity.TOP;
					rightOverlayGravity = Gravity.BOTTOM;
				}
			}

			// The old overlays are removed first, so repeated preview changes do not stack extra
			// bars.
			if(previewContainer.findViewById(LEFT_OVERLAY_ID) != null)
				previewContainer.removeView(previewContainer.findViewById(LEFT_OVERLAY_ID));
			if(previewContainer.findViewById(RIGHT_OVERLAY_ID) != null)
			previewContainer.removeView(previewContainer.findViewById(RIGHT_OVERLAY_ID));

			// Overlays are drawn only for landscape previews; when width is not greater than
			// height, only the removal above happens.
			if(previewWidth > previewHeight)
			{
				LinearLayout leftOverlay = new LinearLayout(this);
				leftOverlay.setLayoutParams(new LayoutParams(overlayWidth, overlayHeight, leftOverlayGravity));
				leftOverlay.setBackgroundColor(OVERLAY_COLOR);
				leftOverlay.setId(LEFT_OVERLAY_ID);

				LinearLayout rightOverlay = new LinearLayout(this);
				rightOverlay.setLayoutParams(new LayoutParams(overlayWidth, overlayHeight, rightOverlayGravity));
				rightOverlay.setBackgroundColor(OVERLAY_COLOR);
				rightOverlay.setId(RIGHT_OVERLAY_ID);
				
				// Indexes 1 and 2 place the bars just above the first child of the container,
				// below any views added after them.
				previewContainer.addView(leftOverlay, 1);
				previewContainer.addView(rightOverlay, 2);
			}

		}
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		FlurryAgent.onStartSession(getApplicationContext(), getString(R.string.flurryApiKey));
	}

	@Override
	public void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(getApplicationContext());
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(mPreview != null)
			mPreview.releaseCamera();
	}

	private View getFlashControl()
	{
		SelectControl selectedControl = new SelectControl(this);

		int flashValue = SettingsHelper.getInt(getApplicationContext(), FLASH_MODE, FLASH_AUTO);

		selectedControl.init(new SelectControl.ChangedHandler(){
			public void onChanged(int value) 
			{
				SettingsHelper.setInt(getApplicationContext(), FLASH_MODE, value);
				mPreview.setFlashMode(getFlashMode(value));
			}
		}, 
		new int[]{R.drawable.flash_auto, R.drawable.flash_on, R.drawable.flash_off}, 
		new int[]{FLASH_AUTO,FLASH_ON,FLASH_OFF},
		flashValue);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);

		selectedControl.setLayoutParams(lp);
		return selectedControl;
	}

	public static String getTempFile(int shotNumber)
	{
		// Shot 0 uses the plain temp name, so a single-shot series always produces
		// /sdcard/temp.jpg.
		return shotNumber == 0 ? getTempFile() : "/sdcard/temp" + shotNumber + ".jpg";
	}

	private static String getTempFile()
	{
		return "/sdcard/temp.jpg";
	}
}
