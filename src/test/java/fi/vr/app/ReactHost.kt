package fi.vr.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.widget.FrameLayout

import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsForTests
import com.facebook.react.uimanager.DisplayMetricsHolder
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.ViewManager
import com.facebook.react.uimanager.events.BatchEventDispatchedListener
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.EventDispatcher
import com.facebook.react.uimanager.events.EventDispatcherListener
import com.facebook.react.uimanager.events.EventDispatcherProvider
import com.facebook.react.uimanager.events.RCTEventEmitter
import com.facebook.react.uimanager.events.RCTModernEventEmitter
import com.facebook.react.views.scroll.ReactScrollView
import com.facebook.react.views.scroll.ReactScrollViewManager
import com.facebook.react.views.view.ReactViewManager

import fi.vr.app.accessibilityViews.VRAccessibilityFocusPreservingView
import fi.vr.app.accessibilityViews.VRAccessibleView
import fi.vr.app.blurView.BlurView

import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Stand-in for React Native's host side (its UI manager and the JS side), which cannot run on a
 * JVM, for the example and the tests, under Robolectric: takes the view managers from VRViewsPackage
 * (and React Native's own for plain and scroll views), creates views and sets props through them,
 * places them as the UI manager does, sends commands by name, keeps the events that reach JS, and
 * turns on a screen reader with touch exploration, as TalkBack does.
 */
class ReactHost {
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val events = mutableListOf<Pair<String, WritableMap?>>()
    private val accessibility = activity.getSystemService(AccessibilityManager::class.java)
    private val reactContext = HostContext()
    private val context = ThemedReactContext(reactContext, activity, null, 1)
    private val managers: Map<String, ViewManager<*, *>>
    private val components = mutableMapOf<View, String>()
    private var nextTag = 2

    init {
        ReactNativeFeatureFlagsForTests.setUp()
        DisplayMetricsHolder.initDisplayMetricsIfNotInitialized(activity)
        managers = (VRViewsPackage().createViewManagers(reactContext) + ReactViewManager() + ReactScrollViewManager())
            .associateBy { it.name }
        shadowOf(accessibility).setEnabled(true)
        shadowOf(accessibility).setTouchExplorationEnabled(true)
    }

    /** A bridgeless React context whose event dispatcher hands each event to JS at once. */
    private inner class HostContext : BridgeReactContext(activity.application), EventDispatcherProvider,
        EventDispatcher, RCTEventEmitter {
        override fun isBridgeless() = true
        override fun getEventDispatcher() = this
        override fun dispatchEvent(event: Event<*>) = event.dispatch(this)
        override fun receiveEvent(targetTag: Int, eventName: String, event: WritableMap?) {
            events += eventName to event
        }
        override fun receiveTouches(eventName: String, touches: WritableArray, changedIndices: WritableArray) = Unit
        override fun dispatchAllEvents() = Unit
        override fun addListener(listener: EventDispatcherListener) = Unit
        override fun removeListener(listener: EventDispatcherListener) = Unit
        override fun addBatchEventDispatchedListener(listener: BatchEventDispatchedListener) = Unit
        override fun removeBatchEventDispatchedListener(listener: BatchEventDispatchedListener) = Unit
        override fun registerEventEmitter(uiManagerType: Int, eventEmitter: RCTEventEmitter) = Unit
        override fun registerEventEmitter(uiManagerType: Int, eventEmitter: RCTModernEventEmitter) = Unit
        override fun unregisterEventEmitter(uiManagerType: Int) = Unit
        override fun onCatalystInstanceDestroyed() = Unit
    }

    /** The content descriptions (or class names) of the views that sent the screen reader an accessibility-focus event. */
    fun focused() = shadowOf(accessibility).sentAccessibilityEvents
        .filter { it.eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED }.map { it.contentDescription ?: it.className }

    @Suppress("UNCHECKED_CAST")
    private fun <T : View> manager(view: View) = managers.getValue(components.getValue(view)) as ViewManager<T, *>

    /** Creates a view of the component at (x, y) with the props, given as names and values. */
    fun <T : View> create(component: String, x: Int, y: Int, width: Int, height: Int, vararg props: Any?): T {
        @Suppress("UNCHECKED_CAST")
        val manager = managers.getValue(component) as ViewManager<T, *>
        val view = manager.createView(nextTag++, context, ReactStylesDiffMap(JavaOnlyMap.of(*props)), null, null)
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        view.layout(x, y, x + width, y + height)
        components[view] = component
        return view
    }

    /** Appends the children through the parent's view manager. */
    fun <T : ViewGroup> add(parent: T, vararg children: View): T {
        children.forEach { (manager<T>(parent) as ViewGroupManager<T>).addView(parent, it, parent.childCount) }
        return parent
    }

    /** Puts the root view on screen, as a React Native surface. */
    fun show(root: View) {
        activity.findViewById<FrameLayout>(android.R.id.content)!!.addView(root, FrameLayout.LayoutParams(root.width, root.height))
        idle()
    }

    fun updateProps(view: View, vararg props: Any?) {
        manager<View>(view).updateProperties(view, ReactStylesDiffMap(JavaOnlyMap.of(*props)))
        idle()
    }

    fun command(view: View, name: String, vararg args: Any?) {
        manager<View>(view).receiveCommand(view, name, JavaOnlyArray.of(*args))
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A focus-preserving view over a 400 x 800 scroll view, whose content holds two nested accessible views. */
    inner class Screen {
        val root = create<VRAccessibilityFocusPreservingView>("VRAccessibilityFocusPreservingView", 0, 0, 400, 800)
        val scroll = create<ReactScrollView>("RCTScrollView", 0, 0, 400, 800)
        val outer = create<VRAccessibleView>("VRAccessibleView", 0, 0, 400, 3000, "accessibilityId", "outer")
        val title = label("Title", 0)
        val inner = create<VRAccessibleView>("VRAccessibleView", 0, 1500, 400, 400,
            "accessibilityId", "inner", "accessibilityIndex", 0.0)
        val innerA = label("Inner A", 0)
        val innerB = label("Inner B", 200)
        val footer = label("Footer", 1200)

        init {
            add(root, add(scroll, add(create("RCTView", 0, 0, 400, 3000), add(outer, title, add(inner, innerA, innerB), footer))))
            show(root)
        }

        fun label(text: String, y: Int) = create<View>("RCTView", 0, y, 400, 100, "accessibilityLabel", text)
    }

    /** A BlurView over the middle of its target, whose left half is red and right half blue. */
    inner class BlurScreen(vararg blurProps: Any?) {
        val root = create<ViewGroup>("RCTView", 0, 0, 400, 400, "nativeID", "target")
        val blur = create<BlurView>("BlurView", 100, 100, 200, 200, *blurProps)

        init {
            add(root, create("RCTView", 0, 0, 200, 400, "backgroundColor", Color.RED.toDouble()),
                create("RCTView", 200, 0, 200, 400, "backgroundColor", Color.BLUE.toDouble()), blur)
            show(root)
        }

        fun draw(): Bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
    }
}
