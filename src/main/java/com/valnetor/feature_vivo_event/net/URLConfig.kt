/*
 * Holds the vivo marketing API base address, the endpoint paths and the client credentials that
 * ApiPresent sends when refreshing tokens.
 */
package com.valnetor.feature_vivo_event.net

object URLConfig {
    const val VIVO_BASE_URL: String = "https://marketing-api.vivo.com.cn/"
    const val VIVO_UPLOAD_USERINFO: String = "openapi/v1/advertiser/behavior/upload"
    /**
     * Unlike the upload path, this one begins with a slash. Retrofit resolves such paths from the
     * host root, which gives the same address here because the base URL has no path.
     */
    const val VIVO_REFRESH_TK: String = "/openapi/v1/oauth2/refreshToken"

    const val ID: String = "YOUR_VIVO_CLIENT_ID"
    const val AT: String = "YOUR_VIVO_ACCESS_TOKEN"
    const val RE_AT: String = "YOUR_VIVO_REFRESH_TOKEN"
    const val SEC: String = "YOUR_VIVO_CLIENT_SECRET"
    const val VIVO_DID: String = "YOUR_VIVO_DATA_SOURCE_ID"
}
