/*
 * Gson model of one order record. Every field is a nullable string matched by its serialized name,
 * so a key missing from the JSON leaves that field null; icerik holds a further JSON text that
 * Siparislerim parses.
 */
package com.jalvoria.ticaret.JSON

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Siparisler {
    @SerializedName("id")
    @Expose
    var id: String? = null
    @SerializedName("tarih")
    @Expose
    var tarih: String? = null
    @SerializedName("icerik")
    @Expose
    var icerik: String? = null
    @SerializedName("not")
    @Expose
    var not: String? = null
    @SerializedName("toplam")
    @Expose
    var toplam: String? = null
    @SerializedName("durum")
    @Expose
    var durum: String? = null
}
