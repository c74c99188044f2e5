/*
 * Singleton Runnable that dismisses the shared WaitDialogManager wait dialog each time it runs.
 */
package com.zalsator.blueshark.ui.loging

import com.zalsator.blueshark.bsconfig.tool.view.dialog.WaitDialogManager

internal object HideLoadingRunnable : Runnable {
    override fun run(){
        WaitDialogManager.getInstance().dismiss()
    }
}
