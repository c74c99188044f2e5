/*
 * Callback contract for APK downloads. ProgressListener takes raw progress from the downloader,
 * and Progress receives progress, failure and the finished file.
 */
package com.veltanix.demo.basis.updateapp

import java.io.File

interface Progress {
	interface ProgressListener {
		fun onProgress(total: Int, length: Int)
	}

	fun errorDownLoad(t: Exception)

	fun loadingDownLoad(maxLength: Int, progress: Int)

	fun loadingSuccess(file: File)
}
