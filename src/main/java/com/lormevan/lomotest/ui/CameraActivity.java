/*
 * Shows a horizontally scrolling gallery of camera presets; picking one opens the processing
 * screen, or starts in-app billing when the preset has no free photos left. onCreate builds the
 * gallery and buttons, parses preset.json into the static presets_ array and starts billing. The
 * gallery's selection callback writes the static selectedIndex, which the buttons, the description
 * dialog and the choose-button image all read. makePurchase records product id to position in a
 * static map, so billing callbacks that carry only a product id reach the right preset through
 * updateCameraState. A progress dialog covers each billing transaction, from
 * startBillingTransaction until stopBillingTransaction is reached from a state update, an error
 * callback or an exception.
 */
package com.lormevan.lomotest.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.android.Facebook;
import com.flurry.android.FlurryAgent;
import com.lormevan.R;
import com.lormevan.lomotest.FilterFactory;
import com.lormevan.lomotest.Preset;
import com.lormevan.lomotest.PresetParser;
import com.smsbackupandroid.lib.AssetsAdapter;
import com.smsbackupandroid.lib.ExceptionHandler;
import com.smsbackupandroid.lib.Utils;
import com.wisesharksoftware.billing.BillingService;
import com.wisesharksoftware.billing.Consts;
import com.wisesharksoftware.billing.IPurchaseObserverListener;
import com.wisesharksoftware.billing.ResponseHandler;
import com.wisesharksoftware.billing.SimplePurchaseObserver;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the gallery's selection callback (setSelectedIndex) and the billing observer's
 * listener interface, so both selection changes and billing results feed back into this activity.
 */
public class CameraActivity extends Activity implements GalleryItemSelectedListener.ItemSelectedCallback, IPurchaseObserverListener {
	private static final String LOG_TAG = CameraActivity.class.getSimpleName(); 
	/**
	 * Ids passed to showDialog. onCreateDialog builds each dialog the first time its id is shown,
	 * and onPrepareDialog refreshes only DIALOG_DESCRIPTION before every show.
	 */
	private static final int DIALOG_NEW_CAMERAS = 0;
	private static final int DIALOG_PURCHASE = 1;
	private static final int DIALOG_BILLING_NOT_SUPPORTED = 2;
	private static final int DIALOG_GALLERY_PHOTO = 3;
	private static final int DIALOG_BILLING_UNAVAILABLE = 4;
	private static final int DIALOG_DESCRIPTION = 5;
	
	/**
	 * Intent extra keys written by setPosition and setId and read back by getPosition and getId,
	 * which both default to -1 when the extra is absent.
	 */
	private static final String CAMERA_POSITION = "camera_position";
	private static final String CAMERA_ID = "camera_id";
	
	/**
	 * Parsed in onCreate from preset.json. It is static so that getPresets and getCameraPreset can
	 * be called from other classes, and it keeps its previous value if parsing throws.
	 */
	static Preset[] presets_;
	/**
	 * Filled by makePurchase before each billing call, so that callbacks carrying only a product
	 * id can find the gallery position. It is static, so entries persist for the life of the
	 * process.
	 */
	private static Map<String, Integer> productIdPositions = new HashMap<String, Integer>();

	private static FilterFactory filterFactory_ = FilterFactory.getInstance();
	
