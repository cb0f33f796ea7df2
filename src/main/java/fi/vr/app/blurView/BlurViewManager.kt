/*
 * Binds the BlurView component to BlurView. The delegate routes each prop by name to a setter
 * below, which stores the value on the view, and after each batch of props the view is invalidated
 * so its next draw uses all of them.
 */
package fi.vr.app.blurView

import android.graphics.Color

import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.react.viewmanagers.BlurViewManagerDelegate
import com.facebook.react.viewmanagers.BlurViewManagerInterface

class BlurViewManager : ViewGroupManager<BlurView>(), BlurViewManagerInterface<BlurView> {

    private val delegate = BlurViewManagerDelegate(this)

    override fun getDelegate(): ViewManagerDelegate<BlurView> = delegate

    override fun getName() = "BlurView"

    override fun createViewInstance(context: ThemedReactContext) = BlurView(context)

    // The blur is drawn from the props, so any change redraws it.
    override fun onAfterUpdateTransaction(view: BlurView) {
        super.onAfterUpdateTransaction(view)
        // invalidate only schedules a draw, so several props set in one update lead to a single
        // blur pass.
        view.invalidate()
    }

    override fun setBlurRadius(view: BlurView, value: Float) {
        view.blurRadius = value
    }

    override fun setTargetId(view: BlurView, value: String?) {
        view.targetId = value
    }

    /**
     * Values below 1 are raised to 1 when BlurView draws.
     */
    override fun setDownscaleFactor(view: BlurView, value: Float) {
        view.downscaleFactor = value
    }

    override fun setReducedTransparencyFallbackColor(view: BlurView, value: String?) {
        // Accepts any string that Color.parseColor reads, such as "#rrggbb" or a name like
        // "green", which BlurViewTest uses.
        view.fallbackColor = Color.parseColor(value)
    }

    override fun setOverlayColor(view: BlurView, value: String?) {
        // The names light and dark select BlurView's presets before any parsing, and other strings
        // are parsed as colours.
        view.overlayColor = when (value) {
            "light" -> BlurView.LIGHT
            "dark" -> BlurView.DARK
            else -> Color.parseColor(value)
        }
    }
}
