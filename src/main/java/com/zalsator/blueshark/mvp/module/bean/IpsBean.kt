/*
 * Holds the parsed form of a JSON payload that maps country codes to names and a numbered server
 * entry to web, websocket and API addresses. Properties match JSON keys by name through Gson-style
 * field mapping, so the nested classes mirror the payload's nesting. Only the entry keyed "0"
 * under server is read; other numbered entries have no field and are dropped.
 */
package com.zalsator.blueshark.mvp.module.bean

import com.google.gson.annotations.SerializedName

class IpsBean {
    //{"country":{"cn":"name"},"server":{"0":{"web":"url","ws":"url","api":"url"}}}
    private var country: CountryBean? = null
    private var server: ServerBean? = null

    fun getCountry(): CountryBean? = country

    /**
     * The setters take non-null values, so once a value is set it cannot be reset to null through
     * them.
     */
    fun setCountry(country: CountryBean) {
        this.country = country
    }

    fun getServer(): ServerBean? = server

    fun setServer(server: ServerBean) {
        this.server = server
    }

    /**
     * Each property is one lowercase two-letter key under "country"; keys missing from the payload
     * stay null, and keys with no matching property are ignored.
     */
    class CountryBean {
        var ad: String? = null
        var al: String? = null
        var at: String? = null
        var ba: String? = null
        var be: String? = null
        var bg: String? = null
        var by: String? = null
        var ch: String? = null
        var cn: String? = null
        var cz: String? = null
        var de: String? = null
        var dk: String? = null
        var ee: String? = null
        var es: String? = null
        var fi: String? = null
        var fo: String? = null
        var fr: String? = null
        var gb: String? = null
        var gi: String? = null
        var gr: String? = null
        var hr: String? = null
        var hu: String? = null
        var id: String? = null
        var ie: String? = null
        /**
         * Backticks are needed because "is" is a Kotlin keyword; the property name stays "is", so
         * it still matches the JSON key "is".
         */
        var `is`: String? = null
        var it: String? = null
        var kh: String? = null
        var kr: String? = null
        var li: String? = null
        var lt: String? = null
        var lu: String? = null
        var lv: String? = null
        var mc: String? = null
        var md: String? = null
        var me: String? = null
        var mk: String? = null
        var mo: String? = null
        var mt: String? = null
        var my: String? = null
        var nl: String? = null
        var no: String? = null
        var ph: String? = null
        var pl: String? = null
        var pt: String? = null
        var ro: String? = null
        var rs: String? = null
        var ru: String? = null
        var se: String? = null
        var sg: String? = null
        var si: String? = null
        var sk: String? = null
        var sm: String? = null
        var th: String? = null
        var tw: String? = null
        var ua: String? = null
        var va: String? = null
        var vn: String? = null
    }

    class ServerBean {
        /**
         * A JSON key of "0" cannot be a Kotlin identifier, so the annotation binds it to this
         * readable property.
         */
        @SerializedName("0")
        var primaryServer: ServerUrlBean? = null

        class ServerUrlBean {
            var web: String? = null
            var ws: String? = null
            var api: String? = null
        }
    }
}
