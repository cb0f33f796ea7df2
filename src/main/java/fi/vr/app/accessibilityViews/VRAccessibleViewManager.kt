/*
 * Binds the VRAccessibleView component to its native view. The delegate routes props and commands
 * by name to the methods below: the two setters store values on the view, and each command
 * forwards unchanged to the view's method of the same name.
 */
package fi.vr.app.accessibilityViews

import com.facebook.react.bridge.ReadableArray
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.react.viewmanagers.VRAccessibleViewManagerDelegate
import com.facebook.react.viewmanagers.VRAccessibleViewManagerInterface

class VRAccessibleViewManager : ViewGroupManager<VRAccessibleView>(),
    VRAccessibleViewManagerInterface<VRAccessibleView> {

    private val delegate = VRAccessibleViewManagerDelegate(this)

    override fun getDelegate(): ViewManagerDelegate<VRAccessibleView> = delegate

    /**
     * Must match the component name that JS uses, and ReactHost also looks managers up by this
     * name.
     */
    override fun getName() = "VRAccessibleView"

    override fun createViewInstance(context: ThemedReactContext) = VRAccessibleView(context)

    override fun setAccessibilityIndex(view: VRAccessibleView, value: Int) {
        view.accessibilityIndex = value
    }

    override fun setAccessibilityId(view: VRAccessibleView, value: String?) {
        view.accessibilityId = value
    }

    override fun refresh(view: VRAccessibleView) = view.refresh()

    override fun setFocusByPath(view: VRAccessibleView, accessibilityIds: ReadableArray?, refresh: Boolean) =
        view.setFocusByPath(accessibilityIds, refresh)

    override fun setFocusByIndex(view: VRAccessibleView, index: Int, refresh: Boolean) =
        view.setFocusByIndex(index, refresh)
}
