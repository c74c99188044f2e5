/*
 * Coordinates firmware file downloads through the rxdownload4 recorder and task managers, and
 * folds the per-file states into one overall status that it reports to a single listener. A caller
 * hands over the firmware list and listener, which triggers a recorder lookup that restores each
 * item's saved state and then derives the overall status; manualDownload then toggles between
 * stopping and starting. Starting registers a status subscription for each unfinished task, keyed
 * by its Disposable in a shared map, and stopAll, deleteAll and destroy tear those subscriptions
 * down. Once everything is completed, getDownloadFilePath checks each file's MD5 and returns the
 * verified paths. Only list entries whose need_update equals NEED_UPDATE take part.
 */
package com.zalsator.rxdownload.util

import android.annotation.SuppressLint

import com.zalsator.rxdownload.bean.FirmwareVersionBean
import com.zalsator.rxdownload.bean.TransferVersionBean

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import zlc.season.rxdownload4.manager.Completed
import zlc.season.rxdownload4.manager.Deleted
import zlc.season.rxdownload4.manager.Downloading
import zlc.season.rxdownload4.manager.Failed
import zlc.season.rxdownload4.manager.Normal
import zlc.season.rxdownload4.manager.Paused
import zlc.season.rxdownload4.manager.Pending
import zlc.season.rxdownload4.manager.Started
import zlc.season.rxdownload4.manager.Status
import zlc.season.rxdownload4.manager.TaskManager
import zlc.season.rxdownload4.manager.currentStatus
import zlc.season.rxdownload4.manager.dispose
import zlc.season.rxdownload4.manager.manager
import zlc.season.rxdownload4.manager.start
import zlc.season.rxdownload4.manager.stop
import zlc.season.rxdownload4.manager.subscribe
import zlc.season.rxdownload4.recorder.RoomRecorder
import zlc.season.rxdownload4.recorder.RxDownloadRecorder

/**
 * manualDownload switches on mStatus, and stopAll and getDownloadFilePath check it before acting;
 * each assignment to it below is followed by an onStatusUpdate call, directly or through
 * deleteAll.
 */
class RxDownloadUtil {

    companion object {
        @Volatile
        private var mInstance: RxDownloadUtil? = null
        fun getInstance(): RxDownloadUtil {
            mInstance ?: let {
                synchronized(this.javaClass) {
                    mInstance ?: let {
                        mInstance = RxDownloadUtil()
                    }
                }
            }
            return mInstance!!
        }
    }

    private val mTag = "RxDownloadUtil"

    // 任务管理器map
    private var mTaskManagerMap: MutableMap<Any, TaskManager>? = mutableMapOf()

    // 下载列表
    private lateinit var mDownloadList: ArrayList<FirmwareVersionBean>

    // 下载监听
    private var downloadListener: OnRxDownloadListener? = null

    // 下载状态
    var mStatus: Status = Normal()

    // 当前操作是否为手动
    @Volatile
    var isManual = false

    /**
     * The list is kept by reference, so later writes to its beans' status and the clear in destroy
     * act on the caller's own list. autoDownload and getDownloadFilePath read mDownloadList
     * without an initialisation check, so this must run before them.
     */
    @SuppressLint("CheckResult")
    fun setDownloadListener(downloadList: ArrayList<FirmwareVersionBean>, downloadListener: OnRxDownloadListener) {
        this.mDownloadList = downloadList
        this.downloadListener = downloadListener
        initDownload()
    }

