package com.zalsator.bslibrarys.bean

/**
 * Base of the alert text beans: the string resource ids of an event's title, content, message
 * title and content, code and info text. Subclasses keep and read their own copies.
 */
open class BaseInfoBean(
        title_fault: Int?,
        event: Int?,
        cont_tx: Int?,
        msgtitle_tx: Int?,
        msgcont_tx: Int?,
        code: Int?,
        infocont_tx: Int?
)
