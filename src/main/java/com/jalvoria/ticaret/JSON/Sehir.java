/*
 * Gson model of a city, with its districts nested under ilceler as a list of Ilce.
 */
package com.jalvoria.ticaret.JSON;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Sehir {
    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("ilceler")
    @Expose
    public List<Ilce> ilceler;

    @SerializedName("isim")
    @Expose
    public String isim;
}
