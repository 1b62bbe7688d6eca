/*
 * Shows one product from the shared helper's product list, picked by the "uid" argument, and lets
 * the user set a quantity before adding it to the cart. The quantity EditText drives everything:
 * the text watcher and the plus/minus buttons all call update(), which recomputes adet and toplam
 * from it. The add button then either raises the amount of a cart entry with the same product name
 * or builds a new SepetObject. After that it sets helper.don and pops back to the previous screen.
 */
package com.jalvoria.ticaret

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import com.jalvoria.ticaret.JSON.Urun

    private val ARG_PARAM1 = "param1"
    private val ARG_PARAM2 = "param2"

class SepeteEkle : Fragment() {

    /**
     * Shared singleton; the product list, the cart and the main activity used below are all
     * reached through it.
     */
    var helper = Helper.ins()
    var uid : Int = -1
    lateinit var urun : Urun
    /**
     * Overwritten by update() from the quantity field, so the cart receives whatever the field
     * last parsed to.
     */
    var adet : Double = 1.0
    var toplam : Double = 0.0
    var isim : String = ""
    var birim : Float = 0f

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sepete_ekle, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // getInt returns 0 when the key is absent; the !! only fails when the fragment has no
        // arguments bundle at all.
        uid = arguments?.getInt("uid")!!
        // uid is used directly as a list index, so it must be a valid position in helper.urunler.
        urun = helper.urunler[uid]
        isim = urun.isim

        println("Alınacak ürün: ${urun.isim}")

        view.findViewById<TextView>(R.id.tIsim).text = urun.isim
        // fiyat is held as a string here and parsed again in update() for the total.
        birim = urun.fiyat.toFloat()

        view.findViewById<TextView>(R.id.tPrice).text = urun.fiyat

        // Called once so the total matches the field's initial text before any edit.
        update()

        view.findViewById<EditText>(R.id.eAdet).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun afterTextChanged(p0: Editable?) {
                update()
            }
        })

        view.findViewById<ImageView>(R.id.btnAdd).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Unparseable or empty text counts as 0, so pressing plus on an empty field gives
                // 1.
                val a = (view.findViewById<EditText>(R.id.eAdet).text.toString().toIntOrNull() ?: 0) + 1
                // Replacing the text also fires the watcher's afterTextChanged, so update() runs
                // twice per click.
                view.findViewById<EditText>(R.id.eAdet).text = Editable.Factory.getInstance().newEditable("$a")

                update()
            }
        })

        view.findViewById<ImageView>(R.id.btnRemove).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                var a = view.findViewById<EditText>(R.id.eAdet).text.toString().toIntOrNull() ?: 0

                // Keeps the quantity at 1 or more; at 1 the click only refreshes the total.
                if( a > 1 ) {
                    a--
                    view.findViewById<EditText>(R.id.eAdet).text = Editable.Factory.getInstance().newEditable("$a")
                }

                update()
            }
        })

        view.findViewById<Button>(R.id.btnSepeteEkle).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Increase the amount if the product is already in the cart
                var found = false
                for( e in helper.sepet ) {
                    // Cart entries are matched by product name, not by uid.
                    if( e.urunAd == isim ) {
                        found = true
                        // Adds this screen's quantity to the existing entry, e.g. 2 in the cart
                        // plus 3 here gives 5.
                        e.adet += adet

                        helper.ma.updateSepet()
                        break
                    }
                }

                if( !found ) {
                    val obj = SepetObject()
                    obj.birim = birim
                    obj.kat = urun.kat.toDouble()
                    obj.urunId = uid
                    obj.urunAd = urun.isim
                    obj.adet = adet
                    helper.sepeteEkle( obj )
                }

                // Flag read elsewhere through the shared helper after the back-stack pop.
                helper.don = true
                view.findNavController().popBackStack()
            }
        })
    }

    @SuppressLint("SetTextI18n")
    fun update() {
        // An empty field leaves adet and the shown total unchanged.
        if( requireView().findViewById<EditText>(R.id.eAdet).text.length < 1 ) return

        adet = requireView().findViewById<EditText>(R.id.eAdet).text.toString().toDouble()
        // For example, quantity 3 with fiyat "12.5" gives 37.5.
        toplam = adet * urun.fiyat.toDouble()

        requireView().findViewById<TextView>(R.id.tTotal).text = "$toplam"
    }
}
