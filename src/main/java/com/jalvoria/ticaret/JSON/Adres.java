/*
 * Gson model of one saved address; @SerializedName maps the JSON keys onto the fields, for example
 * "adr" onto adres.
 */
package com.jalvoria.ticaret.JSON;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Adres {
    @SerializedName("adr")
    @Expose
    public String adres;

    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("isim")
    @Expose
    public String isim;

    @SerializedName("sehir")
    @Expose
    public String sehir;

    @SerializedName("semt")
    @Expose
    public String semt;
}
