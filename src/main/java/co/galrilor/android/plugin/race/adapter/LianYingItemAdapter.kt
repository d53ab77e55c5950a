package co.galrilor.android.plugin.race.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.TextView
import co.galrilor.android.plugin.race.R
import co.galrilor.android.plugin.race.bean.HorseInfo
import co.galrilor.android.plugin.race.utils.CBOX_NOSELECT
import co.galrilor.android.plugin.race.utils.CBOX_SELECT

/**
 * 连赢: a row per horse with its dan (胆) and jiao (脚) boxes, then the 全包 row. The flags are set
 * on the HorseInfo before the listener is called, so the listener reads the new state.
 */
class LianYingItemAdapter(private val context: Context, private val list: MutableList<HorseInfo>) : BaseAdapter() {

    interface ItemBettingClickListener {
        fun bettingDanSelect(isFullMeal: Boolean, danHorseInfo: HorseInfo?)
        fun bettingClick(isFullMeal: Boolean, danHorseInfo: HorseInfo?, jiaoHorseInfo: HorseInfo)
    }

    private var mListener: ItemBettingClickListener? = null
    // The 全包 row comes after the horses; it is not one of the race's horses.
    private val mFullMeal = HorseInfo(isFullMeal = true)

    fun setItemBettingClickListener(listener: ItemBettingClickListener) {
        mListener = listener
    }

    /** Unticks 全包 and every dan and jiao box. */
    fun cancelFullMeal() {
        mFullMeal.isSelectJiao = CBOX_NOSELECT
        clearPicks()
    }

    private fun clearPicks() {
        for (info in list) {
            info.isSelectDan = CBOX_NOSELECT
            info.isSelectJiao = CBOX_NOSELECT
        }
    }

    private fun isFullMeal() = mFullMeal.isSelectJiao == CBOX_SELECT

    override fun getCount() = if (list.isEmpty()) 0 else list.size + 1

    override fun getItem(position: Int) = if (position < list.size) list[position] else mFullMeal

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_lianying, parent, false)
        val info = getItem(position)
        val tvNumber: TextView = view.findViewById(R.id.item_ly_number)
        val tvName: TextView = view.findViewById(R.id.item_ly_name)
        val cbDan: CheckBox = view.findViewById(R.id.item_ly_dan)
        val cbJiao: CheckBox = view.findViewById(R.id.item_ly_jiao)
        if (info.isFullMeal) {
            tvNumber.text = ""
            tvName.text = context.getString(R.string.race_full_meal)
            cbDan.visibility = View.INVISIBLE
            cbJiao.text = context.getString(R.string.race_full_meal)
            cbJiao.isEnabled = true
        } else {
            tvNumber.text = info.number.toString()
            tvName.text = if (info.is_quit == 1) info.name + context.getString(R.string.race_quit) else info.name
            cbDan.visibility = View.VISIBLE
            cbJiao.text = context.getString(R.string.race_jiao)
            // Quit horses are not pickable, nor any horse while 全包 is ticked, and a horse is not
            // paired with itself.
            cbDan.isEnabled = info.is_quit != 1 && !isFullMeal() && info.isSelectJiao != CBOX_SELECT
            cbJiao.isEnabled = info.is_quit != 1 && !isFullMeal() && info.isSelectDan != CBOX_SELECT
        }
        cbDan.isChecked = info.isSelectDan == CBOX_SELECT
        cbJiao.isChecked = info.isSelectJiao == CBOX_SELECT
        cbDan.setOnClickListener { clickDan(info, cbDan.isChecked) }
        cbJiao.setOnClickListener { clickJiao(info, cbJiao.isChecked) }
        return view
    }

    // One dan at a time: ticking a dan unticks the one before.
    private fun clickDan(info: HorseInfo, checked: Boolean) {
        for (horse in list) {
            horse.isSelectDan = CBOX_NOSELECT
        }
        info.isSelectDan = if (checked) CBOX_SELECT else CBOX_NOSELECT
        notifyDataSetChanged()
        mListener?.bettingDanSelect(isFullMeal(), info)
    }

    private fun clickJiao(info: HorseInfo, checked: Boolean) {
        info.isSelectJiao = if (checked) CBOX_SELECT else CBOX_NOSELECT
        // 全包 takes every pair, so the single picks go, and no dan is handed on with it.
        if (info.isFullMeal) clearPicks()
        notifyDataSetChanged()
        mListener?.bettingClick(isFullMeal(), list.firstOrNull { it.isSelectDan == CBOX_SELECT }, info)
    }
}
