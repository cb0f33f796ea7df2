/*
 * Declares what VRAccessibleViewManager implements: setters for the accessibilityIndex and
 * accessibilityId props, and methods for the refresh, setFocusByPath and setFocusByIndex commands,
 * each taking the view first.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;

public interface VRAccessibleViewManagerInterface<T extends View> {
  void setAccessibilityIndex(T view, int value);
  void setAccessibilityId(T view, @Nullable String value);
  void refresh(T view);
  void setFocusByPath(T view, @Nullable ReadableArray accessibilityIds, boolean refresh);
  void setFocusByIndex(T view, int index, boolean refresh);
}
