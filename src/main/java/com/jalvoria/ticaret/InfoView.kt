/*
 * Fills an inflated product-detail layout inside a popup with a product's price, name, HTML
 * description, image slider and one spinner per option. ayarla first stores the options and the
 * popup, and only then calls addOpsiyon, which reads the stored list. The close button dismisses
 * whichever popup the latest ayarla call passed in.
 */
package com.jalvoria.ticaret

import android.content.Context
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.Spinner
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.jalvoria.ticaret.JSON.Opsiyon
import com.jalvoria.ticaret.JSON.Resimler
import com.denzcoskun.imageslider.ImageSlider
import com.denzcoskun.imageslider.models.SlideModel

class InfoView(context: Context) : FrameLayout(context) {
    var mainview: View
    lateinit var pop: PopupWindow
    lateinit var opsiyonlar: MutableList<Opsiyon>
    lateinit var c: Context
    var helper = Helper.ins()
    init {
        mainview = LayoutInflater.from(context).inflate(R.layout.iteminfo, null)
        addView(mainview)
    }

    fun ayarla(c: Context, isim: String, aciklama: String, resimler: MutableList<Resimler>, fiyat: String, w: PopupWindow, opsiyonlar: MutableList<Opsiyon>) {
        this.c = c
        // Stored before addOpsiyon runs, because addOpsiyon reads this lateinit field and would
        // throw if it were still unset.
        this.opsiyonlar = opsiyonlar

        // With an empty list the panel is only hidden; spinners from an earlier product stay in
        // opsiyonIn until a later call with options clears them.
        if(opsiyonlar.size > 0){
            mainview.findViewById<ConstraintLayout>(R.id.panelSenecekler).visibility = View.VISIBLE
            addOpsiyon()
        }
        else{
            mainview.findViewById<ConstraintLayout>(R.id.panelSenecekler).visibility = View.GONE
        }
        pop = w

        mainview.findViewById<TextView>(R.id.topinfo).setBackgroundColor(Renkler.renk_topBg)
        mainview.findViewById<TextView>(R.id.topinfo).setTextColor(Renkler.renk_topOver)

        mainview.findViewById<ImageView>(R.id.infoimg).setColorFilter(Renkler.renk_topOver)
        mainview.findViewById<ImageView>(R.id.btnkapat).setColorFilter(Renkler.renk_topOver)

        mainview.findViewById<TextView>(R.id.tFiyat).setTextColor(Renkler.renk_itemPrice)
        mainview.findViewById<TextView>(R.id.baslik).setTextColor(Renkler.renk_itemName)


        // The price string is shown as given with no formatting, so "12.50" becomes "₺12.50".
        mainview.findViewById<TextView>(R.id.tFiyat).text = "₺" + fiyat
        mainview.findViewById<TextView>(R.id.baslik).text = isim
        // Line breaks in the description are rendered as HTML
        val acik = aciklama.replace("\n", "<br>", ignoreCase = true)
        // From API 24 the overload with a mode flag is used, and the one-argument form on older
        // devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mainview.findViewById<TextView>(R.id.aciklama).text = (Html.fromHtml(acik, Html.FROM_HTML_MODE_LEGACY))
        } else {
            mainview.findViewById<TextView>(R.id.aciklama).text = (Html.fromHtml(acik))
        }


        // With no images the slider is emptied, so an earlier product's images don't stay.
        if (resimler.size > 0) {
            val list = ArrayList<SlideModel>()
            for (ak in resimler) {

                // The image URL is built from the image id alone, so id 7 gives helper.baseurl
                // followed by "resimler/7.jpg".
                val resurl = helper.baseurl+"resimler/" + ak.id+".jpg"
                list.add(SlideModel(resurl,true))

            }
            mainview.findViewById<ImageSlider>(R.id.image_slider).setImageList(list)
        } else mainview.findViewById<ImageSlider>(R.id.image_slider).setImageList(ArrayList())

        // Setting the listener again on each call replaces the earlier one, so pop is always the
        // latest popup.
        mainview.findViewById<ImageView>(R.id.btnkapat).setOnClickListener {
            pop.dismiss()
        }
    }
    /**
     * Adds one spinner per option, listing its select names, in place of an earlier product's.
     */
    fun addOpsiyon(){
        mainview.findViewById<LinearLayout>(R.id.opsiyonIn).removeAllViews()
        for(o in opsiyonlar){
            // Names are taken in the order of o.selects, so a spinner's positions match that list.
            var ol = mutableListOf<String>()
            for(sl in o.selects){
                ol.add(sl.isim)
            }

                val spinner = Spinner(mainview.context)
                spinner.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                val adapter =
                    ArrayAdapter(Helper.ins().ma, android.R.layout.simple_spinner_item, ol)
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                spinner.adapter = adapter

                // Spinners are appended in the same order as opsiyonlar, so child i of opsiyonIn
                // belongs to option i.
                mainview.findViewById<LinearLayout>(R.id.opsiyonIn).addView(spinner)

        }
    }

}
