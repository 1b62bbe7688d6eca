/*
 * Inflates an order-detail row layout into itself; ayarla copies the name, quantity and amount
 * strings into three text views exactly as given, with no formatting.
 */
package com.jalvoria.ticaret

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

class GecmisSiparisDetayItemItem(context: Context):
    ConstraintLayout(context) {

    lateinit var mainview:View

    init {
        val inflater = LayoutInflater.from(context)
        mainview = inflater.inflate(R.layout.gecmissiparisdetay, this, true)
    }

    fun ayarla(isim:String, adet:String, tutar:String){
        mainview.findViewById<TextView>(R.id.isim).text = isim
        mainview.findViewById<TextView>(R.id.adet).text = adet
        mainview.findViewById<TextView>(R.id.tutar).text = tutar

    }
}
