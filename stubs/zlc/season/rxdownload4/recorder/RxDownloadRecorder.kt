// Stands in for RxDownload4's task recorders (zlc.season.rxdownload4.recorder), published on JitPack only, not on
// Maven Central: the tasks and their last status, kept in memory for the life of the process.
package zlc.season.rxdownload4.recorder

import io.reactivex.Maybe
import io.reactivex.schedulers.Schedulers
import zlc.season.rxdownload4.manager.Completed
import zlc.season.rxdownload4.manager.Status
import zlc.season.rxdownload4.manager.manager
import zlc.season.rxdownload4.manager.start
import zlc.season.rxdownload4.task.Task

interface TaskRecorder {
    fun update(task: Task, status: Status)
}

class TaskEntity(val task: Task, var status: Status)

class RoomRecorder : TaskRecorder {
    override fun update(task: Task, status: Status) {
        synchronized(RxDownloadRecorder.entries) {
            RxDownloadRecorder.entries.getOrPut(task) { TaskEntity(task, status) }.status = status
        }
    }
}

object RxDownloadRecorder {
    internal val entries = LinkedHashMap<Task, TaskEntity>()

    private fun select(filter: (TaskEntity) -> Boolean): List<TaskEntity> =
        synchronized(entries) { entries.values.filter(filter) }

    fun getTaskList(vararg url: String): Maybe<List<TaskEntity>> =
        Maybe.fromCallable { select { it.task.url in url } }.subscribeOn(Schedulers.io())

    fun getAllTaskWithStatus(vararg status: Status): Maybe<List<TaskEntity>> =
        Maybe.fromCallable { select { e -> status.any { it.javaClass == e.status.javaClass } } }
            .subscribeOn(Schedulers.io())

    fun startAll() {
        select { it.status !is Completed }.forEach { it.task.manager().start() }
    }

    /** Stops every task, deletes its file and forgets it, then calls back. */
    fun deleteAll(callback: () -> Unit = {}) {
        select { true }.forEach { it.task.manager().delete() }
        synchronized(entries) { entries.clear() }
        callback()
    }
}
