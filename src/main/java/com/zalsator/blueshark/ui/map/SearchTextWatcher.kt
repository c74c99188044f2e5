/*
 * Switches the send-position screen between a search mode and a history mode each time the search
 * text changes. Non-empty text shows the search button and the suggestion list, hides the history
 * list and footer, and asks mapUtils for matching addresses when it can. Empty text brings back
 * the usual-address group and the history list, and reloads history from the app config cache if
 * it was marked changed. Both paths end by setting the empty-view message to match the current
 * mode.
 */
package com.zalsator.blueshark.ui.map

import android.text.Editable
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.config.getAppConfig
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.isNetworkAvailable
import com.zalsator.blueshark.bsconfig.tool.config.showBsToast
import com.zalsator.blueshark.bsconfig.tool.view.SearchView

/**
 * Text change callback for search input.
 *
 * Shows/hides various UI elements based on whether text is empty or not.
 * Also updates the search results empty view.
 */
class SearchTextWatcher internal constructor(
    private val activity: SendPositionActivity
) : android.text.TextWatcher {

    /**
     * Both pre-edit callbacks are no-ops, so all updates run once per edit in afterTextChanged,
     * after the text is final.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // A null Editable counts as length 0, so it takes the history branch below.
        if ((s?.length ?: 0) > 0) {
            activity.findViewById<TextView>(R.id.tvSendSearch).visibility = View.VISIBLE
            val searchView = activity.findViewById<SearchView>(R.id.etSendSearch)
            // If the search view is not focusable, only the search button is shown: the lists stay
            // as they were and no query is sent.
            if (searchView.isFocusable) {
                activity.detailedPending = true

                activity.findViewById<RecyclerView>(R.id.recyclerViewSearchProbably).visibility = View.VISIBLE

                activity.findViewById<RecyclerView>(R.id.recyclerViewHistory).visibility = View.GONE
                activity.findViewById<ConstraintLayout>(R.id.viewHistoryFooter).visibility = View.GONE
                // Both checks must pass. If the network is up but the map is not ready yet, the
                // network error toast is still shown.
                if (isNetworkAvailable() && activity.mapReady) {
                    // A null probablyAddressListener skips the query silently, with no toast.
                    activity.probablyAddressListener?.let { listener ->
                        activity.mapUtils?.onSearchProbablyAddress(
                            activity.mapView,
                            s.toString(),
                            activity.searchCity,
                            listener
                        )
                    }
                } else {
                    showBsToast(getBsString(R.string.http_error_tx))
                }
            }
        } else {
            activity.findViewById<TextView>(R.id.tvSendSearch).visibility = View.GONE
            activity.findViewById<Group>(R.id.groupSendUsualAddress).visibility = View.VISIBLE
            activity.findViewById<RecyclerView>(R.id.recyclerViewSearchProbably).visibility = View.GONE
            activity.findViewById<RecyclerView>(R.id.recyclerViewHistory).visibility = View.VISIBLE
            // The footer is shown only when there is at least one history entry. With an empty
            // list its visibility is left unchanged.
            if (activity.historyDisplayList.size > 0) {
                activity.findViewById<ConstraintLayout>(R.id.viewHistoryFooter).visibility = View.VISIBLE
            }
            // historyChanged is consumed once. The cached history is reloaded in reversed order
            // from page 1, and a null cache leaves historyCacheList null.
            if (activity.historyChanged) {
                activity.historyChanged = false
                val list = getAppConfig().searchHistoryListCache
                activity.historyCacheList = list?.reversed()?.toMutableList()
                activity.historyPage = 1
                activity.updateHistoryPage()
            }
        }
        // If emptyView exists but has no tvCommonEmptyView, nothing changes. Otherwise, typing
        // "ab" sets empty_text formatted with search_result, and clearing the field sets
        // no_history_record.
        activity.emptyView?.let { emptyView ->
            val tvEmpty = emptyView.findViewById<TextView>(R.id.tvCommonEmptyView)
            if (tvEmpty != null) {
                val emptyText = if ((s?.length ?: 0) > 0) {
                    getBsString(R.string.empty_text, getBsString(R.string.search_result))
                } else {
                    getBsString(R.string.no_history_record)
                }
                tvEmpty.text = emptyText
            }
        }
    }
}
