/*
 * Retrofit GET that fetches ayarlar.json and parses it into one AyarObject.
 */
package com.jalvoria.ticaret.JSON;

import retrofit2.Call;
import retrofit2.http.GET;

public interface AyarInterface {
    @GET("ayarlar.json")
    Call<AyarObject> ayarAl();
}
