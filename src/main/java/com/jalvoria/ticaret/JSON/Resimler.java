/*
 * Gson model of an image entry of an Urun; only its id is mapped.
 */
package com.jalvoria.ticaret.JSON;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Resimler {
    @SerializedName("id")
    @Expose
    public String id;
}
