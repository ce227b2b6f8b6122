/*
 * ScrollView that tolerates exceptions during a size change: it clears the Activity's focused view
 * and retries once, logging a second failure.
 */
package com.draranor.rating_module

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.ScrollView

class CustomScrollView(context: Context, attrs: AttributeSet) :
    ScrollView(context, attrs) {
    private val TAG = "CustomScrollView"

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        try {
            super.onSizeChanged(w, h, oldw, oldh)
        } catch (e: Exception) {
            // A context that is not an Activity makes the cast throw, which the inner catch logs.
            try {
                (context as Activity).currentFocus?.clearFocus()
                super.onSizeChanged(w, h, oldw, oldh)
            } catch (e: Exception) {
                Log.e(TAG, "onSizeChanged: ", e)
            }
        }
    }
}
