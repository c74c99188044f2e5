package com.zalsator.blueshark.bsconfig.tool.config

/** Gives the drawable shown for an html `<img src="...">` in a text; 0 shows none. */
interface HtmlSpannedsCallBack {
    fun callBack(source: String): Int
}
