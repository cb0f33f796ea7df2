package fi.vr.app.accessibilityViews

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event

/**
 * Tells JS which element got accessibility focus: its view tag and its accessibilityId path, the
 * values that the focusedViewTag and focusedPath props take back.
 */
class OnAccessibleElementChangeEvent(
    surfaceId: Int,
    viewTag: Int,
    private val focusedPath: List<String>,
    private val focusedViewTag: Int
) : Event<OnAccessibleElementChangeEvent>(surfaceId, viewTag) {

    override fun getEventName() = EVENT_NAME

    override fun getEventData(): WritableMap = Arguments.createMap().apply {
        putArray("focusedPath", Arguments.createArray().apply { focusedPath.forEach { pushString(it) } })
        putInt("focusedViewTag", focusedViewTag)
    }

    companion object {
        const val EVENT_NAME = "topAccessibleElementChange"
        const val REGISTRATION_NAME = "onAccessibleElementChange"
    }
}
