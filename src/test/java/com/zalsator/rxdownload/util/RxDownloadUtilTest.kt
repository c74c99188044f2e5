/*
 * Exercises RxDownloadUtil against the rxdownload4 RoomRecorder. Each test writes task records
 * with a chosen status, hands the util a list of FirmwareVersionBean, and reads back the overall
 * status, the per-position progress resets and the saved-file list through a recording Listener.
 * start() registers the listener and then blocks until the first status arrives, because the util
 * reports asynchronously. Every test begins from an empty recorder, so the records of one case do
 * not leak into the next. The last test checks the top-level MD5 helpers of the same package.
 */
package com.zalsator.rxdownload.util

import android.os.Looper
import com.zalsator.rxdownload.bean.FirmwareVersionBean
import com.zalsator.rxdownload.bean.TransferVersionBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import zlc.season.rxdownload4.manager.Completed
import zlc.season.rxdownload4.manager.Downloading
import zlc.season.rxdownload4.manager.Normal
import zlc.season.rxdownload4.manager.Paused
import zlc.season.rxdownload4.manager.Progress
import zlc.season.rxdownload4.manager.Status
import zlc.season.rxdownload4.recorder.RoomRecorder
import zlc.season.rxdownload4.recorder.RxDownloadRecorder
import zlc.season.rxdownload4.task.Task
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RxDownloadUtilTest {

    /**
     * Collects every callback in arrival order, so a test can take the last status or the full
     * list of reset positions.
     */
    private class Listener : RxDownloadUtil.OnRxDownloadListener {
        val statuses = ArrayList<Status>()
        val progress = ArrayList<Pair<Int, Status>>()
        var saved: ArrayList<TransferVersionBean>? = null
        /**
         * This flag is volatile because it is set on the util's thread and polled by waitFor on
         * the test thread. It is kept apart from saved so that a call carrying null can be told
         * from no call at all.
         */
        @Volatile var savedCalled = false
        override fun onDownloadProgressChanged(vararg indexes: Int, status: Status) {
            // Each reported index gets its own pair, so one call with indexes 1 and 3 adds two
            // entries.
            indexes.forEach { progress.add(it to status) }
        }
        override fun onReceivedFileSavePath(savePathList: ArrayList<TransferVersionBean>?) {
            saved = savePathList
            savedCalled = true
        }
        override fun onStatusUpdate(status: Status) {
            statuses.add(status)
        }
    }

    /**
     * needUpdate 0 makes a bean that the util skips. The hash, the fourth argument, is compared
     * with the downloaded file's MD5, and the saved entry's md5 joins the seventh and sixth
     * arguments with it, as in "ecu|2.0|<hash>".
     */
    private fun bean(url: String, needUpdate: Int = 1, hash: String = "") =
        FirmwareVersionBean("sn", "1", url, hash, "3", "2.0", "ecu", "ecu.bin", needUpdate, "2")

    /**
     * The status object gets a Progress of size downloaded bytes out of 100 before it is stored
     * for Task(url); size matters only for the Normal case.
     */
    private fun record(url: String, status: Status, size: Long = 0) =
        RoomRecorder().update(Task(url), status.apply { progress = Progress(size, 100) })

    private fun waitFor(done: () -> Boolean) = com.zalsator.blueshark.Screens.waitFor(5000, done)

    private fun start(util: RxDownloadUtil, beans: List<FirmwareVersionBean>): Listener {
        val listener = Listener()
        util.setDownloadListener(ArrayList(beans), listener)
        // setDownloadListener starts the status computation, and waiting for the first status
        // keeps the assertions from racing it.
        waitFor { listener.statuses.isNotEmpty() }
        return listener
    }

    @Before
    fun clear() {
        RxDownloadRecorder.deleteAll()
    }

    @Test
    fun overallStatusFollowsTheRecordedTasksByPriority() {
        record("http://h/a", Downloading()); record("http://h/b", Paused())
        // When one task is Downloading and another Paused, the overall status is Downloading.
        assertTrue(start(RxDownloadUtil(), listOf(bean("http://h/a"), bean("http://h/b"))).statuses.last() is Downloading)

        // completed beside a never-started task is reported as paused
        RxDownloadRecorder.deleteAll(); record("http://h/c", Completed())
        assertTrue(start(RxDownloadUtil(), listOf(bean("http://h/c"), bean("http://h/d"))).statuses.last() is Paused)

        // a Normal task with bytes on disk counts as paused; a task not needing an update is not looked at
        RxDownloadRecorder.deleteAll(); record("http://h/e", Normal(), 10); record("http://h/f", Downloading())
        assertTrue(start(RxDownloadUtil(), listOf(bean("http://h/e"), bean("http://h/f", 0))).statuses.last() is Paused)

        RxDownloadRecorder.deleteAll(); record("http://h/g", Completed()); record("http://h/h", Downloading())
        // The Downloading record of h/h is ignored because that bean needs no update, leaving
        // Completed.
        assertTrue(start(RxDownloadUtil(), listOf(bean("http://h/g"), bean("http://h/h", 0))).statuses.last() is Completed)

        // nothing started: the tasks are deleted and each position needing an update is reset
        RxDownloadRecorder.deleteAll()
        val fresh = start(RxDownloadUtil(), listOf(bean("http://h/i", 0), bean("http://h/j")))
        assertTrue(fresh.statuses.last() is Normal)
        assertEquals(listOf(1), fresh.progress.map { it.first })
    }

    @Test
    fun savedFilesAreHandedOnOnlyWhenEveryOneMatchesItsHash() {
        val urls = listOf("http://h/one.bin", "http://h/two.bin")
        // Each URL gets a Completed record and a real file at its task's save path, holding its
        // own URL so the two files hash differently.
        urls.forEach { url ->
            record(url, Completed())
            Task(url).let { File(it.savePath).mkdirs(); File(it.savePath, it.saveName).writeText(url) }
        }
        // The expected hashes use the same hex helper the util is checked against.
        val hashes = urls.map { getMd5OfFile(Task(it).let { t -> "${t.savePath}/${t.saveName}" }) }

        val good = RxDownloadUtil()
        val listener = start(good, listOf(bean(urls[0], hash = hashes[0]), bean(urls[1], hash = hashes[1])))
        // getDownloadFilePath reports through the listener on another thread, so the result is
        // awaited by the flag.
        good.getDownloadFilePath()
        waitFor { listener.savedCalled }
        assertEquals(urls.map { Task(it).let { t -> "${t.savePath}/${t.saveName}" } }.toSet(),
            listener.saved!!.map { it.filePath }.toSet())
        assertEquals("ecu|2.0|${hashes[0]}", listener.saved!!.first { it.filePath!!.endsWith("one.bin") }.md5)

        val bad = RxDownloadUtil()
        // A single mismatched hash makes the whole list null, even though the first file matches.
        val badListener = start(bad, listOf(bean(urls[0], hash = hashes[0]), bean(urls[1], hash = "0")))
        bad.getDownloadFilePath()
        waitFor { badListener.savedCalled }
        assertNull(badListener.saved)
    }

    @Test
    fun md5HelpersGiveHexForOneFileAndDecimalPerFileOfADirectory() {
        val dir = java.nio.file.Files.createTempDirectory("md5").toFile()
        val file = File(dir, "a.txt").apply { writeText("abc") }
        File(dir, "sub").mkdirs()
        val nested = File(dir, "sub/b.txt").apply { writeText("abc") }

        // "abc" gives the well-known MD5 test vector in lower-case hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", getMd5OfFile(file.path))
        // getFileMD5 returns the same digest as a decimal BigInteger string.
        assertEquals(java.math.BigInteger("900150983cd24fb0d6963f7d28e17f72", 16).toString(), getFileMD5(file))
        // A directory passed to getFileMD5 gives null.
        assertNull(getFileMD5(dir))
        // With recursion on, the nested file is included in the map, which is keyed by path; with
        // recursion off, only the top-level file is.
        assertEquals(setOf(file.path, nested.path), getDirMD5(dir, true)!!.keys)
        assertEquals(setOf(file.path), getDirMD5(dir, false)!!.keys)
        // A missing file gives an empty string, not an exception.
        assertEquals("", getMd5OfFile(File(dir, "missing").path))
    }
}
