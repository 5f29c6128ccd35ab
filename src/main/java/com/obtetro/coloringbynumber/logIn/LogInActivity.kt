/*
 * Runs a third-party sign-in screen where the user must tick a consent box, then pick WeChat, QQ
 * or Douyin. A tap shows an "authenticating" overlay and starts the chosen provider. The QQ and
 * WeChat callbacks, and bus events with code 1017, each turn their profile into a login string and
 * pass it to disposeLogIn. disposeLogIn sends that string to the server, and logInSuc stores the
 * returned account in ServerSPF. Every failure ends in logInError, which hides the overlay, and
 * success ends in startPreviousActivity, which closes the screen.
 */
package com.obtetro.coloringbynumber.logIn

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.Group
import androidx.lifecycle.lifecycleScope

import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.aweme.authorize.model.Authorization
import com.calvofen.by.number.dreamer.wow.R
import com.obtetro.coloringbynumber.activity.BaseActivity
import com.obtetro.coloringbynumber.database.MessageEvent
import com.obtetro.coloringbynumber.database.SocialEventBean
import com.obtetro.coloringbynumber.net.Api
import com.obtetro.coloringbynumber.tools.EventUtils
import com.obtetro.coloringbynumber.tools.LogUtils
import com.meldevio.WeChatLogInListener
import com.meldevio.WeChatUtil
import com.meldevio.tencent.QQLogInListener
import com.meldevio.tencent.QQUtil

import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import retrofit2.awaitResponse

class LogInActivity: BaseActivity(), View.OnClickListener{

    companion object {
        @JvmStatic
        @JvmOverloads
        fun launch(context: Context, startFromWeb: Boolean = false, router: String = "", reason: Int = -1) {
            val intent = Intent(context, LogInActivity::class.java)
            intent.putExtra("startFromWeb", startFromWeb)
            intent.putExtra("router", router)
            intent.putExtra("reason", reason)
            context.startActivity(intent)
        }
    }

    /**
     * Set just before each provider starts and used as the label on every analytics event. A later
     * tap on a different provider replaces it, even if the earlier login is still in flight.
     */
    private var logInType = ""

    /**
     * Time of the last click that got past the double-tap guard in onClick; zero lets the first
     * click through.
     */
    private var clickTime: Long = 0

    override fun getLayoutId(): Int = R.layout.activity_login

    override fun initView() {
        initLogInDes()

        findViewById<View>(R.id.btn_login_wechat).setOnClickListener(this)
        findViewById<View>(R.id.btn_login_qq).setOnClickListener (this)
        findViewById<View>(R.id.btn_login_douyin).setOnClickListener (this)
        findViewById<ImageView>(R.id.auth_close).setOnClickListener {
            startPreviousActivity()
        }
        findViewById<View>(R.id.auth_bg_screen).setOnClickListener(this)

        // Needed so the @Subscribe method receives code 1017. It is paired with unregister in
        // onDestroy.
        EventBus.getDefault().register(this)

        findViewById<ImageView>(R.id.iv_fcm_tip).setOnClickListener {
            findViewById<RelativeLayout>(R.id.rl_fcm_tp).visibility = View.VISIBLE
        }
        findViewById<RelativeLayout>(R.id.rl_fcm_tp).setOnClickListener {
            // 消费点击，避免穿透到下层
        }
        findViewById<ImageView>(R.id.iv_fcm_close).setOnClickListener {
            findViewById<RelativeLayout>(R.id.rl_fcm_tp).visibility = View.GONE
        }
    }

    override fun initData() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(messageEvent: MessageEvent<String>) {
        // Login data delivered over the bus with code 1017 goes through the same path as the QQ
        // and WeChat results, including the "cancel" case and a failure ending in logInError.
        if (messageEvent.code == 1017) {
            lifecycleScope.launch {
                try {
                    disposeLogIn(messageEvent.data)
                } catch (e: java.lang.Exception) {
                    logInError(e)
                }
            }
        }
    }

