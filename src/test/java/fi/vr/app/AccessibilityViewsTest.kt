/*
 * Drives the two accessibility views through ReactHost the way JS would, sending props and
 * commands by name. The tests then read back the traversal links, the screen reader's focus
 * events, the scroll offset and the events sent to JS. Most tests use Screen, a focus-preserving
 * root over a scroll view that holds outer. Outer's children are Title, inner (index 0, holding
 * Inner A and Inner B) and Footer.
 */
package fi.vr.app

import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

import com.facebook.react.bridge.JavaOnlyArray

import fi.vr.app.accessibilityViews.VRAccessibilityFocusPreservingView

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccessibilityViewsTest {
    /**
     * JUnit makes a new instance for each test, so every test starts from a newly built host and
     * screen.
     */
    private val host = ReactHost()
    private val screen = host.Screen()

    /**
     * Checks both links for each neighbouring pair, so assertChain(a, b, c) tests a before b and b
     * before c, in both directions.
     */
    private fun assertChain(vararg views: View) {
        views.toList().zipWithNext().forEach { (first, second) ->
            assertEquals(second.id, first.accessibilityTraversalBefore)
            assertEquals(first.id, second.accessibilityTraversalAfter)
        }
    }

    @Test
    fun attachAndRefreshChainIndexedViewsFirstWithNestedViewsUnwrapped() = with(screen) {
        assertChain(innerA, innerB, title, footer)
        // add returns outer, which already holds Title, inner and Footer, so the new label is
        // child 3.
        val added = host.add(outer, label("Added", 2000)).getChildAt(3)
        host.command(outer, "refresh")
        assertChain(innerA, innerB, title, footer, added)
    }

    @Test
    fun setFocusByIndexScrollsToTheElementAndIgnoresIndicesOutOfRange() = with(screen) {
        host.command(outer, "setFocusByIndex", 1.0, false)
        host.command(outer, "setFocusByIndex", 4.0, true)
        host.command(outer, "setFocusByIndex", -1.0, false)
        assertEquals(listOf("Inner B"), host.focused())
        // Inner B's top is 1500 + 200 = 1700 in the content, and 800 / 3 = 266, so a scroll of
        // 1434 puts it a third of the way down the 800-px viewport. Indices 4 and -1 add no focus
        // event.
        assertEquals(1700 - 800 / 3, scroll.scrollY)
    }

    @Test
    fun setFocusByPathMatchesBelowTheAccessibleViewOnly() = with(screen) {
        // Only the path relative to outer matches: from outer, ["outer", "inner"] finds nothing,
        // and neither does null.
        host.command(outer, "setFocusByPath", JavaOnlyArray.of("inner"), false)
        host.command(outer, "setFocusByPath", JavaOnlyArray.of("outer", "inner"), false)
        host.command(outer, "setFocusByPath", null, false)
        assertEquals(listOf("Inner A"), host.focused())
    }

    @Test
    fun focusPreservingSetFocusByPathResolvesOneLevelAtATime() = with(screen) {
        host.command(root, "setFocusByPath", JavaOnlyArray.of("outer", "inner"), true)
        host.command(root, "setFocusByPath", JavaOnlyArray.of("inner", "outer"), false)
        host.command(root, "setFocusByPath", null, false)
        assertEquals(listOf("Inner A"), host.focused())
    }

    @Test
    fun screenReaderFocusIsSentToJsWithTheViewTagAndPath() = with(screen) {
        innerB.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
        host.idle()
        val event = host.events.last { it.first == "topAccessibleElementChange" }.second!!
        assertEquals(listOf("inner", "outer"), event.getArray("focusedPath")!!.toArrayList())
        assertEquals(innerB.id, event.getInt("focusedViewTag"))
    }

    @Test
    fun restoreFocusTriesThePathBeforeTheViewTag() = with(screen) {
        // The path fails at "missing", so focus falls back to Inner B's tag and scrolls to 1434.
        // The full path then focuses Inner A.
        host.updateProps(root, "focusedPath", JavaOnlyArray.of("outer", "missing"), "focusedViewTag", innerB.id.toDouble())
        host.command(root, "restoreFocus")
        assertEquals(1700 - 800 / 3, scroll.scrollY)
        host.updateProps(root, "focusedPath", JavaOnlyArray.of("outer", "inner"))
        host.command(root, "restoreFocus")
        assertEquals(listOf("Inner B", "Inner A"), host.focused())
    }

    @Test
    fun refreshReachesEveryAccessibleViewInside() = with(screen) {
        val added = host.add(inner, label("Added", 300)).getChildAt(2)
        host.command(root, "refresh")
        assertChain(innerA, innerB, added, title, footer)
    }

    @Test
    fun resetFocusesTheFirstElementTopToBottomThenLeftToRightWithRowsStartingAtTheTopmostView() {
        val root = host.create<VRAccessibilityFocusPreservingView>("VRAccessibilityFocusPreservingView", 0, 0, 400, 400)
        host.add(root, host.create("RCTView", 0, 14, 50, 50, "accessibilityLabel", "Low"),
            host.create("RCTView", 100, 7, 50, 50, "accessibilityLabel", "Mid"),
            host.create("RCTView", 200, 0, 50, 50, "accessibilityLabel", "Top"))
        host.show(root)
        host.command(root, "reset", true)
        assertEquals(listOf("Mid"), host.focused())
    }
}
