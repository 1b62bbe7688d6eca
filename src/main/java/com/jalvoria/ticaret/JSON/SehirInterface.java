/*
 * Retrofit GET that parses lokasyon.json into the list of cities with their districts.
 */
package com.jalvoria.ticaret.JSON;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface SehirInterface {
    @GET("lokasyon.json")
    Call<List<Sehir>> getAll();
}
