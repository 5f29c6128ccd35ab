/*
 * Every field is nullable and starts as null, so readers must handle an answer that lacks a key.
 */
package com.obtetro.coloringbynumber.logIn

/**
 * QQ get_user_info answer, the fields the log-in reads.
 */
class QQUser {
    var nickname: String? = null
    var figureurl_qq_1: String? = null
    var figureurl_qq_2: String? = null
    var province: String? = null
    var city: String? = null
    var gender_type: Int? = null
}
