package com.quavatro.ingkee.autotrack.monitor.biz;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * A view's path: the page it is on (the class of its dialog or Activity), then each view from below the window's
 * content down to it as ClassName[index in its parent], with #id-name where the view has an id. For example
 * "com.a.MainActivity/LinearLayout[0]/Button[1]#ok".
 */
public class XPathFinder {

    public static String getXpath(View view) {
        if (view == null) {
            return "";
        }
        StringBuilder path = new StringBuilder();
        View current = view;
        while (current != null && current.getId() != android.R.id.content) {
            ViewParent parent = current.getParent();
            int index = parent instanceof ViewGroup ? ((ViewGroup) parent).indexOfChild(current) : 0;
            path.insert(0, "/" + current.getClass().getSimpleName() + "[" + index + "]" + idName(current));
            current = parent instanceof View ? (View) parent : null;
        }
        return pageName(view) + path;
    }

    private static String pageName(View view) {
        Object dialog = TrackIntegrator.getInstance().getDialogOf(view);
        if (dialog != null) {
            return dialog.getClass().getName();
        }
        Context context = view.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? context.getClass().getName() : "";
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return "";
        }
        try {
            return "#" + view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }
}
