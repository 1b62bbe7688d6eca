/*
 * Retrofit GET for the popular products list; it takes no parameters.
 */
package com.jalvoria.ticaret.JSON;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface PopularInterface {
    @GET("restservis.php?islem=populer")
    Call<List<Urun>> urunAl();
}
