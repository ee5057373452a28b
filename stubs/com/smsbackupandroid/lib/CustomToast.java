// Small working replacement for the helper library com.smsbackupandroid.lib, which no registry
// serves: builds a toast showing an icon and a text on a background.
package com.smsbackupandroid.lib;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class CustomToast {
	public static Toast buildToast(Context ctx, int textId, int iconId, int backgroundId) {
		LinearLayout layout = new LinearLayout(ctx);
		layout.setBackgroundResource(backgroundId);
		ImageView icon = new ImageView(ctx);
		icon.setImageResource(iconId);
		layout.addView(icon);
		TextView text = new TextView(ctx);
		text.setText(textId);
		layout.addView(text);
		Toast toast = new Toast(ctx);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		return toast;
	}
}
