/*
 * Shows the camera preview on a surface and takes a photo when the user touches it. The surface
 * callbacks drive the camera: surfaceCreated opens it and picks a 4:3 picture size, surfaceChanged
 * picks a preview size close to the surface size and starts the preview, and surfaceDestroyed
 * stops and releases it. A touch goes through autoFocusAndShot, which sets mIsTakingPhoto, may
 * autofocus, and then calls takeShot. The JPEG result of takeShot goes to the callback given to
 * the constructor. mCamera and mIsTakingPhoto are shared by these paths, and releaseCamera,
 * surfaceDestroyed and autoFocusAndShot each change them only inside synchronized(this).
 */
package com.lormevan.lomotest.ui;

import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.flurry.android.FlurryAgent;
import com.lormevan.lomotest.GlobalSettings;
import com.lormevan.lomotest.Preset;
import com.lormevan.lomotest.core.ActionCallback;
import com.smsbackupandroid.lib.ExceptionHandler;

import java.util.List;

public class Preview extends SurfaceView implements SurfaceHolder.Callback
{    
    SurfaceHolder mHolder;
    android.hardware.Camera mCamera;
    /**
     * Set to true when a shot starts; it is cleared by releaseCamera, or when the shot fails or the
     * surface goes away, so a second touch is ignored until then.
     */
    Boolean mIsTakingPhoto;
    CameraPreviewActivity mContext;

	String processedFileName;

    Preset cameraPreset_;
    ActionCallback<Void> readyCallback_;
    ActionCallback<Void> changedCallback_;
    /**
     * Receives the JPEG data from takePicture; it is supplied by whoever constructs this view.
     */
    android.hardware.Camera.PictureCallback callback_;
    /**
     * Preview size chosen in surfaceChanged; null until then, and read through getPreviewSize.
     */
    Size previewSize_;
    
	ImageProcessing processing;
    
