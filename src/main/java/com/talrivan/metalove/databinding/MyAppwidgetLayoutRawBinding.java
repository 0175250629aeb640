/*
 * Binds the my_appwidget_layout_raw layout: a root LinearLayout and five required children, namely
 * two TextViews, a RelativeLayout, an ImageView and a LinearLayout. The inflate overloads end in
 * bind. bind resolves each child by id in field order, and the first missing one stops it with an
 * exception naming that view. A returned binding therefore has every field set.
 */
package com.talrivan.metalove.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talrivan.metalove.R;

public final class MyAppwidgetLayoutRawBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView AppWidgetContentTv;

  /**
   * Typed as RelativeLayout, unlike the LinearLayout bound under the same id in
   * MyAppwidgetImageLayoutRawBinding. The cast follows this layout's own widget type.
   */
  @NonNull
  public final RelativeLayout AppWidgetDefRv;

  @NonNull
  public final ImageView AppWidgetMoodIv;

  @NonNull
  public final TextView AppWidgetMoodNameTv;

  @NonNull
  public final LinearLayout AppWidgetTextMoodLv;

  /**
   * Private, so bind is the only path to an instance, and it calls this only after all five
   * lookups succeed.
   */
  private MyAppwidgetLayoutRawBinding(@NonNull LinearLayout rootView,
      @NonNull TextView AppWidgetContentTv, @NonNull RelativeLayout AppWidgetDefRv,
      @NonNull ImageView AppWidgetMoodIv, @NonNull TextView AppWidgetMoodNameTv,
      @NonNull LinearLayout AppWidgetTextMoodLv) {
    this.rootView = rootView;
    this.AppWidgetContentTv = AppWidgetContentTv;
    this.AppWidgetDefRv = AppWidgetDefRv;
    this.AppWidgetMoodIv = AppWidgetMoodIv;
    this.AppWidgetMoodNameTv = AppWidgetMoodNameTv;
    this.AppWidgetTextMoodLv = AppWidgetTextMoodLv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MyAppwidgetLayoutRawBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MyAppwidgetLayoutRawBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only sets layout params here; the later addView does the attaching and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.my_appwidget_layout_raw, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyAppwidgetLayoutRawBinding bind(@NonNull View rootView) {
    // Leaves the block with the name of the first missing view.
    int id;
    String missingId;
    missingId: {
      // The first lookup fixes the reported name if several are absent. With AppWidgetContentTv
      // and AppWidgetMoodIv both missing, the message says AppWidgetContentTv.
      id = R.id.AppWidgetContentTv;
      missingId = "AppWidgetContentTv";
      TextView AppWidgetContentTv = rootView.findViewById(id);
      if (AppWidgetContentTv == null) {
        break missingId;
      }

      id = R.id.AppWidgetDefRv;
      missingId = "AppWidgetDefRv";
      RelativeLayout AppWidgetDefRv = rootView.findViewById(id);
      if (AppWidgetDefRv == null) {
        break missingId;
      }

      id = R.id.AppWidgetMoodIv;
      missingId = "AppWidgetMoodIv";
      // The result is cast to ImageView on assignment, so a wrong widget type under this id throws
      // ClassCastException, not the missing-view exception.
      ImageView AppWidgetMoodIv = rootView.findViewById(id);
      if (AppWidgetMoodIv == null) {
        break missingId;
      }

      id = R.id.AppWidgetMoodNameTv;
      missingId = "AppWidgetMoodNameTv";
      TextView AppWidgetMoodNameTv = rootView.findViewById(id);
      if (AppWidgetMoodNameTv == null) {
        break missingId;
      }

      id = R.id.AppWidgetTextMoodLv;
      missingId = "AppWidgetTextMoodLv";
      LinearLayout AppWidgetTextMoodLv = rootView.findViewById(id);
      if (AppWidgetTextMoodLv == null) {
        break missingId;
      }

      // Runs only when none of the five lookups returned null. The root must be a LinearLayout for
      // the cast.
      return new MyAppwidgetLayoutRawBinding((LinearLayout) rootView, AppWidgetContentTv,
          AppWidgetDefRv, AppWidgetMoodIv, AppWidgetMoodNameTv, AppWidgetTextMoodLv);
    }
    // Example message: "Missing required view with ID: AppWidgetTextMoodLv" when only the last
    // lookup fails.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
