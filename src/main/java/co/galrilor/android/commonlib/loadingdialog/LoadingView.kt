package co.galrilor.android.commonlib.loadingdialog

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar
import co.galrilor.android.plugin.race.R

/**
 * One loading spinner at a time, bound by init to the screen that shows it.
 */
object LoadingView {

    private var dialog: Dialog? = null

    fun init(context: Context) {
        dialog = Dialog(context, R.style.LoadingDialog).apply {
            setContentView(ProgressBar(context))
            setCanceledOnTouchOutside(false)
        }
    }

    fun show() {
        if (dialog?.isShowing == false) dialog?.show()
    }

    fun dismiss() {
        if (dialog?.isShowing == true) dialog?.dismiss()
    }

    fun cancel() {
        dialog?.cancel()
        dialog = null
    }
}
