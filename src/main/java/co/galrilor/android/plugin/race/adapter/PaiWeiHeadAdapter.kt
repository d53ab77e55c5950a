/*
 * Binds one tab per Match, showing its match number. The tab whose match_number equals current is
 * selected, and a tap is reported to the listener set by setRMOnItemClickListener. current is
 * fixed at construction, so marking a different race needs a new adapter.
 */
package co.galrilor.android.plugin.race.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import co.galrilor.android.plugin.race.R
import co.galrilor.android.plugin.race.bean.Match

/**
 * The race tabs of the meeting; the tab of match number current is marked.
 */
class PaiWeiHeadAdapter(private val context: Context, private val list: List<Match>, private val current: Int) : RecyclerView.Adapter<PaiWeiHeadAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(bean: Match)
    }

    private var mListener: OnItemClickListener? = null

    fun setRMOnItemClickListener(listener: OnItemClickListener) {
        mListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_paiwei_head, parent, false) as TextView)

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val match = list[position]
        holder.tvMatch.text = context.getString(R.string.race_match_number, match.match_number)
        // Reset on every bind, because a recycled view keeps the selected state of the match it
        // showed before.
        holder.tvMatch.isSelected = match.match_number == current
        // The closure captures this position's match, so a rebound view reports its new match.
        holder.tvMatch.setOnClickListener { mListener?.onItemClick(match) }
    }

    class ViewHolder(val tvMatch: TextView) : RecyclerView.ViewHolder(tvMatch)
}
