/*
 * Draws BlurScreen, whose target is red left of x 200 and blue right of it, under a blur that
 * spans x 100 to 300, and checks pixels inside and outside the blur.
 */
package fi.vr.app

import android.graphics.Color

import kotlin.math.abs

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BlurViewTest {
    private val host = ReactHost()

    @Test
    fun blursTheTargetBehindItUnderTheOverlay() {
        val pixels = host.BlurScreen("targetId", "target", "overlayColor", "dark").draw()
        assertColor(Color.RED, pixels.getPixel(50, 200))
        // Red and blue under the 40 % black overlay, each blurred into the other 10 px from the edge.
        assertColor(Color.rgb(0x99, 0, 0), pixels.getPixel(150, 200))
        // 0x99 is 0xff scaled by 1 - 0x66 / 0xff, a full channel under the dark overlay's alpha.
        assertColor(Color.rgb(0, 0, 0x99), pixels.getPixel(250, 200))
        assertTrue(Color.blue(pixels.getPixel(190, 200)) > 8 && Color.red(pixels.getPixel(210, 200)) > 8)
    }

    @Test
    fun fillsWithTheFallbackColourWithoutATarget() {
        val pixels = host.BlurScreen("targetId", "missing", "reducedTransparencyFallbackColor", "green").draw()
        assertColor(Color.GREEN, pixels.getPixel(200, 200))
        assertColor(Color.RED, pixels.getPixel(50, 200))
    }

    /**
     * Each of the four channels may differ by up to 2, and the failure message is the actual
     * colour in hex.
     */
    private fun assertColor(expected: Int, actual: Int) =
        assertTrue(Integer.toHexString(actual), (0..24 step 8).all { abs((expected shr it and 0xff) - (actual shr it and 0xff)) <= 2 })
}
