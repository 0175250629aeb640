/*
 * Wraps the root of the activity_my_widget layout as a ConstraintLayout behind the ViewBinding
 * interface. Both inflate overloads end in bind, and bind can also be handed an already inflated
 * view. No child views are looked up, so getRoot is the only view this binding exposes.
 */
package com.talrivan.metalove.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.talrivan.metalove.R;

public final class ActivityMyWidgetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ActivityMyWidgetBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMyWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMyWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params that suit it, while false defers
    // attaching to the step below so the view is added once. A true attachToParent therefore needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.activity_my_widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMyWidgetBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the layout's root element is not a ConstraintLayout.
    return new ActivityMyWidgetBinding((ConstraintLayout) rootView);
  }
}
