/*
 * Carries an over-the-air update response: version, description, update flag, timing, count and
 * firmware entries, typed through HttpBsBaseBean with itself as parameter.
 */
package com.zalsator.blueshark.mvp.module.bean

import com.zalsator.blueshark.mvp.module.bean.http.HttpBsBaseBean
import com.zalsator.rxdownload.bean.FirmwareVersionBean

import java.util.ArrayList

class OTAUpdateBean : HttpBsBaseBean<OTAUpdateBean>() {
    var version: String? = null
    var des: String? = null
    /**
     * Defaults to 0 when the field is absent.
     */
    var need_update: Int = 0
    var os_id: String? = null
    var estimated_time: Int = 0
    var update_count: Int = 0
    /**
     * Starts as an empty list rather than null.
     */
    var firms: ArrayList<FirmwareVersionBean> = ArrayList()

    companion object {
        // Download stage codes 2, 3 and 4; this class never reads them.
        const val DOWNLOAD_READY = 0x02
        const val DOWNLOAD_PROCESS = 0x03
        const val DOWNLOAD_COMPLETED = 0x04
    }
}
