package com.obronix.nvwahttp.rx

import com.obronix.nvwahttp.NvwaHttp
import com.obronix.nvwahttp.base.request.RequestFactory
import com.obronix.nvwahttp.base.request.RequestGetFactory
import com.obronix.nvwahttp.base.request.RequestPostFactory
import com.obronix.nvwahttp.rx.rsp.RxNetResponse
import com.wellara.core.network.IKNetworkManager
import rx.Emitter
import rx.Observable

/**
 * NvwaHttp as observables: each subscription sends the request once and gets one RxNetResponse (a server
 * error is a response with its code), or onError with a BadResponseException when no answer could be read.
 * Answers arrive on the network thread.
 */
object RxNvwaHttp {

    @JvmStatic
    fun <T> get(params: Any, clazz: Class<T>): Observable<RxNetResponse<T>> =
        request(params, clazz, RequestGetFactory(), IKNetworkManager.REQ_TYPE.GET)

    @JvmStatic
    fun <T> post(params: Any, clazz: Class<T>): Observable<RxNetResponse<T>> =
        request(params, clazz, RequestPostFactory(), IKNetworkManager.REQ_TYPE.POST)

    private fun <T> request(
        params: Any, clazz: Class<T>, factory: RequestFactory, reqType: IKNetworkManager.REQ_TYPE
    ): Observable<RxNetResponse<T>> = Observable.create({ emitter: Emitter<RxNetResponse<T>> ->
        NvwaHttp.send<T>(params, factory, reqType, clazz, {
            emitter.onNext(it)
            emitter.onCompleted()
        }, { emitter.onError(it) })
    }, Emitter.BackpressureMode.BUFFER)
}
