/*
 * Keeps one manager per model class, holding the logged-in user in three places that are kept in
 * step: a volatile field, the "nvwa_user" preferences under the class name, and the uid and sid in
 * AtomManager. load restores all three from preferences, setLoginResultLocal (and onLogin through
 * it) writes all three, and clearUserDataAndAtom empties all three. fetchLoginResult asks the
 * server for a user's model and, when that user is the stored one, merges the fresh parts into it
 * and stores it again.
 */
package com.obronix.common.user.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.LoginContext;
import com.obronix.common.user.api.FetchUserModelListener;
import com.obronix.common.user.api.NvwaUserModel;
import com.quavatro.ingkee.atom.AtomManager;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;

/**
 * The logged-in user (a model of class T): kept in memory and in the app's preferences, so it outlives the process,
 * and its uid and session put into the atom, so that every request carries them.
 */
public class AccountInfoManager<T extends NvwaUserModel> {
    private static final String PREFS = "nvwa_user";
    /**
     * Keyed by model class, so each class gets one manager and one preference key; it is only
     * touched inside the static synchronized getInstance.
     */
    private static final Map<Class<?>, AccountInfoManager<?>> INSTANCES = new HashMap<>();

    private final Class<T> cls;
    private volatile T loginResult;

    @SuppressWarnings("unchecked")
    public static synchronized <T extends NvwaUserModel> AccountInfoManager<T> getInstance(Class<T> cls) {
        AccountInfoManager<T> manager = (AccountInfoManager<T>) INSTANCES.get(cls);
        if (manager == null) {
            manager = new AccountInfoManager<>(cls);
            INSTANCES.put(cls, manager);
        }
        return manager;
    }

    private AccountInfoManager(Class<T> cls) {
        this.cls = cls;
    }

    /**
     * Takes the user kept in the app's preferences (the one of an earlier run), or none.
     */
    public void load() {
        // A missing key gives null, so on a first run loginResult stays null and the atom's uid
        // and sid are set to empty strings.
        String json = prefs().getString(cls.getName(), null);
        T model = json == null ? null : NwGson.get().fromJson(json, cls);
        loginResult = model;
        AtomManager.getInstance().setUid(model == null ? "" : String.valueOf(model.uid));
        AtomManager.getInstance().setSid(model == null ? "" : model.sid);
    }

    public void onLogin(T data) {
        setLoginResultLocal(data);
    }

    public T getLoginResult() {
        return loginResult;
    }

    public void setLoginResultLocal(T model) {
        loginResult = model;
        // The model must not be null: the lines after this one read its uid and sid.
        prefs().edit().putString(cls.getName(), NwGson.get().toJson(model)).apply();
        AtomManager.getInstance().setUid(String.valueOf(model.uid));
        AtomManager.getInstance().setSid(model.sid);
    }

    /**
     * Fetches the profile, bindings and audit state of user uid and puts them into the logged-in model.
     */
    public void fetchLoginResult(long uid, FetchUserModelListener<T> listener) {
        // A snapshot of the field, since it can change meanwhile; 0 is sent as the current uid
        // when nobody is logged in.
        T local = loginResult;
        LoginNetManager.getUserModel(local == null ? 0 : local.uid, uid, cls)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ret -> {
                    T data = ret.getData();
                    if (!ret.isSuccess()) {
                        listener.onError(new NvwaError(ret.getCode(), ret.getErrorMessage()));
                    } else if (data == null) {
                        // A success code with no data still counts as a failure, reported with
                        // code -10001.
                        listener.onError(new NvwaError(-10001, "服务数据异常"));
                    } else {
                        T model = loginResult;
                        // Merge only when the fetched uid is the stored user's. Example: the
                        // stored user is 42 and uid 7 is fetched, so the listener gets 7's model
                        // as fetched and nothing is stored.
                        if (model != null && model.uid == uid) {
                            model.profile = data.profile;
                            model.bindInfo = data.bindInfo;
                            model.audit = data.audit;
                            setLoginResultLocal(model);
                            data = model;
                        }
                        listener.onNewData(data);
                    }
                }, throwable -> listener.onError(new NvwaError(-10000, "内部异常")));
    }

    public void clearUserDataAndAtom() {
        loginResult = null;
        prefs().edit().remove(cls.getName()).apply();
        AtomManager.getInstance().setUid("");
        AtomManager.getInstance().setSid("");
    }

    private static SharedPreferences prefs() {
        return LoginContext.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
