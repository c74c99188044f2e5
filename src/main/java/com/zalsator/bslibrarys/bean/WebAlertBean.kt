package com.zalsator.bslibrarys.bean

/**
 * An alert pushed by the server (socket or push): which event, for which bike (bid), when (ts, in
 * seconds), how to show it (pop) and the buttons it offers (actions).
 */
class WebAlertBean {
    var body: BodyBean = BodyBean()

    class BodyBean {
        var event: Int = 0
        var bid: Int = 0
        var ts: Long = 0
        var pop: Int = 0
        var name: String? = null
        var title: String = ""
        var content: String = ""
        var actions: MutableList<ActionsBean> = mutableListOf()
        var exts: Any? = null
    }

    /**
     * One button: its label and the result it reports when pressed.
     */
    class ActionsBean {
        var text: String? = null
        var result: String? = null
    }
}
