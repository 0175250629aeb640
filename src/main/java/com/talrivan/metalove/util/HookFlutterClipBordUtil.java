/*
 * Lets the app hold back Flutter clipboard reads by swapping the engine's platform message handler
 * for a reflective proxy. hookClipBoard installs the proxy on one engine. The static flag, shared
 * by every proxy, then decides at each call whether getClipboardData returns an empty string or is
 * forwarded to the original handler.
 */
package com.talrivan.metalove.util;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.systemchannels.PlatformChannel;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class HookFlutterClipBordUtil {


    /**
     * Starts false, so reads are blocked from the moment a hook is installed until
     * setClipBordReadable(true) is called.
     */
    private static boolean clipBordReadable = false;

    public static void setClipBordReadable(boolean clipBordReadable) {
        HookFlutterClipBordUtil.clipBordReadable = clipBordReadable;
    }

    public static boolean getClipBordReadable() {
        return clipBordReadable;
    }

    // Wraps the engine's platform message handler in a proxy that can block clipboard reads.
    public static void hookClipBoard(FlutterEngine flutterEngine) {
        try {
            Class<?> clazz = Class.forName(PlatformChannel.PlatformMessageHandler.class.getName());

            Field field = PlatformChannel.class.getDeclaredField("platformMessageHandler");
            if (field == null) {
                return;
            }

            field.setAccessible(true);

            PlatformChannel platformChannel = flutterEngine.getPlatformChannel();
            // The proxy forwards to whatever handler the field held at this moment, so the hook
            // must run after the engine has its handler.
            Object preHandler = field.get(platformChannel);
            field.set(platformChannel, Proxy.newProxyInstance(clazz.getClassLoader(), new Class[]{clazz}, new IClipboardInvocationHandler(preHandler)));

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static class IClipboardInvocationHandler implements InvocationHandler {
        private Object real;

        public IClipboardInvocationHandler(Object real) {
            this.real = real;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

            // Calls are matched by method name only, so every other call, including toString,
            // equals and hashCode, reaches the original handler.
            if (!getClipBordReadable() && "getClipboardData".equals(method.getName())) {
                return "";
            }
            return method.invoke(real, args);
        }
    }
}
