/*
 * Declares what VRAccessibilityFocusPreservingViewManager implements: setters for the focusedPath
 * and focusedViewTag props, and methods for the restoreFocus, setFocusByPath, reset and refresh
 * commands, which the tests send by name.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;

public interface VRAccessibilityFocusPreservingViewManagerInterface<T extends View> {
  void setFocusedPath(T view, @Nullable ReadableArray value);
  void setFocusedViewTag(T view, int value);
  void restoreFocus(T view);
  void setFocusByPath(T view, @Nullable ReadableArray accessibilityIds, boolean refresh);
  void reset(T view, boolean refresh);
  void refresh(T view);
}
