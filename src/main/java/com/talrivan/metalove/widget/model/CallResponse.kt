/*
 * Callback contract: parseJson builds a typed ResponseEntity from JSON, and onResponse receives
 * one.
 */
package com.talrivan.metalove.widget.model

interface CallResponse<DT> {

    fun parseJson(json: String) : ResponseEntity<DT>

    fun onResponse(response: ResponseEntity<DT>)

}
