package fi.vr.app

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

import fi.vr.app.accessibilityViews.VRAccessibilityFocusPreservingViewManager
import fi.vr.app.accessibilityViews.VRAccessibleViewManager
import fi.vr.app.blurView.BlurViewManager

/**
 * The start: MainApplication adds this package to its packages, and React Native takes the view
 * managers of the three components from it.
 */
class VRViewsPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> = emptyList()

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
        listOf(VRAccessibleViewManager(), VRAccessibilityFocusPreservingViewManager(), BlurViewManager())
}
