/*
 * A ZoomLayout that lets its children take clicks, since every constructor enables clickable
 * children. It keeps measuring from crashing, because a RuntimeException from the parent's
 * measuring falls back to the spec sizes. It also never steals touches from its children: the
 * parent still sees each event, but the return value always leaves the event with them.
 */
package hu.peltafen.richter.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import com.otaliastudios.zoom.ZoomLayout

class FixedZoomLayout : ZoomLayout {
    constructor(context: Context) : super(context) {
        setHasClickableChildren(true)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(
        context,
        attrs
    ) {
        setHasClickableChildren(true)
    }

    constructor(context: Context, attrs: AttributeSet?, styleRes: Int) : super(
        context,
        attrs,
        styleRes
    ) {
        setHasClickableChildren(true)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } catch (e: RuntimeException) {

            // If measuring fails, recover by taking the sizes given by the specs.
            val width = MeasureSpec.getSize(widthMeasureSpec)
            // Only the sizes are used, not the modes, so an EXACTLY 1080 spec and an AT_MOST 1080
            // spec both give 1080.
            val height = MeasureSpec.getSize(heightMeasureSpec)
            setMeasuredDimension(width, height)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // The parent's result is discarded.
        super.onInterceptTouchEvent(ev)
        return false
    }
}
