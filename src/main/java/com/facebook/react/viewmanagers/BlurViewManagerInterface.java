/*
 * Declares the setters that BlurViewManager implements, one for each prop of the blur component,
 * each taking the view and the prop's value, with string values nullable.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

public interface BlurViewManagerInterface<T extends View> {
  void setBlurRadius(T view, float value);
  void setTargetId(T view, @Nullable String value);
  void setDownscaleFactor(T view, float value);
  void setReducedTransparencyFallbackColor(T view, @Nullable String value);
  void setOverlayColor(T view, @Nullable String value);
}
