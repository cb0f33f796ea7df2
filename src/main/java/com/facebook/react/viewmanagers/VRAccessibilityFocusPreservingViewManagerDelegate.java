/*
 * Dispatches props and commands for a focus-preserving view to its view manager. setProperty
 * converts raw values and passes unknown names to the base delegate. receiveCommand reads
 * positional arguments from the args array.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class VRAccessibilityFocusPreservingViewManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & VRAccessibilityFocusPreservingViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U>
{
  public VRAccessibilityFocusPreservingViewManagerDelegate(U viewManager)
  {
    super(viewManager);
  }

  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "focusedPath":
        // Unlike the other props here, a null value is passed through as null rather than replaced
        // with a default.
        mViewManager.setFocusedPath(view, (ReadableArray) value);
        break;
      case "focusedViewTag":
        mViewManager.setFocusedViewTag(view, value == null ? 0 : ((Double) value).intValue());
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }

  @Override
  public void receiveCommand(T view, String commandName, @Nullable ReadableArray args) {
    // Unknown command names do nothing; setFocusByPath and reset read args by position, so args
    // must be non-null there and hold the expected types.
    switch (commandName) {
      case "restoreFocus":
        mViewManager.restoreFocus(view);
        break;
      case "setFocusByPath":
        mViewManager.setFocusByPath(view,
            args.getArray(0),
            args.getBoolean(1)
        );
        break;
      case "reset":
        mViewManager.reset(view,
            args.getBoolean(0)
        );
        break;
      case "refresh":
        mViewManager.refresh(view);
        break;
    }
  }
}
