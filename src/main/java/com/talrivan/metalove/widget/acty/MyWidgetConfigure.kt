/*
 * Activity that just inflates the activity_my_widget layout, reading no extras and setting no
 * result.
 */
package com.talrivan.metalove.widget.acty

import android.app.Activity
import android.os.Bundle
import com.talrivan.metalove.R

class MyWidgetConfigure : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_my_widget)
    }
}
