/*
 * Reads and writes boolean and string values in a private SharedPreferences file named by
 * applicationId. The file is fetched again on every call, so the class holds no state besides its
 * two constructor values.
 */
package com.tencent.start.uicomponent.cache

import android.content.Context

/**
 * wrapper using shared preferences internally.
 */
class PreferenceStore(val applicationContext: Context, val applicationId: String) {

    fun getBoolean(key: String, defValue: Boolean): Boolean =
            applicationContext.getSharedPreferences(applicationId, Context.MODE_PRIVATE)
                    .getBoolean(key, defValue)

    /**
     * apply() writes to disk asynchronously, so this returns before the write lands, but later
     * reads in this process see the new value.
     */
    fun putBoolean(key: String, value: Boolean) =
            applicationContext.getSharedPreferences(applicationId, Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean(key, value).apply()

    /**
     * The default is non-null, so an absent key never yields null.
     */
    fun getString(key: String, defaultValue: String): String =
            applicationContext.getSharedPreferences(applicationId, Context.MODE_PRIVATE)
                    .getString(key, defaultValue)!!

    fun remove(key: String) =
            applicationContext.getSharedPreferences(applicationId, Context.MODE_PRIVATE)
                    .edit()
                    .remove(key).apply()

    fun putString(key: String, value: String) =
            applicationContext.getSharedPreferences(applicationId, Context.MODE_PRIVATE)
                    .edit()
                    .putString(key, value).apply()
}
