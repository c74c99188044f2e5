/*
 * Appends timestamped log lines to files in a log folder under the app's files directory, moving
 * to a new file once each matching file reaches 25 KB. init must be called on the shared instance
 * to set the context and folder. Each writeLog then picks a file through findLogFile, appends to
 * it and closes it. getLogFile and deleteFile let callers fetch a full file and remove it.
 */
package com.veltanix.demo.basis.trust.utils

import android.content.Context
import android.util.Log
import com.veltanix.demo.basis.trust.TrustTools
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter

class TrustLogFileUtils {
    private val maxFileSizeKb = 25

    private var logDir: String? = null
    private var context: Context? = null

    /**
     * Until this runs logDir is null, so findLogFile returns null and writeLog writes nothing.
     * Returns this so it can follow getInstance().
     */
    fun init(context: Context): TrustLogFileUtils {
        this.context = context
        logDir = this.context?.filesDir?.path + "/log"
        return this
    }

    companion object {
        private val TAG = TrustLogFileUtils::class.java.simpleName

        private var instance: TrustLogFileUtils? = null
        @Synchronized
        fun getInstance(): TrustLogFileUtils {
            if (instance == null) {
                instance = TrustLogFileUtils()
            }
            return instance!!
        }
    }


    fun writeLog(tag: String, msg: String?, priority: String) {
        val logFIle = resolveLogFile()
        logFIle?.let {
            // The file is opened in append mode on every call, so earlier lines are kept. Any
            // exception is printed and dropped, and finally still closes the writer.
            var writer: BufferedWriter? = null
            val t = System.currentTimeMillis()
            try {
                //初始化BufferedWriter
                writer = BufferedWriter(OutputStreamWriter(FileOutputStream(it, true)))
                //记录时间
                //记录错误信息
                writer.write("priority : $priority | ${TrustTools.getTime(t, "yyyy-MM-dd HH:mm:ss")} |tag:$tag |msg:$msg \n")
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                //关闭BufferedWriter
                try {
                    writer?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }
    }

    private fun resolveLogFile(): File? {
        return findLogFile()
    }

    /**
     * Names the file log_<package>_<millis>.log, a name that matchFileName accepts. mkdirs creates
     * the folder on first use. The File is returned even if createNewFile failed; writeLog's own
     * try handles a later failure to open it.
     */
    private fun createLogFile(): File {
        Log.d(TAG, "onCreateFile")
        val fileName = System.currentTimeMillis()
        val filePath = "$logDir/log_${context?.packageName}_$fileName.log"
        val mFileDir = File(logDir)

        val mFile = File(filePath)

        Log.d(TAG, "filePath:$filePath")


        if (!mFile.exists()) {
            try {
                //根据路径创建目录
                mFileDir.mkdirs()

                mFile.createNewFile()//创建文件
            } catch (e: IOException) {
                e.printStackTrace()
                Log.d(TAG, "onCreateFile:$e")
            }
        }
        return mFile
    }

    /**
     * 查找log文件，如果有长度合适的log文件就返回，否则创建一个并返回
     */
    private fun findLogFile(): File? {
        var errFile: File? = null
        if (logDir != null) {
            val errDir = File(logDir)
            Log.d(TAG, "findFile:$logDir | ${errDir.path}")
            // listFiles gives null when the folder is missing or unreadable, and its order is not
            // defined, so which fitting file gets reused is not fixed.
            val fArr: Array<File>? = errDir.listFiles()
            if (fArr != null) {
                Log.d(TAG, "it:${fArr.size}")
                if (fArr.isNotEmpty()) {
                    for (f in fArr) {
                        //判断文件长度
                        val ok = checkFileSize(f.length())
                        if (ok) {
                            //判断文件名是否匹配
                            if (matchFileName(f.name)) {
                                errFile = f
                                break
                            }
                        }
                    }

                    if (errFile == null) {
                        //没有符合的文件 创建一个新的文件
                        errFile = createLogFile()
                    }

                } else {
                    //目录下没有文件创建一个新的文件
                    errFile = createLogFile()
                }

                if (errFile == null) {
                    errFile = createLogFile()
                }
                return errFile


            } else {
                //没有目录的时候创建文件
                errFile = createLogFile()
            }
        }

        return errFile
    }

    /**
     * 检查文件长度
     *
     * @param length 文件长度
     *
     * @return 在文件小于预设长度时返回true
     */
    private fun checkFileSize(length: Long): Boolean {
        // Integer division floors: 25599 bytes is 24 KB and still fits, while 25600 bytes is 25 KB
        // and is full. One write can carry a file past the limit.
        val lenKb = length / 1024

        Log.d(TAG, "checkFileSize:${lenKb < maxFileSizeKb} | fSize:$length")
        return lenKb < maxFileSizeKb
    }

    /**
     * 检查文件是否匹配
     *
     * @param name 文件名
     * @return 是否ok
     */
    private fun matchFileName(name: String): Boolean {
        Log.d(TAG, "name:$name")
        // Matches when the name starts with log_<package>_ or a part equals the package name
        // exactly. return@forEach only ends the current iteration.
        val splitArr = name.split("_")
        // Example: for package a_b, log_a_b_123.log passes by the prefix, although no split part
        // equals a_b; for package app, x_app_1.log passes by the split part alone.
        var ok = name.startsWith("log_${context?.packageName}_")
        splitArr.forEach {
            if (it == context?.packageName) {
                ok = true
                return@forEach
            }
        }
        return ok
    }

    /**
     * Uses the opposite size test to findLogFile: returns the first matching file at or above the
     * limit. Returns null when there is none or logDir is unset.
     */
    private fun getAvailableLogFile(): File? {
        if (logDir != null) {
            val errDir = File(logDir)
            val fArr: Array<File>? = errDir.listFiles()
            if (fArr != null) {
                if (fArr.isNotEmpty()) {
                    for (f in fArr) {
                        //判断文件长度
                        val ok = checkFileSize(f.length())
                        if (!ok) {
                            //判断文件名是否匹配
                            if (matchFileName(f.name)) {
                                return f
                            }
                        }
                    }
                    return null
                }
            }
        }
        return null
    }

    fun getLogFile(): File? {
        return getAvailableLogFile()
    }

    /**
     * True only when the path names an existing regular file and delete succeeds; directories and
     * missing paths give false.
     */
    fun deleteFile(filePath: String): Boolean {
        val file = File(filePath)
        if (file.isFile && file.exists()) {
            //delete the file
            return file.delete()
        }
        return false
    }
}
