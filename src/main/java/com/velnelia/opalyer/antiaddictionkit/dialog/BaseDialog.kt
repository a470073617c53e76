/*
 * Keeps one static list of showing dialogs, which show adds to and dismiss removes from. It also
 * gives subclasses tip, which fills the shared one-button layout.
 */
package com.velnelia.opalyer.antiaddictionkit.dialog

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.hhcoco.wangliang.mylibrary.R

/**
 * The kit's dialogs; clear() closes every one that is showing.
 */
open class BaseDialog(context: Context, theme: Int = 0) : Dialog(context, theme) {

    override fun show() {
        super.show()
        shown.add(this)
    }

    override fun dismiss() {
        super.dismiss()
        shown.remove(this)
    }

    /**
     * A tip: a title, a text and one button.
     */
    protected fun tip(title: Int, content: Int, button: Int, onClick: () -> Unit): BaseDialog {
        setContentView(R.layout.dialog_anti_addiction_tip)
        findViewById<TextView>(R.id.tv_title)!!.setText(title)
        findViewById<TextView>(R.id.tv_content)!!.setText(content)
        val confirm = findViewById<TextView>(R.id.tv_confirm)!!
        confirm.setText(button)
        confirm.setOnClickListener {
            // The dialog closes first, so onClick runs with it already gone from shown.
            dismiss()
            onClick()
        }
        return this
    }

    companion object {
        /**
         * Static, so it collects dialogs from every instance and keeps each one until it is
         * dismissed.
         */
        private val shown = mutableListOf<Dialog>()

        fun clear() {
            // Iterates over a copy because each dismiss removes its dialog from shown; walking the
            // live list would throw ConcurrentModificationException.
            shown.toList().forEach { it.dismiss() }
            shown.clear()
        }
    }
}
