// Small working replacement for the helper library com.smsbackupandroid.lib, which no registry
// serves: offers a JPEG file to the apps that can share it.
package com.smsbackupandroid.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class Sharing {
	public static void ShowShareDialog(Activity activity, String path) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("image/jpeg");
		send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		activity.startActivity(Intent.createChooser(send, null));
	}
}