    private fun initLogInDes(){
        // The title text runs "登录即表示同意" (7 chars), then the 6-char 《隐私政策》 at indexes 7–12, then
        // "和" at 13, then 《服务协议》 at 14–19, for 20 chars in all.
        val loginDes: SpannableString = SpannableString("登录即表示同意《隐私政策》和《服务协议》")
        val privacyPolicySpan: ClickableSpan = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                //设置部分文字颜色
                ds.color = Color.parseColor("#5B93EF")
                //去掉下划线
                ds.isUnderlineText = false
            }

            override fun onClick(widget: View) {
                try {
                    val browser = Intent(Intent.ACTION_VIEW, Uri.parse("https://cdn.example/privacy_policy.html"))
                    browser.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(browser)
                }catch (e: Exception){
                    LogUtils.Loge("CJY==", e.message)
                }
            }
        }
        val serviceAgreementSpan: ClickableSpan = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                //设置部分文字颜色
                ds.color = Color.parseColor("#5B93EF")
                //去掉下划线
                ds.isUnderlineText = false
            }

            override fun onClick(widget: View) {
                try {
                    val browser =
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://cdn.example/service_agreement.html")
                        )
                    browser.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(browser)
                }catch (e: Exception){

                }
            }
        }

        // indexOf finds the bracketed title and +6 covers it including both brackets, so the
        // privacy span is [7, 13) and the service span is [14, 20). Editing the sentence or the
        // titles without keeping that length breaks the highlighted range.
        loginDes.setSpan(privacyPolicySpan, loginDes.indexOf("《隐私政策》", 0, false),
            loginDes.indexOf("《隐私政策》", 0, false) + 6, //6是字符串"《隐私政策》"的长度
            SpannableString.SPAN_EXCLUSIVE_INCLUSIVE)

        loginDes.setSpan(serviceAgreementSpan, loginDes.indexOf("《服务协议》", 0, false),
            loginDes.indexOf("《服务协议》", 0, false) + 6, //6是字符串"《服务协议》"的长度
            SpannableString.SPAN_EXCLUSIVE_INCLUSIVE)
        findViewById<TextView>(R.id.login_des_tv).text = loginDes
        //必须要设置
        findViewById<TextView>(R.id.login_des_tv).movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onClick(v: View?) {
        // Ignored clicks do not update clickTime, so the window counts from the last accepted
        // click. Example: accepted at t=1000 ms; a click at 2500 ms is dropped (1500 < 2000); one
        // at 3100 ms passes. The guard runs before the consent check, so an unchecked-box tap also
        // uses up the window.
        if (System.currentTimeMillis() - clickTime < 2000) return
        clickTime = System.currentTimeMillis()

        // The consent check covers every view using this listener, including auth_bg_screen.
        if (!findViewById<CheckBox>(R.id.checkbox_login).isChecked){
            Toast.makeText(v?.context, "请先勾选\"我已阅读并同意《隐私政策》和《服务条款》\"", Toast.LENGTH_SHORT).show()
            return
        }

        // auth_bg_screen matches no branch. A tap on it still logs "logInStart" below with
        // whatever logInType last held.
        v?.let {
            when (v.id) {
                R.id.btn_login_wechat -> {
                    logInType = "wechat"
                    findViewById<Group>(R.id.auth_group).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.auth_tv).text = "认证中"
                    weChatLogin()
                }
                R.id.btn_login_qq -> {
                    logInType = "qq"
                    findViewById<Group>(R.id.auth_group).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.auth_tv).text = "认证中"
                    qqLogin()
                }
                R.id.btn_login_douyin -> {
                    logInType = "douyin"
                    findViewById<Group>(R.id.auth_group).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.auth_tv).text = "认证中"
                    douyinLogin()
                }
            }
            EventUtils.logInEvent(this, "logInStart", logInType, "")
        }
    }

    /**
     * No result handler is registered here. The overlay shown in onClick stays visible until
     * another path hides it.
     */
    private fun douyinLogin(){
        val request = Authorization.Request()
        /*每个scope代表了一组Open API接口*/

        request.scope = "user_info"
        /*使用前请确保callerLocalEntry包名和类名拼写正确*/
        request.callerLocalEntry =
            "com.obtetro.coloringbynumber.douyinapi.DouYinEntryActivity"

        DouYinOpenApiFactory.create(this).authorize(request)

    }

    private fun qqLogin(){
        // The callback can arrive on any thread, so the work is launched in lifecycleScope. That
        // scope is cancelled when the activity is destroyed.
        QQUtil.qqLogIn(this, object : QQLogInListener {
            override fun onLoginResult(res: String, openId: String, userInfo: String) {
                lifecycleScope.launch {
                    try {
                        if (res.equals("success", true)){
                            // openId is stored before the profile is parsed. A Gson failure below
                            // still leaves it saved, and the catch turns the failure into
                            // logInError.
                            ServerSPF.openId = openId

                            val userInfoBean = Gson().fromJson(userInfo, QQUser::class.java)
                            // openType 1 marks QQ and 0 marks WeChat. A missing gender is saved as
                            // 0 here but sent to the server as -1 below.
                            saveUserInfo(userInfoBean.city ?: "", userInfoBean.gender_type ?: 0, 1)
                            val data = ServerUtil.getUserInfoData(
                                "qq", openId,
                                userInfoBean.nickname ?: "",
                                userInfoBean.figureurl_qq_2 ?: (userInfoBean.figureurl_qq_1 ?: ""),
                                userInfoBean.province ?: "",
                                userInfoBean.city ?: "",
                                userInfoBean.gender_type ?: -1,
                                "")

                            disposeLogIn(data)

                        }else{
                            logInError(java.lang.RuntimeException(res))
                        }
                    }catch (e: java.lang.Exception){
                        logInError(e)
                    }
                }
            }
        })
    }

    private fun weChatLogin() {
        WeChatUtil.getAccessToken(this, object : WeChatLogInListener {
            override fun onLogInResult(res: String, apiCode: String) {
                // On failure, res itself becomes the toast message through logInError.
                if (res.equals("success", true)){
                    lifecycleScope.launch {
                        try {
                            // Both HTTP calls run on the IO dispatcher. The second call needs the
                            // access_token and openid returned by the first, so the order is
                            // fixed.
                            val data = withContext(Dispatchers.IO) {
                                val accessTokenBean = Api.getApiService().weChatGetAccessToken(
                                    "https://api.weixin.qq.com/sns/oauth2/access_token",
                                    "YOUR_WECHAT_APP_ID",
                                    "YOUR_WECHAT_APP_SECRET",
                                    apiCode,
                                    "authorization_code"
                                ).awaitResponse().body()!!

                                val newWeChatUser = Api.getApiService().weChatGetUserInfo(
                                    "https://api.weixin.qq.com/sns/userinfo",
                                    accessTokenBean.access_token,
                                    accessTokenBean.openid
                                ).awaitResponse().body()!!

                                ServerSPF.openId = newWeChatUser.openid

                                saveUserInfo(newWeChatUser.city ?: "", newWeChatUser.sex ?: 0, 0)

                                val data = ServerUtil.getUserInfoData(
                                    "weixin",
                                    newWeChatUser.openid ?: "",
                                    newWeChatUser.nickname ?: "",
                                    newWeChatUser.headimgurl ?: "",
                                    newWeChatUser.province ?: "",
                                    newWeChatUser.city ?: "",
                                    newWeChatUser.sex ?: -1,
                                    newWeChatUser.unionid ?: "")

                                return@withContext data
                            }

                            // Back on the main dispatcher, because disposeLogIn and logInSuc touch
                            // views.
                            disposeLogIn(data)
                        }catch (e: java.lang.Exception){
                            logInError(e)
                        }
                    }

                }else{
                    logInError(java.lang.RuntimeException(res))
                }
            }
        })
    }

    /**
     * There are three outcomes. "cancel" (any case) only hides the overlay and logs no event.
     * "error" is reported through logInError. Anything else is sent to the server under
     * "commlogin".
     */
    suspend fun disposeLogIn(data: String) {
        if ("cancel".equals(data, ignoreCase = true)){
            findViewById<Group>(R.id.auth_group).visibility = View.GONE
        }else if ("error".equals(data, ignoreCase = true)){
            logInError(java.lang.Exception(data))
        }else{
            val response = ServerUtil.reportData2Server("commlogin", data)

            // A server reply of "error" or an empty string counts as failure. Any other reply is
            // handed to logInSuc as JSON.
            if ("error".equals(response, ignoreCase = true)){
                logInError(java.lang.Exception(response))
            }else if (response.isEmpty()){
                logInError(java.lang.Exception("empty response"))
            }else{
                logInSuc(response)
            }
        }
    }

    /**
     * This runs synchronously inside disposeLogIn. A JSONException from missing "user", "opendb"
     * or their keys escapes to the caller's catch, which calls logInError.
     */
    private fun logInSuc(data: String){
        findViewById<TextView>(R.id.auth_tv).text = "数据同步中"
        LogUtils.Loge("CJY==server==logInSuc", data)
        val json = JSONObject(data)
        val userObj = json.getJSONObject("user")
        val cid = userObj.getInt("cid")
        val uid = userObj.getString("uid")
        val opendbObj = json.getJSONObject("opendb")
        val nickname = ServerUtil.base64Decode(opendbObj.getString("Nickname"))
        val profileUrl = opendbObj.getString("AvatarURL")

        // This must run before uid is overwritten, because it compares the previous uid with the
        // new one. Example: stored "abc" and returned "ABC" gives true, since case is ignored.
        ServerSPF.useLocalCache = ServerSPF.uid.equals(uid, ignoreCase = true)
        ServerSPF.nickName = nickname
        ServerSPF.profileUrl = profileUrl
        ServerSPF.uid = uid
        ServerSPF.cid = cid
        // regTime gets the current local time, formatted with Locale.ENGLISH so the digits do not
        // depend on the device language.
        ServerSPF.regTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(System.currentTimeMillis())
        // Posting 1014 and closing the screen happen only after uploadAndRestoreData returns
        // without throwing.
        lifecycleScope.launch {
            try {
                EventUtils.logInEvent(this@LogInActivity, "logInEnd", logInType, "suc")
                EventUtils.recordThinkDataUserProperty(this@LogInActivity, "loginType", logInType)
                ReportUtil.uploadAndRestoreData(json)
                EventBus.getDefault().post(MessageEvent<Any>(1014))

                startPreviousActivity()
            }catch (e: Exception){
                // On failure logInStatus is reset to 0, but the ServerSPF fields written above
                // keep their new values.
                ServerSPF.logInStatus = 0
                logInError(e)
                LogUtils.Loge("CJY==server error", e.message)
            }

        }
    }

    private fun startPreviousActivity() {
        // Only launches that come from the web post event 1023 back with the router. A reason left
        // at its default of -1 is sent as 3; any other value, such as 5, is sent unchanged.
        if (intent.getBooleanExtra("startFromWeb", false)) {
            val reason = intent.getIntExtra("reason", -1)
            EventBus.getDefault()
                .post(
                    MessageEvent(
                        1023, SocialEventBean(
                            intent.getStringExtra("router"),
                            if (reason == -1) 3 else reason
                        )
                    )
                )
        }
        // finish runs on every path, whether the login succeeded or the close icon was tapped.
        finish()
    }

    /**
     * Logs "logInEnd" with the exception message as the result. If that message is null, the toast
     * shows "认证失败".
     */
    fun logInError(e:java.lang.Exception){
        EventUtils.logInEvent(this, "logInEnd", logInType, e.message)
        findViewById<Group>(R.id.auth_group).visibility = View.GONE
        Toast.makeText(this, e.message ?: "认证失败", Toast.LENGTH_SHORT).show()
    }

    /**
     * Writes the three profile fields in one place for the QQ and WeChat paths. In the WeChat path
     * this runs on the IO dispatcher.
     */
    fun saveUserInfo(city: String, sex: Int, openType: Int){
        ServerSPF.userCity = city
        ServerSPF.userSex = sex
        ServerSPF.userOpenType = openType
    }

    override fun onStop() {
        super.onStop()
        mIsActive = true
    }

    /**
     * Returning true consumes every key, back included, so none of them reaches the default
     * handling. auth_close is the view wired to startPreviousActivity.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops bus delivery to this destroyed activity, matching the register call in initView.
        EventBus.getDefault().unregister(this)
    }
}
