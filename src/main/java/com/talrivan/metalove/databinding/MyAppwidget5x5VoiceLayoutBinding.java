/*
 * Binds the my_appwidget_5x5_voice_layout layout: its root LinearLayout, a RelativeLayout child
 * and an embedded sub-layout. The sub-layout is exposed through its own
 * MyAppwidgetVoiceLayoutRawBinding rather than as a bare view. bind resolves the RelativeLayout
 * first, then finds the container for the sub-layout and hands it to that class's bind. A missing
 * view at either step stops with an exception naming it.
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

public final class MyAppwidget5x5VoiceLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout AppWidget5x5LeftRv;

  /**
   * Typed as the nested binding rather than a View, so callers reach the sub-layout's views
   * through this object's fields.
   */
  @NonNull
  public final MyAppwidgetVoiceLayoutRawBinding AppWidget5x5VoiceBox;

  private MyAppwidget5x5VoiceLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout AppWidget5x5LeftRv,
      @NonNull MyAppwidgetVoiceLayoutRawBinding AppWidget5x5VoiceBox) {
    this.rootView = rootView;
    this.AppWidget5x5LeftRv = AppWidget5x5LeftRv;
    this.AppWidget5x5VoiceBox = AppWidget5x5VoiceBox;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MyAppwidget5x5VoiceLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MyAppwidget5x5VoiceLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used for layout params only. A true attachToParent needs a non-null parent for
    // addView.
    View root = inflater.inflate(R.layout.my_appwidget_5x5_voice_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyAppwidget5x5VoiceLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the name of the first missing view.
    int id;
    String missingId;
    missingId: {
      id = R.id.AppWidget5x5LeftRv;
      missingId = "AppWidget5x5LeftRv";
      // Looked up first, so if both ids are missing the exception names AppWidget5x5LeftRv.
      RelativeLayout AppWidget5x5LeftRv = rootView.findViewById(id);
      if (AppWidget5x5LeftRv == null) {
        break missingId;
      }

      id = R.id.AppWidget5x5VoiceBox;
      missingId = "AppWidget5x5VoiceBox";
      // Fetched as a plain View because it is not stored itself; only the binding built from it is
      // stored.
      View AppWidget5x5VoiceBox = rootView.findViewById(id);
      if (AppWidget5x5VoiceBox == null) {
        break missingId;
      }
      // Resolving the sub-layout's own children is left to MyAppwidgetVoiceLayoutRawBinding.bind,
      // which receives the found view as its root.
      MyAppwidgetVoiceLayoutRawBinding binding_AppWidget5x5VoiceBox = MyAppwidgetVoiceLayoutRawBinding.bind(AppWidget5x5VoiceBox);

      return new MyAppwidget5x5VoiceLayoutBinding((LinearLayout) rootView, AppWidget5x5LeftRv,
          binding_AppWidget5x5VoiceBox);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
