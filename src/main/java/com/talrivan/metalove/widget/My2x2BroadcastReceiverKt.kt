package com.talrivan.metalove.widget

/**
 * Top-level constant, usable without a receiver instance.
 */
const val INTENT_TAG_2X2 = "2x2"
