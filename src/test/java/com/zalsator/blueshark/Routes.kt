package com.zalsator.blueshark

import android.content.Context
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.service.PretreatmentService

/**
 * The routes the app asks ARouter for (path and extras), whether or not their route group is built yet:
 * registered as ARouter's pre-treatment service, which ARouter consults before every navigation and which
 * lets each one go on as before.
 */
object Routes {
    private val asked = mutableListOf<Postcard>()

    class Recorder : PretreatmentService {
        override fun init(context: Context?) {}

        override fun onPretreatment(context: Context?, postcard: Postcard): Boolean {
            asked += postcard
            return true
        }
    }

    /** Starts recording afresh; returns the list the navigations are added to. */
    fun record(): List<Postcard> {
        val warehouse = Class.forName("com.alibaba.android.arouter.core.Warehouse")
        @Suppress("UNCHECKED_CAST")
        fun index(name: String) = warehouse.getDeclaredField(name).apply { isAccessible = true }.get(null) as MutableMap<String, RouteMeta>
        val meta = RouteMeta.build(RouteType.PROVIDER, Recorder::class.java, "/test/routes", "test", null, -1, Int.MIN_VALUE)
        index("providersIndex")[PretreatmentService::class.java.name] = meta
        index("routes")["/test/routes"] = meta
        asked.clear()
        return asked
    }

    /** The paths asked for, in order. */
    fun paths(): List<String> = asked.map { it.path }
}
