/*
 * Stores each account and server setting as a preference in the server_spf file, keyed by the
 * property's name, so renaming a property loses its stored value. @JvmStatic lets Java code call
 * the getters and setters directly on the class.
 */
package com.obtetro.coloringbynumber.logIn

import kotlin.jvm.JvmStatic

/**
 * The signed-in account and the game server settings.
 */
object ServerSPF : SPFDelegate() {

    override fun getSharedPreferencesName(): String = "server_spf"

    /**
     * The id every report to the game server carries; the login replaces it with the account's.
     */
    @JvmStatic
    var uid: String? by string()

    @JvmStatic
    var cid: Int by int()

    @JvmStatic
    var openId: String? by string()

    @JvmStatic
    var nickName: String? by string()

    @JvmStatic
    var profileUrl: String? by string()

    @JvmStatic
    var regTime: String? by string()

    /**
     * 1 while an account is signed in.
     */
    @JvmStatic
    var logInStatus: Int by int()

    @JvmStatic
    var useLocalCache: Boolean by boolean()

    @JvmStatic
    var userCity: String? by string()

    @JvmStatic
    var userSex: Int by int()

    /**
     * 0 WeChat, 1 QQ, 2 Douyin.
     */
    @JvmStatic
    var userOpenType: Int by int(-1)

    /**
     * Set once the login entry has been tapped, which clears its red dot.
     */
    @JvmStatic
    var haveLogIn: Boolean by boolean()

    @JvmStatic
    var pushDataIntervalTime: Int by int()

    /**
     * Base of the community server and its pages, ending with "/".
     */
    @JvmStatic
    val socialUrl: String
        get() = "http://api.coloring.example/"

    /**
     * Ends the session and forgets the account's profile. uid stays, so reports keep one id.
     */
    @JvmStatic
    fun logOut() {
        // Each assignment below is a separate apply. Besides uid, the values of cid, userCity,
        // userSex, userOpenType, haveLogIn and useLocalCache are also kept.
        logInStatus = 0
        openId = null
        nickName = null
        profileUrl = null
        regTime = null
    }
}
