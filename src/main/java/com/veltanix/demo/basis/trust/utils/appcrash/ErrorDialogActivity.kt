/*
 * Shows a crash message in a dialog and acts on the user's choice. The message comes from the
 * intent's "errorMsg" extra and goes into a non-cancelable ErrorDialogFragment. The activity
 * registers its result handler in the fragment's shared companion slot: a retry relaunches the
 * app, and any other result only closes this activity.
 */
package com.veltanix.demo.basis.trust.utils.appcrash

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentTransaction
import com.veltanix.demo.basis.R

// 崩溃后显示错误对话框，可选择重启应用或关闭
class ErrorDialogActivity : AppCompatActivity() {

	companion object {}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_toast)
		// The !! throws if the intent has no "errorMsg" extra, so whatever starts this activity
		// must always set it.
		val errorMsg = intent.getStringExtra("errorMsg")!!

		val transaction = supportFragmentManager.beginTransaction()
		//FragmentTransaction.TRANSIT_FRAGMENT_OPEN：表示Fragment在开启的跳转效果
		//FragmentTransaction.TRANSIT_NONE：无效果
		//FragmentTransaction.TRANSIT_FRAGMENT_CLOSE：表示Fragment在关闭时的跳转效果
		//FragmentTransaction.TRANSIT_FRAGMENT_FADE：表示Fragment在开启和关闭时的跳转效果
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
		//dialogFragment点击背景不会关闭:
		ErrorDialogFragment.newInstance(errorMsg).apply {
			isCancelable = false
			ErrorDialogFragment.listener = object : ErrorDialogFragment.DialogResultListener {
				override fun onResult(retry: Boolean) {
					if (retry) {
						restartApp()
					} else {
						finish()
					}
				}
			}
			show(transaction, "")
		}
	}

	fun restartApp() {
		// Starts the package's launcher activity, then finishes this one so it does not stay
		// behind on the back stack.
		startActivity(packageManager.getLaunchIntentForPackage(packageName))
		finish()
	}

}
