/*
 * Uploads a Photo on a background thread and reports the outcome on the UI thread. execute(photo)
 * runs doInBackground, which packs the photo's text fields and file into a POST to the URL held in
 * a string resource, then parses the JSON reply into a PhotoResponse or null. onPostExecute then
 * calls the success handler with that response, or the failure handler with a fixed message. Both
 * handlers should be set before execute, because onPostExecute calls whichever one applies without
 * checking it.
 */
package com.lormevan.lomotest.core;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lormevan.R;

import java.io.File;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoPoster extends AsyncTask<Photo, Void, PhotoResponse> {
    private final static String PARAM_USER_EMAIL = "useremail";
    private final static String PARAM_USER_NAME = "username";
    private final static String PARAM_PHOTO_NAME = "photoname";
    private final static String PARAM_PHOTO_DESCRIPTION = "photodescription";
    private final static String PARAM_FILE = "uploadedfile";

    private ActionCallback<PhotoResponse> onSuccess_;
    private ActionCallback<String> onFailed_;
    private Context ctx_;

    public PhotoPoster(Context context) {
        ctx_ = context;
    }

    private PhotoResponse parseJsonResponse(String text) {
        PhotoResponse r = null;
        try {
            JSONObject jo = new JSONObject(text);
            int returnCode = jo.getInt("status");
            // A status of 0 means success and must carry both imageUrl and imagePageUrl; any other
            // status logs the server's message and leaves r null.
            if (returnCode == 0) {
                String imageLink = jo.getString("imageUrl");
                String imagePageLink = jo.getString("imagePageUrl");
                r = new PhotoResponse(imageLink, imagePageLink);
            } else
                Log.d("PhotoPoster", jo.getString("message"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return r;
    }

    public void setOnSuccessHandler(ActionCallback<PhotoResponse> callback) {
        onSuccess_ = callback;
    }

    public void setOnFailedHandler(ActionCallback<String> callback) {
        onFailed_ = callback;
    }

    @Override
    protected PhotoResponse doInBackground(Photo... callParameters) {
        PhotoResponse r = null;
        try {
            // Only the first Photo passed to execute is uploaded.
            final Photo p = callParameters[0];

            final Hashtable<String, String> params = new Hashtable<String, String>();
            params.put(PARAM_USER_EMAIL, p.user());
            params.put(PARAM_USER_NAME, p.screenName());
            params.put(PARAM_PHOTO_NAME, p.title());
            params.put(PARAM_PHOTO_DESCRIPTION, p.description());

            final Hashtable<String, File> files = new Hashtable<String, File>();
            files.put(PARAM_FILE, p.photo());

            final String url = ctx_.getString(R.string.gallery_image_post_url);
            final HttpData data = HttpRequest.post(url, params, files);

            r = parseJsonResponse(data.content);
        } catch (Exception e) {
        }
        return r;
    }

    @Override
    protected void onPostExecute(PhotoResponse r) {
        if (r != null)
            onSuccess_.onAction(r);
        else
            onFailed_.onAction("Failed to post image");
    }
}
