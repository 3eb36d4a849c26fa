package com.android.task

import android.content.Context
import com.welvano.civilServantsTest.task.ApiService
import com.welvano.civilServantsTest.task.CONST
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Hands out the Retrofit ApiService. The base URL is CONST.ENDPOINT unless the system property
 * "endpoint" names another one; one service is kept per base URL.
 */
object ApiFactory {

    private val services = HashMap<String, ApiService>()

    @Synchronized
    fun getApiService(context: Context): ApiService {
        val baseUrl = System.getProperty("endpoint") ?: CONST.ENDPOINT
        return services.getOrPut(baseUrl) {
            Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(ApiService::class.java)
        }
    }
}
