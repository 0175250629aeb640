/*
 * Binds the test widget layout: a RelativeLayout root and one TextView found by ID. The inflate
 * overloads inflate the layout and pass the root to bind. bind looks up the text view and throws,
 * naming it, if it is absent.
 */
package com.talrivan.metalove.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talrivan.metalove.R;

public final class TestAppWidgetBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView appwidgetText;

  private TestAppWidgetBinding(@NonNull RelativeLayout rootView, @NonNull TextView appwidgetText) {
    this.rootView = rootView;
    this.appwidgetText = appwidgetText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TestAppWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TestAppWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only and attaching is manual, so attachToParent true needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.test_app_widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TestAppWidgetBinding bind(@NonNull View rootView) {
    // Each lookup records the field name so the error names the first missing view.
    int id;
    String missingId;
    missingId: {
      id = R.id.appwidget_text;
      // The message uses the field name appwidgetText, not the resource name appwidget_text.
      missingId = "appwidgetText";
      TextView appwidgetText = rootView.findViewById(id);
      if (appwidgetText == null) {
        break missingId;
      }

      // The cast to RelativeLayout throws ClassCastException if the inflated root has another
      // type.
      return new TestAppWidgetBinding((RelativeLayout) rootView, appwidgetText);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
