/*
 * Binds the my_appwidget_5x5_def_layout layout: its root LinearLayout and one required
 * RelativeLayout child. Every inflate path ends in bind, which looks the child up by id. If the
 * child is absent, bind throws with the child's name, so an instance exists only when both fields
 * are set.
 */
package com.talrivan.metalove.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talrivan.metalove.R;

public final class MyAppwidget5x5DefLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout AppWidget5x5LeftRv;

  private MyAppwidget5x5DefLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout AppWidget5x5LeftRv) {
    this.rootView = rootView;
    this.AppWidget5x5LeftRv = AppWidget5x5LeftRv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MyAppwidget5x5DefLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MyAppwidget5x5DefLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout params only, and attaching happens below. A true attachToParent needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.my_appwidget_5x5_def_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyAppwidget5x5DefLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the name of the first missing view.
    int id;
    String missingId;
    missingId: {
      id = R.id.AppWidget5x5LeftRv;
      missingId = "AppWidget5x5LeftRv";
      // findViewById searches the root and all its descendants. A null result breaks past the
      // return to the throw, and by then missingId already holds this view's name.
      RelativeLayout AppWidget5x5LeftRv = rootView.findViewById(id);
      if (AppWidget5x5LeftRv == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout; otherwise the cast throws ClassCastException after
      // the lookup has already succeeded.
      return new MyAppwidget5x5DefLayoutBinding((LinearLayout) rootView, AppWidget5x5LeftRv);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
