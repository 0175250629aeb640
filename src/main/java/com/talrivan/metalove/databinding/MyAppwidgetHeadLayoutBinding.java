/*
 * Binds the my_appwidget_head_layout layout: a root RelativeLayout and five required children,
 * namely an ImageView, two RelativeLayouts and two TextViews. Inflation funnels into bind, which
 * looks each child up by id in field order. It stops at the first absent one with an exception
 * naming it, so every public field of a returned binding is non-null.
 */
package com.talrivan.metalove.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talrivan.metalove.R;

public final class MyAppwidgetHeadLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The only ImageView in this binding; bind requires the view under its id to be an ImageView or
   * subclass.
   */
  @NonNull
  public final ImageView AppWidgetAddIv;

  @NonNull
  public final RelativeLayout AppWidgetHeadRightRv;

  @NonNull
  public final RelativeLayout AppWidgetHeadRv;

  @NonNull
  public final TextView AppWidgetTitleTv;

  @NonNull
  public final TextView AppWidgetUnReadTv;

  /**
   * Private, so only bind creates instances, once all five lookups have returned views.
   */
  private MyAppwidgetHeadLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView AppWidgetAddIv, @NonNull RelativeLayout AppWidgetHeadRightRv,
      @NonNull RelativeLayout AppWidgetHeadRv, @NonNull TextView AppWidgetTitleTv,
      @NonNull TextView AppWidgetUnReadTv) {
    this.rootView = rootView;
    this.AppWidgetAddIv = AppWidgetAddIv;
    this.AppWidgetHeadRightRv = AppWidgetHeadRightRv;
    this.AppWidgetHeadRv = AppWidgetHeadRv;
    this.AppWidgetTitleTv = AppWidgetTitleTv;
    this.AppWidgetUnReadTv = AppWidgetUnReadTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MyAppwidgetHeadLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MyAppwidgetHeadLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only supplies layout params; attaching is the separate addView step, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.my_appwidget_head_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyAppwidgetHeadLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the name of the first missing view.
    int id;
    String missingId;
    missingId: {
      // Order matters for the error: with both AppWidgetAddIv and AppWidgetTitleTv absent, the
      // message names AppWidgetAddIv.
      id = R.id.AppWidgetAddIv;
      missingId = "AppWidgetAddIv";
      ImageView AppWidgetAddIv = rootView.findViewById(id);
      if (AppWidgetAddIv == null) {
        break missingId;
      }

      id = R.id.AppWidgetHeadRightRv;
      missingId = "AppWidgetHeadRightRv";
      RelativeLayout AppWidgetHeadRightRv = rootView.findViewById(id);
      if (AppWidgetHeadRightRv == null) {
        break missingId;
      }

      // findViewById also matches the view it is called on, so this id may resolve anywhere in the
      // tree, including the root.
      id = R.id.AppWidgetHeadRv;
      missingId = "AppWidgetHeadRv";
      RelativeLayout AppWidgetHeadRv = rootView.findViewById(id);
      if (AppWidgetHeadRv == null) {
        break missingId;
      }

      id = R.id.AppWidgetTitleTv;
      missingId = "AppWidgetTitleTv";
      TextView AppWidgetTitleTv = rootView.findViewById(id);
      if (AppWidgetTitleTv == null) {
        break missingId;
      }

      id = R.id.AppWidgetUnReadTv;
      missingId = "AppWidgetUnReadTv";
      TextView AppWidgetUnReadTv = rootView.findViewById(id);
      if (AppWidgetUnReadTv == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; any other root type throws ClassCastException here,
      // after the child lookups passed.
      return new MyAppwidgetHeadLayoutBinding((RelativeLayout) rootView, AppWidgetAddIv,
          AppWidgetHeadRightRv, AppWidgetHeadRv, AppWidgetTitleTv, AppWidgetUnReadTv);
    }
    // Thrown only through a break, which occurs after missingId has been set to the view that was
    // not found.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
