package com.talrivan.metalove.widget

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

/**
 * True for a null or empty array; a false answer also tells the compiler the array is not null.
 */
@OptIn(ExperimentalContracts::class)
fun IntArray?.isNullOrEmpty(): Boolean {
    contract {
        returns(false) implies (this@isNullOrEmpty != null)
    }
    return this == null || this.isEmpty()
}
