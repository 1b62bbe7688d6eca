/*
 * Retrofit GET for one page of products; the category number is sent under the query key id.
 */
package com.jalvoria.ticaret.JSON;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface UrunInterface {
    @GET("restservis.php?islem=urunler")
    Call<List<Urun>> urunAl(@Query("id") int kat, @Query("page") int page);
}
