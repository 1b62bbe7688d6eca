/*
 * Retrofit GET that parses kategoriler.json into a list of Kategorus.
 */
package com.jalvoria.ticaret.JSON;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface KategoriInterface {
    @GET("kategoriler.json")
    Call<List<Kategorus>> kategoriAl();
}
