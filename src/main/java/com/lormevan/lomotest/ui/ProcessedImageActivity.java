/*
 * Shows a processed photo loaded from a file and offers follow-up actions on it. getIntent builds
 * the launch intent with the file path, camera name and processing name as extras; onCreate reads
 * them, loads and shows the bitmap, adds the file to the gallery, and wires the trash, share, new,
 * gallery and Facebook buttons. The Facebook path chains several asynchronous steps: the current
 * user is looked up, the user types a title, a PhotoPoster uploads the photo while a progress
 * dialog shows, and on success the returned links are posted to the wall; each outcome closes that
 * dialog. Analytics sessions follow onStart and onStop, and a rate dialog may open on start.
 */
package com.lormevan.lomotest.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ecs.android.facebook.Sample.FacebookConnector;
import com.flurry.android.FlurryAgent;
import com.lormevan.R;
import com.lormevan.lomotest.core.ActionCallback;
import com.lormevan.lomotest.core.Photo;
import com.lormevan.lomotest.core.PhotoPoster;
import com.lormevan.lomotest.core.PhotoResponse;
import com.lormevan.lomotest.core.UserNameProvider;
import com.smsbackupandroid.lib.CustomToast;
import com.smsbackupandroid.lib.ExceptionHandler;
import com.smsbackupandroid.lib.MarketingHelper;
import com.smsbackupandroid.lib.PostListener;
import com.smsbackupandroid.lib.Sharing;
import com.smsbackupandroid.lib.Utils;

import java.io.File;
import java.io.IOException;

public class ProcessedImageActivity extends Activity {
    private static final String LOG_TAG = "ProcessedImageActivity";
    /**
     * Null until onCreate reaches the end without an exception.
     */
    private MarketingHelper marketingHelper;

    /**
     * Extra keys shared by getIntent and onCreate; both sides must use the same names.
     */
    private static final String CAMERA_NAME = "camera_name";
    private static final String PROCESSING_NAME = "processing_name";
    private static final String PROCESSED_FILE = "processed_file";
    private File processedFile;
  
    /**
     * Ids passed to showDialog and dismissDialog; onCreateDialog builds the dialog that matches
     * each id.
     */
    private final class Dialogs {
        private static final int RATE = 1;
        private static final int FACEBOOK_SHARE = 2;	       
    }
    
    /**
     * Runs when the upload fails: shows a failure toast and closes the progress dialog that was
     * opened before the upload.
     */
    private ActionCallback<String> onPostFailedHandler = new ActionCallback<String>() {

        public void onAction(String param) {
            Log.d(LOG_TAG, param);
            CustomToast.buildToast(ProcessedImageActivity.this, R.string.facebookSharedFailed, R.drawable.icon, R.drawable.custom_button).show();
            dismissDialog(Dialogs.FACEBOOK_SHARE);
        }
    };

    /**
     * Runs with the upload response and posts its image and page links to the Facebook wall. Each
     * of the three outcomes (posted, post failed, IOException) closes the progress dialog, and the
     * two failures also show a toast.
     */
    private ActionCallback<PhotoResponse> onPostSuccessHandler = new ActionCallback<PhotoResponse>() {

        public void onAction(PhotoResponse photo) {
            Log.d(LOG_TAG, photo.imageLink());
            FacebookConnector facebook = new FacebookConnector(ProcessedImageActivity.this.getString(R.string.facebook_app_id), ProcessedImageActivity.this,
                    ProcessedImageActivity.this.getApplicationContext(), new String[] { "publish_stream" });
            try {
                facebook.postImageOnWall(photo.imageLink(), photo.imagePageLink(), new PostListener() {

                    @Override
                    public void OnSuccessfullPost() {
                        dismissDialog(Dialogs.FACEBOOK_SHARE);
                    }

                    @Override
                    public void OnFailedPost() {
                        CustomToast.buildToast(ProcessedImageActivity.this, R.string.facebookSharedFailed, R.drawable.icon, R.drawable.custom_button).show();
                        dismissDialog(Dialogs.FACEBOOK_SHARE);

                    }
                });
            } catch (IOException ex) {
                CustomToast.buildToast(ProcessedImageActivity.this, R.string.facebookSharedFailed, R.drawable.icon, R.drawable.custom_button).show();
                dismissDialog(Dialogs.FACEBOOK_SHARE);
                ex.printStackTrace();
            }
        }
    };
	/**
	 * Decoded image shown on screen; it is recycled in onDestroy.
	 */
	private Bitmap processed;

    public ProcessedImageActivity() {
    }

    String mPayloadContents = null;

