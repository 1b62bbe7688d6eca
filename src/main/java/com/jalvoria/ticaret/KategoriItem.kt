/*
 * A single category tile: a LinearLayout inflated from kategori_item, whose set() fills in the
 * name text and loads the picture with Glide.
 */
package com.jalvoria.ticaret

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

class KategoriItem : LinearLayout {
    var kid = -1
    var isim = ""
    var resid: String = "0"
    var helper = Helper.ins()

    /**
     * Only the Context constructor exists, so the tile is built in code, and its layout is
     * inflated into it on creation.
     */
    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.kategori_item, this)
    }

    fun set(kid: Int, isim: String, res: String) {
        this.kid = kid
        this.isim = isim
        findViewById<TextView>(R.id.kategoriItemIsim).text = isim

        this.resid = res
        // Example: res "42" gives baseurl followed by "resimler/42.jpg". The parts are joined as
        // they are, so baseurl needs its trailing slash.
        val url = "${helper.baseurl}resimler/${this.resid}.jpg"
        Glide.with(context)
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(findViewById<ImageView>(R.id.katresim))
    }
}
