/*
 * Tracks which accessibility element inside this React view group holds focus and moves focus back
 * on request. When a child asks to send a focus event, the focused descendant's tag and its chain
 * of accessibility ids go to JavaScript as an element-change event. restoreFocus, reset and
 * setFocusByPath pick a target from focusedPath, focusedViewTagId, screen order or a given id
 * path. Each then scrolls that target into view and sends it an accessibility-focus event,
 * optionally after refresh has reordered traversal in the nested VRAccessibleView descendants.
 */
package fi.vr.app.accessibilityViews

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent

import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.uimanager.UIManagerHelper
import com.facebook.react.views.view.ReactViewGroup

import fi.vr.app.accessibilityViews.utils.getAccessibilityIdForView
import fi.vr.app.accessibilityViews.utils.getChildAccessibilityElementsForView
import fi.vr.app.accessibilityViews.utils.getChildView
import fi.vr.app.accessibilityViews.utils.getChildViews
import fi.vr.app.accessibilityViews.utils.getParentScrollView
import fi.vr.app.accessibilityViews.utils.isAccessibilityElement
import fi.vr.app.accessibilityViews.utils.scrollToViewIfNeeded
import fi.vr.app.accessibilityViews.utils.sortByScreenPosition

class VRAccessibilityFocusPreservingView(context: Context): ReactViewGroup(context) {
    /**
     * Values below zero, including the default -1, turn off the tag fallback in restoreFocus.
     */
    var focusedViewTagId: Int = -1
    /**
     * Ids are read outermost first: each entry is looked up inside the view matched by the entry
     * before it.
     */
    var focusedPath: Array<String> = arrayOf()

    private fun dispatchAccessibilityFocusChangeEvent(focusedViewTag: Int, focusedPath: List<String>) {
        val reactContext = this.context as ReactContext
        // When no dispatcher is found, nothing is sent; the event names this view as target and
        // carries the surface id, the path and the focused tag.
        val eventDispatcher = UIManagerHelper.getEventDispatcherForReactTag(reactContext, this.id)
        eventDispatcher?.dispatchEvent(OnAccessibleElementChangeEvent(UIManagerHelper.getSurfaceId(this), this.id, focusedPath, focusedViewTag))
    }

    private fun addViewAccessibilityIdIntoList(view: View, out: MutableList<String>) {
        getAccessibilityIdForView(view)?.let {
            out.add(it)
        }
    }

    /**
     * The path starts at the given view and moves outward, so a focused row inside a list gives
     * the row's id, then the list's id; views without an accessibility id add nothing, and this
     * view itself is never included.
     */
    private fun getPathForView(view: View): List<String> {
        val path = mutableListOf<String>()
        var parent: View? = view

        while(parent != null && parent != this) {
            addViewAccessibilityIdIntoList(parent, path);
            parent = parent.parent as? View;
        }

        return path;
    }

    /**
     * The superclass result is returned unchanged, so reporting focus never alters propagation;
     * the focused view is searched for because child is only the direct child passing the request
     * up.
     */
    override fun onRequestSendAccessibilityEvent(child: View?, event: AccessibilityEvent?): Boolean {
        val shouldSend = super.onRequestSendAccessibilityEvent(child, event)
        val focusedView = getChildView(this) { it.isAccessibilityFocused }

        if (event?.eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED && focusedView != null) {
            dispatchAccessibilityFocusChangeEvent(focusedView.id, getPathForView(focusedView))
        }

        return shouldSend
    }

    private fun getFocusableElementByViewTag(): View? {
        return if (focusedViewTagId >= 0) {
             getChildView(this) { it.id == focusedViewTagId }
        } else null
    }

    private fun isAccessibleViewWithId(view: View, id: String) =
            getAccessibilityIdForView(view) == id

