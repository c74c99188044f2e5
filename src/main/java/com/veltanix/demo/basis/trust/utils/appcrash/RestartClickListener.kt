/*
 * Restart-button click handler that reports a retry result to ErrorDialogFragment's shared
 * listener, if one is set.
 */
package com.veltanix.demo.basis.trust.utils.appcrash

import android.view.View

object RestartClickListener : View.OnClickListener {
	override fun onClick(v: View?) {
		ErrorDialogFragment.listener?.onResult(true)
	}
}
