/*
 * Gson model of a product. Price, quantity and stock arrive as strings, so numeric use needs
 * parsing first. The image and option lists stay null when the JSON leaves them out, so check them
 * before iterating.
 */
package com.jalvoria.ticaret.JSON;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Urun {
    @SerializedName("fiyat")
    @Expose
    public String fiyat;

    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("isim")
    @Expose
    public String isim;

    @SerializedName("kat")
    @Expose
    public String kat;

    @SerializedName("pro")
    @Expose
    public String pro;

    @SerializedName("adet")
    @Expose
    public String adet;

    @SerializedName("aciklama")
    @Expose
    public String aciklama;

    @SerializedName("stok")
    @Expose
    public String stok;

    @SerializedName("resimler")
    @Expose
    public List<Resimler> resimler = null;

    @SerializedName("opsiyonlar")
    @Expose
    public List<Opsiyon> opsiyonlar = null;
}
