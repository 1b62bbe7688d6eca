/*
 * Edits an existing address held in helper.activeAdres by filling the name and address fields,
 * offering a city spinner built from helper.sehirler and a district spinner rebuilt for each city,
 * and offering an optional location switch. On submit the address length is checked, then the form
 * is sent to restuye.php?islem=adresduzenle with OkHttp from a background thread, and the screen
 * navigates back once a reply arrives. The spinner listeners write the selected indexes and
 * konumtamam writes gpsinfo, and post() reads all of them.
 */
package com.jalvoria.ticaret

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Spinner
import android.widget.Switch
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.jalvoria.ticaret.JSON.Ilce
import com.jalvoria.ticaret.JSON.Sehir
import com.google.android.material.snackbar.Snackbar
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * A simple [Fragment] subclass.
 */
class AdresDegis : Fragment() {

    /**
     * Shared singleton supplying the active address, the city list, the base URL and the main
     * activity.
     */
    var helper = Helper.ins()

    var sehirler: List<Sehir> = ArrayList()
    var ilceler: List<Ilce> = ArrayList()
    var seciliSehir:String = ""
    /**
     * -1 means nothing is selected; the spinner listeners set these indexes and post() uses them
     * to look up names.
     */
    var selectedSehirIndex = -1
    var selectedIlceIndex = -1
    var seciliIlce = ""

    /**
     * Stays empty until a location arrives through konumtamam, and is sent as the gps field.
     */
    var gpsinfo: String = ""

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_adres_degis, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        helper.ma.setTitle("ADRES DEĞİŞTİR")

        requireView().findViewById<Button>(R.id.adresBtnEkle).setOnClickListener(View.OnClickListener {
            checkForm()
        })

        val editIsim = requireView().findViewById<EditText>(R.id.adresisim)
        editIsim.setText(helper.activeAdres.isim)

        val edit = requireView().findViewById<EditText>(R.id.regAdres)
        edit.setText(helper.activeAdres.adres)

        sehirler = helper.sehirler

        // Spinner positions follow the order of sehirler, so a selected position indexes straight
        // into that list.
        var sehirisim = mutableListOf<String>()
        sehirler.forEach { s -> sehirisim.add(s.isim) }

