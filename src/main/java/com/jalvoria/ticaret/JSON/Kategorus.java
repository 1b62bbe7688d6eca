/*
 * Gson model of one category. parent holds another category's id as a string, and kategoriUrun
 * stays null when the JSON omits it.
 */
package com.jalvoria.ticaret.JSON;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Kategorus {
    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("isim")
    @Expose
    public String isim;

    @SerializedName("parent")
    @Expose
    public String parent;

    @SerializedName("kategoriUrun")
    @Expose
    public List<Urun> kategoriUrun = null;
}
