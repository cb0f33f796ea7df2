/*
 * Routes property updates for a blur view to the typed setters of its view manager, and
 * substitutes a default when a prop is cleared. The framework calls setProperty with each changed
 * prop name and raw value. Known names are converted and forwarded, and any other name falls back
 * to the base delegate, which handles common view props.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class BlurViewManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & BlurViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U>
{
  public BlurViewManagerDelegate(U viewManager)
  {
    super(viewManager);
  }

  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "blurRadius":
        // Numeric props arrive as Double, so they are cast and narrowed to float, and a null value
        // resets the radius to 10.
        mViewManager.setBlurRadius(view, value == null ? 10f : ((Double) value).floatValue());
        break;
      case "targetId":
        mViewManager.setTargetId(view, value == null ? null : (String) value);
        break;
      case "downscaleFactor":
        mViewManager.setDownscaleFactor(view, value == null ? 6f : ((Double) value).floatValue());
        break;
      case "reducedTransparencyFallbackColor":
        mViewManager.setReducedTransparencyFallbackColor(view, value == null ? "white" : (String) value);
        break;
      case "overlayColor":
        mViewManager.setOverlayColor(view, value == null ? "light" : (String) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
}
