/*
 * Binds the raw voice widget layout: a LinearLayout root plus nine child views found by ID. Either
 * inflate overload inflates the layout and hands the root to bind. bind looks up each child in a
 * fixed order and builds the binding only if all nine are found; otherwise it throws, naming the
 * first one that is absent.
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

public final class MyAppwidgetVoiceLayoutRawBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public view field is non-null once construction succeeds, because bind never calls the
   * constructor while any lookup returned null.
   */
  @NonNull
  public final TextView AppWidgetContentTv;

  @NonNull
  public final RelativeLayout AppWidgetDefRv;

  @NonNull
  public final RelativeLayout AppWidgetDefVoiceRv;

  @NonNull
  public final ImageView AppWidgetMoodIv;

  @NonNull
  public final TextView AppWidgetMoodNameTv;

  @NonNull
  public final LinearLayout AppWidgetTextMoodLv;

  @NonNull
  public final ImageView AppWidgetVoiceIconIv;

  @NonNull
  public final LinearLayout AppWidgetVoiceLv;

  @NonNull
  public final TextView AppWidgetVoiceTv;

  /**
   * Only bind calls this constructor, and only after every lookup has succeeded, so the views are
   * stored without checks.
   */
  private MyAppwidgetVoiceLayoutRawBinding(@NonNull LinearLayout rootView,
      @NonNull TextView AppWidgetContentTv, @NonNull RelativeLayout AppWidgetDefRv,
      @NonNull RelativeLayout AppWidgetDefVoiceRv, @NonNull ImageView AppWidgetMoodIv,
      @NonNull TextView AppWidgetMoodNameTv, @NonNull LinearLayout AppWidgetTextMoodLv,
      @NonNull ImageView AppWidgetVoiceIconIv, @NonNull LinearLayout AppWidgetVoiceLv,
      @NonNull TextView AppWidgetVoiceTv) {
    this.rootView = rootView;
    this.AppWidgetContentTv = AppWidgetContentTv;
    this.AppWidgetDefRv = AppWidgetDefRv;
    this.AppWidgetDefVoiceRv = AppWidgetDefVoiceRv;
    this.AppWidgetMoodIv = AppWidgetMoodIv;
    this.AppWidgetMoodNameTv = AppWidgetMoodNameTv;
    this.AppWidgetTextMoodLv = AppWidgetTextMoodLv;
    this.AppWidgetVoiceIconIv = AppWidgetVoiceIconIv;
    this.AppWidgetVoiceLv = AppWidgetVoiceLv;
    this.AppWidgetVoiceTv = AppWidgetVoiceTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MyAppwidgetVoiceLayoutRawBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MyAppwidgetVoiceLayoutRawBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given for layout params only and the root is attached by hand afterwards, so
    // attachToParent true with a null parent fails with NullPointerException.
    View root = inflater.inflate(R.layout.my_appwidget_voice_layout_raw, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyAppwidgetVoiceLayoutRawBinding bind(@NonNull View rootView) {
    // Each lookup records the field name so the error names the first missing view.
    int id;
    // missingId always holds the name of the lookup in progress, so when a break leaves the block
    // it names the view that was absent.
    String missingId;
    // Each break jumps straight to the throw after the block; only the return at the end leaves
    // normally.
    missingId: {
      id = R.id.AppWidgetContentTv;
      missingId = "AppWidgetContentTv";
      // findViewById searches the whole subtree under rootView, so the view need not be a direct
      // child. A view of another class carrying this ID throws ClassCastException on assignment.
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

      id = R.id.AppWidgetDefVoiceRv;
      missingId = "AppWidgetDefVoiceRv";
      RelativeLayout AppWidgetDefVoiceRv = rootView.findViewById(id);
      if (AppWidgetDefVoiceRv == null) {
        break missingId;
      }

      id = R.id.AppWidgetMoodIv;
      missingId = "AppWidgetMoodIv";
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

      id = R.id.AppWidgetVoiceIconIv;
      missingId = "AppWidgetVoiceIconIv";
      ImageView AppWidgetVoiceIconIv = rootView.findViewById(id);
      if (AppWidgetVoiceIconIv == null) {
        break missingId;
      }

      id = R.id.AppWidgetVoiceLv;
      missingId = "AppWidgetVoiceLv";
      LinearLayout AppWidgetVoiceLv = rootView.findViewById(id);
      if (AppWidgetVoiceLv == null) {
        break missingId;
      }

      id = R.id.AppWidgetVoiceTv;
      missingId = "AppWidgetVoiceTv";
      TextView AppWidgetVoiceTv = rootView.findViewById(id);
      if (AppWidgetVoiceTv == null) {
        break missingId;
      }

      // Reached only when all nine lookups found a view. The cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new MyAppwidgetVoiceLayoutRawBinding((LinearLayout) rootView, AppWidgetContentTv,
          AppWidgetDefRv, AppWidgetDefVoiceRv, AppWidgetMoodIv, AppWidgetMoodNameTv,
          AppWidgetTextMoodLv, AppWidgetVoiceIconIv, AppWidgetVoiceLv, AppWidgetVoiceTv);
    }
    // For example, if the first two lookups succeed and AppWidgetDefVoiceRv is absent, the message
    // ends with AppWidgetDefVoiceRv and no later lookups run.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
