/*
 * Shows alert popups for incoming alert bodies, keeps every open popup filed by event, and drives
 * one shared sound-and-vibration alarm. A BodyBean is looked up in AlertTypes' map to get an
 * AlertContent, which chooses the popup layout (service, fault, one-button or two-button). Each
 * popup's texts come from resolveTitle and resolveContent, which may ask the registered
 * AlertListener for a name or time. Every shown popup is stored in popuMap under its event with
 * the time it was given, and it starts the alarm unless the alarm is already playing. A button
 * press calls the optional callback and then handleResult, which finds the popup by that time,
 * stops the alarm, may start an activity with the action from setAction, and dismisses the popup.
 */
package com.zalsator.bslibrarys

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.example.common.AppContext
import com.example.common.ResourceUtils
import com.zalsator.bslibrarys.alert.AlertContent
import com.zalsator.bslibrarys.alert.AlertTypes
import com.zalsator.bslibrarys.alert.ViewClickHelper
import com.zalsator.bslibrarys.bean.WebAlertBean.BodyBean
import com.zalsator.bslibrarys.popu.AlertTool.PopupRecord
import com.zalsator.bslibrarys.popu.PopupManager
import com.zalsator.bslibrarys.popu.TrustBasePopuwindow
import com.zalsator.bslibrarys.popu.TrustBasePopuwindow.ContentViewBinder
import java.io.Serializable

class AlertPopupManager {
    /**
     * Taken from AppContext when the instance is built; it is used to create the MediaPlayer and
     * to start activities.
     */
    private var context: Context = AppContext.getContext()
    /**
     * Maps each event code to the popups open for it, in the order they were shown. Each
     * PopupRecord pairs the time passed to the show method with its window, and handleResult later
     * matches on that time.
     */
    private val popuMap = HashMap<Int, ArrayList<PopupRecord>>()
    /**
     * Fetched once at construction and shared by vibrate and stopAlarm.
     */
    private val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    private val tag = "ShowAlertPopuMagner"
    private var enabled = true//开关
    /**
     * Set by startAlarm and cleared by stopAlarm. While it is true, new popups do not restart the
     * sound or the vibration.
     */
    private var playing = false//声音播放中
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Both are replaced on each playAlarmSound. The old task is removed first, so only the newest
     * 5-second stop timer is pending.
     */
    private var stopHandler: Handler? = null
    private var stopTask: Runnable? = null
    private var listener: AlertListener? = null
    /**
     * Read only in handleResult when a button's result is non-empty. setAction must run before
     * then, because reading a lateinit var that was never set throws.
     */
    private lateinit var mAction: String
    /**
     * Called before handleResult on every popup button press: false from the two-button cancel
     * button, true from every other button.
     */
    private var callback: ((Boolean) -> Unit)? = null

    interface AlertListener {
        fun queryAlert(query: AlertQuery): AlertQuery?
        fun notifyAlertChanged(content: AlertContent?)
    }


    companion object {
        private var instance: AlertPopupManager? = null
        /**
         * Creates the instance on the first call and returns that same object on every later call.
         */
        fun getInstance(): AlertPopupManager {
            if (instance == null) {
                instance = AlertPopupManager()
            }
            return instance!!
        }

    }

    fun setAction(action: String) {
        mAction = action
    }

    fun setCallback(callback: ((Boolean) -> Unit)?) {
        this.callback = callback
    }

    fun setListener(listener: AlertListener) {
        this.listener = listener
    }

    /**
     * Event 1024 gets the service layout and every other event gets the fault layout. If the event
     * has no entry in the map, alert is null and both paths show nothing. This path does not go
     * through shouldShow.
     */
    fun showAlert(bean: BodyBean, time: Long) {

        val alert = AlertTypes.getAlertMap()[bean.event]
        alert?.setBody(bean)
        when (bean.event) {
            1024 -> {
                showServicePopup(alert, time)
            }

            else -> {
                showFaultPopup(alert, time)
            }

        }
    }

    /**
     * Exactly one action gives the one-button popup. Any other count takes the two-button popup,
     * which reads actions[0] and actions[1].
     */
    fun showAlertDialog(title: String, content: String, alert: AlertContent?, bean: BodyBean, time: Long) {
        alert?.setBody(bean)
        if (shouldShow(alert)) {
            if (bean.actions.size == 1) {
                showOneButtonPopup(title, content, alert, time)
            } else {
                showTwoButtonPopup(title, content, alert, time)
            }
        }
    }

