/*
 * Binds the widget configure layout: a LinearLayout root holding a Button and an EditText found by
 * ID. Both inflate overloads end in bind. bind looks up the button first and then the text field,
 * and builds the binding only when both exist.
 */
package com.talrivan.metalove.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talrivan.metalove.R;

public final class TestAppWidgetConfigureBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button addButton;

  @NonNull
  public final EditText appwidgetText;

  private TestAppWidgetConfigureBinding(@NonNull LinearLayout rootView, @NonNull Button addButton,
      @NonNull EditText appwidgetText) {
    this.rootView = rootView;
    this.addButton = addButton;
    this.appwidgetText = appwidgetText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TestAppWidgetConfigureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TestAppWidgetConfigureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params without attaching. With attachToParent true the view is
    // added by hand, which needs a non-null parent.
    View root = inflater.inflate(R.layout.test_app_widget_configure, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TestAppWidgetConfigureBinding bind(@NonNull View rootView) {
    // Each lookup records the field name so the error names the first missing view.
    int id;
    String missingId;
    missingId: {
      id = R.id.add_button;
      // If both views are absent, the message names addButton, because its lookup runs first and
      // breaks out before the second.
      missingId = "addButton";
      Button addButton = rootView.findViewById(id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.appwidget_text;
      missingId = "appwidgetText";
      // This is the same ID the test widget layout uses for its TextView. Here the view must be an
      // EditText, or the assignment throws ClassCastException.
      EditText appwidgetText = rootView.findViewById(id);
      if (appwidgetText == null) {
        break missingId;
      }

      return new TestAppWidgetConfigureBinding((LinearLayout) rootView, addButton, appwidgetText);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
