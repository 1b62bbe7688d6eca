/*
 * A cart-row view inflated from siparis_oge that shows one SepetObject's name, quantity and total.
 * set() must be called before toplamAl(), since both rely on the lateinit obj. The plus and minus
 * icons change the quantity by the item's kat step and then call Sepet.sepetGuncelle() to refresh
 * the cart.
 */
package com.jalvoria.ticaret

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

@SuppressLint("SetTextI18n")
class SiparisOge(context: Context?) : ConstraintLayout(context!!) {
    var helper = Helper.ins()
    lateinit var obj : SepetObject
    lateinit var sepet: Sepet

    init {
        inflate(context, R.layout.siparis_oge, this)
    }

    fun set( obj: SepetObject, sepet: Sepet ) {
        this.sepet = sepet
        this.obj = obj

        findViewById<TextView>(R.id.ogeUrunAdi).text = obj.urunAd

        // Quantity goes through the helper's shared formatter rather than raw Double text.
        val s = helper.formatter.format(obj.adet)
        findViewById<EditText>(R.id.ogeUrunAdet).text = Editable.Factory.getInstance().newEditable(s)

        toplamAl()

        findViewById<ImageView>(R.id.ogeAdd).setOnClickListener(object : OnClickListener {
            override fun onClick(p0: View?) {
                // The step is kat, not 1; with kat 0.5, 1.0 becomes 1.5.
                obj.adet += obj.kat
                sepet.sepetGuncelle()
            }
        })

        findViewById<ImageView>(R.id.ogeRemove).setOnClickListener(object : OnClickListener {
            override fun onClick(p0: View?) {
                obj.adet -= obj.kat
                // With kat 0.5, 0.5 drops to 0 and the entry is taken out of the shared cart list.
                if( obj.adet <= 0 ) {
                    helper.sepet.remove( obj )
                }
                sepet.sepetGuncelle()
            }
        })
    }

    fun toplamAl() {
        val t = obj.toplam

        // Two decimals in the default locale, so the separator may be a comma.
        val s = String.format("%.2f", t)

        findViewById<TextView>(R.id.ogeUrunToplam).text = s
    }
}
