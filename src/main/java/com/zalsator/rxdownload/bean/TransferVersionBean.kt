/*
 * Carries a firmware file's path and identity between components as a Serializable object.
 */
package com.zalsator.rxdownload.bean

import java.io.Serializable

data class TransferVersionBean(var filePath:String?, var module_type: String, var firm_version:String?, var file_hash:String?,var name:String?) : Serializable {
    /**
     * Set once at construction; null parts become "null", and later field changes don't update it.
     */
    var md5: String? = "$module_type|$firm_version|${file_hash}"
}