    @SuppressLint("CheckResult")
    private fun initDownload() {
        // With an empty list, mStatus keeps its prior value and the recorder is not queried.
        if (mDownloadList.isNullOrEmpty() || downloadListener == null) {
            logDebug("init download failed")
            return
        }

        // runBlocking holds the caller only while the lookup is built and subscribed; observeOn
        // delivers the result later on the main thread, so bean statuses are not yet applied when
        // setDownloadListener returns.
        runBlocking {
            withContext(Dispatchers.Default) {
                val mRecorderService = RxDownloadRecorder
                val urlArray = mDownloadList.filter {
                    it.need_update == FirmwareVersionBean.NEED_UPDATE
                }.map {
                    it.download_url
                }.toTypedArray()
                // Only items that need an update are looked up, so the indexes sent to the
                // listener refer to positions in the full list.
                mRecorderService.getTaskList(*urlArray).observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy { taskInfoList ->
                        mDownloadList.forEachIndexed { i, bean ->
                            if (bean.need_update == FirmwareVersionBean.NEED_UPDATE) {
                                // A needed item with no recorded task keeps whatever status its
                                // bean already had and gets no progress callback.
                                taskInfoList.firstOrNull {
                                    it.task.url == bean.download_url
                                }?.apply {
                                    logDebug("initDownloadStatus ：[${this.status}]:[${this.status.progress.percentStr()}]")
                                    bean.status = this.status
                                    downloadListener?.onDownloadProgressChanged(i, status = this.status)
                                }
                            }
                        }
                        // Runs after every matching bean's status has been copied, because
                        // initDownloadStatus derives the overall status from bean.status.
                        initDownloadStatus()
                    }

            }
        }
    }

    /**
     * 初始化当前下载状态
     */
    private fun initDownloadStatus() {
        // Each needed item sets one or more flags, then the first matching rule below picks the
        // overall status; an item that is not running but has bytes on disk also counts as paused.
        val downloadStatus = DownloadStatus()

        mDownloadList.filter {
            it.need_update == FirmwareVersionBean.NEED_UPDATE
        }.forEach {
            when (it.status) {
                is Normal -> {
                    downloadStatus.isStart = true
                    if (it.status.progress.downloadSize > 0){
                        downloadStatus.isPaused = true
                    }
                }
                is Pending -> {
                    downloadStatus.isStart = true
                    if (it.status.progress.downloadSize > 0){
                        downloadStatus.isPaused = true
                    }
                }
                is Deleted -> {
                    downloadStatus.isStart = true
                    if (it.status.progress.downloadSize > 0){
                        downloadStatus.isPaused = true
                    }
                }
                is Started->{
                    downloadStatus.isDownloading = true
                }
                is Downloading -> {
                    downloadStatus.isDownloading = true
                }
                is Failed -> {
                    downloadStatus.isPaused = true
                }
                is Paused -> {
                    downloadStatus.isPaused = true
                }
                is Completed -> {
                    downloadStatus.isCompleted = true
                }
                else -> downloadStatus.isStart = true
            }
        }

        when {
            // Priority is downloading, then paused, then a mix of completed and unstarted, then
            // completed, then unstarted. Example: one Completed item and one Normal item with 0
            // bytes set isCompleted and isStart, so the result is Paused, not Completed. If no
            // item needs an update, no flag is set and mStatus keeps its previous value.
            downloadStatus.isDownloading -> {
                mStatus = Downloading()
            }
            downloadStatus.isPaused -> {
                mStatus = Paused()
            }
            downloadStatus.isCompleted && downloadStatus.isStart -> {
                mStatus = Paused()
            }
            downloadStatus.isCompleted -> {
                mStatus = Completed()
            }
            downloadStatus.isStart -> {
                mStatus = Normal()
            }
        }

        // An overall Normal means nothing is running or partly saved, so deleteAll clears the
        // recorder's tasks and reports Normal itself.
        when (mStatus) {
            is Normal -> {
                deleteAll()
            }
            else -> {
                downloadListener?.onStatusUpdate(mStatus)
            }
        }
    }

    /**
     * 手动下载任务
     */
    suspend fun manualDownload() {
        // Set before branching so that the subscriptions from autoDownload neither restart a
        // Failed task nor report a Paused one as the overall state; the next Downloading status
        // clears it again.
        isManual = true

        // Works as a toggle: an active state stops everything, an idle, paused or failed state
        // starts or resumes, and Completed is only reported again.
        when (mStatus) {
            is Pending, is Started, is Downloading -> {
                stopAll()
            }
            is Failed, is Paused -> {
                autoDownload()
            }
            is Completed -> {
                downloadListener?.onStatusUpdate(mStatus)
            }
            is Normal, is Deleted -> {
                autoDownload()
            }
        }
    }

