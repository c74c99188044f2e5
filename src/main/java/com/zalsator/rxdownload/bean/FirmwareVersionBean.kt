/*
 * Holds one firmware file that may need an upgrade, with its download URL, hash, size and update
 * flag, plus a download Status that starts as Normal.
 */
package com.zalsator.rxdownload.bean

import zlc.season.rxdownload4.manager.Normal
import zlc.season.rxdownload4.manager.Status

/**
 *需要升级的文件bean
 */
data class FirmwareVersionBean(
    var bike_sn: String,
    var bike_ver: String,
    val download_url: String,
    var file_hash: String,
    var file_size: String,
    var firm_version: String,
    var module_type: String,
    var name: String,
    var need_update: Int,
    var version: String
) {
    /**
     * Declared outside the constructor, so equals, hashCode, toString and copy ignore it.
     */
    var status: Status = Normal()
    companion object {
        const val NEED_UPDATE = 1 //需要升级
        const val NO_NEED_UPDATE = 0 //不需要升级
    }
}
