/*
 * Each call to get builds a new Retrofit with its own OkHttpClient, Gson conversion and the base
 * URL read from Helper at that moment.
 */
package com.jalvoria.ticaret.JSON

import com.jalvoria.ticaret.Helper
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class BirApi{
    companion object{
        fun get(): Retrofit =
            Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Helper.ins().baseurl)
                .client(OkHttpClient())
                .build()
    }
}
