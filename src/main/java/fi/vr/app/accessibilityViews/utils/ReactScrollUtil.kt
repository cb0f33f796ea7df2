/*
 * Scrolls a React Native scroll view to a nested view when that view is not visible.
 * getDeepChildOffset adds up each ancestor's left and top until it reaches the scroll view, which
 * gives the view's position in the scroll content. scrollToViewIfNeeded then scrolls to that
 * position.
 */
package fi.vr.app.accessibilityViews.utils

import android.graphics.Point
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import com.facebook.react.views.scroll.ReactScrollView

/**
 * The view must be a descendant of mainParent, because the walk stops only when it reaches it.
 */
private fun getDeepChildOffset(
    mainParent: ViewGroup,
    parent: ViewParent,
    child: View,
    accumulatedOffset: Point
) {
    val parentGroup = parent as ViewGroup
    accumulatedOffset.x += child.left
    accumulatedOffset.y += child.top
    if (parentGroup == mainParent) {
        return
    }
    getDeepChildOffset(mainParent, parentGroup.parent, parentGroup, accumulatedOffset)
}

fun scrollToViewIfNeeded(scrollView: ReactScrollView?, view: View) {
    if (scrollView != null) {
        val r = Rect()
        scrollView.getHitRect(r)
        if (!view.getLocalVisibleRect(r)) { // if the view is not visible, scroll to it
            val offset = Point()
            getDeepChildOffset(scrollView, view.parent, view, offset)
            // This places the view a third of the way down the viewport. For example, a view at
            // y=900 in a 600 px tall scroll view scrolls to 900 - 200 = 700.
            val newPos: IntArray = intArrayOf(offset.x, offset.y - scrollView.height / 3)
            Log.v("[FocusPreservingView]", "scrollToViewIfNeeded, going to scroll ${newPos[1]}")
            scrollView.scrollTo(newPos[0], newPos[1])
        }
    }
}
