package com.lp.application.utils

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * 事件总线: one live data per key, shared by senders (with(key)) and receivers (with(key, type)).
 * Not sticky: an observer only gets values set after it began observing, so a screen opened
 * later never replays an old event (an old address, an old location change).
 */
class LiveDataBus private constructor() {

    private val bus = HashMap<String, BusLiveData<Any>>()

    companion object {
        private val instance = LiveDataBus()

        fun get(): LiveDataBus = instance
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> with(key: String, type: Class<T>): MutableLiveData<T> {
        if (!bus.containsKey(key)) {
            bus[key] = BusLiveData()
        }
        return bus[key] as MutableLiveData<T>
    }

    fun with(key: String): MutableLiveData<Any> {
        return with(key, Any::class.java)
    }

    private class BusLiveData<T> : MutableLiveData<T>() {
        //每次设值加一
        private var version = 0

        override fun setValue(value: T?) {
            version++
            super.setValue(value)
        }

        override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
            // Values set before this call are skipped.
            val startVersion = version
            super.observe(owner, Observer<T> {
                if (version > startVersion) observer.onChanged(it)
            })
        }
    }
}
