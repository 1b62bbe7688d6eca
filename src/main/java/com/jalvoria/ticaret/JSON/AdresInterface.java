/*
 * Retrofit GET for a user's saved addresses, sent with the email as a query parameter.
 */
package com.jalvoria.ticaret.JSON;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AdresInterface {
    @GET("restuye.php?islem=adresler")
    Call<List<Adres>> adresAl(@Query("email") String email);
}
