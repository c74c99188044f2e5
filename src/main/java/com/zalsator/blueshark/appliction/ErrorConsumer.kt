/*
 * Global RxJava error handler installed by BsApplication. It casts each error to Throwable and
 * logs it with the rxdownload4 log extension. An UndeliverableException is dropped without
 * logging.
 */
package com.zalsator.blueshark.appliction

import io.reactivex.exceptions.UndeliverableException
import io.reactivex.functions.Consumer
import zlc.season.rxdownload4.utils.log

internal object ErrorConsumer : Consumer<Any> {

    override fun accept(error: Any) {

        handleError(error as Throwable)
    }


    fun handleError(e: Throwable) {
        // 自己去捕捉异常进行处理
        if (e !is UndeliverableException) {
            e.log()
        }
    }
}
