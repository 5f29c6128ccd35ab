package com.valnetor.feature_vivo_event.bean

/**
 * Answer of the vivo behaviour upload; code 200 means success.
 */
data class VivoResultBean(val code: Int, val message: String?)