	/**
	 * Backgrounds indexed by gallery position. backs, unlocked and descriptions each hold nine
	 * entries in the same camera order, and getCamerasCount reports the length of this array.
	 */
	static int[] backs = {
		R.drawable.background_lomo,
		R.drawable.background_old,
		R.drawable.background_underwater,
		R.drawable.background_polaroid,
		R.drawable.background_holga,
		R.drawable.background_fisheye,
		R.drawable.background_tiltshit,
		R.drawable.background_actionsnap,
		R.drawable.background_supersampler
	};
	/**
	 * Images the gallery adapter shows, supplied through getCameraImagesResources.
	 */
	static int[] unlocked = {
		R.drawable.camera_lomo,
		R.drawable.camera_old,
		R.drawable.camera_underwater,
		R.drawable.camera_polaroid,
		R.drawable.camera_holga,
		R.drawable.camera_fisheye,
		R.drawable.camera_tiltshift,
		R.drawable.camera_actionsnap,
		R.drawable.camera_supersampler
	};	
	static int[] locked = {
		R.drawable.camera_lomo,
		R.drawable.camera_old,
		R.drawable.camera_underwater,
		R.drawable.camera_polaroid,
		R.drawable.camera_holga,
		R.drawable.camera_fisheye,
		R.drawable.camera_tiltshift,
		R.drawable.camera_actionsnap,
		R.drawable.camera_supersampler
	};
	/**
	 * Read by onPrepareDialog for the description dialog. An index outside 0..8 falls back to
	 * entry 0.
	 */
	static int[] descriptions = {
		R.drawable.lomo_description,
		R.drawable.old_description,
		R.drawable.underwater_description,
		R.drawable.polaroid_description,
		R.drawable.holga_description,
		R.drawable.description_fisheye,
		R.drawable.description_tiltshift,
		R.drawable.description_actionsnap,
		R.drawable.supersampler_description
	};
	
	/**
	 * Stays -1 until the gallery's selection callback calls setSelectedIndex. Because it is
	 * static, it survives activity recreation, so onCreate reopens the gallery on the last camera
	 * chosen.
	 */
	private static int selectedIndex = -1;

	private Gallery gallery;
	private ImageButton chooseButton;
	private ImageAdapter adapter;
	private Dialog newCamerasDialog;
	private Dialog descriptionDialog;
	private BillingService mBillingService;
	private SimplePurchaseObserver mPurchaseObserver;
	/**
	 * Created on the UI thread. It lets the background photo thread post the dialog back, and it
	 * is handed to SimplePurchaseObserver.
	 */
	private Handler mHandler = new Handler();
	private Bitmap randomPhoto_;
	private boolean billingSupported = false;
	/**
	 * Passed unchanged to requestPurchase.
	 */
	private String developerPayload = null;
	/**
	 * True while the current transaction is a purchase request and false while it is a restore.
	 * updateCameraState and onNone read it to decide between a toast, the purchase dialog or
	 * nothing.
	 */
	private boolean billingRequest = false;
	private ProgressDialog progressBar_;
	int[] current = null;
	
	public static Preset[] getPresets() {
		return presets_;
	}
	
