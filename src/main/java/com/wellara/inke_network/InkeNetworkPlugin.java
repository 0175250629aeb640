/*
 * Bridges a Flutter method channel named "inke_network" to the native IKNetworkManager.
 * onMethodCall answers version and init calls directly and hands get and post calls to the IO
 * thread pool. There, httpGet or httpPost builds a BaseRequest whose URL makeUrl assembles from
 * the Dart URL, the AtomManager base parameters and the Dart query parameters. The body text or
 * the failure code is posted back to the main looper before the channel Result is completed. The
 * channel field is set on attach, and its handler is cleared on detach.
 */
package com.wellara.inke_network;

import android.app.Application;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.model.BaseModel;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.base.utils.concurrent.ThreadPools;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * InkeNetworkPlugin
 */
public class InkeNetworkPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private MethodChannel channel;

    /**
     * Registers this instance as the handler for every call on the channel, so the method names
     * Dart sends must match those tested in onMethodCall.
     */
    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "inke_network");
        channel.setMethodCallHandler(this);
    }

    /**
     * Dispatches by method name. Network calls are submitted to ThreadPools.IO_THREAD_POOL so that
     * this call returns at once, and the Result is completed later from the request callbacks.
     * Unknown names get notImplemented.
     */
    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + Build.VERSION.RELEASE);
        } else if (call.method.equals("init")) {
            // getApplication returns null when reflection fails, and that value is passed to init
            // as it is.
            IKNetworkManager.getInstance().init(getApplication());
            result.success(null);
        } else if (call.method.equals("get")) {
            ThreadPools.IO_THREAD_POOL.get().submit(new Runnable() {
                @Override
                public void run() {
                    httpGet(call, result);
                }
            });
        } else if (call.method.equals("post")) {
            ThreadPools.IO_THREAD_POOL.get().submit(new Runnable() {
                @Override
                public void run() {
                    httpPost(call, result);
                }
            });
        } else {
            result.notImplemented();
        }
    }

    /**
     * Only stops new calls from reaching this instance; requests already submitted are not
     * cancelled.
     */
    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    // get请求
    private void httpGet(MethodCall call, final MethodChannel.Result result) {
        String url = call.argument("url");
        // 使用原生请求方式获取基础参数
        Map<String, Object> atomParams = convertMap(AtomManager.getInstance().getAtomModel().toNewMap());
        Map<String, Object> queryParams = call.argument("queryParams");
        Map<String, Object> headers = call.argument("headers");


        BaseRequest request = new BaseRequest();
        // Atom parameters are appended before queryParams, and a key present in both maps appears
        // twice in the URL.
        request.reqUrl = makeUrl(url, atomParams, queryParams); //需要包含querParams中的参数还有基础参数；
        request.reqType = IKNetworkManager.REQ_TYPE.GET;
        request.headers = headers;
        request.needParse = false;

        BaseResponse<BaseModel> response = new BaseResponse<>(BaseModel.class);
        // The callback is typed for String, so the body text is returned to Dart unchanged and no
        // entity reaches the channel.
        IKNetworkManager.getInstance().getAsyncHttp(request, response, new IKNetworkManager.NetworkCallback<String>() {
            @Override
            public void onFailure(final int code) {
                // Flutter expects Result calls on the platform thread, hence the hop to the main
                // looper. The numeric code becomes the error code as text, e.g. 500 gives "500".
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        result.error(String.valueOf(code), null, null);
                    }
                });
            }

            @Override
            public void onSuccess(final String body) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        result.success(body);
                    }
                });
            }
        });
    }

    // post请求
    private void httpPost(MethodCall call, final MethodChannel.Result result) {
        String url = call.argument("url");
        Map<String, Object> atomParams = convertMap(AtomManager.getInstance().getAtomModel().toNewMap());
        Map<String, Object> queryParams = call.argument("queryParams");
        Map<String, Object> headers = call.argument("headers");
        // The body comes from the "body" argument, while query and base parameters still travel in
        // the URL, built the same way as for GET.
        Map<String, Object> body = call.argument("body");

        BaseRequest request = new BaseRequest();
        request.reqUrl = makeUrl(url, atomParams, queryParams); //需要包含querParams中的参数还有基础参数；
        request.reqType = IKNetworkManager.REQ_TYPE.POST;
        request.headers = headers;
        request.buildType = IKNetworkManager.BUILD_TYPE.TEXT;
        request.needParse = false;
        // A missing "body" argument sends an empty body. Copying keeps the request independent of
        // the map decoded from the channel.
        Map<String, Object> requestBody = new HashMap<>();
        if (body != null) {
            requestBody.putAll(body);
        }
        request.reqBody = requestBody;
        BaseResponse<BaseModel> response = new BaseResponse<>(BaseModel.class);
        IKNetworkManager.getInstance().postAsyncHttp(request, response, new IKNetworkManager.NetworkCallback<String>() {
            @Override
            public void onFailure(final int code) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        result.error(String.valueOf(code), null, null);
                    }
                });
            }

            @Override
            public void onSuccess(final String body) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        result.success(body);
                    }
                });


            }
        });
    }

    // 通用
    public String makeUrl(String url, Map<String, Object>... maps) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalAccessError("URL为空");
        }
        StringBuffer sb = new StringBuffer();
        Uri uri = Uri.parse(url);
        if (uri.getQueryParameterNames().size() != 0) {
            sb.append(url + "&");
        } else if (url.charAt(url.length() - 1) != '?') {
            sb.append(url + "?");
        } else {
            sb.append(url);
        }
        if (maps != null && maps.length != 0) {
            for (Map<String, Object> map : maps) {
                if (map != null && map.size() > 0) {
                    for (Map.Entry<String, Object> entry : map.entrySet()) {
                        if (entry.getValue() == null) {
                            continue;
                        }
                        try {
                            String key = entry.getKey();
                            Object val = entry.getValue();
                            // An & is added only when the buffer does not already end in ? or &,
                            // so the first pair follows the separator added above directly.
                            char last = sb.charAt(sb.length() - 1);
                            if (last != '?' && last != '&') {
                                sb.append("&");
                            }

                            sb.append(key + "=" + URLEncoder.encode(val == null ? "" : String.valueOf(val), "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return sb.toString();
    }


    /**
     * Reflectively calls the static currentApplication method of android.app.ActivityThread. Any
     * exception is printed and null is returned.
     */
    private Application getApplication() {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method method = activityThreadClass.getMethod("currentApplication");
            Application app = (Application) method.invoke(null, (Object[]) null);
            if (app != null) {
                return app;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies only entries whose value is non-null. A null map yields an empty map, so makeUrl
     * always receives a usable map.
     */
    private Map<String, Object> convertMap(Map<String, String> map) {
        Map<String, Object> objectMap = new HashMap<>();
        if (map != null) {
            Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                if (entry.getValue() != null && entry.getValue() instanceof String) {
                    objectMap.put(entry.getKey(), entry.getValue());
                }

            }
        }
        return objectMap;
    }
}
