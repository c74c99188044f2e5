/*
 * ARouter provider type for push services, with a callback that receives message text, possibly
 * null.
 */
package com.example.modelsbasislibrary.push

import com.alibaba.android.arouter.facade.template.IProvider

interface PushInterface : IProvider {
    interface OnPushListener {
        fun onReceive(message:String?)
    }
}
