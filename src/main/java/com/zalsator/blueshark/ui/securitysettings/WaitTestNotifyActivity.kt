package com.zalsator.blueshark.ui.securitysettings

import androidx.appcompat.app.AppCompatActivity

/**
 * The screen that waits for the test alarm sent from the security settings; the lifecycle tracker
 * remembers it while it is in front and finishes it (ActivityLifecycleTracker.finishWaitTestActivity).
 */
class WaitTestNotifyActivity : AppCompatActivity()
