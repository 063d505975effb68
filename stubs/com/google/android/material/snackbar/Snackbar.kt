// Stand-in for Material's Snackbar: message and action stay until clicked.
package com.google.android.material.snackbar

import android.view.*
import android.widget.*

class Snackbar private constructor(private val parent: ViewGroup, text: CharSequence) {
    private val bar = LinearLayout(parent.context).apply { addView(TextView(context).also { it.text = text }) }

    fun setAction(text: CharSequence, listener: View.OnClickListener) = also {
        val button = Button(parent.context)
        button.text = text
        button.setOnClickListener { parent.removeView(bar); listener.onClick(it) }
        bar.addView(button)
    }

    fun show() = parent.addView(bar)

    companion object {
        const val LENGTH_INDEFINITE = -2

        // Unlike Material, ignores duration and uses the passed view as parent.
        fun make(view: View, text: CharSequence, duration: Int) = Snackbar(view as ViewGroup, text)
    }
}
