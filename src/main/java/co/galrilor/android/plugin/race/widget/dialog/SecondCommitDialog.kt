package co.galrilor.android.plugin.race.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import co.galrilor.android.plugin.race.R

/**
 * Asks the user to confirm: the listener gets position 0 for cancel and 1 for confirm. The
 * dialog itself stays up; the listener decides.
 */
class SecondCommitDialog(context: Context?, themeResId: Int) : Dialog(context, themeResId) {

    private var mListener: ((View, Int) -> Unit)? = null

    init {
        setContentView(R.layout.dialog_second_commit)
        findViewById<View>(R.id.second_commit_cancel).setOnClickListener { mListener?.invoke(it, 0) }
        findViewById<View>(R.id.second_commit_confirm).setOnClickListener { mListener?.invoke(it, 1) }
    }

    fun setContentText(text: String) {
        findViewById<TextView>(R.id.second_commit_content).text = text
    }

    fun setDialogItemClickListener(listener: (View, Int) -> Unit) {
        mListener = listener
    }
}
