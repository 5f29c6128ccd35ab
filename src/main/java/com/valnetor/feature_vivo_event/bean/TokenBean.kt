/*
 * Gson target for the token refresh reply; Data carries the new access and refresh tokens.
 */
package com.valnetor.feature_vivo_event.bean

/**
 * Answer of the vivo token refresh; code 200 means success.
 */
data class TokenBean(val code: Int, val message: String?, val data: Data) {
    data class Data(val access_token: String, val refresh_token: String)
}
