/*
 * Wraps one SharedPreferences file, named by applicationId and opened in private mode, with typed
 * get and put calls plus remove and clear. Each call looks up the file again instead of keeping a
 * reference. Every write uses apply, so memory changes at once while the write to disk finishes in
 * the background, and no success result is returned.
 */
package app.prefs

import android.content.Context

class PrefsStore(
        val applicationContext: Context,
        val applicationId: String) {

    /**
     * Empties only this named file; the app's other preference files are left untouched.
     */
    fun clear() {
        applicationContext.getSharedPreferences(applicationId, Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply()
    }

    /**
     * Returns defValue when the key is absent. A key stored under another type makes
     * SharedPreferences throw ClassCastException.
     */
    fun getString(key: String, defValue: String?): String? {
        return applicationContext
                .getSharedPreferences(applicationId, Context.MODE_PRIVATE)
                .getString(key, defValue)
    }

    /**
     * Storing null removes the key, so a later getString returns the default. For example,
     * clearing cloudApiHost this way sends BravoTra back to its built-in hosts.
     */
    fun putString(key: String, value: String?) {
        applicationContext
                .getSharedPreferences(applicationId, Context.MODE_PRIVATE)
                .edit()
                .putString(key, value)
                .apply()
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return applicationContext
                .getSharedPreferences(applicationId, Context.MODE_PRIVATE)
                .getBoolean(key, defValue)
    }

    fun putBoolean(key: String, value: Boolean) {
        applicationContext.getSharedPreferences(
                applicationId,
                Context.MODE_PRIVATE
        ).edit().putBoolean(key, value).apply()
    }

    fun getInt(key: String, defValue: Int): Int {
        return applicationContext.getSharedPreferences(
                applicationId,
                Context.MODE_PRIVATE
        ).getInt(key, defValue)
    }

    fun putInt(key: String, value: Int) {
        applicationContext
                .getSharedPreferences(applicationId, Context.MODE_PRIVATE)
                .edit()
                .putInt(key, value)
                .apply()
    }

    /**
     * Int and Long are stored as separate types, so a value written by putInt cannot be read here.
     */
    fun getLong(key: String, defValue: Long): Long {
        return applicationContext
                .getSharedPreferences(applicationId, Context.MODE_PRIVATE)
                .getLong(key, defValue)
    }

    fun putLong(key: String, value: Long) {
        applicationContext
                .getSharedPreferences(applicationId, Context.MODE_PRIVATE)
                .edit()
                .putLong(key, value)
                .apply()
    }

    fun getFloat(key: String, defValue: Float): Float {
        return applicationContext.getSharedPreferences(
                applicationId,
                Context.MODE_PRIVATE
        ).getFloat(key, defValue)
    }

    fun putFloat(key: String, value: Float) {
        applicationContext
                .getSharedPreferences(applicationId, Context.MODE_PRIVATE)
                .edit()
                .putFloat(key, value)
                .apply()
    }

    /**
     * Removing a missing key does nothing.
     */
    fun remove(key: String) {
        applicationContext
                .getSharedPreferences(applicationId, Context.MODE_PRIVATE)
                .edit()
                .remove(key)
                .apply()
    }
}
