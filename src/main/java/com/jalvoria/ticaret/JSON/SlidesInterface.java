/*
 * Retrofit GET that parses slides.json into one Slides object.
 */
package com.jalvoria.ticaret.JSON;

import retrofit2.Call;
import retrofit2.http.GET;

public interface SlidesInterface {
    @GET("slides.json")
    Call<Slides> slideAl();
}
