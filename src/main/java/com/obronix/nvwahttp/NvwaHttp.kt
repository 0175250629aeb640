/*
 * send is the single path. It takes the @Request urlKey of the params class, looks up its URL in
 * ServiceInfoManager, builds the request through the given factory and sends it through
 * IKNetworkManager. It then parses the raw body into an RxNetResponse whose data is read as
 * dataType. A build failure, an HTTP failure or an unreadable body goes to onError instead.
 * postAsync wraps send, takes the data type from the callback's generic interface, and posts every
 * outcome to the main thread.
 */
package com.obronix.nvwahttp

import android.os.Handler
import android.os.Looper
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.obronix.common.baselibcomponent.utils.gson.NwGson
import com.obronix.nvwahttp.base.RspMeta
import com.obronix.nvwahttp.base.callback.HttpCallback
import com.obronix.nvwahttp.base.error.BadResponseException
import com.obronix.nvwahttp.base.request.Request
import com.obronix.nvwahttp.base.request.RequestConfig
import com.obronix.nvwahttp.base.request.RequestFactory
import com.obronix.nvwahttp.base.request.RequestPostFactory
import com.obronix.nvwahttp.rx.rsp.RxNetResponse
import com.quavatro.ingkee.serviceinfo.ServiceInfoManager
import com.wellara.core.network.IKNetworkManager
import com.wellara.core.network.model.BaseModel
import com.wellara.core.network.model.BaseResponse
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Sends request objects: the URL is the service-info URL of the class's [Request] key with the atom
 * parameters, and the answer's envelope {dm_error, error_msg, trace_id, data} is read into a [RxNetResponse].
 */
object NvwaHttp {

    /** Posts params; the callback gets data parsed as its type argument, on the main thread. */
    @JvmStatic
    fun <T> postAsync(params: Any, callback: HttpCallback<T>) {
        val main = Handler(Looper.getMainLooper())
        // A non-zero dm_error goes to onFailed with its envelope. A transport or parse failure
        // goes to onFailed with null meta and the exception's code: the HTTP status, or -1.
        send<T>(params, RequestPostFactory(), IKNetworkManager.REQ_TYPE.POST, dataType(callback), { rsp ->
            main.post {
                if (rsp.isSuccess) {
                    callback.onSuccess(rsp.data, rsp.rspMeta)
                } else {
                    callback.onFailed(rsp.code, rsp.errorMessage, rsp.rspMeta)
                }
            }
        }, { e ->
            main.post { callback.onFailed((e as? BadResponseException)?.code ?: -1, e.message, null) }
        })
    }

    internal fun <T> send(
        params: Any, factory: RequestFactory, reqType: IKNetworkManager.REQ_TYPE, dataType: Type,
        onResponse: (RxNetResponse<T>) -> Unit, onError: (Throwable) -> Unit
    ) {
        // Any RuntimeException raised while building the request, including a missing annotation,
        // goes to onError rather than to the caller.
        val request = try {
            val urlKey = params.javaClass.getAnnotation(Request::class.java)?.urlKey
                ?: throw BadResponseException("${params.javaClass.name} has no @Request urlKey")
            factory.create(params, RequestConfig(ServiceInfoManager.getInstance().getUrl(urlKey)))
        } catch (e: RuntimeException) {
            onError(e)
            return
        }
        request.reqType = reqType
        // The body is wanted as a raw String, because parse reads the envelope itself.
        request.needParse = false
        val callback = object : IKNetworkManager.NetworkCallback<String> {
            override fun onSuccess(body: String?) {
                val rsp = try {
                    parse<T>(body, dataType)
                } catch (e: BadResponseException) {
                    onError(e)
                    return
                }
                onResponse(rsp)
            }

            override fun onFailure(code: Int) {
                onError(BadResponseException("HTTP $code", code))
            }
        }
        val response = BaseResponse(BaseModel::class.java)
        // Only GET uses getAsyncHttp; every other type is posted.
        if (reqType == IKNetworkManager.REQ_TYPE.GET) {
            IKNetworkManager.getInstance().getAsyncHttp(request, response, callback)
        } else {
            IKNetworkManager.getInstance().postAsyncHttp(request, response, callback)
        }
    }

    private fun <T> parse(body: String?, dataType: Type): RxNetResponse<T> {
        try {
            // A null body is read as empty text, so it ends in one of the two
            // BadResponseExceptions below.
            val json = JsonParser.parseString(body ?: "")
            if (!json.isJsonObject) {
                throw BadResponseException("not a JSON object: $body")
            }
            // A body without dm_error keeps the default code 0 and so counts as success.
            val meta = NwGson.get().fromJson(json, RspMeta::class.java)
            val data = json.asJsonObject.get("data")
            return RxNetResponse<T>().apply {
                code = meta.code
                errorMessage = meta.errorMsg
                rspMeta = meta
                originStr = body
                // Absent or JSON-null data leaves data null, even on success.
                this.data = if (data == null || data.isJsonNull) null else NwGson.get().fromJson<T>(data, dataType)
            }
        } catch (e: JsonParseException) {
            // Gson's syntax errors are turned into BadResponseException, the only kind that send's
            // onSuccess catches.
            throw BadResponseException("unreadable answer: ${e.message}")
        }
    }

    /** The T of an HttpCallback<T> implementation; Object when it is not to be seen. */
    private fun dataType(callback: HttpCallback<*>): Type {
        // Only interfaces a class implements directly are checked, going up through its
        // superclasses. An object implementing HttpCallback<User> yields User. A type variable, or
        // an interface that only extends HttpCallback, yields Object, so Gson reads the data as
        // plain maps, lists and primitives.
        var type: Class<*>? = callback.javaClass
        while (type != null) {
            for (face in type.genericInterfaces) {
                if (face is ParameterizedType && face.rawType == HttpCallback::class.java) {
                    return face.actualTypeArguments[0].takeIf { it !is java.lang.reflect.TypeVariable<*> } ?: Any::class.java
                }
            }
            type = type.superclass
        }
        return Any::class.java
    }
}
