/*
 * Shows the shopping cart for a logged-in user and sends cash-on-delivery orders. With no stored
 * email it opens the membership activity instead and skips the cart setup. Otherwise it requests
 * the user's addresses through Retrofit, with this fragment as the callback, and fills a spinner
 * with them. Each chosen address sets kargo from the city and district list in the Helper
 * singleton, then sepetGuncelle rebuilds the items and total. The checkout button either posts the
 * order on a background thread or opens the payment screen. The selected address id and name, the
 * order note and the displayed total are passed on through Helper fields.
 */
package com.jalvoria.ticaret

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController

import com.jalvoria.ticaret.JSON.Adres
import com.jalvoria.ticaret.JSON.AdresInterface
import com.jalvoria.ticaret.JSON.BirApi
import com.jalvoria.ticaret.Uyelik.Uyelik
import com.google.android.material.snackbar.Snackbar

import java.io.IOException

import kotlinx.android.synthetic.main.fragment_sepet.view.*

import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements the Retrofit callback itself, so enqueue(this) in onViewCreated delivers the address
 * list to onResponse or onFailure.
 */
class Sepet : Fragment(), Callback<List<Adres>> {
    var helper = Helper.ins()
    lateinit var prefs: SharedPreferences
    /**
     * Rebuilt from zero in each sepetGuncelle; after the minimum checks it also includes kargo.
     */
    var toplam: Double = 0.0
    /**
     * Shipping cost of the selected address; 0 means none was found, and then no shipping panel is
     * shown and nothing is added to the total.
     */
    var kargo = 0f
    /**
     * Assigned in onResponse before setAdres or the spinner listener index into it.
     */
    lateinit var adresler:List<Adres>
    /**
     * Holds the last indefinite snackbar; sepetGuncelle checks isInitialized before dismissing it.
     */
    lateinit var snk:Snackbar
    /**
     * Also reached from onResponse when the body is null; the view check covers a reply arriving
     * after the view is gone.
     */
    override fun onFailure(call: Call<List<Adres>>, t: Throwable) {
        helper.ma.load(false)
        if (view != null) formHata(getString(R.string.internethata))
    }

    override fun onResponse(
        call: Call<List<Adres>>, response: Response<List<Adres>>
    ) {
        // A null body is handed to onFailure with the HTTP message, and returning its Unit result
        // ends this method.
        adresler  = response.body() ?: return onFailure(call, Throwable(response.message()))
        // If the view or spinner is gone, nothing is updated and the loader stays on.
        if(view?.spinnerAdres != null){
            helper.ma.load(false)
            // With no saved address the user is sent to the add-address screen instead.
            if(adresler.size>0){
                helper.adresler = adresler
                setAdres()
                selectedAdres = adresler[0].isim
                helper.postAdres = adresler[0].id
                helper.selectedAdres = adresler[0].isim
                val sehir = adresler[0].sehir
                val ilce = adresler[0].semt
                // kargo is set before sepetGuncelle so the shown total already includes shipping
                // for the first address.
                kargo = kargoBul(sehir,ilce)
                sepetGuncelle()
            }else{
                findNavController().navigate(R.id.adresEkle)
            }

        }
    }

    /**
     * Compares city and district names case-insensitively. The return inside the inline forEach
     * leaves kargoBul at the first match: for sehir "Ankara" and ilce "Çankaya", a city "ANKARA"
     * holding district "çankaya" yields that district's kargo as a Float.
     */
    fun kargoBul(sehir:String,ilce:String):Float{
        println("kargo aranıyor")
        helper.sehirler.forEach { cit ->
            println(cit.isim +" " + sehir)
            if(cit.isim.toLowerCase() == sehir.toLowerCase()){
                println("Şehir bulundu: "+cit.isim)
                cit.ilceler.forEach { distr ->
                    println(distr.isim.toLowerCase() + " " + ilce.toLowerCase())
                    if(distr.isim.toLowerCase() == ilce.toLowerCase()){
                        println("İlçe bulundu: "+distr.isim)
                        return distr.kargo.toFloat()
                    }
                }
            }

        }
        // Reached only when no city and district pair matched; the user is sent to the address
        // list and shipping is 0.
        Snackbar.make(
            requireView().btnAdresEkle, ilce + " adresine teslimat yapılmıyor", Snackbar.LENGTH_LONG
        ).show()
        findNavController().navigate(R.id.adresler)
        return 0f
    }

    var selectedAdres = ""
    /**
     * The names are added in the order of adresler, so a spinner position indexes both isimler and
     * adresler.
     */
    fun setAdres() {
        val isimler = ArrayList<String>()
        adresler.forEach {
            isimler.add(it.isim)
        }
        val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, isimler)

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        requireView().spinnerAdres.adapter = adapter

        requireView().spinnerAdres.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            // Clears only the local name; the Helper address id and name keep their previous
            // values.
            override fun onNothingSelected(parent: AdapterView<*>?) {
                selectedAdres = ""
                println("selected: " + selectedAdres)
            }

