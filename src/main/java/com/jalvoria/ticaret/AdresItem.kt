/*
 * Builds the row view for one address. A ConstraintSet extension pins a child to all four edges of
 * its parent, and the init block uses it so the single TextView fills the row. setObj must run
 * before the lateinit fields are read. For example, isim "Ev", adres "Cad 1", semt "A", sehir "B"
 * produce "Ev" on the first line and "Cad 1 A/B" on the second.
 */
package com.jalvoria.ticaret

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.jalvoria.ticaret.JSON.Adres

/**
 * Connections are made by view id, so both views need ids first, as the init block gives them.
 */
fun ConstraintSet.match(view : View, parentView : View) {
    this.connect(view.id, ConstraintSet.TOP, parentView.id, ConstraintSet.TOP)
    this.connect(view.id, ConstraintSet.START, parentView.id, ConstraintSet.START)
    this.connect(view.id, ConstraintSet.END, parentView.id, ConstraintSet.END)
    this.connect(view.id, ConstraintSet.BOTTOM, parentView.id, ConstraintSet.BOTTOM)
}

/**
 * Row view for one address in Adresler: its name on the first line, then the address text with
 * district and city.
 */
class AdresItem(context: Context) : ConstraintLayout(context) {

    lateinit var adres: Adres
    lateinit var adresler: Adresler
    val text = TextView(context)

    init {
        id = generateViewId()
        text.id = generateViewId()
        text.setPadding(32, 24, 32, 24)
        addView(text)
        val set = ConstraintSet()
        set.clone(this)
        set.match(text, this)
        set.applyTo(this)
    }

    fun setObj(adres: Adres, adresler: Adresler) {
        this.adres = adres
        this.adresler = adresler
        text.text = adres.isim + "\n" + adres.adres + " " + adres.semt + "/" + adres.sehir
    }
}
