/*
 * Inflates a past-order row layout into itself and fills it with a time, a total with a lira sign
 * appended, a product text, and a status label whose wording and color both come from a status
 * code.
 */
package com.jalvoria.ticaret

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

class GecmisItem(context: Context):
    ConstraintLayout(context) {

    lateinit var mainview:View

    init {
        val inflater = LayoutInflater.from(context)
        // With attachToRoot true, inflate returns the root, so mainview is this view itself and
        // the lookups below search its own children.
        mainview = inflater.inflate(R.layout.gecmissiparis, this, true)
    }

    fun ayarla(zaman:String, durum:String, toplam:String, urun:String){
        mainview.findViewById<TextView>(R.id.zaman).text = zaman
        mainview.findViewById<TextView>(R.id.toplam).text = toplam+"₺"
        mainview.findViewById<TextView>(R.id.urun).text = urun

        var c = resources.getColor(R.color.siparisdivider)
        var d = ""
        // Codes "0" to "3" map to received, packing, on the way and delivered; any other value
        // leaves the label empty in the divider color.
        when(durum){
            "0"->{c = resources.getColor(R.color.siparisdurumyeni);d="Siparişiniz alındı"}
            "1"->{c = resources.getColor(R.color.siparisdurumonay);d="Siparişiniz paketleniyor"}
            "2"->{c = resources.getColor(R.color.siparisdurumteslimat);d="Siparişiniz yolda"}
            "3"->{c = resources.getColor(R.color.siparisdurumkapat);d="Siparişiniz teslim edildi"}
        }

        mainview.findViewById<TextView>(R.id.durum).text = d
        mainview.findViewById<TextView>(R.id.durum).setTextColor(c)

    }
}
