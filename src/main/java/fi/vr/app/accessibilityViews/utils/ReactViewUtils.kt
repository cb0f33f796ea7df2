/*
 * Walks React Native view trees to find views by predicate, to find an enclosing scroll view, and
 * to collect accessibility elements in order. getChildAccessibilityElementsForView descends until
 * it meets a VRAccessibleView or a view accepted by isAccessibilityElement. It puts views that
 * have an accessibilityIndex first, in index order, and can expand each VRAccessibleView into its
 * own elements. sortByScreenPosition orders views into on-screen rows, then left to right within a
 * row.
 */
package fi.vr.app.accessibilityViews.utils

import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import com.facebook.react.views.scroll.ReactScrollView
import fi.vr.app.accessibilityViews.VRAccessibleView
import kotlin.math.abs

/**
 * Find first child match recursively
 */
fun getChildView(view: View, predicate: (View) -> Boolean): View? {
    return if (predicate(view)) {
        view
    } else {
        if (view is ViewGroup) {
            // children is a lazy sequence, so firstOrNull stops at the first subtree that yields a
            // match, and the search runs depth-first in pre-order.
            view.children.map {
                getChildView(it, predicate)
            }.filterNotNull().firstOrNull()
        } else null
    }
}

/**
 * Find all of the children recursively that match the filter
 * @param view - root view
 * @param filter
 * @param ignoreView - optional - if return true, this view will be excluded from results
 * @param skipSubtreeOnMatch - optional - skip further traversal in matching subtrees
 */
fun getChildViews(
    view: View,
    filter: (View) -> Boolean,
    ignoreView: ((View) -> Boolean)? = null,
    skipSubtreeOnMatch: Boolean = false
): List<View> {
    val matches = mutableListOf<View>()
    // An ignored view hides its whole subtree, even when the view itself would match.
    if (ignoreView?.invoke(view) == true) return matches
    if (filter(view)) {
        matches.add(view)
        if (skipSubtreeOnMatch) return matches
    }
    if (view is ViewGroup) {
        matches.addAll(view.children.flatMap {
            getChildViews(it, filter, ignoreView, skipSubtreeOnMatch)
        }.toList())
    }
    return matches
}

fun getParentView(view: View, predicate: (View) -> Boolean): View? {
    var parent = view.parent
    while (parent != null) {
        // Parents that are not Views, such as the view root, are skipped, but the walk keeps going
        // up.
        if (parent is View && predicate(parent)) return parent
        parent = parent.parent
    }
    return null
}

fun getParentScrollView(view: View): ReactScrollView? {
    return getParentView(view) { it is ReactScrollView } as? ReactScrollView
}

fun isAccessibilityElement(v: View): Boolean {
    if (v.importantForAccessibility == View.IMPORTANT_FOR_ACCESSIBILITY_NO) return false
    if (!v.isEnabled && !v.isFocusable && !v.isClickable) return false
    // An enabled view with no interaction, no content description and no "TextView" in its class
    // name is rejected, for example a plain container.
    if (!v.isFocusable &&
        !v.isClickable &&
        !v.isLongClickable &&
        (v.contentDescription.isNullOrEmpty()) &&
        !v::class.java.name.contains("TextView", ignoreCase = true)
    ) {
        return false
    }
    return true
}

fun getAccessibilityIndexForView(view: View): Int? {
    // A negative index counts as no index.
    if (view is VRAccessibleView && view.accessibilityIndex >= 0) return view.accessibilityIndex
    return null
}

fun getAccessibilityIdForView(view: View): String? {
    if (view is VRAccessibleView) return view.accessibilityId
    return null
}

private fun getChildAccessibilityElements(view: View): List<View> {
    val accessibilityViews = mutableListOf<View>()
    // Descent stops at the first match, so elements nested inside a match are not collected here.
    if (view is VRAccessibleView) {
        accessibilityViews.add(view)
    } else if (isAccessibilityElement(view)) {
        accessibilityViews.add(view)
    } else if (view is ViewGroup) {
        accessibilityViews.addAll(view.children.flatMap {
            getChildAccessibilityElements(it)
        }.toList())
    }
    return accessibilityViews
}

private fun unwrapAccessibleView(view: View): List<View> {
    if (view is VRAccessibleView) {
        return view.getAccessibilityElements(true)
    }
    return listOf(view)
}

fun getChildAccessibilityElementsForView(
    view: ViewGroup,
    unwrapAccessibleViews: Boolean = false
): List<View> {
    val list = view.children.flatMap {
        getChildAccessibilityElements(it)
    }.toList()
    // false sorts before true, so indexed views come first in ascending order. Unindexed views
    // keep their tree order because the sort is stable. For example, indexes [null, 2, 0] give [0,
    // 2, null].
    val sorted = list.sortedWith(
        compareBy<View> { getAccessibilityIndexForView(it) == null }
            .thenBy { getAccessibilityIndexForView(it) })

    if (unwrapAccessibleViews) {
        return sorted.flatMap {
            unwrapAccessibleView(it)
        }
    }
    return sorted
}

fun sortByScreenPosition(
    views: List<View>
): List<View> {
    data class P(val v: View, val x: Int, val y: Int, val w: Int, val h: Int, var row: Int = 0)

    val points = ArrayList<P>(views.size)
    val loc = IntArray(2)

    for (v in views) {
        // Screen coordinates; OK for same-window ordering.
        v.getLocationOnScreen(loc)
        points += P(v, loc[0], loc[1], v.width, v.height)
    }

    // A row starts at the topmost view left; tops within 8 px of that start join it, so
    // staggered tops can't chain rows together and the comparison below stays consistent.
    points.sortBy { it.y }
    // For example, tops 100, 105 and 112 give rows 100, 100 and 112, because 112 - 100 > 8.
    points.forEachIndexed { i, p -> p.row = if (i > 0 && p.y - points[i - 1].row <= 8) points[i - 1].row else p.y }

    // After the pass above, distinct rows are at least 9 px apart, so abs(dy) > 8 only separates
    // different rows.
    points.sortWith { a, b ->
        val dy = a.row - b.row
        when {
            abs(dy) > 8 -> dy                 // different rows: top-to-bottom
            else -> a.x - b.x                 // same row: left-to-right
        }
    }

    return points.map { it.v }
}
