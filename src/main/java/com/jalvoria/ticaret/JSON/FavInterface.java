/*
 * Retrofit GET that returns the favourite products for the given email as Urun objects.
 */
package com.jalvoria.ticaret.JSON;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface FavInterface {
    @GET("restservis.php?islem=faval")
    Call<List<Urun>> favAl(@Query("email") String email);
}
