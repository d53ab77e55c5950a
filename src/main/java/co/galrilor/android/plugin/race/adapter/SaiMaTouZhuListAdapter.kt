/*
 * Shows the bet entries, each with its pair, play type, odds, an editable stake and a cancel
 * button. Listeners are attached once per holder in onCreateViewHolder and find their entry
 * through holder.bean, which onBindViewHolder rebinds on each reuse. Typing a stake writes it into
 * the entry and calls clearFocus. Cancel hands the entry to singleCancel; removing it from list
 * and refreshing the view are left to the listener.
 */
package co.galrilor.android.plugin.race.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import co.galrilor.android.plugin.race.R
import co.galrilor.android.plugin.race.bean.TouzhuItemBean

/**
 * The bet list: a row per entry with its pair, play type, odds and stake, and a cancel button.
 * A typed stake is written to the entry's bettingMoney.
 */
class SaiMaTouZhuListAdapter(private val context: Context, private val list: MutableList<TouzhuItemBean>) : RecyclerView.Adapter<SaiMaTouZhuListAdapter.ViewHolder>() {

    interface CancelBettingListener {
        /** A stake changed. */
        fun clearFocus()
        fun singleCancel(itemBean: TouzhuItemBean)
    }

    private var mListener: CancelBettingListener? = null

    fun setCancelBettingListener(listener: CancelBettingListener) {
        mListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_touzhu_list, parent, false))
        holder.etMoney.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // setText in onBindViewHolder also fires this watcher. Because bean is null at
                // that moment, the watcher returns without writing a stake or calling the
                // listener.
                val bean = holder.bean ?: return
                // The stake is kept as raw text; the totals in BettingUtils count text that is not
                // an integer as 0.
                bean.bettingMoney = s.toString()
                mListener?.clearFocus()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // The entry is read when the button is clicked, not when the holder is created, so it
        // cancels whichever entry the holder shows now.
        holder.tvCancel.setOnClickListener { holder.bean?.let { mListener?.singleCancel(it) } }
        return holder
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = list[position]
        // Unbound while the row is filled, so the old entry's stake is not overwritten.
        holder.bean = null
        holder.tvPair.text = bean.betting_key
        // Any isLy other than "1", including "", is shown as 位置Q.
        holder.tvPlayType.text = if (bean.isLy == "1") "连赢" else "位置Q"
        holder.tvOdds.text = context.getString(R.string.race_odds, bean.odds.toString())
        holder.etMoney.setText(bean.bettingMoney)
        holder.bean = bean
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvPair: TextView = view.findViewById(R.id.item_tz_pair)
        val tvPlayType: TextView = view.findViewById(R.id.item_tz_play_type)
        val tvOdds: TextView = view.findViewById(R.id.item_tz_odds)
        val etMoney: EditText = view.findViewById(R.id.item_tz_money)
        val tvCancel: TextView = view.findViewById(R.id.item_tz_cancel)
        var bean: TouzhuItemBean? = null
    }
}
