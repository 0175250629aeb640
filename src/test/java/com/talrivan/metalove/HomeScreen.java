package com.talrivan.metalove;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivan.metalove.widget.My2x2BroadcastReceiver;
import com.talrivan.metalove.widget.MyAppWidgetProvider;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the launcher and the system's widget service: places a widget of a size (binds an id to the size's provider,
 * then sends it the system's broadcasts: enabled for the first, update, options changed), removes one (deleted, and
 * disabled for the last), and tells what a widget shows.
 */
public class HomeScreen {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(context);
    private final ShadowAppWidgetManager shadow = shadowOf(manager);

    /** The provider of a size: "5x2" or "2x2". */
    public ComponentName provider(String size) {
        return new ComponentName(context, "5x2".equals(size) ? MyAppWidgetProvider.class : My2x2BroadcastReceiver.class);
    }

    /** Places a widget of the size and returns its id. */
    public int add(String size) {
        ComponentName provider = provider(size);
        int[] before = manager.getAppWidgetIds(provider);
        shadow.setRequestPinAppWidgetSupported(true);
        manager.requestPinAppWidget(provider, null, null);
        int id = -1;
        for (int placed : manager.getAppWidgetIds(provider)) {
            id = java.util.Arrays.stream(before).anyMatch(old -> old == placed) ? id : placed;
        }
        if (before.length == 0) {
            send(provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        }
        send(provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        send(provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, new Bundle()));
        return id;
    }

    /** Removes the widget; the last of its provider also disables the provider. */
    public void remove(String size, int id, boolean last) {
        ComponentName provider = provider(size);
        send(provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        if (last) {
            send(provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        }
    }

    /** Sends a broadcast as the system does: each receiver that takes it gets its own copy (Robolectric hands them all
     *  one intent, which a receiver may change). */
    public void broadcast(Intent intent) {
        for (android.content.pm.ResolveInfo receiver : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            send(new ComponentName(context, receiver.activityInfo.name), new Intent(intent));
        }
    }

    /** Delivers the intent to the provider alone, in a new instance as the system does (Robolectric's own delivery
     *  of an explicit broadcast reaches every receiver whose filter matches). */
    private void send(ComponentName provider, Intent intent) {
        try {
            BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(provider.getClassName()).newInstance();
            receiver.onReceive(context, intent.setComponent(provider));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        DartSide.waitFor(() -> false, 20);
    }

    /** The widget's view as last drawn; null before the app drew it. */
    public View view(int id) {
        return shadow.getViewFor(id);
    }

    /** Waits up to timeoutMs for the widget to be drawn and then for its images to come (up to 1.5 s more). */
    public String show(int id, long timeoutMs) {
        DartSide.waitFor(() -> view(id) != null, timeoutMs);
        DartSide.waitFor(() -> false, 1500);
        return describe(view(id));
    }

    /** What the widget shows: its layout, then each shown view that has an id: texts, images. */
    public static String describe(View root) {
        if (root == null) {
            return "(nothing drawn)";
        }
        StringBuilder out = new StringBuilder(layoutOf(root));
        List<View> views = new ArrayList<>();
        collect(root, views);
        for (View view : views) {
            String name = view.getResources().getResourceEntryName(view.getId());
            if (view instanceof TextView) {
                out.append("\n  ").append(name).append(": \"").append(((TextView) view).getText()).append('"');
            } else if (view instanceof ImageView) {
                out.append("\n  ").append(name).append(": ").append(image(view, ((ImageView) view).getDrawable()));
            }
        }
        return out.toString();
    }

    /** The layout the widget was drawn from, by the entry name that RemoteViews leaves on its root. */
    public static String layoutOf(View root) {
        int frame = root.getResources().getIdentifier("widget_frame", "id", "android");
        Object layout = root.getTag(frame);
        return layout instanceof Integer ? root.getResources().getResourceEntryName((Integer) layout) : "?";
    }

    private static String image(View view, Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            int resource = shadowOf(drawable).getCreatedFromResId();
            if (resource > 0) {
                return view.getResources().getResourceEntryName(resource);
            }
            return "bitmap " + ((BitmapDrawable) drawable).getBitmap().getWidth() + "x"
                    + ((BitmapDrawable) drawable).getBitmap().getHeight();
        }
        return drawable == null ? "none" : drawable.getClass().getSimpleName();
    }

    private static void collect(View view, List<View> into) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            into.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }
}
