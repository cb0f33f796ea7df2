/*
 * Binds the VRAccessibilityFocusPreservingView component to its native view. React Native finds
 * this manager through getName, builds views with createViewInstance, and routes props and
 * commands by name through the delegate to the methods below. The setters only store values on the
 * view, and each command forwards to the view's method of the same name.
 */
package fi.vr.app.accessibilityViews

import com.facebook.react.bridge.ReadableArray
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.react.viewmanagers.VRAccessibilityFocusPreservingViewManagerDelegate
import com.facebook.react.viewmanagers.VRAccessibilityFocusPreservingViewManagerInterface

class VRAccessibilityFocusPreservingViewManager : ViewGroupManager<VRAccessibilityFocusPreservingView>(),
    VRAccessibilityFocusPreservingViewManagerInterface<VRAccessibilityFocusPreservingView> {

    private val delegate = VRAccessibilityFocusPreservingViewManagerDelegate(this)

    override fun getDelegate(): ViewManagerDelegate<VRAccessibilityFocusPreservingView> = delegate

    override fun getName() = "VRAccessibilityFocusPreservingView"

    override fun createViewInstance(context: ThemedReactContext) = VRAccessibilityFocusPreservingView(context)

    /**
     * Adds topAccessibleElementChange to what the base class exports, or to an empty map when it
     * exports none, so JS receives OnAccessibleElementChangeEvent through its
     * onAccessibleElementChange prop.
     */
    override fun getExportedCustomDirectEventTypeConstants(): Map<String, Any> =
        (super.getExportedCustomDirectEventTypeConstants() ?: emptyMap()) +
            (OnAccessibleElementChangeEvent.EVENT_NAME to
                mapOf("registrationName" to OnAccessibleElementChangeEvent.REGISTRATION_NAME))

    override fun setFocusedPath(view: VRAccessibilityFocusPreservingView, value: ReadableArray?) {
        // A null array becomes an empty path, and entries that are not strings are dropped, so
        // ["outer", 2, "inner"] stores ["outer", "inner"].
        view.focusedPath = value?.toArrayList()?.filterIsInstance<String>()?.toTypedArray() ?: arrayOf()
    }

    override fun setFocusedViewTag(view: VRAccessibilityFocusPreservingView, value: Int) {
        view.focusedViewTagId = value
    }

    override fun restoreFocus(view: VRAccessibilityFocusPreservingView) = view.restoreFocus()

    override fun setFocusByPath(view: VRAccessibilityFocusPreservingView, accessibilityIds: ReadableArray?, refresh: Boolean) =
        view.setFocusByPath(accessibilityIds, refresh)

    override fun reset(view: VRAccessibilityFocusPreservingView, refresh: Boolean) = view.reset(refresh)

    override fun refresh(view: VRAccessibilityFocusPreservingView) = view.refresh()
}