    /**
     * 初始化下载任务当前下载状态
     */
    @SuppressLint("CheckResult")
    private fun initTaskStatus() {
        // Reports each needed item's current status by its index, then starts those whose status
        // is Normal, Pending, Failed, Deleted or Started; Paused, Downloading and Completed tasks
        // are not started here.
        mDownloadList.forEachIndexed { i, bean ->
            if (bean.need_update == FirmwareVersionBean.NEED_UPDATE) {
                val t = bean.download_url.manager(recorder = RoomRecorder())

                val status = t.currentStatus()
                downloadListener?.onDownloadProgressChanged(i, status = status)
                if (status is Normal || status is Pending || status is Failed || status is Deleted) {
                    t.start()
                } else if (status is Started){
                    t.start()
                }

            }
        }
    }

    /**
     * While this lookup subscription is not disposed, autoDownload only calls startAll and does
     * not build a second set of task subscriptions; stopAll, deleteAll and destroy dispose it and
     * set it to null.
     */
    private var autoDownloadDisposable: Disposable?=null

    /**
     * 自动下载任务，启动下载
     */
    @SuppressLint("CheckResult")
    private suspend fun autoDownload() {

        // initTaskStatus issues the starts, then the coroutine suspends 500 ms before the
        // early-return check and the recorder lookup.
        initTaskStatus()
        delay(500)
        autoDownloadDisposable?.let {
            if (!it.isDisposed) {
                startAll()
                return
            }
        }
        // Disposes subscriptions left from an earlier run and replaces the map, which deleteAll
        // may have set to null.
        mTaskManagerMap?.let {
            if (it.isNotEmpty()) {
                it.forEach { taskManager ->
                    taskManager.value.dispose(taskManager.key)
                }
                it.clear()
            }
        }
        mTaskManagerMap = mutableMapOf()
        // Shared by every callback below, so URLs that were Completed at lookup time and URLs that
        // finish later count toward the same total; as a set, it counts repeated Completed
        // statuses for one URL once.
        val completeList = linkedSetOf<String>()

        val mRecorderService = RxDownloadRecorder
        val urlArray = mDownloadList.filter {
            it.need_update == FirmwareVersionBean.NEED_UPDATE
        }.map { it.download_url }.toTypedArray()
        autoDownloadDisposable = mRecorderService.getTaskList(*urlArray).observeOn(AndroidSchedulers.mainThread())
            .subscribeBy { taskInfoList ->
                taskInfoList.forEach { taskInfo ->
                    //更新状态
                    val indexList = arrayListOf<Int>()
                    // Collects every position whose URL matches, so when the list holds a URL more
                    // than once, one task's progress updates all of those rows.
                    mDownloadList.forEachIndexed { innerI, bean ->
                        if (bean.download_url == taskInfo.task.url) {
                            indexList.add(innerI)
                            downloadListener?.onDownloadProgressChanged(innerI, status = taskInfo.status)
                        }
                    }

                    if (taskInfo.status is Completed) {
                        completeList.add(taskInfo.task.url)
                        // Example: with three tasks in the lookup, the third Completed URL brings
                        // the set size to 3, so Completed is reported and the return skips
                        // startAll.
                        if (completeList.size == taskInfoList.size) {
                            mStatus = Completed()
                            downloadListener?.onStatusUpdate(mStatus)
                            return@subscribeBy
                        }
                    } else {
                        val t = taskInfo.task.manager(recorder = RoomRecorder())
                        //监听下载状态
                        val disposable = t.subscribe { status ->
                            logDebug("当前进度=$status:[${status.progress.percentStr()}]")
                            // Failed restarts the task unless the state came from a manual action,
                            // and Paused becomes the overall status under the same condition;
                            // Downloading clears isManual, so a later failure is retried again.
                            when (status) {
                                is Failed -> {
                                    logDebug("$status:[${status.throwable.message}]")
                                    // 如果是手动操作，则不重新开始，等待手动操作状态处理
                                    if (!isManual){
                                        t.start()
                                    }
                                }
                                is Pending, is Normal, is Started -> {
                                }
                                is Paused -> {
                                    if (!isManual) {
                                        mStatus = status
                                        downloadListener?.onStatusUpdate(mStatus)
                                    }
                                }
                                is Downloading -> {
                                    //重新下载时自动置为false
                                    isManual = false
                                    downloadListener?.onDownloadProgressChanged(*indexList.toIntArray(), status = status)
                                }
                                is Completed -> {
                                    //全部任务完成后更新状态
                                    completeList.add(taskInfo.task.url)
                                    // Counts together with the URLs that were already Completed at
                                    // lookup time, so the overall status changes only when the set
                                    // covers the whole lookup.
                                    if (completeList.size == taskInfoList.size) {
                                        mStatus = status
                                        downloadListener?.onStatusUpdate(mStatus)
                                    }
                                }
                                is Deleted -> {
                                }

                            }
                        }
                        // The Disposable from subscribe is the key later passed back to dispose on
                        // this manager.
                        mTaskManagerMap!![disposable] = t
                    }
                }
                // Runs after the subscriptions are registered and reports Started at once, before
                // any task emits Downloading.
                startAll()
            }
    }

