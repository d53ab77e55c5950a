package co.galrilor.ui.tocleanmvp.base

import android.app.Activity
import android.os.Bundle
import android.view.View

/**
 * Base screen: the content comes from bindLayout(), then initView gets the inflated root and
 * initEvent wires the listeners.
 */
abstract class BaseActivity : Activity() {

    abstract fun bindLayout(): Int

    abstract fun initView(rootView: View?)

    open fun initEvent() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val rootView = layoutInflater.inflate(bindLayout(), null)
        setContentView(rootView)
        initView(rootView)
        initEvent()
    }
}
