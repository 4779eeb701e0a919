/*
 * Shows a list of Conversation items as RecyclerView rows, each with its question, answer and a
 * relative time label. Taps go to an optional callback.
 */
package app.audio

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jump.rope.training.R

class HistoryAdapter(
    private val items: List<Conversation>,
    private val onItemClick: ((Conversation) -> Unit)?
) : RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder>() {


    /**
     * The label depends only on dateStr, through RelativeTimeFormatter.
     */
    private fun formatRelativeTime(context: Context, dateStr: String?): String {
        return RelativeTimeFormatter.formatRelative(dateStr)
    }

    /**
     * The row's views are looked up once when the holder is created, not on every bind.
     */
    inner class HistoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.titleText)
        val subtitleView: TextView = view.findViewById(R.id.subtitleText)
        val timeView: TextView = view.findViewById(R.id.timeText)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.gemini_item_history, parent, false)
        return HistoryViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        val item = items[position]

        holder.titleView.text = item.question
        holder.subtitleView.text = item.answer
        // answeredAt is preferred and timestamp is used when it is null. A blank or unparseable
        // value shows an empty label.
        holder.timeView.text =formatRelativeTime(holder.itemView.context,item.answeredAt ?: item.timestamp)
        // The listener is set again on every bind so a recycled row reports its current item. A
        // null callback makes taps do nothing.
        holder.itemView.setOnClickListener { onItemClick?.invoke(item) }

    }
}