    /**
     * Hands the start to the recorder and reports Started immediately, without waiting for a task
     * to confirm it.
     */
    private fun startAll() {
        RxDownloadRecorder.startAll()
        mStatus = Started()
        downloadListener?.onStatusUpdate(mStatus)
    }

    /**
     * 停止自动下载
     */
    @SuppressLint("CheckResult")
    fun stopAll() {
        // There is nothing to stop when the overall state is finished or never started; Paused and
        // Failed still pass, so their subscriptions get disposed.
        if (mStatus is Completed||mStatus is Normal) {
            return
        }

        val mRecorderService = RxDownloadRecorder
        // Stops every recorded task in any unfinished state; isManual is set so that any Paused or
        // Failed status the subscriptions see from the stop is neither retried nor reported.
        mRecorderService.getAllTaskWithStatus(Normal(), Pending(), Started(), Paused(),Downloading(), Failed(), Deleted()).observeOn(AndroidSchedulers.mainThread())
            .subscribeBy {
                it.forEach { taskInfo ->
                    isManual = true
                    taskInfo.task.manager(recorder = RoomRecorder()).stop()
                }

                mTaskManagerMap?.entries?.let { set ->
                    set.forEach { taskManager ->
                        taskManager.value.dispose(taskManager.key)
                    }
                }
                // Clearing this makes the next autoDownload rebuild the task subscriptions, where
                // otherwise it would only call startAll.
                autoDownloadDisposable?.dispose()
                autoDownloadDisposable = null

                mStatus = Paused()
                downloadListener?.onStatusUpdate(mStatus)
            }
    }

    /**
     * 删除下载任务
     */
    fun deleteAll() {
        val mRecorderService = RxDownloadRecorder
        // Everything below runs in the recorder's completion callback; the task map becomes null
        // here, and autoDownload creates a fresh one.
        mRecorderService.deleteAll {
            isManual = true
            mTaskManagerMap?.entries?.let {
                it.forEach { taskManager ->
                    taskManager.value.dispose(taskManager.key)
                }
            }
            mTaskManagerMap?.clear()
            mTaskManagerMap = null
            autoDownloadDisposable?.dispose()
            autoDownloadDisposable = null

            // deleteAll is public and can run before setDownloadListener, so rows are reset to
            // Normal only if the list was assigned.
            if (this::mDownloadList.isInitialized) {
                mDownloadList.forEachIndexed { i, bean ->
                    if (bean.need_update == FirmwareVersionBean.NEED_UPDATE){
                        downloadListener?.onDownloadProgressChanged(i, status = Normal())
                    }
                }
            }

            mStatus = Normal()
            downloadListener?.onStatusUpdate(mStatus)

        }
    }

