package com.zalsator.blueshark.mvp.module.bean.socketbean

/**
 * A socket message whose body is of type T; subclasses fix T.
 */
open class SocketBean<T : Any> {
    lateinit var body: T
}
