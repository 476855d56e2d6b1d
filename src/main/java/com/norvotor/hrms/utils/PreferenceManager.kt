/*
 * Stores app settings and the signed-in user in one private SharedPreferences file. Typed getters
 * return false, an empty string or zero for missing keys. Setters write with apply, which commits
 * in the background. The user is kept as a Gson JSON string under the USER key.
 */
package com.norvotor.hrms.utils

import android.content.Context
import android.content.SharedPreferences

import com.norvotor.hrms.data.model.User
import com.google.gson.Gson

object PreferenceManager {
    private var instance: PreferenceManager? = null
    private const val PREFERENCE_NAME: String = "pref.norvotor.hrms"
    private const val USER = "USER"

    fun getInstance(): PreferenceManager? {
        // The object is already a singleton, so this just returns itself.
        if (null == instance) instance = this
        return instance
    }

    private fun getSharedPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(
            PREFERENCE_NAME, Context.MODE_PRIVATE
        )
    }

    fun getBooleanValue(context: Context, key: String?): Boolean {
        return getSharedPreferences(context).getBoolean(key, false)
    }

    fun getStringValue(context: Context, key: String?): String? {
        return getSharedPreferences(context).getString(key, "")
    }

    fun getIntValue(context: Context, key: String?): Int {
        return getSharedPreferences(context).getInt(key, 0)
    }

    fun setIntValue(context: Context, key: String?, newValue: Int) {
        val editor = getSharedPreferences(context).edit()
        editor.putInt(key, newValue)
        editor.apply()
    }

    fun setBooleanValue(context: Context, key: String?, newValue: Boolean) {
        val editor = getSharedPreferences(context).edit()
        editor.putBoolean(key, newValue)
        editor.apply()
    }

    fun setStringValue(context: Context, key: String?, newValue: String?) {
        val editor = getSharedPreferences(context).edit()
        editor.putString(key, newValue)
        editor.apply()
    }

    fun clearPreferences(context: Context, key: String?) {
        val editor = getSharedPreferences(context).edit()
        editor.remove(key)
        editor.apply()
    }

    fun clearAllPreferences(context: Context) {
        // Removes every key, including the stored user.
        val editor = getSharedPreferences(context).edit()
        editor.clear()
        editor.apply()
    }

    fun setUser(context: Context, user: User?) {
        // A null user serializes to the text "null", which getUser reads back as null; this is how
        // goForLogin signs the user out.
        val userJson = Gson().toJson(user)
        setStringValue(context, USER, userJson)
    }

    fun getUser(context: Context): User? {
        val userJson = getStringValue(context, USER)
        // With no stored user the getter yields an empty string, which Gson also parses to null.
        return Gson().fromJson<User>(userJson, User::class.java)
    }
}