    private fun showTwoButtonPopup(title: String, content: String, alert: AlertContent?, time: Long) {
        val body = alert?.getBody()
        // Index 0 is the confirm button and index 1 is the cancel button. If there are fewer than
        // two actions, the get calls throw.
        val bean = body?.actions?.get(0)//下方成功按钮列表事件类型
        val cancelBean = body?.actions?.get(1)//取消按钮列表事件类型
        // The binder fills the inflated layout. Each button gets its own captured body, action and
        // time, so a press resolves to this popup's record.
        val mPopuwindow = TrustBasePopuwindow.create(AppContext.getContext(), R.layout.popuwindow_alert,
            object : ContentViewBinder {
                override fun decorate(view: View?): View {
                    if (alert != null) {
                        view!!.findViewById<ImageView>(R.id.popu_alert_ic)
                            .setImageResource(alert.getPriority())
                    }
                    // The title and content lookups each make a separate listener query.
                    view!!.findViewById<TextView>(R.id.popu_alert_title_tx).text = resolveTitle(alert)
                    view.findViewById<TextView>(R.id.popu_alert_content_tx).text =
                        resolveContent(alert)

                    val btn1 = view.findViewById<TextView>(R.id.popu_alert_submint_btn)
                    // This text is replaced later, when styleButton sets a resource string.
                    btn1.text = bean?.text

                    // The throttled listener is there so that quick repeated taps do not run
                    // handleResult several times for one popup.
                    ViewClickHelper.setThrottleClickListener(btn1, listener = object : View.OnClickListener{
                        override fun onClick(v: View?) {
                            callback?.let {
                                it(true)
                            }
                            handleResult(body!!, time, bean!!.result, body.event)
                        }
                    })

                    val btn2 = view.findViewById<TextView>(R.id.popu_alert_cancel_btn)
                    btn2.text = cancelBean!!.text
                    ViewClickHelper.setThrottleClickListener(btn2, listener = object : View.OnClickListener{
                        override fun onClick(v: View?) {
                            callback?.let {
                                it(false)
                            }
                            handleResult(body, time, cancelBean.result, body!!.event)
                        }
                    })

                    // Styling runs after the listeners are attached. A non-empty result gives the
                    // "see info" text with the down background, and an empty one gives the "no
                    // see" text with the up background.
                    styleButton(btn1, bean!!.result)
                    styleButton(btn2, cancelBean.result)

                    return view
                }
            }).setPopupGravity(Gravity.CENTER)
        // Outside taps and the back key are both disabled, so only a button press closes the popup
        // through handleResult.
        mPopuwindow?.setOutSideDismiss(false)
        mPopuwindow?.setBackPressEnable(false)
        mPopuwindow?.showPopupWindow()


        // An existing non-empty list is appended in place. A missing or empty list is replaced by
        // a new one-element list, which is then stored. For example, popups at times 100 and 200
        // for event 7 leave two records under key 7.
        var list: ArrayList<PopupRecord>? = popuMap[body?.event]
        if (list != null && list.isNotEmpty()) {
            list.add(PopupRecord(time, mPopuwindow))
        } else {
            list = arrayListOf(PopupRecord(time, mPopuwindow))
        }
        // The dialog is already showing at this point, so a null body throws here after the popup
        // is on screen.
        popuMap[body!!.event] = list

        ///播放声音
        startAlarm()

    }

    private fun showOneButtonPopup(title: String, content: String, alert: AlertContent?, time: Long) {
        val body = alert?.getBody()
        val bean = body?.actions?.get(0)
        val mPopuwindow = TrustBasePopuwindow.create(context, R.layout.popuwindow_only_alert,
            object : ContentViewBinder {
                override fun decorate(view: View?): View {
                    if (alert != null) {
                        view!!.findViewById<ImageView>(R.id.popu_alert_ic)
                            .setImageResource(alert.getPriority())
                    }
                    view!!.findViewById<TextView>(R.id.popu_alert_title_tx).text = resolveTitle(alert)
                    val msgCont = resolveContent(alert)
                    Log.d("lhhhhhhh", "msgContTx:$msgCont")
                    view.findViewById<TextView>(R.id.popu_alert_content_tx).text = msgCont
                    val tvBtn = view.findViewById<TextView>(R.id.popu_alert_only_cancel_btn)
                    tvBtn.text = bean?.text
                    // This uses a plain click listener, unlike the throttled listeners in the
                    // two-button popup, so repeated taps each reach handleResult.
                    tvBtn.setOnClickListener(object :View.OnClickListener{
                        override fun onClick(v: View?) {
                            callback?.let {
                                it(true)
                            }
                            handleResult(body!!, time, bean!!.result, body.event)
                        }
                    })
                    styleButton(tvBtn, null, R.string.i_know)
                    return view
                }
            }).setPopupGravity(Gravity.CENTER)
        mPopuwindow?.setOutSideDismiss(false)
        mPopuwindow?.setBackPressEnable(false)
        mPopuwindow?.showPopupWindow()


        var list: ArrayList<PopupRecord>? = popuMap[body?.event]
        if (list != null && list.isNotEmpty()) {
            list.add(PopupRecord(time, mPopuwindow))
        } else {
            list = arrayListOf(PopupRecord(time, mPopuwindow))
        }
        popuMap[body!!.event] = list

        ///播放声音
        startAlarm()
    }

