/*
 * Turns a property declaration into a stored preference. A subclass writes var x by int(), and
 * every read and write of x then goes to the SharedPreferences file named by
 * getSharedPreferencesName, under the key x.
 */
package com.obtetro.coloringbynumber.logIn

import android.content.Context
import android.content.SharedPreferences
import com.obtetro.coloringbynumber.tools.Utils
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Base of the settings objects: each delegated property is kept in the subclass's own private
 * preferences file, under the property's name.
 */
abstract class SPFDelegate {

    abstract fun getSharedPreferencesName(): String

    /**
     * The preferences are looked up on every access rather than held, so the file name is read
     * only when a property is used.
     */
    private val preferences: SharedPreferences
        get() = Utils.getApp().getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE)

    private fun <T> delegate(
        read: SharedPreferences.(String) -> T,
        write: SharedPreferences.Editor.(String, T) -> SharedPreferences.Editor
    ): ReadWriteProperty<Any, T> = object : ReadWriteProperty<Any, T> {
        override fun getValue(thisRef: Any, property: KProperty<*>): T = preferences.read(property.name)

        override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
            // apply updates memory at once and writes to disk in the background, so a read right
            // after a write sees the new value.
            preferences.edit().write(property.name, value).apply()
        }
    }

    protected fun boolean(default: Boolean = false): ReadWriteProperty<Any, Boolean> =
        delegate({ getBoolean(it, default) }, { key, value -> putBoolean(key, value) })

    protected fun int(default: Int = 0): ReadWriteProperty<Any, Int> =
        delegate({ getInt(it, default) }, { key, value -> putInt(key, value) })

    protected fun long(default: Long = 0L): ReadWriteProperty<Any, Long> =
        delegate({ getLong(it, default) }, { key, value -> putLong(key, value) })

    protected fun string(): ReadWriteProperty<Any, String?> =
        delegate({ getString(it, null) }, { key, value -> putString(key, value) })

    /**
     * The elvis operator turns a null returned by the platform call into default, so the property
     * type stays non-null.
     */
    protected fun string(default: String): ReadWriteProperty<Any, String> =
        delegate({ getString(it, default) ?: default }, { key, value -> putString(key, value) })
}
