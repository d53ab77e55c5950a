/*
 * Keeps string values in the login_cache SharedPreferences, with an empty string as the default,
 * and treats the user as logged in only when uid, token and session key are all non-empty.
 */
package co.galrilor.android.test.login

import android.content.Context
import android.content.SharedPreferences
import co.galrilor.android.commonlib.utils.CommonInit

/** The cached app and user values (User-*, Url-*, check-*), in SharedPreferences of CommonInit.ctx. */
object LoginUtil {
    /**
     * Looked up on each access; CommonInit.ctx must be set first, or the !! throws.
     */
    private val sp: SharedPreferences
        get() = CommonInit.ctx!!.getSharedPreferences("login_cache", Context.MODE_PRIVATE)

    fun getCacheValue(key: String): String = getCacheValue(key, "")

    fun getCacheValue(key: String, def: String): String = sp.getString(key, def) ?: def

    fun setCacheValue(key: String, value: String) {
        sp.edit().putString(key, value).apply()
    }

    fun isLogin(): Boolean = getCacheValue("User-uid").isNotEmpty() &&
        getCacheValue("User-token").isNotEmpty() && getCacheValue("User-session_key").isNotEmpty()
}
