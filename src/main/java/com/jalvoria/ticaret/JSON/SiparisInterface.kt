/*
 * Retrofit GET of restuye.php?islem=siparisler for one email, parsed by Gson into Siparisler
 * records.
 */
package com.jalvoria.ticaret.JSON

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface SiparisInterface {
    @GET("restuye.php?islem=siparisler")
    fun siparisAl(@Query("email") email: String): Call<List<Siparisler>>
}
