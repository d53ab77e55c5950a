package co.galrilor.android.commonlib.db.ext

import co.galrilor.android.commonlib.db.KeyValueDao
import co.galrilor.android.commonlib.utils.CommonInit

/** The common library's database; null until CommonInit.ctx is set. */
object DBU {
    private var dao: KeyValueDao? = null

    @Synchronized
    fun daoKeyValue(): KeyValueDao? {
        val ctx = CommonInit.ctx ?: return null
        if (dao?.ctx != ctx) dao = KeyValueDao(ctx)
        return dao
    }
}
