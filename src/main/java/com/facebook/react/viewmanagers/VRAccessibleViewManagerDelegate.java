/*
 * Forwards props and commands for an accessible view to its view manager. setProperty converts raw
 * values, uses 0 for the index and null for the id when a prop is cleared, and defers other names
 * to the base delegate. receiveCommand maps each command name to a manager call.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class VRAccessibleViewManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & VRAccessibleViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U>
{
  public VRAccessibleViewManagerDelegate(U viewManager)
  {
    super(viewManager);
  }

  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "accessibilityIndex":
        mViewManager.setAccessibilityIndex(view, value == null ? 0 : ((Double) value).intValue());
        break;
      case "accessibilityId":
        mViewManager.setAccessibilityId(view, value == null ? null : (String) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }

  @Override
  public void receiveCommand(T view, String commandName, @Nullable ReadableArray args) {
    switch (commandName) {
      case "refresh":
        mViewManager.refresh(view);
        break;
      case "setFocusByPath":
        mViewManager.setFocusByPath(view,
            args.getArray(0),
            args.getBoolean(1)
        );
        break;
      // Reads the index as an int at position 0 and the flag at position 1, so args must be
      // non-null here; a command name that matches no case does nothing.
      case "setFocusByIndex":
        mViewManager.setFocusByIndex(view,
            args.getInt(0),
            args.getBoolean(1)
        );
        break;
    }
  }
}
