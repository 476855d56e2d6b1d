/*
 * Stand-in for com.kaopiz:kprogresshud, which no reachable registry serves: a small dialog with a
 * spinning indicator on a rounded background, with only the members that the app calls.
 */
package com.kaopiz.kprogresshud

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Window
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView

class KProgressHUD private constructor(context: Context) {

    enum class Style { SPIN_INDETERMINATE }

    private val density = context.resources.displayMetrics.density
    private val dialog = Dialog(context)
    private val spinner = ImageView(context)
    private val background = GradientDrawable()
    private var speed = 1
    private var dimAmount = 0f

    init {
        spinner.setImageResource(android.R.drawable.ic_popup_sync)
        spinner.setColorFilter(Color.WHITE)
        background.cornerRadius = 10 * density
        background.setColor(Color.BLACK)
        val size = (40 * density).toInt()
        val padding = (20 * density).toInt()
        val container = FrameLayout(context)
        container.background = background
        container.setPadding(padding, padding, padding, padding)
        container.addView(spinner, FrameLayout.LayoutParams(size, size))
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(container)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * This stub ignores the style and always shows its single rotating icon, unlike the library,
     * whose setStyle chooses which indicator view the dialog shows.
     */
    fun setStyle(style: Style): KProgressHUD = this

    fun setCancellable(cancellable: Boolean): KProgressHUD {
        dialog.setCancelable(cancellable)
        return this
    }

    /** One full turn takes a second divided by the speed. */
    fun setAnimationSpeed(scale: Int): KProgressHUD {
        speed = scale
        return this
    }

    fun setDimAmount(dimAmount: Float): KProgressHUD {
        this.dimAmount = dimAmount
        return this
    }

    fun setBackgroundColor(color: Int): KProgressHUD {
        background.setColor(color)
        return this
    }

    val isShowing: Boolean
        get() = dialog.isShowing

    fun show(): KProgressHUD {
        dialog.window?.setDimAmount(dimAmount)
        val spin = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        spin.duration = 1000L / speed
        spin.interpolator = LinearInterpolator()
        spin.repeatCount = Animation.INFINITE
        dialog.show()
        spinner.startAnimation(spin)
        return this
    }

    fun dismiss() {
        spinner.clearAnimation()
        if (dialog.isShowing) dialog.dismiss()
    }

    companion object {
        @JvmStatic
        fun create(context: Context): KProgressHUD = KProgressHUD(context)
    }
}
