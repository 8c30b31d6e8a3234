/*
 * Reads and writes values in the app's default shared preferences: a recovery flag, an integer
 * counter and arbitrary string keys. Each setter builds an editor and saves with apply, so the
 * write reaches disk asynchronously while later reads in the same process already see it.
 */
package ua.tallerex.dio.minipos

import android.content.Context
import android.preference.PreferenceManager

object PreferenceProvider {

    const val RECOVERY = "Recovery"
    const val COUNTER = "Counter"

    fun setRecovery(context: Context?, value: Boolean?) {
        context.run {
            val preferences = PreferenceManager.getDefaultSharedPreferences(this)
            val editor = preferences.edit()
            // A null value throws NullPointerException here before anything is stored.
            editor.putBoolean(RECOVERY, value!!)
            editor.apply()
        }
    }

    /**
     * Returns false until setRecovery has stored a value.
     */
    fun getRecovery(context: Context?) = context.run {
        PreferenceManager
            .getDefaultSharedPreferences(this)
            .getBoolean(RECOVERY, false)
    }

    /**
     * Recovery attempts made so far; 0 until a value has been stored.
     */
    fun getCounter(context: Context?) = context.run {
        PreferenceManager
            .getDefaultSharedPreferences(this)
            .getInt(COUNTER, 0)
    }

    fun setCounter(context: Context?, value: Int) {
        context.run {
            val editor = PreferenceManager.getDefaultSharedPreferences(this).edit()
            editor.putInt(COUNTER, value)
            editor.apply()
        }
    }

    /**
     * Writes 0 through setCounter, the same value getCounter returns when nothing is stored.
     */
    fun resetCounter(context: Context?) = setCounter(context, 0)

    @JvmStatic
    fun setString(context: Context?, key: String?, value: String?)  {
        val preferences = context.run {
            PreferenceManager.getDefaultSharedPreferences(this)
        }
        val editor = preferences.edit()
        editor.putString(key, value)
        editor.apply()
    }

    @JvmStatic
    fun getString(context: Context?, key: String?): String? {
        val preferences = context.run {
            PreferenceManager.getDefaultSharedPreferences(this)
        }
        // A missing key yields an empty string rather than null.
        return preferences.getString(key, "")
    }
}