    public Preview(CameraPreviewActivity context, PictureCallback callback) 
    {
        super(context);
        callback_ = callback;
        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        mHolder = getHolder();
        mHolder.addCallback(this);
        mHolder.setType(android.view.SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
       	mContext = context;
       	mIsTakingPhoto = false;
    }
    
    @Override
    protected void finalize() throws Throwable {
    	super.finalize();
	    if (mCamera != null) {
	    	mCamera.release();
	    	mCamera = null;
    	}
    }
    
    public String getFlashMode() {
    	// Returns null when no camera is open, so callers must handle a missing mode.
    	return mCamera != null ? mCamera.getParameters().getFlashMode() : null;
    }
    
    public void setFlashMode(String cameraFlashMode) {
    	// Reads the parameters, changes only the flash mode and writes them back; if the device
    	// rejects the mode, setParameters throws and the error is reported here rather than passed
    	// to the caller.
    	try
    	{
    		if (mCamera != null) {
    			Parameters params = mCamera.getParameters();
    			params.setFlashMode(cameraFlashMode);
    			mCamera.setParameters(params);
    		}
    	}
    	catch (Exception ex)
    	{
    		ex.printStackTrace();
    		new ExceptionHandler(ex, "SetFlashModeError");
    	}
    }
    
    public void releaseCamera() {
    	// Holds the same lock as surfaceDestroyed and autoFocusAndShot, so a shot cannot start
    	// while the camera is being released; it also clears the in-progress flag so the next
    	// touch can shoot.
    	synchronized (this) {
		    if (mCamera != null) {
		    	mCamera.release();
		    	mCamera = null;
	    	}
	    	mIsTakingPhoto = false;
    	}
    }

    public void surfaceCreated(SurfaceHolder holder) 
    {
    	try
    	{
    		// Releases a handle left over from an earlier surface before opening the camera again.
    		if (mCamera != null) {
    			mCamera.release();
    		}
    		
    		mCamera = android.hardware.Camera.open();
    		
    		if (mCamera != null) {
    			Parameters params = mCamera.getParameters();
    			List<Size> supportSizes = params.getSupportedPictureSizes();
    			int wantedWidth = GlobalSettings.getImageWidth(false);
    			int wantedHeight = GlobalSettings.getImageHeight(false);
    			// Index 0 is the fallback and is never compared; only the sizes after it can
    			// replace it.
    			Size bestSize =  supportSizes.get(0);
    			int minDiff = 100000;
    			for (int i = 1 ; i < supportSizes.size() ; i++) {
    				int w = supportSizes.get(i).width;
    				int h = supportSizes.get(i).height;
    				// Only exact 4:3 sizes that pass the lower-bound check are candidates, and the
    				// one with the smallest width plus height beyond the wanted total wins.
    				// Example: if the wanted size is 1024x768, then 1280x960 (diff 448) beats
    				// 1600x1200 (diff 1008).
    				if (w*3 == h*4 && w >= wantedHeight && h >= wantedHeight) {
    					int diff = (w + h) - (wantedWidth + wantedHeight);
    					if (diff < minDiff) {
    						minDiff = diff;
    						bestSize = supportSizes.get(i);    						
    					}
    				}
    			}
    			
    			params.setPictureSize(bestSize.width, bestSize.height);
    			mCamera.setParameters(params);    			
    			
				// Tells the owner the camera is open and configured; this happens before the
				// preview display is attached.
				readyCallback_.onAction(null);    		
    		}
        	mCamera.setPreviewDisplay(holder);
    	}
    	catch(Exception exception)
    	{ 
    		// On any failure the camera is released and cleared, so later calls see no camera.
    		new ExceptionHandler(exception, "SurfaceCreated");
	        if (mCamera != null) {
	        	mCamera.release();
	        	mCamera = null;
	        }
    	}  	
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    	synchronized (this) {
		    if (mCamera != null) {
		    	// The preview is stopped and its callback cleared before release, so nothing is
		    	// delivered to a released camera.
		    	mCamera.stopPreview();
		    	mCamera.setPreviewCallback(null);
		    	mCamera.release();
		    	mCamera = null;
	    	}
		    mIsTakingPhoto = false;
    	}
    }
    
    /**
     * Attaches the holder again and restarts the preview; takeShot calls this before every capture
     * because takePicture needs a running preview.
     */
    private void initializeCamera(android.hardware.Camera camera){
    	try
        {
        	camera.setPreviewDisplay(getHolder());
        	camera.startPreview();
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
        	new ExceptionHandler(ex, "Preview:initializeCamera");
        }
    }
    
    public void takeShot()
    {
	    try
	    {
		    if (mCamera != null)
		    {
		    	initializeCamera(mCamera);
		        FlurryAgent.onEvent("TakePhoto:Photo");
		        // The shutter and raw callbacks do nothing; only the JPEG stage reaches callback_.
		        mCamera.takePicture(shutterCallback, rawCallback, callback_);
		    }	    	
	    }
	    catch (Exception ex)
	    {
		    ex.printStackTrace();
		    new ExceptionHandler(ex, "Preview:takeShot");
		    // Clearing the flag lets the user try again after a failed capture.
		    mIsTakingPhoto = false;
	    }
    }
    
    public void autoFocusAndShot() {
    	try
    	{
	    	// Does nothing while the owning activity reports that no photo can be taken.
	    	if (!mContext.isPhotoAvailable()) return;
	    	
	    	synchronized (this) {
		    	// The check and the set happen together under the lock, so of two quick touches
		    	// only the first one starts a shot.
		    	if (mIsTakingPhoto || mCamera == null) return;
		    	mIsTakingPhoto = true;
	
		    	String focusMode = mCamera.getParameters().getFocusMode();//camera resource may be already released
		    	
		    	// Only the auto and macro focus modes run autoFocus first; every other mode shoots
		    	// at once.
		    	if (	android.hardware.Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode) ||
		    			android.hardware.Camera.Parameters.FOCUS_MODE_MACRO.equals(focusMode)
		    			) {
		    		mCamera.autoFocus(new android.hardware.Camera.AutoFocusCallback() {		    			
		    			public void onAutoFocus(boolean success, android.hardware.Camera camera) {
			    			// The shot is taken whether or not focusing succeeded.
			    			takeShot();
			    		}
			    	});
		    	} else {
		    		takeShot();
		    	}
	    	}
    	}
    	catch (Exception ex)
	    {
		    ex.printStackTrace();
            new ExceptionHandler(ex, "Preview:autoFocusAndShot");
            mIsTakingPhoto = false;
	    }
    }
    
    
    /**
     * Picks the size whose width/height ratio is within 0.05 of w/h and whose height is closest to
     * h. If no size matches the ratio, it falls back to the closest height alone. Example: w=800
     * and h=480 give a target of 1.667, so 640x480 (1.333) is skipped and 800x480 is chosen.
     * Returns null for a null list.
     */
    private android.hardware.Camera.Size getOptimalPreviewSize(List<android.hardware.Camera.Size> sizes, int w, int h) 
    {
        final double ASPECT_TOLERANCE = 0.05;
        double targetRatio = (double) w / h;
        
        if (sizes == null) 
        {
        	return null;
        }

        android.hardware.Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = h;

        // Try to find an size match aspect ratio and size
        for (android.hardware.Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) 
        {
            minDiff = Double.MAX_VALUE;
            for (android.hardware.Camera.Size size : sizes) 
            {
                if (Math.abs(size.height - targetHeight) < minDiff) 
                {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) 
    {
    	try
    	{
	        // If no camera is open, the surface change is ignored.
	        if (mCamera != null) 
	        {
	            Parameters parameters = mCamera.getParameters();
	            List<Size> sizes = parameters.getSupportedPreviewSizes();
	            
	            previewSize_ = getOptimalPreviewSize(sizes, w, h);       
	                        
	            parameters.setPreviewSize(previewSize_.width, previewSize_.height);
                mCamera.setParameters(parameters);
                
	            // The preview starts only after its size is set, and then the owner is told
	            // through the optional changed callback.
	            mCamera.startPreview();
	            if (changedCallback_ != null)
	            {
	            	changedCallback_.onAction(null);
	            }
	        }
    	}
    	catch (Exception ex)
	    {
    		ex.printStackTrace();
            new ExceptionHandler(ex, "Preview:surfaceChanged");
	    }
    }

    /**
     * Touching the preview focuses and takes a photo.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent motionEvent) {
		// Only the first press starts a shot; true is returned for every event so the view keeps
		// receiving the rest of the gesture.
		if (motionEvent.getAction() == android.view.MotionEvent.ACTION_DOWN) {		
			FlurryAgent.onEvent("TakePhoto:OnTouchScreen");
            autoFocusAndShot();       
        }
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) 
	{
	}
	
	public void setOnReadyCallback(ActionCallback<Void> readyCallback)
	{
		readyCallback_ = readyCallback;
	}
	
	public void setOnPreviewChanged(ActionCallback<Void> changedCallback)
	{
		changedCallback_ = changedCallback;
	}
	
	public android.hardware.Camera.Size getPreviewSize()
	{
		return previewSize_;
	}

    /**
     * Empty callbacks passed to takePicture for the shutter and raw stages.
     */
    ShutterCallback shutterCallback = new ShutterCallback() {
        public void onShutter() {
        }
    };

    PictureCallback rawCallback = new PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
        }
    };
    
    public void setCameraPreset(Preset preset) {
		cameraPreset_ = preset;
		
	}
    
    /**
     * Restarts the preview from outside this class; does nothing when no camera is open.
     */
    public void startPreview() {
    	if (mCamera != null) {
    		mCamera.startPreview();
    	}
    }
}
