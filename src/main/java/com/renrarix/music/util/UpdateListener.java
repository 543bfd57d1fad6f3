/*
 * Callback that receives the update URL when the installed version must be force-updated.
 */
package com.renrarix.music.util;

public interface UpdateListener {
	void onForceUpdate(String url);
}
