/*
 * Runs one photo-processing job for a chosen camera and processing position. The launching intent
 * carries the input file and both positions, and onCreate builds an ImageProcessing with a
 * callback. It then either shows a one-field parameter form first or starts processing at once.
 * startProcessing puts an ImageView into the container and processes asynchronously into a new
 * output file. The callbacks show and dismiss a progress dialog, pass a half-size preview of each
 * reported image through a Handler, and on success open ProcessedImageActivity with the result
 * file.
 */
package com.lormevan.lomotest.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lormevan.R;
import com.lormevan.lomotest.Param;
import com.lormevan.lomotest.core.Image;
import com.smsbackupandroid.lib.ExceptionHandler;
import com.smsbackupandroid.lib.Utils;

import java.util.ArrayList;

public class ApplyProcessingActivity extends Activity {

    private static final String CAMERA_POSITION = "camera_position";
    private static final String PROCESSING_POSITION = "processing_position";
    private static final String FILE_NAME = "file_name";
    private static final String LOG_TAG = "ApplyProcessingActivity";
    private String inFileName_;
    private String resultFileName_;
    /**
     * Packs the file name and both positions under the keys onCreate reads back; a missing
     * position reads as 0 there.
     */
    public static Intent getIntent(Context context, String fileName, int cameraPosition,
                                   int processingPosition) {
        Intent intent = new Intent(context, ApplyProcessingActivity.class);
        intent.putExtra(CAMERA_POSITION, cameraPosition);
        intent.putExtra(PROCESSING_POSITION, processingPosition);
        intent.putExtra(FILE_NAME, fileName);
        return intent;
    }

    private ImageProcessing processing_;
    private ProgressDialog progressBar_;

