package com.quavatro.ingkee.ikenv;

import android.content.Context;

import com.quavatro.ingkee.ikenv.environment.IKEnvironment;
import com.quavatro.ingkee.ikenv.environment.IKEnvironmentManager;
import com.quavatro.ingkee.ikenv.observer.IKEnvChangedObserver;

import java.util.Map;
import java.util.Set;

/**
 * Description 运行环境入口，委托给 {@link IKEnvironmentManager}
 *
 */
public class IKEnv {
    /**
     * 初始化
     *
     * @param context Context
     */
    public static void init(Context context) {
        // Every static method here forwards to the same IKEnvironmentManager singleton, so all
        // callers share its state.
        IKEnvironmentManager.getInstance().init(context);
    }

    /**
     * 获取当前的运行环境信息
     *
     * @return IKEnvironment
     */
    public static IKEnvironment getCurrentEnv() {
        return IKEnvironmentManager.getInstance().getCurrentEnv();
    }

    /**
     * 获取当前的服务器地址及信息
     *
     * @return 服务器地址及信息
     */
    public static Map<String, Object> getCurrentEnvConfig() {
        return IKEnvironmentManager.getInstance().getCurrentEnvConfig();
    }

    /**
     * 获取默认的环境
     *
     * @return IKEnvironment
     */
    public static IKEnvironment geDefaultEnv() {
        return IKEnvironmentManager.getInstance().getDefaultEnv();
    }

    /**
     * 获取当前的 ServiceServer 主机名
     *
     * @return ServiceServer 主机名
     */
    public static String getCurrentServiceInfoHost() {
        return IKEnvironmentManager.getInstance().getCurrentServiceInfoHost();
    }

    /**
     * 切换运行环境
     *
     * @param env IKEnvironment
     */
    public static void switchEnv(IKEnvironment env) {
        // Returns nothing; read the new state back through getCurrentEnv or getCurrentEnvConfig.
        IKEnvironmentManager.getInstance().switchEnv(env);
    }

    /**
     * 注册一个环境变化监听器
     *
     * @param observer IKEnvChangedObserver
     */
    public static void registerEnvChangedObserver(IKEnvChangedObserver observer) {
        // Pair this with unregisterEnvChangedObserver, passing the same observer instance.
        IKEnvironmentManager.getInstance().registerEnvChangedObserver(observer);
    }

    /**
     * 注销一个环境变化监听器
     *
     * @param observer IKEnvChangedObserver
     */
    public static void unregisterEnvChangedObserver(IKEnvChangedObserver observer) {
        IKEnvironmentManager.getInstance().unregisterEnvChangedObserver(observer);
    }

    /**
     * 获取环境列表
     *
     * @return 获取所支持的环境列表。
     */
    public static Set<String> getSupportEnvList() {
        // Returns environments as strings, not IKEnvironment objects.
        return IKEnvironmentManager.getInstance().getSupportedEnv();
    }

    /**
     * 是否存在参数列表中的环境。
     *
     * @param env IKEnvironment
     * @return 如果存在返回 true。否则返回 false。
     */
    public boolean containsEnv(IKEnvironment env) {
        // Unlike the other members, this method needs an IKEnv instance, though it keeps no state
        // of its own.
        return IKEnvironmentManager.getInstance().containsEnv(env);
    }
}
