/*
 * Binds the my_appwidget_image_layout_raw layout: a root RelativeLayout holding two TextViews, a
 * LinearLayout and an ImageView. Every inflate path goes through bind. bind looks the four
 * children up in field order and builds the binding only when all are found; otherwise it throws
 * an exception naming the first one missing.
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

public final class MyAppwidgetImageLayoutRawBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView AppWidgetContentTv;

  /**
   * Typed as LinearLayout here, while the same id is bound as a RelativeLayout in
   * MyAppwidgetLayoutRawBinding. Each layout file's own widget type decides which cast succeeds.
   */
  @NonNull
  public final LinearLayout AppWidgetDefRv;

  @NonNull
  public final ImageView AppWidgetDiaryBgIv;

  @NonNull
  public final TextView AppWidgetImageNumTv;

  /**
   * Private, so instances come only from bind after all four children were found.
   */
  private MyAppwidgetImageLayoutRawBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView AppWidgetContentTv, @NonNull LinearLayout AppWidgetDefRv,
      @NonNull ImageView AppWidgetDiaryBgIv, @NonNull TextView AppWidgetImageNumTv) {
    this.rootView = rootView;
    this.AppWidgetContentTv = AppWidgetContentTv;
    this.AppWidgetDefRv = AppWidgetDefRv;
    this.AppWidgetDiaryBgIv = AppWidgetDiaryBgIv;
    this.AppWidgetImageNumTv = AppWidgetImageNumTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MyAppwidgetImageLayoutRawBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MyAppwidgetImageLayoutRawBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent only sets layout params; attaching waits for addView, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.my_appwidget_image_layout_raw, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyAppwidgetImageLayoutRawBinding bind(@NonNull View rootView) {
    // Leaves the block with the name of the first missing view.
    int id;
    String missingId;
    missingId: {
      // Lookups follow field order. If AppWidgetContentTv and AppWidgetImageNumTv are both absent,
      // the message reports AppWidgetContentTv.
      id = R.id.AppWidgetContentTv;
      missingId = "AppWidgetContentTv";
      TextView AppWidgetContentTv = rootView.findViewById(id);
      if (AppWidgetContentTv == null) {
        break missingId;
      }

      id = R.id.AppWidgetDefRv;
      missingId = "AppWidgetDefRv";
      LinearLayout AppWidgetDefRv = rootView.findViewById(id);
      if (AppWidgetDefRv == null) {
        break missingId;
      }

      id = R.id.AppWidgetDiaryBgIv;
      missingId = "AppWidgetDiaryBgIv";
      // The assignment casts the result to ImageView; another widget type under this id throws
      // ClassCastException rather than the missing-view error.
      ImageView AppWidgetDiaryBgIv = rootView.findViewById(id);
      if (AppWidgetDiaryBgIv == null) {
        break missingId;
      }

      id = R.id.AppWidgetImageNumTv;
      missingId = "AppWidgetImageNumTv";
      TextView AppWidgetImageNumTv = rootView.findViewById(id);
      if (AppWidgetImageNumTv == null) {
        break missingId;
      }

      // Reached only when all four lookups were non-null. The root must also be a RelativeLayout
      // for the cast to succeed.
      return new MyAppwidgetImageLayoutRawBinding((RelativeLayout) rootView, AppWidgetContentTv,
          AppWidgetDefRv, AppWidgetDiaryBgIv, AppWidgetImageNumTv);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
