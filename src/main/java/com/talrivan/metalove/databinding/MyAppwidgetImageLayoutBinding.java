/*
 * Binds the my_appwidget_image_layout layout: a root RelativeLayout and one required
 * RelativeLayout child. Both inflate overloads end in bind, which resolves the child by id. If the
 * child is missing, bind throws with its name, so returned bindings always hold both views.
 */
package com.talrivan.metalove.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talrivan.metalove.R;

public final class MyAppwidgetImageLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout AppWidgetBoxRv;

  private MyAppwidgetImageLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout AppWidgetBoxRv) {
    this.rootView = rootView;
    this.AppWidgetBoxRv = AppWidgetBoxRv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MyAppwidgetImageLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MyAppwidgetImageLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent shapes layout params only; addView below does the attaching and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.my_appwidget_image_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyAppwidgetImageLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the name of the first missing view.
    int id;
    String missingId;
    missingId: {
      id = R.id.AppWidgetBoxRv;
      missingId = "AppWidgetBoxRv";
      // A null result skips the return and reaches the throw with missingId equal to
      // "AppWidgetBoxRv".
      RelativeLayout AppWidgetBoxRv = rootView.findViewById(id);
      if (AppWidgetBoxRv == null) {
        break missingId;
      }

      // Root and child are both cast to RelativeLayout; a different root type throws
      // ClassCastException.
      return new MyAppwidgetImageLayoutBinding((RelativeLayout) rootView, AppWidgetBoxRv);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
