/*
 * Keeps one process-wide holder of the application Context, created on the first getInstance call;
 * every later call returns that same holder and does not use its argument.
 */
package com.zalsator.blueshark.bsconfig.tool

import android.content.Context

class AppContextHolder(private val appContext: Context) {
    companion object AppContextHolderProvider{
        private var instance: AppContextHolder? = null

        /**
         * 初始化
         */
        fun getInstance(context: Context): AppContextHolder{
            if (instance == null) {
                instance = AppContextHolder(context.applicationContext)
            }
            return instance!!
        }
    }

}
