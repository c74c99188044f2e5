package com.zalsator.blueshark.bsconfig.googlepush

import com.zalsator.blueshark.bsconfig.PushParamsProvider
import com.zalsator.blueshark.bsconfig.tool.config.getContext
import com.zalsator.blueshark.bsconfig.tool.config.getDevId
import com.zalsator.googlepushlibrary.FcmTokenManager
import java.util.HashMap

class GooglePushParams : PushParamsProvider() {
    /**
     * When instance is null, nothing is registered or initialised and block never runs.
     */
    override fun requestParams(block: (HashMap<String, Any>) -> Unit) {
        val map = HashMap<String, Any>()
        //谷歌推送
        FcmTokenManager.instance?.setListener(GoogleCallback(map, block))
        // The listener is registered before init, so any callback that init triggers already
        // reaches GoogleCallback.
        FcmTokenManager.instance?.fetchToken(getContext())
    }

    private class GoogleCallback(
        private val map: HashMap<String, Any>,
        private val block: (HashMap<String, Any>) -> Unit,
    ) : FcmTokenManager.TokenListener {
        // Each token fills the four keys as the channel push does ("G" for Google's) and runs block again.
        override fun onToken(token: String) {
            map.put("channel_id", token)
            map.put("dev_id", getDevId())
            map.put("channel", "G")
            map.put("client", "android")
            block.invoke(map)
        }
    }
}