	/**
	 * Returns null for an out-of-range position. For example, position 9 with nine presets yields
	 * null.
	 */
	public static Preset getCameraPreset(int position) {
		return (position < 0 || position >= presets_.length) ? null : presets_[position]; 
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// A non-empty single_camera resource is parsed as a camera position, and the processing
		// screen opens at once with id 0, skipping the choice. A non-numeric value throws
		// NumberFormatException.
		if (!getString(R.string.single_camera).equals("")) {
			startProcessingActivity(Integer.parseInt(getString(R.string.single_camera)), 0);
		}
		
		FlurryAgent.onStartSession(getApplicationContext(), getString(R.string.flurryApiKey));
        try {
        	// Paired with unregister in onStop. initBilling has already registered the same
        	// observer in onCreate, so on the first start it is registered twice.
        	ResponseHandler.register(mPurchaseObserver);
        } catch (Exception e) {
        	new ExceptionHandler(e, "ResponseHandlerRegister");
        }
                
        // Refreshes the button image, because the purchase state or free-photo count read from
        // this context can change while another screen is in front.
        replaceChooseButtonImage();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		FlurryAgent.onEndSession(getApplicationContext());
        try {
        	ResponseHandler.unregister(mPurchaseObserver);
        } catch (Exception e) {
        	new ExceptionHandler(e, "ResponseHandlerUnregister");
        }
        
        // Closes a pending progress dialog when the activity stops. Nulling it lets
        // startBillingTransaction show a fresh one later.
        if (progressBar_ != null) {
			progressBar_.dismiss();
			progressBar_ = null;
		}
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // If initBilling threw before mBillingService was set, the resulting NullPointerException
        // is caught here and reported instead of crashing onDestroy.
        try {
        	mBillingService.unbind();
        	stopService(new Intent(this, BillingService.class));
        } catch (Exception e) {
        	new ExceptionHandler(e, "BillingServiceUnbind");
        }
        Log.d("TAG", "onDestroy");
    }
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Must run before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera);
		gallery = (Gallery) findViewById(R.id.gallery);
		adapter = new ImageAdapter(this, getCameraImagesResources());
		gallery.setAdapter(adapter);
		
		findViewById(R.id.btn_description).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				descriptionDialog = createDescriptionDialog();
				showDialog(DIALOG_DESCRIPTION);
			}
		});
		
		final View leftButton = findViewById(R.id.left_button);
		final View rightButton = findViewById(R.id.right_button);
		
        ImageView galleryBack1 = (ImageView) findViewById(R.id.gallery_back1);
        ImageView galleryBack2 = (ImageView) findViewById(R.id.gallery_back2);
        // Shows the background of the restored camera, or of the first camera when nothing has
        // been selected yet.
        galleryBack2.setImageResource(backs[(selectedIndex != -1) ? selectedIndex : 0]);
        
		// Receives the arrow buttons, both background views, the adapter, the backgrounds and the
		// starting index, and reports each selection change back through setSelectedIndex.
		gallery.setOnItemSelectedListener(new GalleryItemSelectedListener(leftButton, rightButton, galleryBack1, galleryBack2, adapter, backs, selectedIndex, this));
		gallery.setSelection(selectedIndex, false);
		
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Uses selectedIndex, which the item-selected callback keeps current, rather than
				// the clicked position.
				gallery.setSelection(selectedIndex, false);
				chooseCamera(selectedIndex, 0);
			}
		});
		
		rightButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Moves one step right but stops at the last item. With nine cameras,
				// selectedIndex 8 does not move.
				if (selectedIndex < adapter.getCount() - 1) {
					gallery.setSelection(selectedIndex + 1, true);
				}
			}
		});
		
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Moves one step left but stops at position 0.
				if (selectedIndex > 0) {
					gallery.setSelection(selectedIndex - 1, true);
				}
			}
		});
		
		chooseButton = (ImageButton)findViewById(R.id.btn_choose);
		chooseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseCamera(selectedIndex, 0);
			}
		});
		
		try {
			// If this throws, presets_ stays null on a first run. getPreset then reports
			// PresetsNull, and choosing or buying a camera does nothing.
			String presetJson = AssetsAdapter.getAsset(this, "preset.json");
			PresetParser parser = new PresetParser(filterFactory_);
			presets_ = parser.parse(presetJson);
		} catch (Exception ex) {
			ex.printStackTrace();
			new ExceptionHandler(ex, "PresetParsing");
		}

		// Must follow preset parsing, because billing callbacks resolve presets through presets_.
		initBilling();
		
		int displays = PrefStore.getNumberOfNewDisplays(this);
		// On the first launch, the display count of 0 shows the new-cameras dialog once and raises
		// the count to 1.
		if (displays == 0) {
			showDialog(DIALOG_NEW_CAMERAS);
			PrefStore.setNumberOfNewDisplays(this, displays + 1);
		}
		
		int numShowed = PrefStore.getGalleryPictureShowNumber(this);
		// The gallery photo dialog is held back until a later launch (displays > 0) and then shown
		// once, after its photo is fetched off the UI thread. The counter is raised even if the
		// dialog could not be built.
		if (numShowed == 0 && displays > 0) {
			// The network fetch runs off the UI thread. randomPhoto_ is written here and only read
			// after the post returns to the UI thread, where isFinishing stops a dialog from
			// opening on a closing activity.
			new Thread() {
				public void run() {
					randomPhoto_ = getRandomPhoto();
					mHandler.post(new Runnable() {
						public void run() {
							if (!isFinishing()) showDialog(DIALOG_GALLERY_PHOTO);
						}
					});
				}
			}.start();
			PrefStore.setGalleryPictureShownNumber(this, numShowed + 1);
		}
	}
	
	private Dialog createDescriptionDialog() {
		// Builds a fresh dialog each call and also stores it in descriptionDialog. onPrepareDialog
		// repoints that field at whichever dialog is actually shown.
		descriptionDialog = new Dialog(this);
		descriptionDialog.setContentView(R.layout.camera_description);	
		descriptionDialog.setTitle("Description");
		
		return descriptionDialog;
    }
	
	private Dialog createNewCamerasDialog() {
		newCamerasDialog = new Dialog(this);
		newCamerasDialog.setContentView(R.layout.new_cameras);	
		newCamerasDialog.setTitle("Try New Cameras!");
		// Close button handler for the dialog that onCreateDialog builds once, on the first
		// launch.
		newCamerasDialog.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newCamerasDialog.dismiss();
			}
		});
		
		return newCamerasDialog;
	}
	
	private Dialog createGalleryPhotoDialog() {
		final Dialog photoDialog = new Dialog(this);
		photoDialog.setContentView(R.layout.photos_dialog);
		ImageView photo = (ImageView) photoDialog.findViewById(R.id.random_image);
		// The photo check comes after the layout is built. A failed fetch makes this return null,
		// so onCreateDialog returns null for DIALOG_GALLERY_PHOTO.
		if (randomPhoto_ == null) {
			return null;
		}
		photo.setImageBitmap(randomPhoto_);	
		photoDialog.setTitle(R.string.photo_gallery_title);
		photoDialog.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				photoDialog.dismiss();
			}
		});
		return photoDialog;
	}

	/**
	 * Runs on the background thread. It asks the Facebook client for the configured album's photo
	 * list, picks one "data" entry at random and downloads its "source" URL. Each handled failure
	 * is reported under its own tag and yields null.
	 */
	private Bitmap getRandomPhoto() {	
		try {
			Facebook facebook = new Facebook(getString(R.string.facebook_app_secret));
			Bundle params = new Bundle();
			params.putInt("limit", 200);
			String jsonResult = facebook.request(getString(R.string.facebook_album_id) + "/photos");
			JSONObject json = new JSONObject(jsonResult);
			JSONArray photosArray = json.getJSONArray("data");
			Random rand = new Random();
			// Throws IllegalArgumentException when the album has no photos (length 0), caught below.
			int randomIndex = rand.nextInt(photosArray.length());
			JSONObject random = (JSONObject) photosArray.get(randomIndex);

			return Utils.getImageBitmapFromWeb(random.getString("source"));
		} catch (MalformedURLException e) {
			new ExceptionHandler(e, "FailedShowFacebookImage:BadUrl");
		} catch (IOException e) {
			new ExceptionHandler(e, "FailedShowFacebookImage:InternetProblem");
		} catch (JSONException e) {
			new ExceptionHandler(e, "FailedShowFacebookImage:ParseJsonProblem");
		} catch (IllegalArgumentException e) {
			new ExceptionHandler(e, "FailedShowFacebookImage:EmptyAlbum");
		}
		return null;
	}
	
	@Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        switch (id) {
        
        case DIALOG_DESCRIPTION:
        	// Clicking the image dismisses the dialog through this field, so the field must point
        	// at the dialog being shown.
        	descriptionDialog = dialog;
        	int selected = (selectedIndex < 0 || selectedIndex >= descriptions.length) ? 0 : selectedIndex;
        	dialog.findViewById(R.id.dlgDescription).setBackgroundResource(descriptions[selected]);
        	dialog.findViewById(R.id.dlgDescription).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					descriptionDialog.dismiss();
				}
			});
        }
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;            
        switch (id) {	        
	        case DIALOG_NEW_CAMERAS:
	        	dialog = createNewCamerasDialog();
	        	break;
	        case DIALOG_BILLING_NOT_SUPPORTED:
	        	dialog = createBillingNotSupportedDialog(R.string.billingNotSupportMsg);
	        	break;
	        case DIALOG_PURCHASE:
	        	dialog = createPurchaseDialog();
	        	break;
	        case DIALOG_GALLERY_PHOTO:
	        	dialog = createGalleryPhotoDialog();
	        	break;
	        case DIALOG_BILLING_UNAVAILABLE:
	        	dialog = createBillingNotSupportedDialog(R.string.billingUnavailableMsg);
	        	break;
	        case DIALOG_DESCRIPTION:
	        	dialog = createDescriptionDialog();
        }
        return dialog;        
    }
	
	public static void setPosition(Intent intent, int position) {
		intent.putExtra(CAMERA_POSITION, position);
	}
	
	public static int getPosition(Intent intent) {
		return intent.getIntExtra(CAMERA_POSITION, -1);
	}
	
	public static void setId(Intent intent, long id) {
		intent.putExtra(CAMERA_ID, id);
	}
	
	public static long getId(Intent intent) {
		return intent.getLongExtra(CAMERA_ID, -1);
	}
	
	/**
	 * Passes the camera position and id as extras through the static helpers above.
	 */
	private void startProcessingActivity(int position, long id) {
		Intent intent = new Intent(this, ProcessingScrollActivity.class);
		setPosition(intent, position);
		setId(intent, id);
		startActivity(intent);
	}
	
	private int[] getCameraImagesResources() {
		return unlocked;
	}
	
	/**
	 * A paid, unpurchased preset shows the "try" image while free photos remain and the "purchase"
	 * image once they run out. Free or purchased presets show the "choose" image.
	 */
	private int getChooseButtonImageResource(Preset preset) {
		return preset.isPaid() && !preset.isPurchased(this) ?
				preset.hasFreePhotos(this) ? R.drawable.step1_button_try : R.drawable.step1_button_purchase_camera
			:
				R.drawable.step1_button_choose_camera;
	}
	
	private void replaceChooseButtonImage() {
		// Does nothing until the gallery has reported a selection, or when the preset lookup
		// fails.
		if (selectedIndex != -1) {
			Preset preset = getPreset(selectedIndex);
			if (preset != null && chooseButton != null) {
				chooseButton.setImageResource(getChooseButtonImageResource(preset));
			}
		}
	}
	
	@Override
	public void setSelectedIndex(int index) {
		selectedIndex = index;
		
		replaceChooseButtonImage();
	}
	
	/**
	 * Unlike getCameraPreset, this also handles a null presets_, and it reports each failed lookup
	 * through ExceptionHandler before returning null.
	 */
	private Preset getPreset(int position) {
		Preset preset = null;
		if (presets_ == null) {
			new ExceptionHandler(null, "PresetsNull");
		} else if (position >= presets_.length || position < 0) {
			new ExceptionHandler(null, "UnsupportedCamera:" + position);
		} else {
			preset = presets_[position];
		}		
		return preset;
	}
	
	private void chooseCamera(int position, long id) {
		Preset preset = getPreset(position);
		if (preset != null) {
			Utils.reportFlurryEvent("CameraChoosed", preset.getName());
			// With no free photos left, this calls makePurchase(false), which restores earlier
			// transactions rather than buying. The purchase dialog comes later, from onNone or
			// updateCameraState, when the restore finds nothing for the camera.
			if (preset.hasFreePhotos(this)) {
				startProcessingActivity(position, id);
			} else {
				makePurchase(false);
			}
		}
	}
	
	private Integer getCameraPosition(String itemId) {
		// Returns null for product ids that makePurchase never recorded.
		return productIdPositions.get(itemId);
	}
	
	private void initBilling() {
		try {
			// The observer receives this activity as its listener and mHandler for posting.
			// billingSupported may later be replaced by onBillingSupported.
			mPurchaseObserver = new SimplePurchaseObserver(this, mHandler, this);
            mBillingService = new BillingService();
            mBillingService.setContext(this);

            ResponseHandler.register(mPurchaseObserver);
            billingSupported = mBillingService.checkBillingSupported();
        } catch (Exception e) {
        	e.printStackTrace();
        	new ExceptionHandler(e, "BillingInitError");
        	// After any init failure, makePurchase shows the not-supported dialog instead of
        	// calling the service.
        	billingSupported = false;
        }
	}
	
	private void makePurchase(boolean isRequest) {
		try {
			// Uses the gallery's own selected position, not an argument. Free or already-bought
			// presets return without any billing call.
			int position = gallery.getSelectedItemPosition();
			Preset preset = getPreset(position);
			if (preset == null || !preset.isPaid() || preset.isPurchased(this)) {
				return;
			}        
	        String productId = preset.getProductId();
	        // Recorded before the billing call, so a callback for this product can be mapped back
	        // to its position.
	        productIdPositions.put(productId, position);
	        
	        if (mBillingService != null && billingSupported) {
	        	// Shows the progress dialog and sets billingRequest before the call, so callbacks
	        	// that arrive afterwards see the mode of this transaction.
	        	startBillingTransaction(isRequest);
	        	if (isRequest) {
	        		Log.d(LOG_TAG, "requestPurchase: " + productId);
	        		Utils.reportFlurryEvent("CameraPurchase", productId);
	        		mBillingService.requestPurchase(productId, developerPayload);
	        	} else {
	        		Log.d(LOG_TAG, "restoreTransactions: " + productId);
	        		Utils.reportFlurryEvent("CameraRestore", productId);
	        		mBillingService.restoreTransactions();
	        	}
	        } else {
	        	Utils.reportFlurryEvent("CameraPurchase", "NotSupported");
	        	showDialog(DIALOG_BILLING_NOT_SUPPORTED);
	        }
		} catch (Exception e) {
			// Any exception closes the progress dialog, so the screen is not left blocked.
			stopBillingTransaction();
			e.printStackTrace();
        	new ExceptionHandler(e, "RequestPurchaseCamera");
		}
	}
	
	private AlertDialog createPurchaseDialog() {
		Utils.reportFlurryEvent("PurchaseDialog", "Show");
		AlertDialog alertDialog = (new AlertDialog.Builder(this)).create();
		alertDialog.setTitle(R.string.purchaseDialogTitle);
		alertDialog.setMessage(getString(R.string.purchaseDialogMsg));
	    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok),
	            new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	Utils.reportFlurryEvent("PurchaseDialog", "Yes");
	                	// The OK button starts a real purchase request, as opposed to the restore
	                	// that chooseCamera begins.
	                	makePurchase(true);
	                    dialog.dismiss();
	                }
	            });
	    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel),
	    		new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	Utils.reportFlurryEvent("PurchaseDialog", "No");
                        dialog.dismiss();
                    }
                });
		return alertDialog;
	}
	
	private AlertDialog createBillingNotSupportedDialog(int msgId) {
		
		AlertDialog alertDialog = (new AlertDialog.Builder(this)).create();
		alertDialog.setTitle(R.string.purchaseDialogTitle);
		alertDialog.setMessage(getString(msgId));
	    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok),
	            new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                    dialog.dismiss();
	                }
	            });
		return alertDialog;
	}
	
	private void updateCameraState(String itemId, boolean unlock) {
		// Every callback that reaches this method ends the progress dialog, even when the lookups
		// below fail.
		stopBillingTransaction();
		
		if (itemId == null) {
			new ExceptionHandler(null, "Null product id");
			return;
		}
		
		// Resolves product id to position to preset. Each failed step is reported and stops the
		// update.
		Integer position = getCameraPosition(itemId);
		if (position == null) {
			new ExceptionHandler(null, "Unknown position product id:" + itemId);
			return;
		}	
		
		Preset preset = getPreset(position);
		if (preset == null) {
			new ExceptionHandler(null, "Unknown product id:" + itemId);
        	return;
        }
        
        preset.setPurchased(this, unlock);
        replaceChooseButtonImage();
        
        // During a restore, an unlocked camera gets a "restored" toast, and a locked one gets the
        // purchase offer.
        if (!billingRequest) {
        	if (unlock) {
        		Toast.makeText(this, R.string.purchaseRestored, Toast.LENGTH_SHORT).show();
        	} else {
        		showDialog(DIALOG_PURCHASE);
        	}
        }
        
        // After a restore result for the camera now selected, billingRequest becomes true, so
        // later callbacks in the same restore do not show the toast or dialog again.
        if (!billingRequest && position == gallery.getSelectedItemPosition()) {
        	billingRequest = true;
        }
	}
	
	private void startBillingTransaction(boolean request) {
		billingRequest = request;
		// Only one progress dialog exists at a time. It is indeterminate and cannot be cancelled,
		// so it stays until stopBillingTransaction runs.
		if (progressBar_ == null) {
			progressBar_ = ProgressDialog.show(this, "", getString(R.string.pleaseWait), true, false);
		}
	}
	
	private void stopBillingTransaction() {
		if (progressBar_ != null) {
			progressBar_.dismiss();
			progressBar_ = null;
		}
	}
	
	@Override
	public void onBillingSupported(boolean supported) {
		// Overrides the value from checkBillingSupported in initBilling.
		billingSupported = supported;
		Utils.reportFlurryEvent("OnBillingSupported", Boolean.toString(supported));
	}

	@Override
	public void onPurchased(String itemId) {
		Log.d(LOG_TAG, "onPurchased: " + itemId);
		Utils.reportFlurryEvent("PurchaseStateChanged_" + itemId, "Purchased");
		// Marks the camera purchased and refreshes the button through updateCameraState.
		updateCameraState(itemId, true);
	}

	@Override
	public void onRefunded(String itemId) {
		Log.d(LOG_TAG, "onRefunded: " + itemId);
		Utils.reportFlurryEvent("PurchaseStateChanged_" + itemId, "Refunded");
		// A refund locks the camera again.
		updateCameraState(itemId, false);
	}

	@Override
	public void onCanceled(String itemId) {
		Log.d(LOG_TAG, "onCanceled: " + itemId);
		Utils.reportFlurryEvent("PurchaseStateChanged_" + itemId, "Canceled");
		// A cancellation also locks the camera.
		updateCameraState(itemId, false);
	}

	@Override
	public void onNone(String itemId) {
		Log.d(LOG_TAG, "onNone: " + itemId);
		Utils.reportFlurryEvent("PurchaseStateChanged_" + itemId, "None");
		// A null id during a restore means nothing was restored, so the user is offered a purchase
		// instead. Any other case locks the given item.
		if (itemId == null && !billingRequest) {
			stopBillingTransaction();
			showDialog(DIALOG_PURCHASE);
		} else {
			updateCameraState(itemId, false);
		}
	}

	@Override
	public void onRequestPurchaseResponseOk() {
		Log.d(LOG_TAG, "onRequestPurchaseResponseOk");
		Utils.reportFlurryEvent("CameraRequestPurchase", "OK");
	}

	@Override
	public void onRequestPurchaseResponseError(Consts.ResponseCode responseCode) {
		Log.d(LOG_TAG, "onRequestPurchaseResponseError: " + responseCode);
		Utils.reportFlurryEvent("CameraRequestPurchase", responseCode.toString());
		// Closes the progress dialog, then reports billing as unavailable.
		stopBillingTransaction();
		showDialog(DIALOG_BILLING_UNAVAILABLE);
	}

	@Override
	public void onRestoreTransactionsResponseOk() {
		Log.d(LOG_TAG, "onRestoreTransactionsResponseOk");
		Utils.reportFlurryEvent("CameraRestoreTransactions", "OK");
	}

	@Override
	public void onRestoreTransactionsResponseError(Consts.ResponseCode responseCode) {
		Log.d(LOG_TAG, "onRestorePurchaseResponseError: " + responseCode);
		Utils.reportFlurryEvent("CameraRestoreTransactions", responseCode.toString());
		// A failed restore still falls through to the purchase offer, so the user can buy the
		// camera.
		stopBillingTransaction();
		showDialog(DIALOG_PURCHASE);
	}
	
	/**
	 * Counts the backgrounds array (nine entries), not presets_, so this works before presets are
	 * parsed.
	 */
	public static int getCamerasCount() {
		return backs.length;
	}
}
