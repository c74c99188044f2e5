// Stands in for RxDownload4's statuses (zlc.season.rxdownload4.manager.Status and its kinds), published on
// JitPack only, not on Maven Central.
package zlc.season.rxdownload4.manager

class Progress(val downloadSize: Long = 0, val totalSize: Long = 0) {
    fun percentStr(): String =
        if (totalSize <= 0) "0.00%" else String.format("%.2f%%", downloadSize * 100.0 / totalSize)
}

sealed class Status {
    var progress: Progress = Progress()
}

class Normal : Status()
class Pending : Status()
class Started : Status()
class Downloading : Status()
class Paused : Status()
class Completed : Status()
class Deleted : Status()
class Failed : Status() {
    var throwable: Throwable = IllegalStateException("download failed")
}
