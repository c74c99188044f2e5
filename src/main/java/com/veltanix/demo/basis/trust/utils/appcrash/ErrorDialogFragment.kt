/*
 * Dialog fragment that shows a crash message taken from its arguments and reports the user's
 * choice through one listener held in the companion object. newInstance stores the message under
 * "errorMsg", onCreate reads it back, and onViewCreated puts it in the text view and wires both
 * buttons. The finish button dismisses the dialog and then reports false. The restart button
 * delegates to RestartClickListener, which reports true without dismissing.
 */
package com.veltanix.demo.basis.trust.utils.appcrash

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.veltanix.demo.basis.R

class ErrorDialogFragment : DialogFragment() {
	interface DialogResultListener {
		fun onResult(retry: Boolean)
	}

	companion object {
		/**
		 * Shared by every instance and by RestartClickListener, and a later assignment replaces
		 * it. While it is null, button results are dropped.
		 */
		var listener: DialogResultListener? = null

		fun newInstance(errorMsg: String): ErrorDialogFragment {
			val fragment = ErrorDialogFragment()
			val args = Bundle()
			args.putString("errorMsg", errorMsg)
			fragment.arguments = args
			return fragment
		}
	}

	private var errorMsg: String? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		arguments?.let {
			errorMsg = it.getString("errorMsg", null)
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.dialog_error, null, false).also {
			Log.d("dev", "onCreateView")
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		requireView().findViewById<TextView>(R.id.tv_error_msg).text = errorMsg
		requireView().findViewById<Button>(R.id.btn_finish).setOnClickListener {
			this@ErrorDialogFragment.dismiss()
			listener?.onResult(false)
		}
		requireView().findViewById<Button>(R.id.btn_restart_app).setOnClickListener(RestartClickListener)
		Log.d("dev", "onViewCreated")
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

}
