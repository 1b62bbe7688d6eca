/*
 * Gson model of a product option; its choices come from the JSON key jsondata, not selects.
 */
package com.jalvoria.ticaret.JSON;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Opsiyon {
    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("jsondata")
    @Expose
    public List<OpsiyonSelect> selects = null;
}
