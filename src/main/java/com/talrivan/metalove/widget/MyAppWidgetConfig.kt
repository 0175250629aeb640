/*
 * Declares MyAppWidgetConfig, an empty class with no members.
 */
package com.talrivan.metalove.widget

class MyAppWidgetConfig
