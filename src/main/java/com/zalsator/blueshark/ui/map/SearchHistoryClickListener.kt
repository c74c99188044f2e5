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
 * Search history item click listener.
 *
 * Same delayed action as [SearchProbableClickListener].
 */
internal class SearchHistoryClickListener(
    private val activity: SendPositionActivity
) : com.chad.library.adapter.base.listener.OnItemClickListener {

    override fun onItemClick(
        adapter: com.chad.library.adapter.base.BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // Focus is cleared before the delayed selection, not after it.
        activity.findViewById<SearchView>(R.id.etSendSearch).clearFocus()
        // Each click gets its own scope, so repeated clicks each schedule a separate selection.
        CoroutineScope(SupervisorJob()).launch {
            delay(500)
            withContext(Dispatchers.Main) {
                // The position is looked up after the 500 ms wait. The adapter must be a
                // SearchPoiHistoryAdapter.
                val item = (adapter as SearchPoiHistoryAdapter).data[position]
                activity.selectPoi(item)
            }
            // Cancels this coroutine's own job once the selection has run.
            cancel()
        }
    }
}
