/*
 * Downloads an APK on a background thread and hands the outcome to a Progress listener through a
 * Handler. The constructor records the instance as sInstance and sets the FileProvider authority
 * to the package name plus ".fileprovider". installApk depends on that authority on Android 7.0
 * and later. startDownload posts each progress tick as MSG_PROGRESS. After a 3 second pause it
 * posts MSG_SUCCESS with the file, or MSG_ERROR with any exception, including a null download
 * result.
 */
package com.veltanix.demo.basis.updateapp

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Message
import androidx.core.content.FileProvider
import java.io.File
import java.io.IOException

class ApkUpdater(val context: Context, val apkUrl: String, val listener: Progress) {

	companion object {
		var sInstance: ApkUpdater? = null
			private set
		val MSG_NONE = 0 //处理的消息类型
		val MSG_PROGRESS = 1
		val MSG_ERROR = 2
		val MSG_SUCCESS = 3
		var fileProviderAuthority: String? = null
			private set
		fun getInstance(): ApkUpdater? {
			return sInstance
		}

		//需先创建ApkUpdater实例（设置fileProviderAuthority），否则7.0及以上会crash
		/**
		 * 安装APK文件
		 */
		fun installApk(context: Context, file: File) {
			val i = Intent()
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				// Throws if no ApkUpdater has been constructed yet, because only the constructor
				// sets the authority.
				val authority = fileProviderAuthority ?: throw NullPointerException()
				val uri = FileProvider.getUriForFile(context, authority, file)

				//给目标应用一个临时授权
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
				//设置intent的data和Type值
				i.action = Intent.ACTION_VIEW
				i.setDataAndType(uri, "application/vnd.android.package-archive")
			} else {
				// Before Android 7.0 the file is passed as a plain file URI, without a URI read
				// grant.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				i.action = Intent.ACTION_VIEW
				val uri = Uri.fromFile(file)
				i.setDataAndType(uri, "application/vnd.android.package-archive")
			}
			context.startActivity(i)
		}
	}

	init {
		fileProviderAuthority = context.packageName + ".fileprovider"
		sInstance = this
	}

	fun startDownload() {
		object : Thread() {
			override fun run() {
				try {
					val apkFile = ApkDownloader.download(apkUrl, object : Progress.ProgressListener {
						override fun onProgress(total: Int, length: Int) {
							val msg = Message.obtain()
							msg.what = MSG_PROGRESS
							msg.arg1 = total
							msg.arg2 = length
							downloadHandler.sendMessage(msg)
						}
					}, context) ?: throw IOException("apk download failed")
					//延迟3秒 才发送 !!!
					sleep(3000)
					val msg = Message.obtain()
					msg.what = MSG_SUCCESS
					msg.obj = apkFile
					downloadHandler.sendMessage(msg)
				} catch (e: Exception) {
					val msg = Message.obtain()
					msg.what = MSG_ERROR
					msg.obj = e
					downloadHandler.sendMessage(msg)
				}
			}
		}.start()
	}

	/**
	 * A Handler built with no Looper binds to the constructing thread's looper. The listener
	 * callbacks run on that thread, so that thread must have a looper.
	 */
	private val downloadHandler: Handler = object : Handler() {
		override fun handleMessage(msg: Message) {
			when (msg.what) {
				MSG_NONE -> {
				}
				MSG_PROGRESS -> {
					// arg1 holds onProgress's total and arg2 its length, passed on as maxLength
					// and progress.
					listener.loadingDownLoad(msg.arg1, msg.arg2)
				}
				MSG_SUCCESS -> {
					listener.loadingSuccess(msg.obj as File)
				}
				MSG_ERROR -> {
					listener.errorDownLoad(msg.obj as Exception)
				}
				else -> {
				}
			}
		}
	}

}
