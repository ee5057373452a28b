// Small working replacement for the helper library com.smsbackupandroid.lib, which no registry
// serves: told whether a post succeeded.
package com.smsbackupandroid.lib;

public interface PostListener {
	void OnSuccessfullPost();

	void OnFailedPost();
}
