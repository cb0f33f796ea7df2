/*
 * Groups descendant accessibility elements into a fixed reading order that can be focused by
 * position or by a chain of ids. refresh links consecutive elements with traversal-before and
 * traversal-after, and runs on attach for top-level instances. setFocusByIndex and setFocusByPath
 * post their work to the UI thread, refresh first if asked, then scroll the target into view and
 * send it an accessibility-focus event.
 */
package fi.vr.app.accessibilityViews

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.accessibility.AccessibilityEvent

import androidx.core.view.children

import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.views.view.ReactViewGroup

import fi.vr.app.accessibilityViews.utils.getChildAccessibilityElementsForView
import fi.vr.app.accessibilityViews.utils.getParentScrollView
import fi.vr.app.accessibilityViews.utils.scrollToViewIfNeeded

class VRAccessibleView(context: Context) : ReactViewGroup(context) {

    var accessibilityId: String? = null
    var accessibilityIndex: Int = -1

    /**
     * Walks the whole parent chain up to the root, not only to the nearest container.
     */
    private fun hasParentAccessibleView(): Boolean {
        var itemParent: ViewParent? = parent

        while (itemParent != null) {
            if (itemParent is VRAccessibleView) {
                return true
            }

            itemParent = itemParent.parent
        }

        return false
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Only refresh elements if this view is a top level view
        if (!this.hasParentAccessibleView()) {
            this.refresh()
        }
    }

    private fun readableArrayToList(array: ReadableArray): List<String> =
        (0 until array.size()).mapNotNull { i ->
            array.getString(i)
        }

    /**
     * Matches need not be direct children: for ["a", "b"] it finds the first VRAccessibleView with
     * id "a" anywhere below, in child order, then searches inside it for "b"; if that fails, later
     * siblings are still tried. The starting view is never matched.
     */
    private fun findAccessibleViewById(view: View, accessibilityIds: List<String>): VRAccessibleView? {
        if (accessibilityIds.isEmpty()) return null

        if (view != this && view is VRAccessibleView && view.accessibilityId == accessibilityIds[0]) {
            val newIds = accessibilityIds.subList(1, accessibilityIds.size)
            return if (newIds.isEmpty()) view else view.findAccessibleViewById(view, newIds)
        }

        if (view is ViewGroup) {
            for (child in view.children) {
                val accessibleView = findAccessibleViewById(child, accessibilityIds)
                if (accessibleView != null) {
                    return accessibleView
                }
            }
        }

        return null
    }

    fun getAccessibilityElements(unwrapAccessibleViews: Boolean = false): List<View> =
        getChildAccessibilityElementsForView(this, unwrapAccessibleViews)

    fun refresh() {
        UiThreadUtil.runOnUiThread {
            // For elements [A, B, C] this sets A before B, B after A, B before C and C after B;
            // fewer than two elements leave nothing to link.
            for ((first, second) in this.getAccessibilityElements(true).zipWithNext()) {
                first.accessibilityTraversalBefore = second.id
                second.accessibilityTraversalAfter = first.id
            }
        }
    }

    /**
     * Refreshing inside the posted block rebuilds the order before the index is read; an index
     * outside the element range does nothing, e.g. index 2 with two elements.
     */
    fun setFocusByIndex(index: Int, refresh: Boolean) {
        UiThreadUtil.runOnUiThread {
            if (refresh) {
                this.refresh()
            }
            val elements = getAccessibilityElements(true)
            if (index < 0 || index >= elements.size) return@runOnUiThread
            val targetElement = elements[index]
            scrollToViewIfNeeded(getParentScrollView(targetElement), targetElement)
            targetElement.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)
        }
    }

    fun setFocusByPath(accessibilityIds: ReadableArray?, refresh: Boolean) {
        UiThreadUtil.runOnUiThread {
            if (refresh) {
                this.refresh()
            }
            accessibilityIds?.let {
                val path = readableArrayToList(it)
                val accessibleView = findAccessibleViewById(this, path)
                val elements = accessibleView?.getAccessibilityElements(true)

                // A null array, an unmatched path or a view with no elements leaves focus
                // unchanged.
                if (elements != null && elements.isNotEmpty()) {
                    scrollToViewIfNeeded(getParentScrollView(elements[0]), elements[0])
                    elements[0].sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)
                }
            }
        }
    }
}
