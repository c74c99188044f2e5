/*
 * Callback that UpgradeClient.uploadFile calls with the local file and the whole percentage sent
 * so far.
 */
package com.fennovo.libsharkwifiupgrade;

import java.io.File;

public interface ProgressListener {

	public void onProgress(File file, int progress);

}
