/*
 * Issues HTTP requests against a URL looked up by a service-info key, with the user's atom fields
 * and the caller's parameters added as an encoded query string, and returns the result to a
 * CallResponse. Both request methods resolve the URL, call applyAtom, build the address with
 * makeUrl and pass a raw-string request to IKNetworkManager. On success the body is parsed on the
 * networkIO executor and then delivered on the mainThread executor. A missing URL or a failure
 * delivers a ResponseEntity with only an error code. MMKV holds the shared state: the last
 * logged-in atom map, the last URL seen for each key, and the body of each successful httpGet for
 * the widget.
 */
package com.talrivan.metalove.net

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.wellara.core.network.IKNetworkManager
import com.wellara.core.network.model.BaseModel
import com.wellara.core.network.model.BaseRequest
import com.wellara.core.network.model.BaseResponse
import com.talrivan.metalove.widget.model.AppExecutors
import com.talrivan.metalove.widget.model.CallResponse
import com.talrivan.metalove.widget.model.ResponseEntity
import com.quavatro.ingkee.atom.AtomManager
import com.quavatro.ingkee.logger.IKLog
import com.quavatro.ingkee.serviceinfo.ServiceInfoManager
import com.tencent.mmkv.MMKV
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

/**
 * Key under which applyAtom and saveAtom keep the atom map as JSON, read back by applyAtom and
 * queryAtom.
 */
const val SP_KEY_ATOPM_DATA = "sp_key_atopm_data"
/**
 * Prefix for cached URLs; applyServiceInfoUrl appends "_" and the key, so key "home" is stored as
 * "SP_KEY_SERVICE_INFO_URL_KEY_home".
 */
const val SP_KEY_SERVICE_INFO_URL_KEY = "SP_KEY_SERVICE_INFO_URL_KEY"

