// Stands in for RxDownload4's task manager (zlc.season.rxdownload4.manager), published on JitPack only, not on
// Maven Central: one manager per task downloads its url over OkHttp on RxJava's io threads into
// savePath/saveName, resuming a partial file with a Range request, and reports each status to its subscribers
// on the main thread and to its recorder.
package zlc.season.rxdownload4.manager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import zlc.season.rxdownload4.notification.NotificationCreator
import zlc.season.rxdownload4.recorder.TaskRecorder
import zlc.season.rxdownload4.task.Task
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

private val client = OkHttpClient()
private val pool = HashMap<Task, TaskManager>()

class TaskManager internal constructor(val task: Task, internal var recorder: TaskRecorder?) {
    private val file = File(task.savePath, task.saveName)
    internal var status: Status = Normal().apply { progress = Progress(file.length()) }
    private val subscribers = LinkedHashMap<Any, (Status) -> Unit>()
    private var call: Call? = null
    private var run = 0

    internal fun begin(): Unit = synchronized(this) {
        if (call != null) return
        // This is one request for everything past the file's current length, whereas RxDownload4
        // splits a download into ranges and fetches them at the same time.
        val request = Request.Builder().url(task.url).header("Range", "bytes=${file.length()}-").build()
        val current = client.newCall(request)
        call = current
        val id = ++run
        update(id, Pending(), status.progress)
        Schedulers.io().scheduleDirect { fetch(id, current) }
    }

    private fun fetch(id: Int, current: Call) {
        var done = file.length()
        var total = 0L
        try {
            update(id, Started(), Progress(done))
            current.execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code()} for ${task.url}")
                if (response.code() != 206) done = 0
                val body = response.body()!!
                total = if (body.contentLength() < 0) -1 else done + body.contentLength()
                file.parentFile?.mkdirs()
                FileOutputStream(file, done > 0).use { out ->
                    val input = body.byteStream()
                    val buffer = ByteArray(8192)
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        out.write(buffer, 0, n)
                        done += n
                        update(id, Downloading(), Progress(done, total))
                    }
                }
            }
            synchronized(this) { if (id == run) call = null }
            update(id, Completed(), Progress(done, done))
        } catch (e: Exception) {
            synchronized(this) { if (id == run) call = null }
            update(id, Failed().apply { throwable = e }, Progress(done, total))
        }
    }

    internal fun halt(next: Status = Paused()) = synchronized(this) {
        call?.cancel()
        call = null
        update(++run, next, status.progress)
    }

    internal fun delete() = synchronized(this) {
        halt(Deleted())
        file.delete()
        status.progress = Progress()
    }

    private fun update(id: Int, next: Status, progress: Progress) {
        val listeners = synchronized(this) {
            if (id != run) return
            next.progress = progress
            status = next
            subscribers.values.toList()
        }
        recorder?.update(task, next)
        AndroidSchedulers.mainThread().scheduleDirect { listeners.forEach { it(next) } }
    }

    internal fun add(function: (Status) -> Unit): Any = Any().also { synchronized(this) { subscribers[it] = function } }

    internal fun remove(key: Any) = synchronized(this) { subscribers.remove(key) }
}

/**
 * This stub ignores notificationCreator, so no download notification appears, unlike RxDownload4,
 * which builds one through the creator it is given.
 */
fun Task.manager(notificationCreator: NotificationCreator? = null, recorder: TaskRecorder? = null): TaskManager =
    synchronized(pool) { pool.getOrPut(this) { TaskManager(this, recorder) } }.also { if (recorder != null) it.recorder = recorder }

fun String.manager(notificationCreator: NotificationCreator? = null, recorder: TaskRecorder? = null): TaskManager =
    Task(this).manager(notificationCreator, recorder)

fun TaskManager.currentStatus(): Status = status

fun TaskManager.start() = begin()

fun TaskManager.stop() = halt()

/** Returns the key that [dispose] takes to end this subscription. */
fun TaskManager.subscribe(function: (Status) -> Unit): Any = add(function)

fun TaskManager.dispose(key: Any) {
    remove(key)
}
