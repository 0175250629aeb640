/*
 * Binds the my_appwidget_5x5_right_layout layout: a root LinearLayout and thirteen required
 * children, namely four LinearLayouts, four ImageViews and five TextViews. Inflation always passes
 * through bind. bind resolves the children one by one in field order and either builds the binding
 * with all of them or throws on the first one it cannot find. Callers read the public fields
 * directly, and every field is non-null once an instance exists.
 */
package com.talrivan.metalove.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talrivan.metalove.R;

public final class MyAppwidget5x5RightLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as LinearLayout, so the view under this id must be a LinearLayout or subclass. A
   * different widget type makes bind throw ClassCastException at the lookup.
   */
  @NonNull
  public final LinearLayout AppWidgetAddFeelRv;

  @NonNull
  public final ImageView AppWidgetAlertBtnIv;

  @NonNull
  public final LinearLayout AppWidgetAlertBtnLv;

  @NonNull
  public final TextView AppWidgetAlertBtnTv;

  /**
   * Held separately from AppWidgetAlertBtnTv; the two are distinct TextViews with distinct ids.
   */
  @NonNull
  public final TextView AppWidgetAlertNumTv;

  @NonNull
  public final LinearLayout AppWidgetCameraBoxLv;

  @NonNull
  public final ImageView AppWidgetCameraBtnIv;

  @NonNull
  public final TextView AppWidgetCameraBtnTv;

  @NonNull
  public final ImageView AppWidgetDailyBtnIv;

  @NonNull
  public final TextView AppWidgetDailyBtnTv;

  @NonNull
  public final LinearLayout AppWidgetMoodBoxLv;

  @NonNull
  public final ImageView AppWidgetMoodBtnIv;

  @NonNull
  public final TextView AppWidgetMoodBtnTv;

  /**
   * Private, so the only way to obtain an instance is through bind, after every lookup has
   * succeeded.
   */
  private MyAppwidget5x5RightLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout AppWidgetAddFeelRv, @NonNull ImageView AppWidgetAlertBtnIv,
      @NonNull LinearLayout AppWidgetAlertBtnLv, @NonNull TextView AppWidgetAlertBtnTv,
      @NonNull TextView AppWidgetAlertNumTv, @NonNull LinearLayout AppWidgetCameraBoxLv,
      @NonNull ImageView AppWidgetCameraBtnIv, @NonNull TextView AppWidgetCameraBtnTv,
      @NonNull ImageView AppWidgetDailyBtnIv, @NonNull TextView AppWidgetDailyBtnTv,
      @NonNull LinearLayout AppWidgetMoodBoxLv, @NonNull ImageView AppWidgetMoodBtnIv,
      @NonNull TextView AppWidgetMoodBtnTv) {
    this.rootView = rootView;
    this.AppWidgetAddFeelRv = AppWidgetAddFeelRv;
    this.AppWidgetAlertBtnIv = AppWidgetAlertBtnIv;
    this.AppWidgetAlertBtnLv = AppWidgetAlertBtnLv;
    this.AppWidgetAlertBtnTv = AppWidgetAlertBtnTv;
    this.AppWidgetAlertNumTv = AppWidgetAlertNumTv;
    this.AppWidgetCameraBoxLv = AppWidgetCameraBoxLv;
    this.AppWidgetCameraBtnIv = AppWidgetCameraBtnIv;
    this.AppWidgetCameraBtnTv = AppWidgetCameraBtnTv;
    this.AppWidgetDailyBtnIv = AppWidgetDailyBtnIv;
    this.AppWidgetDailyBtnTv = AppWidgetDailyBtnTv;
    this.AppWidgetMoodBoxLv = AppWidgetMoodBoxLv;
    this.AppWidgetMoodBtnIv = AppWidgetMoodBtnIv;
    this.AppWidgetMoodBtnTv = AppWidgetMoodBtnTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MyAppwidget5x5RightLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MyAppwidget5x5RightLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only shapes the layout params. Attaching is the separate addView step, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.my_appwidget_5x5_right_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyAppwidget5x5RightLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the name of the first missing view.
    int id;
    String missingId;
    missingId: {
      // Lookups run in the same order as the fields and stop at the first null. For example, if
      // AppWidgetAlertBtnTv and AppWidgetMoodBtnTv are both missing, the exception names only
      // AppWidgetAlertBtnTv.
      id = R.id.AppWidgetAddFeelRv;
      missingId = "AppWidgetAddFeelRv";
      // The assignment casts findViewById's generic result. A matching id on a view of the wrong
      // type throws ClassCastException rather than the missing-view exception.
      LinearLayout AppWidgetAddFeelRv = rootView.findViewById(id);
      if (AppWidgetAddFeelRv == null) {
        break missingId;
      }

      id = R.id.AppWidgetAlertBtnIv;
      missingId = "AppWidgetAlertBtnIv";
      ImageView AppWidgetAlertBtnIv = rootView.findViewById(id);
      if (AppWidgetAlertBtnIv == null) {
        break missingId;
      }

      id = R.id.AppWidgetAlertBtnLv;
      missingId = "AppWidgetAlertBtnLv";
      LinearLayout AppWidgetAlertBtnLv = rootView.findViewById(id);
      if (AppWidgetAlertBtnLv == null) {
        break missingId;
      }

      id = R.id.AppWidgetAlertBtnTv;
      missingId = "AppWidgetAlertBtnTv";
      TextView AppWidgetAlertBtnTv = rootView.findViewById(id);
      if (AppWidgetAlertBtnTv == null) {
        break missingId;
      }

      // Each step reassigns id and missingId before its lookup, so a break always carries the name
      // of the view that just failed.
      id = R.id.AppWidgetAlertNumTv;
      missingId = "AppWidgetAlertNumTv";
      TextView AppWidgetAlertNumTv = rootView.findViewById(id);
      if (AppWidgetAlertNumTv == null) {
        break missingId;
      }

      id = R.id.AppWidgetCameraBoxLv;
      missingId = "AppWidgetCameraBoxLv";
      LinearLayout AppWidgetCameraBoxLv = rootView.findViewById(id);
      if (AppWidgetCameraBoxLv == null) {
        break missingId;
      }

      id = R.id.AppWidgetCameraBtnIv;
      missingId = "AppWidgetCameraBtnIv";
      ImageView AppWidgetCameraBtnIv = rootView.findViewById(id);
      if (AppWidgetCameraBtnIv == null) {
        break missingId;
      }

      id = R.id.AppWidgetCameraBtnTv;
      missingId = "AppWidgetCameraBtnTv";
      TextView AppWidgetCameraBtnTv = rootView.findViewById(id);
      if (AppWidgetCameraBtnTv == null) {
        break missingId;
      }

      id = R.id.AppWidgetDailyBtnIv;
      missingId = "AppWidgetDailyBtnIv";
      ImageView AppWidgetDailyBtnIv = rootView.findViewById(id);
      if (AppWidgetDailyBtnIv == null) {
        break missingId;
      }

      id = R.id.AppWidgetDailyBtnTv;
      missingId = "AppWidgetDailyBtnTv";
      TextView AppWidgetDailyBtnTv = rootView.findViewById(id);
      if (AppWidgetDailyBtnTv == null) {
        break missingId;
      }

      id = R.id.AppWidgetMoodBoxLv;
      missingId = "AppWidgetMoodBoxLv";
      LinearLayout AppWidgetMoodBoxLv = rootView.findViewById(id);
      if (AppWidgetMoodBoxLv == null) {
        break missingId;
      }

      id = R.id.AppWidgetMoodBtnIv;
      missingId = "AppWidgetMoodBtnIv";
      ImageView AppWidgetMoodBtnIv = rootView.findViewById(id);
      if (AppWidgetMoodBtnIv == null) {
        break missingId;
      }

      id = R.id.AppWidgetMoodBtnTv;
      missingId = "AppWidgetMoodBtnTv";
      TextView AppWidgetMoodBtnTv = rootView.findViewById(id);
      if (AppWidgetMoodBtnTv == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups returned non-null views. The root must
      // additionally be a LinearLayout, or the cast throws.
      return new MyAppwidget5x5RightLayoutBinding((LinearLayout) rootView, AppWidgetAddFeelRv,
          AppWidgetAlertBtnIv, AppWidgetAlertBtnLv, AppWidgetAlertBtnTv, AppWidgetAlertNumTv,
          AppWidgetCameraBoxLv, AppWidgetCameraBtnIv, AppWidgetCameraBtnTv, AppWidgetDailyBtnIv,
          AppWidgetDailyBtnTv, AppWidgetMoodBoxLv, AppWidgetMoodBtnIv, AppWidgetMoodBtnTv);
    }
    // Example message: "Missing required view with ID: AppWidgetCameraBoxLv" when that is the
    // first absent view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
