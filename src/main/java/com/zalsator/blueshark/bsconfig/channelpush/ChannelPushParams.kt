/*
 * Supplies push parameters from the channel push service: requestParams registers a listener, and
 * each channel id received fills a map that is handed to block.
 */
package com.zalsator.blueshark.bsconfig.channelpush

import com.example.modelsbasislibrary.push.PushInterface
import com.zalsator.blueshark.bsconfig.PushParamsProvider
import com.zalsator.blueshark.bsconfig.tool.config.getDevId
import com.veltanix.demo.basis.base.getPushService
import java.util.HashMap

class ChannelPushParams : PushParamsProvider() {

    override fun requestParams(block: (HashMap<String, Any>) -> Unit) {
        val map = HashMap<String, Any>()
        // If getPushService() returns null, nothing is registered and block never runs; otherwise
        // the same map is reused for every later id.
        getPushService()?.setPushListener(ChannelCallback(map, block))
    }

    private class ChannelCallback(
        private val map: HashMap<String, Any>,
        private val block: (HashMap<String, Any>) -> Unit,
    ) : PushInterface.OnPushListener {
        override fun onReceive(channelId: String?) {
            // A null channel id is ignored.
            channelId?.let {
                map.put("channel_id", it)
                map.put("dev_id", getDevId())
                map.put("channel", "J")
                map.put("client", "android")
                block.invoke(map)
            }
        }
    }
}
