// Stands in for RxDownload4 (zlc.season.rxdownload4.task.Task), published on JitPack only, not on Maven Central:
// one download, known by its url, saved as savePath/saveName.
package zlc.season.rxdownload4.task

import java.io.File

class Task(
    val url: String,
    val saveName: String = url.substringBefore('?').substringAfterLast('/'),
    val savePath: String = File(System.getProperty("java.io.tmpdir"), "RxDownload").path
) {
    override fun equals(other: Any?) = other is Task && other.url == url

    override fun hashCode() = url.hashCode()
}