    /**
     * Consumes one id per level: for ["list", "row"] it finds a child matching "list", then
     * searches that view for "row" and returns it; an empty path or any level without a match
     * gives null.
     */
    private fun getChildAccessibleViewWithId(view: View, path: Array<String>): VRAccessibleView? {
        if (path.isEmpty()) return null

        val childView = getChildView(view) { isAccessibleViewWithId(it, path[0]) } as VRAccessibleView?
        val newPath = path.filterIndexed { i, _ -> i > 0 }.toTypedArray()

        return if (childView != null) {
            if (newPath.isEmpty()) childView else getChildAccessibleViewWithId(childView, newPath)
        } else {
            childView
        }
    }

    /**
     * Only the first accessibility element of the matched view is used.
     */
    private fun getFocusableElementByPath(): View? {
        return if (focusedPath.isEmpty()) null else {
            val childAccessibleView = getChildAccessibleViewWithId(this, focusedPath);
            val elements = childAccessibleView?.getAccessibilityElements()
            elements?.firstOrNull()
        }
    }

    /**
     * Children are searched before the view itself, in child order, so the first match is the
     * deepest leading element rather than its container.
     */
    private fun getDepthFirstAccessibleElement(view: View): View? {
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val child = view.getChildAt(i)
                val accessibleElement = getDepthFirstAccessibleElement(child)

                if (accessibleElement != null) {
                    return accessibleElement
                }
            }
        }

        if (isAccessibilityElement(view)) {
            return view
        }

        return null
    }

    /**
     * Null entries are dropped, so later ids shift down one position.
     */
    private fun readableArrayToList(array: ReadableArray): List<String> =
        (0 until array.size()).mapNotNull { i ->
            array.getString(i)
        }

    /**
     * The fallback after ?: runs only when the path finds no element, because the first let block
     * returns Unit, which is non-null; a matching path therefore always wins over
     * focusedViewTagId.
     */
    fun restoreFocus() {
        getFocusableElementByPath()?.let {
            Log.v("[FocusPreservingView]", "restoreFocus [id:${focusedViewTagId} path:${focusedPath.joinToString()}]")
            scrollToViewIfNeeded(it)
            it.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)
        } ?:
        getFocusableElementByViewTag()?.let {
            Log.v("[FocusPreservingView]", "restoreFocus [id:${focusedViewTagId} path:${focusedPath.joinToString()}]")
            scrollToViewIfNeeded(it)
            it.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)
        }
    }

    fun refresh() {
        // Each collected VRAccessibleView rebuilds its own traversal links; see
        // VRAccessibleView.refresh.
        getChildViews(this, { it is VRAccessibleView }, null, true).forEach {
            if (it is VRAccessibleView) {
                it.refresh()
            }
        }
    }

    fun reset(refresh: Boolean) {
        if (refresh) {
            refresh()
        }
        // Focus goes to whichever element sortByScreenPosition puts first; with no elements
        // nothing happens.
        sortByScreenPosition(getChildAccessibilityElementsForView(this, true)).firstOrNull()?.let {
            scrollToViewIfNeeded(it)
            it.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)
        }
    }

    /**
     * Same lookup as restoreFocus, but with ids passed in and no tag fallback; a null array does
     * nothing. Unlike VRAccessibleView.setFocusByPath, this runs on the calling thread.
     */
    fun setFocusByPath(accessibilityIds: ReadableArray?, refresh: Boolean) {
        if (refresh) {
            refresh()
        }
        accessibilityIds?.let {
            val path = readableArrayToList(it).toTypedArray()
            val accessibleView = getChildAccessibleViewWithId(this, path);
            val elements = accessibleView?.getAccessibilityElements()

            elements?.firstOrNull()?.let {
                scrollToViewIfNeeded(it)
                it.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)
            }
        }
    }

    /**
     * Scrolls within the scroll view that getParentScrollView finds for the target.
     */
    private fun scrollToViewIfNeeded(view: View) {
        scrollToViewIfNeeded(getParentScrollView(view), view)
    }
}
