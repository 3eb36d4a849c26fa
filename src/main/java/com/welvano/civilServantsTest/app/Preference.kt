/*
 * Backs a delegated property with the app's private SharedPreferences file, picking the typed
 * getter from the default and the typed putter from the written value.
 */
package com.welvano.civilServantsTest.app

import android.content.Context
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property kept in the app's SharedPreferences under [name], reading [default] while unset.
 */
class Preference<T>(val context: Context, val name: String, private val default: T) : ReadWriteProperty<Any?, T> {

    /**
     * Lazy, so the preferences file is opened at the first read or write, not when the delegate is
     * made.
     */
    private val prefs by lazy { context.getSharedPreferences("civilServantsTest", Context.MODE_PRIVATE) }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = with(prefs) {
        // Only String, Int, Long, Boolean and Float defaults work; any other type, null included,
        // throws.
        when (default) {
            is String -> getString(name, default)
            is Int -> getInt(name, default)
            is Long -> getLong(name, default)
            is Boolean -> getBoolean(name, default)
            is Float -> getFloat(name, default)
            else -> throw IllegalArgumentException("Preference type not supported")
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        // apply() updates memory at once and writes to disk in the background.
        with(prefs.edit()) {
            when (value) {
                is String -> putString(name, value)
                is Int -> putInt(name, value)
                is Long -> putLong(name, value)
                is Boolean -> putBoolean(name, value)
                is Float -> putFloat(name, value)
                else -> throw IllegalArgumentException("Preference type not supported")
            }.apply()
        }
    }
}
