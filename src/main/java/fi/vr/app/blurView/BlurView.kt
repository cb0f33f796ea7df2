package fi.vr.app.blurView

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect

import com.facebook.react.uimanager.util.ReactFindViewUtil
import com.facebook.react.views.view.ReactViewGroup

import kotlin.math.ceil
import kotlin.math.roundToInt

/**
 * Draws behind its children a blurred copy of the part of the target view that it covers, under
 * the overlay colour. The target is the view whose nativeID is targetId; without one the view is
 * filled with the fallback colour. The defaults are those of BlurViewManagerDelegate.
 */
class BlurView(context: Context) : ReactViewGroup(context) {
    var blurRadius = 10f
    var targetId: String? = null
    var downscaleFactor = 6f
    var fallbackColor = Color.WHITE
    var overlayColor = LIGHT

    // Set while the target draws into the blur, so that this view leaves itself out of it.
    private var drawingTarget = false

    override fun dispatchDraw(canvas: Canvas) {
        if (drawingTarget) return
        // React Native views do not clip their children, so the blur is kept inside this view.
        canvas.save()
        canvas.clipRect(0, 0, width, height)
        drawBlur(canvas)
        canvas.restore()
        super.dispatchDraw(canvas)
    }

    private fun drawBlur(canvas: Canvas) {
        val target = targetId?.let { ReactFindViewUtil.findView(rootView, it) }
        if (target == null || width == 0 || height == 0) {
            canvas.drawColor(fallbackColor)
            return
        }
        val factor = downscaleFactor.coerceAtLeast(1f)
        val bitmap = Bitmap.createBitmap(ceil(width / factor).toInt(), ceil(height / factor).toInt(), Bitmap.Config.ARGB_8888)
        val small = Canvas(bitmap)
        val own = IntArray(2).also { getLocationInWindow(it) }
        val its = IntArray(2).also { target.getLocationInWindow(it) }
        small.scale(bitmap.width / width.toFloat(), bitmap.height / height.toFloat())
        small.translate((its[0] - own[0]).toFloat(), (its[1] - own[1]).toFloat())
        drawingTarget = true
        try {
            target.draw(small)
        } finally {
            drawingTarget = false
        }
        boxBlur(bitmap, (blurRadius / factor).roundToInt())
        canvas.drawBitmap(bitmap, null, Rect(0, 0, width, height), Paint(Paint.FILTER_BITMAP_FLAG))
        canvas.drawColor(overlayColor)
        bitmap.recycle()
    }

    companion object {
        val LIGHT = Color.argb(0x40, 0xff, 0xff, 0xff)
        val DARK = Color.argb(0x66, 0, 0, 0)

        /** Two box passes, rows then columns, each averaging 2 * radius + 1 pixels, edges repeated. */
        private fun boxBlur(bitmap: Bitmap, radius: Int) {
            if (radius < 1) return
            val w = bitmap.width
            val h = bitmap.height
            val pixels = IntArray(w * h)
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
            blurLines(pixels, w, h, 1, w, radius)
            blurLines(pixels, h, w, w, 1, radius)
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
        }

        /** Blurs [lines] lines of [length] pixels, [step] apart within a line and [stride] apart between lines. */
        private fun blurLines(pixels: IntArray, length: Int, lines: Int, step: Int, stride: Int, radius: Int) {
            val line = IntArray(length)
            val sum = IntArray(4)
            val size = 2 * radius + 1
            for (l in 0 until lines) {
                for (i in 0 until length) line[i] = pixels[l * stride + i * step]
                for (i in 0 until length) {
                    sum.fill(0)
                    for (k in i - radius..i + radius) {
                        val c = line[k.coerceIn(0, length - 1)]
                        for (channel in 0 until 4) sum[channel] += (c shr (24 - 8 * channel)) and 0xff
                    }
                    pixels[l * stride + i * step] = Color.argb(sum[0] / size, sum[1] / size, sum[2] / size, sum[3] / size)
                }
            }
        }
    }
}