	/**
	 * A static helper with its own parameters; it does not override Activity.getIntent(), which
	 * onCreate calls to read these extras back.
	 */
	public static Intent getIntent(Context context, String processedFileName, String cameraName, String processingName) {

		Intent intent = new Intent(context, ProcessedImageActivity.class);
		intent.putExtra(CAMERA_NAME, cameraName);
		intent.putExtra(PROCESSING_NAME, processingName);
		intent.putExtra(PROCESSED_FILE, processedFileName);

		return intent;
	}
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.processed_image);
			
			final Intent intent = getIntent();
			String processedFileName = intent.getStringExtra(PROCESSED_FILE);
			final String cameraName = intent.getStringExtra(CAMERA_NAME);
			final String processingName = intent.getStringExtra(PROCESSING_NAME);
			
            Log.d(LOG_TAG, "input: " + processedFileName);
            // A missing path extra makes this throw, and the rest of onCreate is skipped,
            // including the button wiring.
            processedFile = new File(processedFileName);

            // A missing file is only logged, and loading is still attempted.
            if (!processedFile.exists()) { Log.d(LOG_TAG, "input file doesn't exist"); }
            processed = Utils.loadBitmap(processedFile, false);
            ImageView image = (ImageView) findViewById(R.id.processed_image);
            image.setImageBitmap(processed);
            
            FlurryAgent.onEvent("PhotoProcessed");

            // trash
            View trashButton = findViewById(R.id.btn_trash);
            trashButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    doTrash();
                }
            });

            // share
            View shareButton = findViewById(R.id.btn_sharing);
            shareButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    doShare();
                }
            });

            // new
            View newButton = findViewById(R.id.btn_new);
            newButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    doNew();
                }
            });

            // gallery
            View galleryButton = findViewById(R.id.btn_gallery);
            galleryButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    doGallery();
                }
            });

            // Facebook Photo Share button
            View facebookButton = findViewById(R.id.btn_facebook);
            facebookButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The two names come from the launch intent and are used for the post
                    // description.
                    postToGalleryAndFacebook(cameraName, processingName);
                    
                }
            });

            // Adds the file to the gallery as soon as the screen opens.
            addPhotoToGallery();

            // rate & share
            marketingHelper = new MarketingHelper(this, this);

		}
		catch (Exception ex) {
            ex.printStackTrace();
            new ExceptionHandler(ex, "ProcessedImageActivity");
		}
    }

	@Override
	public void onStart() {
	    super.onStart();
	    
	    FlurryAgent.onStartSession(getApplicationContext(), getString(R.string.flurryApiKey));
	    
		// Skipped when onCreate failed before it created the helper.
		if (marketingHelper != null) {
			marketingHelper.updateRateCondition();
			// Asks the helper whether a rating prompt is due; if it is, the RATE dialog is built
			// by onCreateDialog.
			if (marketingHelper.showRate(10)) {
				showDialog(Dialogs.RATE);				
			}			
		}
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	    
	    FlurryAgent.onEndSession(getApplicationContext());
	}
    
    private void doShare() {
        FlurryAgent.onEvent("PhotoShare");
        // The share dialog receives the file's absolute path.
        Sharing.ShowShareDialog(this, getProcessedFile().getAbsolutePath());
    }

    private void doTrash() {
        FlurryAgent.onEvent("PhotoTrash");
        // The path is read before the file is deleted, so the gallery helper still gets the same
        // path it received when the file was added.
        String filePath = getProcessedFile().getAbsolutePath();
        getProcessedFile().delete();
        Utils.addPhotoToGallery(this, filePath);
        // Closes this screen once the file is deleted.
        finish();
    }

    private void doNew() {
        FlurryAgent.onEvent("PhotoNew");
        finish();
    }

    private void addPhotoToGallery() {
        Utils.addPhotoToGallery(this, processedFile.getAbsolutePath());
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	Log.d("TAG", "onDestroy");
    	// Recycling frees the bitmap's pixel memory at once; the null check covers the case where
    	// no bitmap was stored.
    	if (processed != null) {
    		processed.recycle();
    		processed = null;
    	}
    }

    private void doGallery() {
        FlurryAgent.onEvent("PhotoGallery");
        Utils.showPictureInGallery(this, processedFile);
    }

    private File getProcessedFile() {
        return processedFile;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result = null;
        switch (id) {
            case Dialogs.RATE:
                // With no helper the RATE dialog is null, so nothing is shown.
                result = marketingHelper != null ? marketingHelper.createRateDialog(getString(R.string.rateTitle), getPackageName()) : null;
                break;

            case Dialogs.FACEBOOK_SHARE:
                // An indeterminate progress dialog stays up while the photo uploads; the post
                // handlers dismiss it.
                result = ProgressDialog.show(this, "", "Sharing. Please wait...", true);
                break;

            default:
                break;
        }

        return result;
    }    
    
    private void postToGalleryAndFacebook(final String cameraName, final String processingName) {
        final UserNameProvider userNameProvider = new UserNameProvider(ProcessedImageActivity.this);
        // The user arrives as a pair: email first, name second.
        userNameProvider.setUserCallback(new ActionCallback<Pair<String, String>>() {

            public void onAction(final Pair<String, String> user) {
                final EditText input = new EditText(ProcessedImageActivity.this);

                new AlertDialog.Builder(ProcessedImageActivity.this).setTitle(getString(R.string.specify_title_dialog_title)).setView(input)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Editable value = input.getText();
                                final String title = value.toString();
                                // The description joins the two names; for example, camera "Box"
                                // and processing "Sepia" give "Box + Sepia".
                                final String description = cameraName + " + " + processingName;

                                final String email = user.first;
                                final String name = user.second;

                                Photo photo = new Photo(email, processedFile, name, title, description);

                                // The progress dialog is shown before the upload starts, so any
                                // result handler can dismiss it.
                                showDialog(Dialogs.FACEBOOK_SHARE);
                                final PhotoPoster poster = new PhotoPoster(getApplicationContext());
                                poster.setOnFailedHandler(onPostFailedHandler);
                                poster.setOnSuccessHandler(onPostSuccessHandler);
                                // Starts the upload; the result comes back through the two
                                // handlers set above.
                                poster.execute(photo);
                                
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            // Cancel shows no progress dialog and uploads nothing.
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Canceled.
                            }
                        }).show();

            }
        });
        // This call starts the user lookup, so it must come after setUserCallback, because that
        // callback continues the flow.
        userNameProvider.getCurrentUser();
    }
}
