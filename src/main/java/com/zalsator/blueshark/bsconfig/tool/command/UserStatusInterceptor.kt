/*
 * Registers a global ARouter interceptor that logs the path of each route and always lets
 * navigation go on unchanged. init keeps the Context, but process never uses it.
 */
package com.zalsator.blueshark.bsconfig.tool.command

import android.content.Context
import android.util.Log
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Interceptor
import com.alibaba.android.arouter.facade.callback.InterceptorCallback
import com.alibaba.android.arouter.facade.template.IInterceptor

@Interceptor(name = "UserStatusInterceptor", priority = 8)
class UserStatusInterceptor : IInterceptor {

    private var context: Context? = null

    override fun init(context: Context?) {
        this.context = context
        Log.d("UserStatusInterceptor", "init")
    }

    override fun process(postcard: Postcard?, callback: InterceptorCallback?) {
        Log.d("UserStatusInterceptor", "process   ${postcard?.path}")
        // Every postcard, including null, is passed on without checks, so this interceptor blocks
        // no route.
        callback?.onContinue(postcard)
    }

}
