package com.zalsator.blueshark.ui.map

import android.view.View
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.view.SearchView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Search list item click listener.
 *
 * Clears the search input focus, then dispatches the POI selection
 * action after a short delay on a background coroutine scope.
 *
 * @param activity The [SendPositionActivity] hosting the adapter.
 */
internal class SearchProbableClickListener(
    private val activity: SendPositionActivity
) : com.chad.library.adapter.base.listener.OnItemClickListener {

    /**
     * Shares its logic with SearchHistoryClickListener.
     */
    override fun onItemClick(adapter: com.chad.library.adapter.base.BaseQuickAdapter<*, *>, view: View, position: Int) {
        activity.findViewById<SearchView>(R.id.etSendSearch).clearFocus()
        // Each click gets a fresh scope that nothing else holds, so it cannot be cancelled from
        // outside.
        CoroutineScope(SupervisorJob()).launch {
            // The selection waits 500 ms after focus is cleared.
            delay(500)
            withContext(Dispatchers.Main) {
                // This also casts to SearchPoiHistoryAdapter, so the attached adapter must be that
                // type. The position is read after the delay.
                val item = (adapter as SearchPoiHistoryAdapter).data[position]
                activity.selectPoi(item)
            }
            // Ends the coroutine's own job after selecting.
            cancel()
        }
    }
}