        var spi = requireView().findViewById<Spinner>(R.id.sehirSpinner)
        spi.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                l: Long
            ) {
                // Choosing a city rebuilds the district spinner, and Android normally reports the
                // first item as selected once an adapter is set, which fills the districts at
                // start.
                selectedSehirIndex = position
                setIlceWidget()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                selectedSehirIndex = -1
            }
        })

        var adapter = ArrayAdapter(requireActivity(), android.R.layout.simple_spinner_item, sehirisim)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        requireView().findViewById<Spinner>(R.id.sehirSpinner).setAdapter(adapter)

        val konumswitch = requireView().findViewById<Switch>(R.id.konumswitch)
        konumswitch.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(p0: CompoundButton?, isChecked: Boolean) {

                if (isChecked) {

                    val switches =requireView().findViewById<Switch>(R.id.konumswitch)
                    switches.setText("Gönder")

                    // Switching on creates a Lokasyon with this fragment and stores it in the
                    // helper.
                    helper.lokasyon = Lokasyon(helper.ma, AdresEkle(), this@AdresDegis, 1)

                }
                else {
                    val switches =requireView().findViewById<Switch>(R.id.konumswitch)
                    switches.setText("Gönderme")

                    // Switching off drops any location already received, so the form then sends an
                    // empty gps value.
                    gpsinfo = ""
                }

            }
        })
    }
    /**
     * Hides the loading indicator and keeps the location only while the switch is still on;
     * otherwise gpsinfo keeps its earlier value.
     */
    fun konumtamam(l: String) {
        helper.ma.load(false)
        // A location that arrives after the switch was turned off is not kept.
        if (view?.findViewById<Switch>(R.id.konumswitch)?.isChecked == true) gpsinfo = l
        println("Konum alındı: ${gpsinfo}")
    }

    fun setIlceWidget() {
        // ilceler is replaced for each city, so selectedIlceIndex always refers to the districts
        // of the current city.
        ilceler = sehirler.get(selectedSehirIndex).ilceler
        var ilcelerlist = mutableListOf<String>()
        sehirler.get(selectedSehirIndex).ilceler.forEach { s: Ilce -> ilcelerlist.add(s.isim) }

        var spi = requireView().findViewById<Spinner>(R.id.ilceSpinner)
        spi.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                l: Long
            ) {
                selectedIlceIndex = position
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                selectedIlceIndex = -1
            }
        })

        var adapter = ArrayAdapter(requireActivity(), android.R.layout.simple_spinner_item, ilcelerlist)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        requireView().findViewById<Spinner>(R.id.ilceSpinner).setAdapter(adapter)
    }

    fun formHata(s: String) {
        // The snackbar is anchored to the name field's view.
        val s1 = Snackbar.make(requireView().findViewById<EditText>(R.id.adresisim),s,Snackbar.LENGTH_LONG)
        s1.show()
    }

    fun checkForm(): Boolean {
        val adres = requireView().findViewById<EditText>(R.id.regAdres)

        // Only the address is checked: "Ev 1" has 4 characters and is rejected, while 5 or more
        // characters pass; the name may be empty.
        if (adres.text.toString().length<5) {
            formHata("Adres bilginizi yazınız")
            return false
        } else {
            // true means the request was started, not that the address was saved.
            post()
            return true
        }
    }

    fun post() {
        (activity as MainActivity).load(true)

        // Names are resolved on the UI thread before the worker thread starts, so the request uses
        // the selection that was current at the tap.
        seciliSehir = sehirler.get(selectedSehirIndex).isim
        seciliIlce = ilceler.get(selectedIlceIndex).isim

        // enqueue is already asynchronous; the thread only builds the form and starts the call.
        Thread(object : Runnable {
            override fun run() {
                val client = OkHttpClient()

                val requestBody = FormBody.Builder()
                val isim = requireView().findViewById<EditText>(R.id.adresisim)
                requestBody.add("isim",isim.text.toString())
                // The id of the active address tells the server which stored address to overwrite.
                requestBody.add("id",helper.activeAdres.id)
                requestBody.add("il",seciliSehir)
                requestBody.add("ilce",seciliIlce)
                requestBody.add("gps",gpsinfo)
                val adres = requireView().findViewById<EditText>(R.id.regAdres)
                requestBody.add("adres",adres.text.toString())

                val postBody = requestBody.build()
                val postRequest = Request.Builder()
                        .url(helper.baseurl+"restuye.php?islem=adresduzenle")
                        .post(postBody)
                        .build()
                // Network failures of the call itself arrive in onFailure and not in this catch.
                try {
                    client
                            .newCall(postRequest)
                            .enqueue(object : Callback {
                                override fun onFailure(call: Call, e: IOException) {
                                    // OkHttp callbacks run off the main thread, so the work on
                                    // views is posted back to the activity.
                                    helper.ma.runOnUiThread(object : Runnable {
                                        override fun run() {
                                            (activity as MainActivity).load(false)
                                            println("Hata: ${e.toString()}")
                                            formHata(getString(R.string.internethata))
                                        }
                                    })
                                }

                                override fun onResponse(call: Call, response: Response) {
                                    // The body is read completely on the callback thread before
                                    // switching threads.
                                    val res = response.body!!.string()
                                    helper.ma.runOnUiThread(object : Runnable {
                                        override fun run() {
                                            (activity as MainActivity).load(false)
                                            print("Dönen: ${res}")
                                            // Navigates back on any response, whatever its content
                                            // or status code.
                                            findNavController().navigateUp()
                                        }
                                    })
                                }
                            })
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }).start()
    }


}