            // Each pick updates the address that post() sends, recomputes shipping, then redraws
            // the total.
            override fun onItemSelected(
                parent: AdapterView<*>?, view: View?, position: Int, id: Long
            ) {
                selectedAdres = isimler[position]
                helper.selectedAdres = isimler[position]
                helper.postAdres = adresler[position].id
                println("selected: " + selectedAdres)
                println("Seçilen adres idsi: " + helper.postAdres)

                val sehir = adresler[position].sehir
                val ilce = adresler[position].semt
                kargo = kargoBul(sehir,ilce)
                sepetGuncelle()
            }

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sepet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        prefs = helper.ma.getSharedPreferences(helper.PREFS_FILENAME, Context.MODE_PRIVATE)
        helper.ma.load(true)
        helper.ma.findViewById<ConstraintLayout>(R.id.sepetpanel).clearAnimation()
        val layout = helper.ma.findViewById<ConstraintLayout>(R.id.sepetpanel)
        layout.visibility = View.GONE
        // An empty email means no login: goPage and isLogging are set and the membership activity
        // starts with request code 1212, and nothing below runs.
        if (helper.userEmail.length < 1) {
            helper.goPage = 1
            helper.isLogging = true
            startActivityForResult(
                Intent(context,Uyelik::class.java),1212)
        } else {
            helper.ma.sepetGizlilik(View.GONE)
            requireView().sendingProg.visibility = View.GONE

            // Any odemeTipi above 0 hides the payment choice; only 0 lets odemeGroup pick between
            // door payment and the payment screen.
            if (helper.odemeTipi > 0) {
                requireView().odemePanel.visibility = View.GONE
            }
            // Asynchronous; the loader started above is switched off in onResponse or onFailure.
            BirApi.get().create(AdresInterface::class.java).adresAl(helper.userEmail).enqueue(this)

            requireView().btnSiparisTamamla.setTextColor(Renkler.renk_topOver)
            requireView().btnSiparisTamamla.setBackgroundColor(Renkler.renk_topBg)
            requireView().btnSiparisTamamla.setOnClickListener {
                var txt = requireView().eSiparisNot.text.toString()
                // An empty field leaves any earlier helper.siparisNotu in place.
                if (txt.length > 0) {
                    helper.siparisNotu = txt
                }

                if(helper.odemeTipi ==1){
                    //kapıda farklı ödeme
                    post()
                }else if(helper.odemeTipi == 0){

                    if(requireView().odemeGroup.checkedRadioButtonId == requireView().odemeKapida.id){
                        //Kapıda cash farklı ödeme
                        post()
                    }else{
                        pay()
                    }
                }else{
                    pay()
                }

            }
            requireView().btnAdresEkle.setOnClickListener {
                it.findNavController().navigate(R.id.adresEkle)
            }
            helper.ma.setTitle(getString(R.string.sepetim))
            sepetGuncelle()

            // Sets the prefix that post() puts in front of the order note: cash or card terminal.
            requireView().kapidaodemeGroup.setOnCheckedChangeListener { radioGroup, i ->
                if(requireView().kapidaodemeGroup.checkedRadioButtonId == requireView().kapidaNakit.id){
                    kapidatercih = "[Nakit] "
                }else{
                    kapidatercih = "[POS Cihazı] "
                }
            }
            // Run once for the initial state and again on every odemeGroup change.
            kapidaAyarla()
            requireView().odemeGroup.setOnCheckedChangeListener { radioGroup, i ->
                kapidaAyarla()
            }
            if(!helper.posaktif){
                requireView().kapidaCC.visibility = View.INVISIBLE
            }

        }

    }

    var kapidatercih = ""
    /**
     * Shows the door-payment options and resets the prefix to cash when door payment applies
     * (odemeTipi 1, or 0 with odemeKapida checked); otherwise it hides them and clears the prefix
     * so the note goes without one.
     */
    fun kapidaAyarla(){
        if(helper.odemeTipi ==1){
            requireView().kapidaIc.visibility = View.VISIBLE
            kapidatercih = "[Nakit] "
        }else{
            if(helper.odemeTipi == 0){

                if(requireView().odemeGroup.checkedRadioButtonId == requireView().odemeKapida.id){
                    requireView().kapidaIc.visibility = View.VISIBLE
                    kapidatercih = "[Nakit] "
                }else
                {
                    requireView().kapidaIc.visibility = View.GONE
                    kapidatercih = ""
                }
            }else
            {
                requireView().kapidaIc.visibility = View.GONE
                kapidatercih = ""
            }
        }

    }
    fun formHata(tx : String){
        Snackbar.make(
            requireView().btnAdresEkle, tx, Snackbar.LENGTH_LONG
        ).show()
    }
    fun pay() {
        findNavController().navigate(R.id.payment)
    }

    /**
     * Each SiparisOge receives this fragment. Example: items of 40.0 and 25.5 against a minimum of
     * 100 give 65.5, which hides the button; with kargo 9.9 the label then reads "₺75.40".
     */
    fun sepetGuncelle() {
        requireView().linearUrunler.removeAllViews()
        toplam = 0.0
        helper.sepet.forEach {
            var oge = SiparisOge(context)
            oge.set(it,this)
            toplam += it.toplam
            requireView().linearUrunler.addView(oge)
        }

        // The minimum is compared with the item total before shipping is added.
        if(helper.marketayar.minimum.toFloat() > 0){
            if(toplam < helper.marketayar.minimum.toFloat()){
                requireView().btnSiparisTamamla.visibility = View.GONE
                snk = Snackbar.make(
                    requireView().btnSiparisTamamla, getString(R.string.minimum) +" (" + helper.marketayar.minimum + "TL)", Snackbar.LENGTH_INDEFINITE)
                snk.setAction(getString(R.string.tamam)){

                }
                snk.show()
            }else{
                requireView().btnSiparisTamamla.visibility = View.VISIBLE
                if(this::snk.isInitialized && snk.isShown){
                    snk.dismiss()
                }
            }
        }
        // An empty cart, total under 0.1, hides the button even when no minimum is set.
        if(toplam < 0.1){
            requireView().btnSiparisTamamla.visibility = View.GONE
            snk = Snackbar.make(
                requireView().btnSiparisTamamla, getString(R.string.minimum) +" (" + helper.marketayar.minimum + "TL)", Snackbar.LENGTH_INDEFINITE)
            snk.setAction(getString(R.string.tamam)){

            }
            snk.show()
        }

        // Checked last, so this message replaces snk from the checks above and the button becomes
        // INVISIBLE.
        if(helper.marketayar.durum == "0"){
            snk = Snackbar.make(
                requireView().btnSiparisTamamla, getString(R.string.kapalimagaza), Snackbar.LENGTH_INDEFINITE)
            snk.setAction(getString(R.string.tamam)){

            }
            snk.show()
            requireView().btnSiparisTamamla.visibility = View.INVISIBLE
        }
        if(kargo>0){
            requireView().tasimaPanel.visibility = View.VISIBLE
            requireView().kargoFiyat.text = kargo.toString()
            println("toplam: $toplam")
            toplam+=kargo
            println("ekli toplam: $toplam")

        }
        // Formatted with the default locale, so the decimal separator follows the device settings.
        var str = "%.2f".format(toplam)
        requireView().sepetToplam.text = "₺" + str
        helper.sepetToplam = "₺" + str
    }

    /**
     * Redraws on return, as the cart in helper.sepet may have changed on another screen.
     */
    override fun onResume() {
        super.onResume()
        helper.ma.updateSepet()
        helper.ma.sepetGizlilik(View.GONE)
        sepetGuncelle()
    }

    fun post() {
        // The button stays disabled after success and is enabled again only on failure.
        requireView().btnSiparisTamamla.isEnabled = false
        requireView().sendingProg.visibility = View.VISIBLE
        println("Gönderilen adres idsi: " + helper.postAdres)

        // execute() blocks, so the request runs off the main thread and touches views only through
        // runOnUiThread.
        val t = Thread {
            val client = OkHttpClient()


            val formBody = FormBody.Builder()
            // Each cart item adds one entry to each of the three arrays, so equal indexes describe
            // the same product.
            helper.sepet.forEach {
                println("Gönderilen: " + it.urunAd)
                formBody.add("urunAd[]", it.urunAd)
                formBody.addEncoded("urunAdet[]", it.adet.toString())
                formBody.addEncoded("urunToplam[]", it.toplam.toString())
            }
            formBody.add("adresid", helper.postAdres)
            formBody.add("adres", helper.selectedAdres)
            formBody.add("email", helper.userEmail)
            formBody.add("tip", "0")
            // The prefix from kapidaAyarla marks cash or card terminal payment at the door.
            formBody.add(
                "siparisnot", kapidatercih + helper.siparisNotu
            )
            println(helper.siparisNotu)
            val request =
                Request.Builder().url(helper.baseurl + "siparisapiv2.php").post(formBody.build())
                    .build()
            try {
                val response = client.newCall(request).execute()
                println(
                    "Cevap:" + response
                        .toString() + " " + response.body + " " + response.message.toString()
                )
                // isSuccessful depends only on the status code, so it can still be checked after
                // the body is closed.
                response.close()
                // An error status is no order; it is reported like a lost connection.
                if (!response.isSuccessful) throw IOException(response.message)
                // On success the home screen receives isDone set to 1.
                val bnd = Bundle()
                bnd.putInt("isDone",1)
                helper.ma.runOnUiThread {
                    findNavController().navigate(R.id.giris,bnd)
                }
            } catch (e: IOException) {
                e.printStackTrace()
                helper.ma.runOnUiThread {
                    // The fragment may have lost its view while the request ran.
                    if (view != null) {
                        requireView().btnSiparisTamamla.isEnabled = true
                        requireView().sendingProg.visibility = View.GONE
                        formHata(getString(R.string.internethata))
                    }
                }
            }
        }

        t.start()

    }
}