class NetHelper {
    companion object{
        /**
         * 发起一个请求
         */
        fun <DT> httpPost(key: String, paramsMap: Map<String, Any>, callResponse: CallResponse<DT>, headMap: Map<String, String>?) {
            // Unlike httpGet, this reads ServiceInfoManager directly with no MMKV fallback, so a
            // key with no URL yet fails at once.
            val serviceInfoUrl = ServiceInfoManager.getInstance().getUrl(key)
            IKLog.i("net", "-->net 获取ServiceInfo Url key:${key} Url:${serviceInfoUrl}")
            // No URL yet for the key: reported as a request that got no answer.
            if (TextUtils.isEmpty(serviceInfoUrl)) {
                AppExecutors.mainThread.execute { callResponse.onResponse(ResponseEntity(IKNetworkManager.ERROR_NO_RESPONSE, "", null)) }
                return
            }
            // When a uid is present, this call also overwrites the stored atom copy.
            val atom = applyAtom()
            IKLog.i("net", "-->net 获取Atom  key:${key} atom:${atom}")
            val request: BaseRequest = BaseRequest()
            // The atom map is passed before paramsMap, so atom fields come first; a caller
            // parameter with the same name as an atom field appears twice.
            val dataUrl = makeUrl(serviceInfoUrl, atom, paramsMap)
            request.reqUrl = dataUrl
            request.reqType = IKNetworkManager.REQ_TYPE.GET
            // headMap is assigned even when null; httpGet assigns it only when it is non-empty.
            request.headers = headMap
            // With parsing off, the callback gets the body as a String and callResponse.parseJson
            // does the decoding.
            request.needParse = false

            val baseResponse = BaseResponse<BaseModel>(BaseModel::class.java)
            IKLog.i("net", "-->net 发起POST请求 key:${key} params:${paramsMap} makeUrl:${dataUrl}")
            IKNetworkManager.getInstance().postAsyncHttp(request, baseResponse, object : IKNetworkManager.NetworkCallback<String> {
                override fun onSuccess(t: String?) {
                    IKLog.i("net", "-->net Post请求成功 key:${key} params:${paramsMap} res:${t}")
                    // The body is parsed on networkIO and then handed to the mainThread executor,
                    // so onResponse receives a parsed entity; a null body is parsed as "{}".
                    AppExecutors.networkIO.execute {
                        val responseEntity = callResponse.parseJson(t ?: "{}")
                        AppExecutors.mainThread.execute {
                            callResponse.onResponse(responseEntity)
                        }
                    }
                }

                override fun onFailure(errorCode: Int) {
                    IKLog.i("net", "-->net Post请求失败 key:${key} params:${paramsMap} code:${errorCode}")
                    // This uses a new Handler on the main looper rather than
                    // AppExecutors.mainThread, and passes only the code, with an empty message and
                    // null data.
                    Handler(Looper.getMainLooper()).post { callResponse.onResponse(ResponseEntity(errorCode,"", null)) }
                }
            })
        }

        private fun checkLogin(atom: MutableMap<String, String>): Boolean {
            // A missing uid or a uid that is an empty string both count as logged out.
            return atom.containsKey("uid") && (atom.get("uid")?.length ?: 0) > 0
        }

        /**
         * 用户atom数据
         */
        fun applyAtom(): MutableMap<String, String> {
            val atom = AtomManager.getInstance().atomModel.toNewMap()
            val checkLogin = checkLogin(atom)
            if (!checkLogin) { //没有登录  读取SP
                val json = MMKV.defaultMMKV().getString(SP_KEY_ATOPM_DATA,"{}")
                // Returns the stored map, which may belong to an earlier login; if nothing was
                // stored, the "{}" default gives an empty map.
                return GsonBuilder().create().fromJson<MutableMap<String,String>>(json, object : TypeToken<Map<String, String>>() {}.type)
            }
            //存储到SP里面
            MMKV.defaultMMKV().putString(SP_KEY_ATOPM_DATA, GsonBuilder().create().toJson(atom)?:"{}").commit()
            // The live map is returned only after it has been written under SP_KEY_ATOPM_DATA, so
            // a later logged-out call can fall back to it.
            return atom
        }

        fun queryAtom(): MutableMap<String, String> {
            var atom = AtomManager.getInstance().atomModel.toNewMap()
            // Falls back only when the live map is empty, not when uid is missing, and never
            // writes; a non-empty map without uid is returned as is.
            if(atom.isEmpty()) {
                val json = MMKV.defaultMMKV().getString(SP_KEY_ATOPM_DATA,"{}")
                atom = GsonBuilder().create().fromJson<MutableMap<String,String>>(json, object : TypeToken<Map<String, String>>() {}.type)
            }
            return atom
        }

        fun checkAndUpdateAtom() {
            val atom = AtomManager.getInstance().atomModel.toNewMap()
            val checkLogin = checkLogin(atom)
            IKLog.i("alarm", "查询并判断是否保存  checkLogin:${checkLogin} atom:${atom}")
            // Logged-out state leaves the previously stored map untouched.
            if (checkLogin) {
                saveAtom(atom)
            }
        }

        fun saveAtom(atom: MutableMap<String, String>?) {
            // Null is ignored, but any other map, even an empty one or one without uid, replaces
            // the stored copy.
            if (atom != null) {
                //存储到SP里面
                MMKV.defaultMMKV().putString(SP_KEY_ATOPM_DATA, GsonBuilder().create().toJson(atom)?:"{}").commit()
            }
        }

        /**
         * 获取Service Info Url  获取到就缓存，获取不到就读取缓存
         *@param key SERVICE_INFO_URL_KEY
         * @return Url
         */
        fun applyServiceInfoUrl(key: String): String {
            val serviceInfoUrl = ServiceInfoManager.getInstance().getUrl(key)
            val kspKeyServiceInfoUrlKey = "${SP_KEY_SERVICE_INFO_URL_KEY}_${key}"
            // A non-empty URL refreshes the cache on each call; an empty one falls back to the
            // last cached value, or "" if none.
            if (serviceInfoUrl.isNotEmpty()) { //保存
                saveServiceInfoUrl(kspKeyServiceInfoUrlKey, serviceInfoUrl)
                return serviceInfoUrl
            }
            //查询
            return queryServiceInfoUrl(kspKeyServiceInfoUrlKey)
        }

        /**
         * 查询URL
         */
        private fun queryServiceInfoUrl(kspKeyServiceInfoUrlKey: String): String {
            // "" when nothing is stored, which httpGet treats as no URL.
            return MMKV.defaultMMKV().getString(kspKeyServiceInfoUrlKey, "") ?: ""
        }

        /**
         * 存储URL
         */
        private fun saveServiceInfoUrl(kspKeyServiceInfoUrlKey: String, serviceInfoUrl: String) {
            MMKV.defaultMMKV().putString(kspKeyServiceInfoUrlKey, serviceInfoUrl).commit()
        }

        /**
         * 发起一个请求
         */
        fun <DT> httpGet(key: String, paramsMap: Map<String, Any>, callResponse: CallResponse<DT>, headMap: Map<String,String>?) {
            Log.d("net", "开始get请求 key:${key}")
            // The cached fallback lets a GET go out before live service info is available, if a
            // URL was seen before.
            val serviceInfoUrl = applyServiceInfoUrl(key)
            IKLog.i("net", "-->net 获取ServiceInfo Url key:${key} Url:${serviceInfoUrl}")
            // No URL and none cached: reported as a request that got no answer.
            if (serviceInfoUrl.isEmpty()) {
                AppExecutors.mainThread.execute { callResponse.onResponse(ResponseEntity(IKNetworkManager.ERROR_NO_RESPONSE, "", null)) }
                return
            }
            val atom = applyAtom()
            IKLog.i("net", "-->net 获取Atom  key:${key} atom:${atom}")
            val request: BaseRequest = BaseRequest()
            val dataUrl = makeUrl(serviceInfoUrl, atom, paramsMap)
            request.reqUrl = dataUrl
            request.reqType = IKNetworkManager.REQ_TYPE.GET
            // Null or empty headers leave request.headers at its default.
            if (headMap == null || headMap.isEmpty()) { } else {
                request.headers = headMap
            }
            request.needParse = false
            val baseResponse = BaseResponse<BaseModel>(BaseModel::class.java)
            IKLog.i("net", "-->net 发起Get请求 key:${key} params:${paramsMap} makeUrl:${dataUrl}")
            IKNetworkManager.getInstance().getAsyncHttp(request, baseResponse, object : IKNetworkManager.NetworkCallback<String> {
                override fun onSuccess(t: String?) {
                    IKLog.i("net", "-->net Get请求成功 key:${key} params:${paramsMap} res:${t}")
                    AppExecutors.networkIO.execute {
                        val responseEntity = callResponse.parseJson(t ?: "{}")
                        // Only a non-null body whose parsed dmError is exactly 0 is saved for the
                        // widget, before delivery; other codes keep the earlier saved data.
                        if(t != null && responseEntity.dmError != null && responseEntity.dmError == 0) {
                            saveData(key, t)
                        }
                        AppExecutors.mainThread.execute {
                            callResponse.onResponse(responseEntity)
                        }
                    }
                }

                override fun onFailure(errorCode: Int) {
                    IKLog.i("net", "-->net Get请求失败 key:${key} params:${paramsMap} code:${errorCode}")
                    AppExecutors.mainThread.execute {
                        callResponse.onResponse(ResponseEntity(errorCode,"", null))
                    }
                }
            })
        }

        /**
         * 保存获取的数据用于小组件
         */
        internal fun saveData(key: String, data: String) {
            // Stored under a key derived from the service-info key, written with apply rather than
            // the commit used elsewhere.
            MMKV.defaultMMKV().putString(parseDataSpKey(key), data).apply()
        }

        private fun parseDataSpKey(requestUrlKey: String) : String{
            // For example, key "home" becomes "com.talrivan.metalove.widget.home".
            return "com.talrivan.metalove.widget.${requestUrlKey}"
        }

        /**
         * 拼接URL和参数
         */
        private fun makeUrl(url: String?, vararg paramsMapArray: Map<String,Any>?): String {
            // IllegalAccessError is an Error, not an Exception; both request methods check for an
            // empty URL before calling.
            if (TextUtils.isEmpty(url)) {
                throw IllegalAccessError("URL为空")
            }
            val sbUrl = StringBuffer()
            val queryParameterNames =  Uri.parse(url).queryParameterNames
            // Three cases: "u?x=1" has query names and becomes "u?x=1&", "u" becomes "u?", and
            // "u?" is kept as is.
            if (queryParameterNames.size != 0) {
                sbUrl.append(url + "&")
            } else {
                if (url!![url.length - 1] != '?') {
                    sbUrl.append("$url?")
                } else {
                    sbUrl.append(url)
                }
            }
            for (paramsMap in paramsMapArray) {
                if (paramsMap == null || paramsMap.isEmpty()) {
                    continue
                }
                for (entry: Map.Entry<String, Any> in paramsMap.entries) {
                    // Entries with null values are skipped.
                    var value = entry.value ?: continue
                    try {
                        // Only the value is encoded; the key is appended raw. For example, "a b"
                        // becomes "a+b".
                        value = URLEncoder.encode(value.toString(), "UTF-8")
                        // 追加参数值
                        val key = entry.key
                        // A separator is added only if the buffer does not already end in "?" or
                        // "&". For example, "u?" with {a:1, b:2} gives "u?a=1&b=2".
                        if (sbUrl.lastIndexOf("?") != sbUrl.length - 1 && sbUrl.lastIndexOf("&") != sbUrl.length - 1) {
                            sbUrl.append("&")
                        }
                        sbUrl.append("$key=$value")
                    } catch (e: UnsupportedEncodingException) {
                        // On an encoding failure this parameter is dropped and the loop goes on
                        // with the rest.
                        e.printStackTrace()
                    }
                }
            }
            // If every map is empty or null, the result ends in "?" or "&".
            return sbUrl.toString()
        }
    }
}
