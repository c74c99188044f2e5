/*
 * Stateless helpers for a download demo: MD5 of a file or folder, rxdownload4 task managers,
 * launching the system installer for an APK, and short View and Activity shortcuts. Each call
 * opens and closes its own stream or intent.
 */
package com.zalsator.rxdownload.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.view.View

import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat

import java.io.File
import java.io.FileInputStream
import java.math.BigInteger
import java.security.MessageDigest
import java.util.HashMap

import zlc.season.rxdownload4.manager.TaskManager
import zlc.season.rxdownload4.manager.manager
import zlc.season.rxdownload4.notification.SimpleNotificationCreator
import zlc.season.rxdownload4.recorder.RoomRecorder
import zlc.season.rxdownload4.task.Task

/**
 * 文件md5
 */
fun getFileMD5(file: File): String? {
    // Directories and missing paths yield null, and any error while opening or reading also
    // returns null.
    if (!file.isFile) {
        return null
    }
    val digest: MessageDigest
    val `in`: FileInputStream
    val buffer = ByteArray(1024)
    var len: Int
    try {
        digest = MessageDigest.getInstance("MD5")
        `in` = FileInputStream(file)
        len =  `in`.read(buffer, 0, 1024)
        while (len != -1) {
            digest.update(buffer, 0, len)
            len =  `in`.read(buffer, 0, 1024)
        }
        `in`.close()
    } catch (e: Exception) {
        e.printStackTrace()
        return null
    }

    // Signum 1 reads the digest as an unsigned number, so the result is decimal without leading
    // zeros rather than 32-character hex; a digest of all zero bytes ending in 0x01 gives "1".
    return BigInteger(1, digest.digest()).toString()
}

/**
 * 文件夹md5
 */
fun getDirMD5(file: File, listChild: Boolean): Map<String, String>? {
    if (!file.isDirectory) {
        return null
    }
    val map = HashMap<String, String>()
    val files = file.listFiles()
    for (f in files) {
        // With listChild false a subfolder reaches getFileMD5, gets null and is left out; with
        // true its entries are merged in under their full paths.
        if (f.isDirectory && listChild) {
            map.putAll(getDirMD5(f, listChild)!!)
        } else {
            val md5 = getFileMD5(f)
            if(md5!=null) {
                map[f.path] = md5
            }
        }
    }
    return map
}

/**
 * Returns lowercase hex, or an empty string instead of null when the file cannot be read.
 */
fun getMd5OfFile(filePath: String): String {
    val digest: MessageDigest
    var `in`: FileInputStream? = null
    val bytes = ByteArray(1024)
    var len: Int
    val sb = StringBuffer()
    try {
        `in` = FileInputStream(File(filePath))
        digest = MessageDigest.getInstance("MD5")
        len =  `in`.read(bytes, 0, 1024)
        while (len != -1) {
            digest.update(bytes, 0, len)
            len =  `in`.read(bytes, 0, 1024)
        }
        for (b in digest.digest()) {
            // Masking with 255 maps the signed byte to 0..255, so -1 becomes "ff"; 10 becomes "a"
            // and is padded to "0a".
            var tmp = Integer.toHexString(255 and b.toInt())
            if (tmp.length == 1) {
                tmp = "0$tmp"
            }
            sb.append(tmp)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    } finally {
        try {
            `in`?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
    return sb.toString()
}


/**
 * The receiver is the implicit target of rxdownload4's manager call, which is given a simple
 * notification creator and a Room-backed recorder.
 */
fun Task.createTaskManager():TaskManager{
 return  manager(notificationCreator = SimpleNotificationCreator(), recorder = RoomRecorder())
}

fun String.createTaskManager():TaskManager{
    return  manager(notificationCreator = SimpleNotificationCreator(), recorder = RoomRecorder())
}

fun Context.installApk(file: File) {//跳转安装软件页面

    // The authority must match a FileProvider declared in the manifest; from Android N a content
    // URI replaces the file URI, which may not be shared with other apps.
    val authority = packageName + ".rxdownload.demo.provider"
    val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) FileProvider.getUriForFile(this, authority, file) else Uri.fromFile(file)
    val intent = Intent(Intent.ACTION_VIEW)

    intent.apply {
        setDataAndType(uri, "application/vnd.android.package-archive")
        // NEW_TASK lets a non-Activity context start the installer; the read grant lets the
        // installer open the content URI.
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    startActivity(intent)
}


fun View.click(block:()->Unit ){
    setOnClickListener(object :View.OnClickListener{
        override fun onClick(v: View?) {
            block()
        }
    })
}

fun View.visible(){
    visibility = View.VISIBLE
}
fun View.gone(){
    visibility = View.GONE
}

fun View.background(drawable:Drawable){
    ViewCompat.setBackground(this,drawable)
}

fun Activity.start( clazz:Class<*>){
    startActivity(Intent(this, clazz))
}
