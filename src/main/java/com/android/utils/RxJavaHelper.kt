package com.android.utils

import android.content.Context
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Runs a request off the main thread and delivers its result on Android's main thread.
 */
object RxJavaHelper {

    fun <T> attach(): Observable.Transformer<T, T> {
        return Observable.Transformer { observable ->
            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        }
    }

    fun <T> attach(context: Context): Observable.Transformer<T, T> {
        return attach()
    }
}
