// Small working replacement for the helper library com.smsbackupandroid.lib, which no registry
// serves: reads an asset's whole text as UTF-8.
package com.smsbackupandroid.lib;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AssetsAdapter {
	public static String getAsset(Context ctx, String name) throws IOException {
		InputStream in = ctx.getAssets().open(name);
		try {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}
}