    /**
     * Only alert is null-checked. The press passes a null result, so handleResult never starts an
     * activity from this popup.
     */
    private fun showFaultPopup(alert: AlertContent?, time: Long) {
        if (alert != null) {
            val body = alert.getBody()
            val mPopuwindow = TrustBasePopuwindow.create(AppContext.getContext(), R.layout.popuwindow_alert_fault,
                object : ContentViewBinder {
                    override fun decorate(view: View?): View {
                        view!!.findViewById<TextView>(R.id.tvAlertPopupTitle).text = resolveTitle(alert)
                        view.findViewById<TextView>(R.id.tvAlertPopupContent).text = resolveContent(alert)
                        view.findViewById<TextView>(R.id.tvAlertPopupAction).setOnClickListener(object : View.OnClickListener{
                            override fun onClick(v: View?) {
                                callback?.let {
                                    it(true)
                                }
                                handleResult(body, time, null, body?.event)
                            }
                        })
                        return view
                    }
                }).setPopupGravity(Gravity.CENTER)
            mPopuwindow?.setOutSideDismiss(false)
            mPopuwindow?.setBackPressEnable(false)
            mPopuwindow?.showPopupWindow()
            // The record is kept in the same way as in the other popups, so handleResult can find
            // this window by its time.
            var list: ArrayList<PopupRecord>? = popuMap[body?.event]
            if (list != null && list.isNotEmpty()) {
                list.add(PopupRecord(time, mPopuwindow))
            } else {
                list = arrayListOf(PopupRecord(time, mPopuwindow))
            }
            popuMap[body!!.event] = list

            ///播放声音
            startAlarm()
        }
    }

    /**
     * This follows the same flow as showFaultPopup but uses the service layout and its view ids.
     * It is chosen only for event 1024.
     */
    private fun showServicePopup(alert: AlertContent?, time: Long) {
        if (alert != null) {
            val body = alert.getBody()
            val mPopuwindow = TrustBasePopuwindow.create(AppContext.getContext(), R.layout.popuwindow_alert_service,
                object : ContentViewBinder {
                    override fun decorate(view: View?): View {
                        view!!.findViewById<TextView>(R.id.tvAlertServicePopupTitle).text = resolveTitle(alert)
                        val textViewContent = view.findViewById<TextView>(R.id.tvAlertServicePopupContent)
                        textViewContent.text = resolveContent(alert)
                        val tvBtn = view.findViewById<TextView>(R.id.tvAlertServicePopupAction)
                        tvBtn.setOnClickListener(object : View.OnClickListener{
                            override fun onClick(v: View?) {
                                callback?.let {
                                    it(true)
                                }
                                handleResult(body, time, null, body?.event)
                            }
                        })
                        return view
                    }
                }).setPopupGravity(Gravity.CENTER)
            mPopuwindow?.setOutSideDismiss(false)
            mPopuwindow?.setBackPressEnable(false)
            mPopuwindow?.showPopupWindow()
            var list: ArrayList<PopupRecord>? = popuMap[body?.event]
            if (list != null && list.isNotEmpty()) {
                list.add(PopupRecord(time, mPopuwindow))
            } else {
                list = arrayListOf(PopupRecord(time, mPopuwindow))
            }
            popuMap[body!!.event] = list

            ///播放声音
            startAlarm()
        }
    }