    /**
     * 销毁
     */
    fun destroy() {
        // Clears the caller's list, since mDownloadList is the same object passed to
        // setDownloadListener; mStatus, isManual and the singleton instance are left unchanged.
        if (this::mDownloadList.isInitialized) {
            if (mDownloadList.isNotEmpty()) {
                mDownloadList.clear()
            }
        }
        mTaskManagerMap?.entries?.let {
            it.forEach { taskManager ->
                taskManager.value.dispose(taskManager.key)
            }
        }
        mTaskManagerMap?.clear()
        autoDownloadDisposable?.dispose()
        autoDownloadDisposable = null
        downloadListener = null
    }

    @SuppressLint("CheckResult")
    fun getDownloadFilePath() {
        // Only an overall Completed status goes on; otherwise nothing reaches the listener.
        if (mStatus !is Completed) {
            logDebug("当前下载状态有误，未完成")
            return
        }
        val mRecorderService = RxDownloadRecorder
        mRecorderService.getAllTaskWithStatus(Completed()).observeOn(AndroidSchedulers.mainThread())
            .subscribeBy { taskInfoList ->
                CoroutineScope(Job()).launch {
                    withContext(Dispatchers.Default) {
                        val updateList = mDownloadList.filter {
                            it.need_update == FirmwareVersionBean.NEED_UPDATE
                        }
                        val saveList = arrayListOf<TransferVersionBean>()
                        for (taskInfo in taskInfoList) {
                            for (bean in updateList) {
                                if (bean.download_url == taskInfo.task.url) {
                                    // A file passes only if its MD5 equals the item's file_hash; a
                                    // mismatch leaves the inner loop, skipping any later items
                                    // with that URL, and moves on to the next task.
                                    if (getMd5OfFile("${taskInfo.task.savePath}/${taskInfo.task.saveName}") == bean.file_hash) {
                                        saveList.add(
                                            TransferVersionBean(
                                                filePath = "${taskInfo.task.savePath}/${taskInfo.task.saveName}",
                                                module_type = bean.module_type,
                                                firm_version = bean.firm_version,
                                                file_hash = bean.file_hash,
                                                name = bean.name
                                            )
                                        )
                                    } else {
                                        logDebug("文件MD5校验失败，请重新下载")
                                        break
                                    }
                                }
                            }
                        }

                        // Every needed item must yield one verified entry. Example: three items to
                        // update where one file fails its MD5 check give two entries; 2 differs
                        // from 3, so the listener receives null.
                        if (saveList.isNullOrEmpty() || saveList.size != updateList.size) {
                            logDebug("未找到对应的升级文件，请重新下载")
                            downloadListener?.onReceivedFileSavePath(null)
                        } else {
                            downloadListener?.onReceivedFileSavePath(saveList)
                        }
                    }
                }
            }
    }

    /**
     * Scratch flags filled by initDownloadStatus; several can be true at once, and the order of
     * its checks decides the result.
     */
    data class DownloadStatus(
        var isStart: Boolean = false, // 是否开始
        var isCompleted: Boolean = false, // 是否完成
        var isPaused: Boolean = false, // 是否暂停
        var isDownloading: Boolean = false // 是否正在下载
    )

    interface OnRxDownloadListener {
        /**
         * indexes are positions in the full list passed to setDownloadListener; several arrive
         * together when rows share a URL.
         */
        fun onDownloadProgressChanged(vararg indexes: Int, status: Status)
        /**
         * null means a needed file was missing or failed verification; otherwise the list holds
         * one entry for each item that needs an update.
         */
        fun onReceivedFileSavePath(savePathList: ArrayList<TransferVersionBean>?)
        fun onStatusUpdate(status: Status)
    }

    // 调试日志，当前不输出
    private fun logDebug(message: String) {
    }
}
