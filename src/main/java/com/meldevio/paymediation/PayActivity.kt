/*
 * Hosts a bottom popup that lets the user choose WeChat or Alipay to pay the amount, user and
 * description passed in the launching Intent. onCreate builds the popup and reads the extras, but
 * the popup is shown only once the window gains focus. A click starts one payment at a time. The
 * payment callback hides the popup unless the user cancelled, and forwards the raw code to
 * PayManager for translation. Dismissing the popup by any path finishes the activity after a short
 * delay.
 */
package com.meldevio.paymediation

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.RelativeLayout

import com.meldevio.OnPayResultListener
import com.meldevio.WeChatUtil
import com.meldevio.alipay.AliPay

internal class PayActivity : Activity(), View.OnClickListener {

    /**
     * Created in onCreate and cleared in onDestroy, so the focus and key handlers check it for
     * null before use.
     */
    private var payWindow: PopupWindow? = null

    private val mHandler = Handler(Looper.getMainLooper())

    private var userId: String = ""
    private var price: Double = 100.0
    private var content: String = ""
    private var notifyUrl: String = ""

    /**
     * Set on the first click and reset only in a payment callback, so repeated taps cannot launch
     * two payments at once.
     */
    private var isPurchasePending: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay)

        val payWayView = LayoutInflater.from(this).inflate(R.layout.pay_pay_way, null)
        payWindow = PopupWindow(payWayView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        payWindow?.animationStyle = R.style.pay_anim_popupWindow
        // Every dismissal (the close button, a key press or a finished payment) ends here, so this
        // listener is the one place the activity finishes; the 250 ms delay lets the popup's exit
        // animation play first.
        payWindow?.setOnDismissListener {
            mHandler.postDelayed({
                finish()
                overridePendingTransition(0, R.anim.pay_alpha_out)
            }, 250)
        }

        userId = intent.getStringExtra("user_id") ?: ""

        // Falls back to 100.0 when the extra is absent, matching the field's initial value.
        price = intent.getDoubleExtra("price", 100.0)

        content = intent.getStringExtra("content") ?: ""

        notifyUrl = intent.getStringExtra("url") ?: ""

        payWayView.findViewById<View>(R.id.pay_wechat).setOnClickListener(this)
        payWayView.findViewById<View>(R.id.pay_ali).setOnClickListener(this)
        payWayView.findViewById<View>(R.id.pay_close).setOnClickListener(this)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Focus can be regained several times, so the isShowing check keeps the popup from being
        // shown twice, and the destroyed and finishing checks avoid attaching a window to an
        // activity that is going away.
        if (hasFocus && !isDestroyed && !isFinishing && payWindow != null && !payWindow!!.isShowing) {
            try {
                payWindow?.showAtLocation(findViewById<RelativeLayout>(R.id.pay_rl), Gravity.BOTTOM, 0, 0)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Returns the system navigation_bar_height dimension in pixels, or 0 when the resource is
     * missing or checkHasNavigationBar reports no bar.
     */
    private fun getNavigationBarHeight(activity: Activity): Int {
        val resources = activity.resources
        val id = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (id > 0) {
            if (checkHasNavigationBar(activity)) {
                resources.getDimensionPixelSize(id)
            } else 0
        } else 0
    }

    /**
     * Infers a navigation bar from the gap between the physical display height and the usable
     * height; for example, 2340 real against 2210 usable pixels gives 130 > 0, so the result is
     * true.
     */
    private fun checkHasNavigationBar(activity: Activity): Boolean {
        val windowManager = activity.windowManager
        val d = windowManager.defaultDisplay
        val realDisplayMetrics = DisplayMetrics()
        d.getRealMetrics(realDisplayMetrics)
        val realHeight = realDisplayMetrics.heightPixels
        val displayMetrics = DisplayMetrics()
        d.getMetrics(displayMetrics)
        val displayHeight = displayMetrics.heightPixels
        return realHeight - displayHeight > 0
    }

    override fun onDestroy() {
        super.onDestroy()
        payWindow = null
    }

    /**
     * While the popup is visible, any key, including back, dismisses it instead of reaching the
     * activity, and the dismiss listener then finishes the activity.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (payWindow == null || !payWindow!!.isShowing) {
            return super.onKeyDown(keyCode, event)
        }
        payWindow?.dismiss()
        return true
    }

    override fun onClick(v: View?) {
        if (isPurchasePending) return
        isPurchasePending = true

        when (v?.id) {
            R.id.pay_ali -> {
                // The price is passed in its Double string form, so 12.5 becomes "12.5". A result
                // of 6001, which convertResultCode treats as PAY_CANCEL, leaves the popup open so
                // the user can pick again; any other code closes it.
                AliPay.aliPay(this, userId, price.toString(), content) { resultCode ->
                    if (resultCode != 6001) payWindow?.dismiss()
                    PayManager.disposePayResult(PayType.ALIPAY, resultCode)

                    isPurchasePending = false
                }
            }
            R.id.pay_wechat -> {
                // Shown while waiting for the WeChatUtil callback, which hides it again.
                findViewById<ProgressBar>(R.id.pay_pb).visibility = View.VISIBLE
                WeChatUtil.weChatPay(this, userId, content, price, notifyUrl, object : OnPayResultListener {
                    override fun onPayResult(resultCode: Int) {
                        findViewById<ProgressBar>(R.id.pay_pb).visibility = View.GONE
                        // -2 is the WeChat code that PayManager maps to PAY_CANCEL, so a cancelled
                        // payment keeps the popup open for another attempt.
                        if (resultCode != -2) {
                            payWindow?.dismiss()
                        }
                        PayManager.disposePayResult(PayType.WECHAT, resultCode)

                        isPurchasePending = false
                    }
                })
            }
            // Closing leaves isPurchasePending true, which has no effect because dismissal
            // finishes the activity.
            R.id.pay_close -> {
                findViewById<ProgressBar>(R.id.pay_pb).visibility = View.GONE
                payWindow?.dismiss()
            }
        }
    }
}