    //测试专用
    fun showTestPopup(bean: BodyBean, time: Long) {
        // This popup reads title and content straight from the bean, with no AlertContent or
        // listener lookup. Only outside taps are disabled, so the back key still closes it without
        // going through popuMap.
        val mPopuwindow = TrustBasePopuwindow.create(context, R.layout.popuwindow_alert_test,
            object : ContentViewBinder {
                override fun decorate(view: View?): View {
                    view!!.findViewById<TextView>(R.id.popu_alert__test_title_tx).text = bean.title
                    view.findViewById<TextView>(R.id.popu_alert__test_content_tx).text =
                        bean.content
                    view.findViewById<TextView>(R.id.popu_alert_test_submint_btn)
                        .setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                // Unlike handleResult, this clears the whole event: the alarm
                                // stops, every popup under the event is dismissed, and the key is
                                // dropped.
                                stopAlarm()
                                for (alertRecord in popuMap[bean.event]!!) {
                                    alertRecord.popup.dismiss()
                                }
                                popuMap.remove(bean.event)
                            }
                        })
                    return view
                }
            }).setPopupGravity(Gravity.CENTER)
        mPopuwindow?.setOutSideDismiss(false)
        mPopuwindow?.showPopupWindow()

        // The record is kept in the same way as in the other popups.
        var list: ArrayList<PopupRecord>? = popuMap[bean.event]
        if (list != null && list.isNotEmpty()) {
            list.add(PopupRecord(time, mPopuwindow))
        } else {
            list = arrayListOf(PopupRecord(time, mPopuwindow))
        }
        popuMap[bean.event] = list

        ///播放声音
        startAlarm()
    }

    /**
     * No popup is shown here; a notification is posted instead. Its second argument is false only
     * for AlertTypes.silentEvent, and nothing is posted when the event is unknown or shouldShow
     * refuses.
     */
    fun dispatchAlert(bean: BodyBean) {
        val alert = AlertTypes.getAlertMap()[bean.event]
        alert?.setBody(bean)
        if (shouldShow(alert) && alert != null) {
            PopupManager.getInstance().showNotification(resolveTitle(alert), bean.event != AlertTypes.silentEvent)
        }
    }

    /**
     * Only calls the callback when one is given.
     */
    fun notifyDismissed(bean: BodyBean, callback: DismissCallback?) {
        if (callback != null) {
            callback.onDismiss()
        }
    }

    interface DismissCallback {
        fun onDismiss()
    }


    /**
     * The alert's id and timestamp are sent to AlertListener.queryAlert. The returned query, which
     * may be a different object, supplies the name or time used in the texts.
     */
    class AlertQuery(
        private var bid: Int,
        private var name: String? = null,
        private var time: Long,
        private var timeStr: String? = null
    ) {
        fun getBid(): Int {
            return bid
        }

        fun setName(name: String?) {
            this.name = name
        }

        fun getName(): String? {
            return name
        }

        fun getTime(): Long {
            return time
        }
    }


    /**
     * The lookup uses bean.event, while the extra falls back to the separate event argument. The
     * first record whose time matches wins, so two popups with the same time for one event resolve
     * to the earlier one.
     */
    private fun handleResult(bean: BodyBean?, time: Long, result: String?, event: Int?) {
        var alertRecord: PopupRecord? = null
        for (record in popuMap[bean?.event].orEmpty()) {
            if (record.timeMillis == time) {
                alertRecord = record
                break
            }
        }

        // The alarm is stopped and an activity may start only when a record with this exact time
        // exists; otherwise every popup recorded for the event gets dismiss() and the alarm keeps
        // running.
        if (alertRecord != null) {
            ///停止声音
            stopAlarm()
            ///处理结果
            var intent: Intent? = null
            // Only extsEvent sends the body's exts as the extra. Every other event sends the event
            // code.
            if (bean != null && bean.event == AlertTypes.extsEvent) {
                intent = Intent().putExtra(AlertTypes.extraKey, bean.exts as Serializable?)
            } else {
                intent = Intent().putExtra(AlertTypes.extraKey, event as Serializable?)
            }
            // NEW_TASK is needed because the context here is the application context, not an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // A null or empty result only closes the popup. It does not start an activity.
            if (result != null && result != "") {
                intent.action = mAction
                context.startActivity(intent)
            }
            alertRecord.popup.dismiss()
            // Only the matched record is removed. For example, with records at 100 and 200 under
            // event 7, pressing the 200 popup leaves the 100 popup open and still listed.
            popuMap[bean?.event]?.remove(alertRecord)
        } else {
            for (record in popuMap[bean?.event].orEmpty()) {
                record.popup.dismiss()
            }
            popuMap.remove(bean?.event)
        }
    }

    ///-------------------------------private-----------------------------------------------------

    private fun styleButton(view: TextView, action: String?, textStrId: Int? = null) {
        // A non-null textStrId overrides the default label in both branches. The empty branch
        // leaves the text colour as it was.
        if (action != null && action != "") {
            view.text = ResourceUtils.getString(textStrId ?: R.string.see_info_tx)
            view.setTextColor(ResourceUtils.getColor(R.color.color_white))
            view.setBackgroundResource(R.drawable.alert_popu_button_down_bg)
        } else {
            view.text = ResourceUtils.getString(textStrId ?: R.string.no_see_tx)
            view.setBackgroundResource(R.drawable.alert_popu_button_up_bg)
        }
    }

    /**
     * With bike-name display on, the text is filled from the listener's name, otherwise from its
     * formatted time; a null or empty result falls back to the title the alert carries, then to
     * body.name, which then requires a non-null body.
     */
    private fun resolveTitle(alert: AlertContent?): String {
        // The listener is only asked when there is a body, and a null listener leaves query null.
        val body = alert?.getBody()
        var query: AlertQuery? = null
        if (body != null) {
            query = listener?.queryAlert(AlertQuery(body.bid, null, body.ts, null))
        }
        var titleTx: String? = null
        if (alert != null) {
            val faultInfo = alert.getFaultInfo()
            // With no fault info, titleTx stays null and the body's own title is used.
            if (faultInfo != null) {
                if (faultInfo.isBikeNameShown()) {
                    titleTx = alert.resolveText(query?.getName())
                } else {
                    titleTx = alert.resolveText(
                        AlertTypes.formatTime(
                            query?.getTime(),
                            AlertContent.defaultLang
                        )
                    )
                }
            }

        }
        if (titleTx == null || titleTx == "") {
            // An empty body title falls back to body.name.
            titleTx = body!!.title.ifEmpty { body.name }
        }

        return titleTx!!
    }

    /**
     * A null alert, a null listener answer or an empty resolved text give the text the alert
     * carries, else "".
     */
    private fun resolveContent(alert: AlertContent?): String {
        val body = alert?.getBody()
        var query: AlertQuery? = null
        if (body != null) {
            query = listener?.queryAlert(AlertQuery(body.bid, null, body.ts, null))
        }
        var msgCont: String? = null
        if (alert != null) {
            // Only the name is passed here. The time is used only by resolveTitle.
            msgCont = alert.resolveTextOrNull(query?.getName())
        }

        if (msgCont == null || msgCont == "") {
            msgCont = body?.content ?: ""
        }

        return msgCont
    }

    /**
     * Returns false for a null alert and otherwise returns the enabled flag. When disabled, the
     * listener is told about the alert only if the alert has a body.
     */
    private fun shouldShow(alert: AlertContent?): Boolean {
        if (alert != null) {
            if (alert.getBody() != null) {
                if (!enabled) {
                    listener?.notifyAlertChanged(alert)
                }
            }
            return enabled
        }
        return false
    }

    @SuppressLint("MissingPermission")
    private fun stopAlarm() {
        // The player is stopped but not released. It is released at the start of the next
        // playAlarmSound.
        playing = false
        vibrator.cancel()
        mediaPlayer?.stop()
    }

    private fun playAlarmSound() {
        // Vibration and sound both last 5 seconds. The vibration ends by itself, and the sound is
        // ended by the delayed stopAlarm.
        vibrate(5 * 1000L)
        mediaPlayer?.release()
        // MediaPlayer.create returns a player that is already prepared. stop moves it to the
        // stopped state, so prepare must come before start or start would fail.
        mediaPlayer = MediaPlayer.create(context, R.raw.v_warn)
        mediaPlayer?.isLooping = true//循环播放
        mediaPlayer?.stop();
        mediaPlayer?.prepare()
        mediaPlayer?.start()
        //5秒后停止播放
        stopTask?.let { stopHandler?.removeCallbacks(it) }
        // The no-argument Handler binds to the calling thread's Looper, so the show methods must
        // run on a thread that has one, such as the main thread.
        stopHandler = Handler()
        stopTask = object : Runnable {
            override fun run() {
                stopAlarm();
            }
        }
        // A later call removes this task before posting its own, so the alarm runs for 5 seconds
        // from the latest start.
        stopHandler?.postDelayed(stopTask!!, 5 * 1000L)
    }

    @Synchronized
    private fun startAlarm() {
        if (!playing) {
            playing = true
            playAlarmSound();
        }
    }

    @SuppressLint("NewApi", "MissingPermission")
    private fun vibrate(time: Long) {
        // API 25 and below use the long-duration overload. Newer versions use a one-shot effect at
        // amplitude 255, the maximum the API accepts.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            vibrator.vibrate(time)
        } else {
            vibrator.vibrate(VibrationEffect.createOneShot(time, 255))
        }
    }


}
