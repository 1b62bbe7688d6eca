/*
 * Retrofit GET for search results: q carries the search text and page the page number to fetch.
 */
package com.jalvoria.ticaret.JSON;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface UrunAraInterface {
    @GET("restservis.php?islem=ara")
    Call<List<Urun>> getAra(@Query("q") String ara, @Query("page") int page);
}
