package com.zalsator.blueshark.jpushlibrary

import android.app.Application
import android.content.Context
import android.content.Intent
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.alibaba.android.arouter.facade.annotation.Route
import com.example.modelsbasislibrary.push.BasePushProvider
import com.example.modelsbasislibrary.push.PushInterface
import com.veltanix.demo.basis.base.getPushService

/**
 * The CN build's push service, JPush. The listener gets this install's registration id (the push channel
 * the app registers); an opened notification starts the screen the params name under
 * "onNotifyMessageOpened", with JPush's extras.
 */
@Route(path = "/cn/push/jp")
class JPushProvider : BasePushProvider() {
    private var listener: PushInterface.OnPushListener? = null
    private var registrationId: String? = null

    override fun init(context: Context?) {
    }

    override fun initialize(application: Application?, context: Context, params: HashMap<String, String>?) {
        super.initialize(application, context, params)
        JPushInterface.init(mContext)
    }

    /** A listener set after JPush registered gets the id at once. */
    override fun setPushListener(listener: PushInterface.OnPushListener) {
        this.listener = listener
        registrationId?.let { listener.onReceive(it) }
    }

    fun onRegister(id: String) {
        registrationId = id
        listener?.onReceive(id)
    }

    fun onOpened(context: Context, message: NotificationMessage) {
        val screen = params["onNotifyMessageOpened"] ?: return
        context.startActivity(Intent().setClassName(context, screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, message.notificationTitle)
            .putExtra(JPushInterface.EXTRA_ALERT, message.notificationContent)
            .putExtra(JPushInterface.EXTRA_EXTRA, message.notificationExtras))
    }
}

/** JPush's callbacks (declared in the manifest), handed to the provider. */
class JPushReceiver : JPushMessageReceiver() {
    override fun onRegister(context: Context, registrationId: String) {
        (getPushService() as? JPushProvider)?.onRegister(registrationId)
    }

    override fun onNotifyMessageOpened(context: Context, message: NotificationMessage) {
        (getPushService() as? JPushProvider)?.onOpened(context, message)
    }
}
