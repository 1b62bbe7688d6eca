/*
 * Gson model of one district inside a Sehir; kargo arrives as a string, not a number.
 */
package com.jalvoria.ticaret.JSON;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Ilce {
    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("isim")
    @Expose
    public String isim;

    @SerializedName("kargo")
    @Expose
    public String kargo;
}
