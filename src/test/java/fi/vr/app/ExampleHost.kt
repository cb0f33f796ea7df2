/*
 * Walks the shared Screen through each focus prop and command in turn. After every step it prints
 * the new focus events, the scroll offset and what reached JS, and it prints the traversal order
 * before and after a refresh. The steps run in order on one screen, so each starts from the focus
 * and scroll the previous step left. It ends by drawing BlurScreen with and without a target and
 * printing sample pixels.
 */
package fi.vr.app

import android.view.accessibility.AccessibilityNodeInfo

import com.facebook.react.bridge.JavaOnlyArray

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The example: does React Native's part through ReactHost, as the app's JS screens would, and
 * prints what the project's views did. Run it with `mvn test -Dtest=ExampleHost`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExampleHost {
    private val host = ReactHost()
    private val screen = host.Screen()

    /**
     * Counts are taken before the action, so the printed line shows only the focus events and JS
     * events the action caused. topScroll events are left out.
     */
    private fun step(what: String, action: () -> Unit) {
        val focused = host.focused().size
        val events = host.events.size
        action()
        println("$what\n  focused: ${host.focused().drop(focused)}, scrollY: ${screen.scroll.scrollY}, to JS: " +
            host.events.drop(events).filter { it.first != "topScroll" })
    }

    /**
     * Shows each label of inner, then Title and Footer, next to the label that its traversalBefore
     * points to, or null when it points to none of them.
     */
    private fun traversal() = with(screen) {
        val labels = (0 until inner.childCount).map { inner.getChildAt(it) } + title + footer
        "  traversal: " + labels.joinToString { label ->
            "${label.contentDescription} before ${labels.find { it.id == label.accessibilityTraversalBefore }?.contentDescription}"
        }
    }

    @Test
    fun run() = with(screen) {
        println("Screen attached: VRAccessibilityFocusPreservingView > ReactScrollView > VRAccessibleView \"outer\"" +
            " > [Title, VRAccessibleView \"inner\" (index 0) > [Inner A, Inner B], Footer]\n" + traversal())
        step("outer: setFocusByIndex(1, false)") { host.command(outer, "setFocusByIndex", 1.0, false) }
        step("outer: setFocusByIndex(9, false)") { host.command(outer, "setFocusByIndex", 9.0, false) }
        step("outer: setFocusByPath([inner], false)") { host.command(outer, "setFocusByPath", JavaOnlyArray.of("inner"), false) }
        step("screen reader focuses Inner B") {
            innerB.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
            host.idle()
        }
        // Scrolling to the top first makes any scroll that restoreFocus does show up in the
        // printed offset.
        step("scrolled to the top; focusedPath [outer, missing], focusedViewTag ${innerB.id}; restoreFocus") {
            scroll.scrollTo(0, 0)
            host.updateProps(root, "focusedPath", JavaOnlyArray.of("outer", "missing"), "focusedViewTag", innerB.id.toDouble())
            host.command(root, "restoreFocus")
        }
        step("focusedPath [outer, inner]; restoreFocus") {
            host.updateProps(root, "focusedPath", JavaOnlyArray.of("outer", "inner"))
            host.command(root, "restoreFocus")
        }
        step("setFocusByPath([outer, inner], true)") { host.command(root, "setFocusByPath", JavaOnlyArray.of("outer", "inner"), true) }
        step("reset(true)") { host.command(root, "reset", true) }
        step("Inner C added to inner; refresh") {
            host.add(inner, label("Inner C", 300))
            host.command(root, "refresh")
        }
        println(traversal())

        // There is no overlayColor prop, so BlurView's default light overlay applies.
        val blurred = host.BlurScreen("targetId", "target").draw()
        // x 50 and 350 lie outside the blur, which spans 100 to 300, while 190, 200 and 210
        // straddle the red-blue edge.
        println("BlurView at x 100..300 over a target, red left of x 200 and blue right of it; pixels at y 200: " +
            listOf(50, 150, 190, 200, 210, 250, 350).joinToString { "x $it #%08x".format(blurred.getPixel(it, 200)) })
        val fallback = host.BlurScreen("targetId", "missing").draw()
        // With no fallback prop set, the fill is BlurView's default white.
        println("BlurView without a target: #%08x".format(fallback.getPixel(200, 200)))
    }
}
