package com.draranor.audio_video_manager._enum

import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * The user's tier in this process. It starts as FREE and only the purchase check (BillingManager)
 * raises it, so without a purchase the user stays FREE.
 */
object User {

    enum class Type {
        FREE,
        AD_FREE,
        SUBSCRIBED
    }

    @Volatile
    var type: Type = Type.FREE
        set(value) {
            field = value
            if (Looper.myLooper() == Looper.getMainLooper()) typeLiveData.setValue(value)
            else typeLiveData.postValue(value)
        }

    private val typeLiveData = MutableLiveData(Type.FREE)

    /**
     * The observer gets the current type at once and every later change while the owner is active.
     */
    fun observeType(owner: LifecycleOwner, observer: Observer<Type>) {
        typeLiveData.observe(owner, observer)
    }
}
