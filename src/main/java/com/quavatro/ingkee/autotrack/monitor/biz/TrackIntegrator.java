package com.quavatro.ingkee.autotrack.monitor.biz;

import android.app.Dialog;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Where the hooks' events come in: clicks through the click interceptor manager, and the dialogs shown, so a view
 * can be told to belong to a dialog's window.
 */
public class TrackIntegrator {
    private static final TrackIntegrator sInstance = new TrackIntegrator();

    private final ClickInterceptorManager mClickInterceptorManager = new ClickInterceptorManager();

    private final List<WeakReference<Object>> mDialogs = new CopyOnWriteArrayList<>();

    private TrackIntegrator() {
    }

    public static TrackIntegrator getInstance() {
        return sInstance;
    }

    public ClickInterceptorManager getClickInterceptorManager() {
        return mClickInterceptorManager;
    }

    public void dialogShow(Object dialog) {
        dialogDismiss(dialog);
        mDialogs.add(new WeakReference<>(dialog));
    }

    public void dialogDismiss(Object dialog) {
        for (WeakReference<Object> reference : mDialogs) {
            Object shown = reference.get();
            if (shown == null || shown == dialog) {
                mDialogs.remove(reference);
            }
        }
    }

    /** The shown dialog (the last shown first) whose window holds view, null when none does. */
    public Object getDialogOf(View view) {
        View root = view.getRootView();
        for (int i = mDialogs.size() - 1; i >= 0; i--) {
            Object dialog = mDialogs.get(i).get();
            if (dialog instanceof Dialog && ((Dialog) dialog).getWindow() != null
                    && ((Dialog) dialog).getWindow().peekDecorView() == root) {
                return dialog;
            }
        }
        return null;
    }

    /** Hands the clicks the hooks report on to {@link BehaviorInfoManager}. */
    public static class ClickInterceptorManager {
        public void handleOnClick(View view) {
            BehaviorInfoManager.getInstance().onClick(view);
        }
    }
}
