/*
 * Shows the product held in helper.aciklamaurun with its name, description, photos and price, and
 * builds one spinner per product option. Whenever a selection or the quantity changes, updateUrun
 * rebuilds the title and price from the base name, the base price, each chosen option's price
 * difference and the quantity. The add button puts one SepetObject into the shared helper.sepet
 * and then goes back. The `spinners` list and `opsiyonlar` are filled in the same order, and
 * updateUrun relies on that to pair each spinner with its option by index.
 */
package com.jalvoria.ticaret

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.jalvoria.ticaret.JSON.Opsiyon
import com.denzcoskun.imageslider.ImageSlider
import com.denzcoskun.imageslider.models.SlideModel
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent

class FragmentDetay : Fragment() {
    /**
     * Base price taken from the product. Option differences are added to it and never stored into
     * it.
     */
    var mainprice: Double = 0.0
    /**
     * Unit price, which is the base plus the selected option differences without the quantity.
     * This is the value saved as `birim` in the cart.
     */
    var normalprice: Double = 0.0
    /**
     * Total shown on screen, which is the unit price times `miktar`.
     */
    var currentprice: Double = 0.0
    lateinit var opsiyonlar: List<Opsiyon>
    var mainisim: String = ""
    var currentisim: String = ""
    /**
     * Quantity, starting at 1 and moved up or down in steps of the product's `kat`.
     */
    var miktar: Double = 1.0
    var helper = Helper.ins()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,

