package co.galrilor.android.commonlib.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup

/**
 * Dialog whose content is a layout, shown full width at the bottom of the screen.
 */
class BxDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    fun loadLayout(layoutResId: Int): BxDialog {
        setContentView(layoutResId)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)
        return this
    }

    fun setGCCanceledOnTouchOutside(cancel: Boolean) {
        setCanceledOnTouchOutside(cancel)
    }
}
