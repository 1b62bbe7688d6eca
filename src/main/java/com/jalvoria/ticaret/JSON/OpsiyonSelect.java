/*
 * One selectable choice of an Opsiyon, with its name and fark kept as strings.
 */
package com.jalvoria.ticaret.JSON;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OpsiyonSelect {
    @SerializedName("fark")
    @Expose
    public String fark;

    @SerializedName("isim")
    @Expose
    public String isim;
}