        savedInstanceState: Bundle?
    ): View? { // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_fragment_detay, container, false)
    }

    /**
     * Maps each choice name to its price difference across all options. A name that appears in two
     * options keeps only the later difference.
     */
    var opsmap = mutableMapOf<String, String>()
    /**
     * Spinners in the same order as `opsiyonlar`, so spinner i shows the choices of option i.
     */
    var spinners = mutableListOf<Spinner>()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val urun = helper.aciklamaurun
        opsiyonlar = urun.opsiyonlar
        // The quantity panel and plus button appear only for products that have options.
        if (opsiyonlar.size > 0) {
            requireView().findViewById<ConstraintLayout>(R.id.panelSenecekler).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.amountPanel).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.btnAdd).visibility = View.VISIBLE
            addOpsiyon()
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.panelSenecekler).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.amountPanel).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.btnAdd).visibility = View.GONE
        }
        requireView().findViewById<TextView>(R.id.tFiyat).setTextColor(Renkler.renk_itemPrice)
        requireView().findViewById<TextView>(R.id.baslik).setTextColor(Renkler.renk_itemName)
        requireView().findViewById<TextView>(R.id.tFiyat).setText("₺" + urun.fiyat.toString())
        // mainprice and mainisim must be set before the next updateUrun call, because it builds
        // the title and price from them.
        mainprice = urun.fiyat.toDouble()
        requireView().findViewById<TextView>(R.id.baslik).setText(urun.isim)
        mainisim = urun.isim
        updateUrun()
        val aciklama = urun.aciklama
        // The description is shown as HTML, so plain newlines become `<br>` tags to keep the line
        // breaks.
        val html = aciklama.replace("\n", "<br>", true)
        // Android N and later need a mode flag for Html.fromHtml, while older versions only offer
        // the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            requireView().findViewById<TextView>(R.id.aciklama).text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            requireView().findViewById<TextView>(R.id.aciklama).text = Html.fromHtml(html)
        }
        if (urun.resimler.size > 0) {
            val imageList = ArrayList<SlideModel>()
            for (resimler in urun.resimler) {
                // Each image is fetched from helper.baseurl followed by `resimler/<id>.jpg`.
                imageList.add(SlideModel(helper.baseurl + "resimler/${resimler.id}.jpg", true))
            }
            val imageSlider = requireView().findViewById<ImageSlider>(R.id.image_slider)
            imageSlider.setImageList(imageList)
        }
        requireView().findViewById<Button>(R.id.btnEkle).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                var sepetObject = SepetObject()
                // The cart stores the quantity and the unit price separately, not the multiplied
                // total shown on screen.
                sepetObject.adet = miktar
                sepetObject.birim = normalprice.toFloat()
                sepetObject.kat = helper.aciklamaurun.kat.toDouble()
                sepetObject.urunAd = currentisim
                sepetObject.urunId = helper.aciklamaurun.id.toInt()
                helper.sepet.add(sepetObject)
                requireActivity().onBackPressed()
            }
        })
        requireView().findViewById<ImageView>(R.id.btnAdd).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                miktar += urun.kat.toFloat().toDouble()
                requireView().findViewById<TextView>(R.id.textMiktar).text = miktar.toString()
                updateUrun()
            }

        })
        requireView().findViewById<ImageView>(R.id.btnCikar).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The quantity may only drop while it stays above zero. For example, with miktar 1
                // and kat 1 the result would be 0, so nothing changes.
                if (miktar - urun.kat.toFloat().toDouble() > 0) {
                    miktar -= urun.kat.toFloat().toDouble()
                    requireView().findViewById<TextView>(R.id.textMiktar).text = miktar.toString()
                    updateUrun()
                }
            }

        })
        requireView().findViewById<Button>(R.id.btnEkle).setBackgroundColor(Renkler.renk_topBg)
        requireView().findViewById<Button>(R.id.btnEkle).setTextColor(Renkler.renk_topOver)
    }

    fun addOpsiyon() {
        // A single option is laid out in reverse row order from the start of the axis, which puts
        // it at the far end of the row. Several options are spread evenly across the row.
        if (opsiyonlar.size == 1) {
            requireView().findViewById<FlexboxLayout>(R.id.opsiyonIn).flexDirection = FlexDirection.ROW_REVERSE
            requireView().findViewById<FlexboxLayout>(R.id.opsiyonIn).justifyContent = JustifyContent.FLEX_START
        } else {
            requireView().findViewById<FlexboxLayout>(R.id.opsiyonIn).flexDirection = FlexDirection.ROW
            requireView().findViewById<FlexboxLayout>(R.id.opsiyonIn).justifyContent = JustifyContent.SPACE_EVENLY
        }
        for (opsiyon in opsiyonlar) {
            val isimler = arrayListOf<String>()
            for (select in opsiyon.selects) {
                isimler.add(select.isim)
                opsmap.put(select.isim, select.fark)
            }
            val spinner = Spinner(requireContext())
            spinner.background = resources.getDrawable(R.drawable.optionbg)
            spinner.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, isimler)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            spinner.adapter = adapter
            requireView().findViewById<FlexboxLayout>(R.id.opsiyonIn).addView(spinner)
            spinners.add(spinner)
            // Every selection change, including the one the spinner reports for its first item,
            // triggers a full recompute of title and price.
            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    println("selected: ${isimler[position]}")
                    updateUrun()
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        }
    }

    /**
     * Recomputes title and price from every spinner's current selection. Each selection is matched
     * by name among the choices of the option its spinner was made for.
     */
    fun updateUrun() {
        var texto = ""
        var topternormal = 0.0
        for ((i, spinner) in spinners.withIndex()) {
            // The selected text is matched by name against this spinner's own option, so equal
            // names in other options cannot interfere.
            var secilen = spinner.selectedItem.toString()
            texto += "$secilen "
            val opsiyon = opsiyonlar[i]
            for (select in opsiyon.selects) {
                if (select.isim == secilen) {
                    println("bulundu: ${select.isim} ${select.fark}")
                    if (select.fark.length == 0) {
                        select.fark = "0"
                    }
                    topternormal += select.fark.toDouble()
                    break
                }
            }
        }
        // For example, with base name "Tişört" and choices "Kırmızı" and "L", the title becomes
        // "Tişört Kırmızı L ", including the trailing space.
        currentisim = "$mainisim $texto"
        // For example, with base price 100, differences "15" and "", and miktar 2, the unit price
        // is 115 and the total is 230, shown with two decimals.
        var yenifiyat = mainprice + topternormal
        currentprice = yenifiyat
        normalprice = yenifiyat
        yenifiyat = yenifiyat * miktar
        currentprice = yenifiyat
        val fiyatText = String.format("₺%.2f", yenifiyat)
        requireView().findViewById<TextView>(R.id.baslik).setText(currentisim)
        requireView().findViewById<TextView>(R.id.tFiyat).setText(fiyatText)
    }
}