    /**
     * A Handler built without a Looper is bound to the looper of the thread constructing the
     * activity, so the ImageView is updated there and not on whichever thread called
     * onBitmapCreated.
     */
    private Handler changeBackgroundPictureHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // nonProcessedImage is cleared once taken, so a repeated message with no new image
            // does nothing.
            if(nonProcessedImage != null) {
                Bitmap oldBitmapSmall = bitmapSmall;
                Bitmap bitmap = nonProcessedImage.toBitmap();
                nonProcessedImage = null;

                // Keeps a half-size copy, e.g. 2000x1500 becomes 1000x750, and recycles the full
                // bitmap right away to limit memory use.
                bitmapSmall = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth()/2, bitmap.getHeight()/2, false);
                bitmap.recycle();
                ImageView imageView = (ImageView)findViewById(IMAGE_VIEW_ID);
                imageView.setImageBitmap(bitmapSmall);
                // The previous preview is recycled only after the ImageView points to the new
                // bitmap, so the view is never left showing a recycled one.
                if(oldBitmapSmall != null) {
                    oldBitmapSmall.recycle();
                }
            }
        }
    };
    private Bitmap bitmapSmall;
    private Image nonProcessedImage;
    /**
     * Fixed id that lets the handler find the ImageView created in addPreviewImage; that view must
     * exist before the first preview message arrives.
     */
    private static final int IMAGE_VIEW_ID = 123456;

    /**
     * Builds a form in the container: a title and one EditText capped at 20 characters when params
     * is non-empty, then an apply button. Only the first param gets a field; clicking copies field
     * text into params by index, clears the form and starts processing.
     */
    private void showParametersUi(final ArrayList<Param> params){
        final ArrayList<EditText> controls = new ArrayList<EditText>();
        final ViewGroup parentContainer = (ViewGroup) findViewById(R.id.container);
        parentContainer.removeAllViews();
        parentContainer.setBackgroundResource(R.drawable.polaroidback);
        parentContainer.setPadding(30, 30, 30, 30);
        if(params.size() > 0){
            TextView title = new TextView(this);
            title.setTextSize(18);
            title.setTextColor(Color.BLACK);
            title.setText(R.string.enter_image_title);
            title.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            parentContainer.addView(title);
            TextView gap = new TextView(this);
            gap.setTextSize(10);
            parentContainer.addView(gap);
            EditText paramEdit = new EditText(this);
            paramEdit.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(20);
            paramEdit.setFilters(filterArray);
            parentContainer.addView(paramEdit);
            controls.add(paramEdit);
        }
        TextView gap = new TextView(this);
        gap.setTextSize(10);
        parentContainer.addView(gap);
        Button button = new Button(this);
        button.setText(R.string.apply_params);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // controls holds at most one field, so at most params.get(0) is set and any other
                // params keep their values.
                for(int i = 0; i < controls.size(); ++i){
                    params.get(i).value = controls.get(i).getText().toString();
                }
                parentContainer.removeAllViews();
                parentContainer.setBackgroundDrawable(null);
                startProcessing();
            }
        });
        button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        parentContainer.addView(button);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_preset);

		Intent intent = getIntent();
        // This output name is also the file ProcessedImageActivity is later told to open.
        this.resultFileName_ = getProcessedFileName();

        int cameraPosition = intent.getIntExtra(CAMERA_POSITION, 0);
        int processingPosition = intent.getIntExtra(PROCESSING_POSITION, 0);
		this.inFileName_ = intent.getStringExtra(FILE_NAME);
 
        Log.d(LOG_TAG, "file: " + this.inFileName_);
        Log.d(LOG_TAG, "camera: " + cameraPosition);
        Log.d(LOG_TAG, "processing: " + processingPosition);

        // Callback order: onStart shows a modal, non-cancelable progress dialog; onBitmapCreated
        // hands each image to the preview handler; onSuccess or onFail dismisses the dialog.
        processing_ = new ImageProcessing(cameraPosition, processingPosition,
                new ProcessingCallback() {
                    @Override
                    public void onSuccess() {
	                    try {
                            if (progressBar_ != null) {
	                            progressBar_.dismiss();
                            }
	                    } catch (Exception e) {
		                    e.printStackTrace();
		                    new ExceptionHandler(e, "ImageProcessing:onSuccess");
                        } finally {
	                        // Placed in finally so the result activity opens and the stop event is
	                        // logged even if dismissing the dialog throws.
	                        startProcessedActivity();
                            FlurryAgent.onEvent("ProcessPhoto:Stop");
	                    }
                    }
                    @Override
                    public void onStart() {
                        progressBar_ = ProgressDialog.show(ApplyProcessingActivity.this, "",
                                                           getString(R.string.processingProgress), true, false);
                        FlurryAgent.onEvent("ProcessPhoto:Start");
                    }
                    @Override
                    public void onFail(Throwable e) {
	                    try {
	                        if (progressBar_ != null) {
		                        progressBar_.dismiss();
	                        }
	                    } catch (Exception x) {
		                    x.printStackTrace();
		                } finally {
		                    // The failure is reported through ExceptionHandler whether or not
		                    // dismissing worked, and no next activity is started.
		                    e.printStackTrace();
		                    new ExceptionHandler(e, "PROCESSING_FAILED");
		                }
                    }
                    @Override
                    public void onBitmapCreated(Image image) {
                        nonProcessedImage = image;
                        changeBackgroundPictureHandler.sendEmptyMessage(0);
                    }
                },
		        getApplicationContext()
        );
        Log.d(LOG_TAG, "input: " + this.inFileName_);
        Log.d(LOG_TAG, "output: " + this.resultFileName_);

        // The parameter form appears only for the camera named "Polaroid Camera" when it has user
        // parameters; every other case processes immediately.
        if(!processing_.getUserParameters().isEmpty() && processing_.cameraName().equals("Polaroid Camera")){
            showParametersUi(processing_.getUserParameters());
        } else {
            startProcessing();
        }
    }

    private void startProcessing() {
        // The preview view is added before processing starts so that preview messages can find it
        // by IMAGE_VIEW_ID.
        addPreviewImage();
        processing_.processPictureAsync(inFileName_, resultFileName_);
    }

    private void addPreviewImage() {
        ViewGroup parentContainer = (ViewGroup) findViewById(R.id.container);
        parentContainer.removeAllViews();
        ImageView imageView = new ImageView(this);
        imageView.setId(IMAGE_VIEW_ID);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                  ViewGroup.LayoutParams.FILL_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        parentContainer.addView(imageView);
    }

    private void startProcessedActivity() {
        Intent nextIntent = ProcessedImageActivity.getIntent(this, resultFileName_, processing_.cameraName(), processing_.processingName());
        startActivity(nextIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles only the last preview; earlier ones were already recycled by the handler when
        // replaced.
        if(bitmapSmall != null) {
            bitmapSmall.recycle();
            bitmapSmall = null;
        }
    }

    public String getProcessedFileName() {
        // Asks Utils for a jpg file name in the folder named by the photoFolder string resource.
        return Utils.getFullFileName(getApplicationContext().getString(R.string.photoFolder), "jpg");

   }
}
