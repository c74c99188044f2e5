/*
 * Hands each data string to a thread pool as a BikeDataParseTask, through one lazily created
 * shared uploader.
 */
package com.zalsator.blueshark.bsconfig.dataanalysis

import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class AnalysisUploader {
    private val queue: Queue<String> = LinkedList()

    /**
     * Three core threads, growing to five only once the 100-slot backlog is full; extra threads
     * stop after 5 idle seconds, and beyond that execute throws RejectedExecutionException.
     */
    private val executor: ThreadPoolExecutor = ThreadPoolExecutor(3, 5, 5, TimeUnit.SECONDS, LinkedBlockingQueue<Runnable>(100))


    companion object{
        private var itnstance:AnalysisUploader? = null

        fun getInstance() : AnalysisUploader{
            if (null == itnstance){
                itnstance = AnalysisUploader()
            }
            return itnstance!!
        }
    }

    //入队后立即取出，交给线程池解析
    @Synchronized
    fun enqueue(data: String) {
        queue.offer(data)
        executor.execute(BikeDataParseTask(queue.poll()))
    }

}
