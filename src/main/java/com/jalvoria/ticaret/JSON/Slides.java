/*
 * Gson model of slides.json, holding the resim values as a plain String array.
 */
package com.jalvoria.ticaret.JSON;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Slides {
    @SerializedName("resim")
    @Expose
    public String[] resim;
}
