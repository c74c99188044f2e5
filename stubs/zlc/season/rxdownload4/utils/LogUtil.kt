// Stands in for RxDownload4's log helper (zlc.season.rxdownload4.utils): logs a value with an optional prefix.
package zlc.season.rxdownload4.utils

import android.util.Log

fun <T> T.log(prefix: String = ""): T {
    Log.d("RxDownload", prefix + if (this is Throwable) Log.getStackTraceString(this) else this.toString())
    return this
}
