/*
 * Reads and writes string and int settings in the private "preference" SharedPreferences. Each
 * call fetches the file again through CommonInit.ctx, so ctx must be set before the first call.
 */
package co.galrilor.android.commonlib.utils

import android.content.Context
import android.content.SharedPreferences

/** The app's plain settings, in SharedPreferences of CommonInit.ctx. */
object Preference {
    private val sp: SharedPreferences
        get() = CommonInit.ctx!!.getSharedPreferences("preference", Context.MODE_PRIVATE)

    fun spGetString(key: String, def: String): String = sp.getString(key, def) ?: def

    fun spSetString(key: String, value: String) {
        sp.edit().putString(key, value).apply()
    }

    fun spSetInt(key: String, value: Int) {
        sp.edit().putInt(key, value).apply()
    }
}
