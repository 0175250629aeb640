package com.obronix.nvwahttp.base.request

/** Names the service-info key whose URL a request class is sent to. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class Request(val urlKey: String)
