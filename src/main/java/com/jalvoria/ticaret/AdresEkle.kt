/*
 * Shows a form for adding a new address: a city spinner filled from helper.sehirler, a district
 * spinner rebuilt from the chosen city, name and address fields, and a switch for attaching a
 * location. Choosing a city sets selectedSehirIndex and calls setIlceWidget, which swaps in that
 * city's ilceler, and the district listener records selectedIlceIndex. The button runs checkForm,
 * which checks the two text fields and then calls post to send everything as a form with OkHttp.
 * gpsinfo is shared by the switch, konumtamam and post, so the posted "gps" field is empty unless
 * a location arrived while the switch was on. Any server reply returns to the previous screen, and
 * a network failure shows a Snackbar instead.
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
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class AdresEkle : Fragment() {

    /**
     * Shared helper object that supplies the activity (ma), the city list, the user email and the
     * base URL used below.
     */
    var helper = Helper.ins()
    /**
     * Copied from helper.sehirler in setWidgets; the spinner positions index into this list.
     */
    var sehirler: List<Sehir> = ArrayList<Sehir>()
    /**
     * Replaced by the selected city's own list each time a city is chosen.
     */
    var ilceler: List<Ilce> = ArrayList<Ilce>()
    /**
     * Filled only in post, from the selected indices, just before the request is built.
     */
    var seciliSehir = ""
    /**
     * -1 means no selection; the spinner listeners keep both indices current.
     */
    var selectedSehirIndex = -1
    var selectedIlceIndex = -1
    var seciliIlce = ""
    /**
     * Location text sent as the "gps" field; an empty string means none.
     */
    var gpsinfo = ""


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_adres_ekle, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        helper.ma.setTitle(getString(R.string.yeniadres))

        requireView().findViewById<Button>(R.id.adresBtnEkle).setOnClickListener(object  : View.OnClickListener {
            override fun onClick(p0: View?) {
                checkForm()
            }

        })

        // Must run after the view exists, because it looks up the spinners through requireView.
        setWidgets()

        requireView().findViewById<Switch>(R.id.konumswitch).setOnCheckedChangeListener(
            object : CompoundButton.OnCheckedChangeListener {
                override fun
                        onCheckedChanged(p0: CompoundButton?, isChecked: Boolean) {
                    if(isChecked) {
                        // enabled
                        requireView().findViewById<Switch>(R.id.konumswitch).text = "Gönder"
                        // Switching on builds a Lokasyon from the activity and this fragment and
                        // keeps it in helper.lokasyon; gpsinfo stays as it is until konumtamam is
                        // called.
                        helper.lokasyon = Lokasyon(helper.ma,this@AdresEkle,AdresDegis(), 0)
                    } else {
                        // disabled
                        requireView().findViewById<Switch>(R.id.konumswitch).text = "Gönderme"
                        // Clearing here keeps a location taken earlier from being posted after the
                        // user opted out.
                        gpsinfo = ""
                    }
                }

            })

    }

    public fun konumtamam(l: String) {
        // Clears the loading indicator whether or not the location is kept.
        helper.ma.load(false)
        // A location that arrives after the switch was turned off is not kept.
        if (view?.findViewById<Switch>(R.id.konumswitch)?.isChecked == true) gpsinfo = l
        println("Konum alındı: " + l)
    }


    /**
     * Position k in the district spinner maps to ilceler[k] in post, because names are added in
     * list order. For example, choosing the city at index 2 shows the names from
     * sehirler[2].ilceler in that same order.
     */
    fun setIlceWidget() {
        ilceler = sehirler.get(selectedSehirIndex).ilceler

        var isimler = ArrayList<String>();

        for (item in sehirler.get(selectedSehirIndex).ilceler) {
            isimler.add(item.isim)
        }

        val spinner = requireView().findViewById<Spinner>(R.id.ilceSpinner)
        // Set before the adapter, so the selection the spinner makes when it gets a non-empty
        // adapter reaches this listener.
        spinner.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(p0: AdapterView<*>?) {
                selectedIlceIndex = -1
            }

            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                selectedIlceIndex = position
            }

        }
        val aa = ArrayAdapter(requireActivity(), android.R.layout.simple_spinner_item, isimler)
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.ilceSpinner).adapter = aa
    }


    fun setWidgets() {
        sehirler = helper.sehirler

        var isimler = ArrayList<String>();

        for (item in sehirler) {
            isimler.add(item.isim)
        }

        val spinner = requireView().findViewById<Spinner>(R.id.sehirSpinner)
        spinner.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(p0: AdapterView<*>?) { selectedSehirIndex = -1 }

            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                // Each city choice rebuilds the district spinner, so selectedIlceIndex follows the
                // new list rather than the old one.
                selectedSehirIndex = position
                setIlceWidget()
            }

        }
        val aa = ArrayAdapter(requireActivity(), android.R.layout.simple_spinner_item, isimler)
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.sehirSpinner).adapter = aa
    }

    fun formHata(s:String) {
        // The Snackbar is anchored to the name field, so every form message appears on this
        // screen.
        Snackbar.make(requireView().findViewById<EditText>(R.id.adresisim), s, Snackbar.LENGTH_SHORT).show()
    }

    /**
     * Checks run in order and stop at the first failure. An empty name fails; an address of "Cad"
     * (3 characters) fails; "Cad 1" (5 characters) passes. The result is true only once post has
     * been started.
     */
    fun checkForm() : Boolean {
        val isimstr = requireView().findViewById<EditText>(R.id.adresisim).text.toString()
        if(isimstr.length < 1) {
            formHata("Bir isim giriniz")
            return false
        }

        val adresstr = requireView().findViewById<EditText>(R.id.regAdres).text.toString()
        if(adresstr.length < 5) {
            formHata("Adres bilginizi yazınız")
            return false
        }

        post()
        return true;

    }

    fun post() {

        var m = getActivity() as MainActivity

        // The loading indicator goes on before the request; each callback below turns it off.
        m.load(true)

        // Names are resolved from the stored lists on the calling thread before the background
        // thread starts.
        seciliSehir = sehirler.get(selectedSehirIndex).isim
        seciliIlce = ilceler.get(selectedIlceIndex).isim

        // enqueue is itself asynchronous; this thread only builds the request and hands it to
        // OkHttp.
        Thread {

            val client = OkHttpClient()

            // Sent as a URL-encoded form; "gps" carries gpsinfo, which is empty when no location
            // is attached.
            val body: RequestBody = FormBody.Builder()
                .add("email", helper.userEmail)
                .add("isim", requireView().findViewById<EditText>(R.id.adresisim).text.toString())
                .add("il", seciliSehir)
                .add("ilce", seciliIlce)
                .add("gps", gpsinfo)
                .add("adres", requireView().findViewById<EditText>(R.id.regAdres).text.toString())
                .build()

            val request: Request = Request.Builder()
                .url(helper.baseurl + "restuye.php?islem=adresekle")
                .post(body)
                .build()
            try {
                // Both callbacks run on OkHttp threads, so UI work is posted back with
                // runOnUiThread.
                client.newCall(request).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        helper.ma.runOnUiThread {
                            println("Hata: " + e.toString())
                            helper.ma.load(false)
                            formHata(getString(R.string.internethata))
                        }
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // The body is read on the callback thread, before switching to the UI
                        // thread.
                        val myResponse: String = response.body!!.string()

                        helper.ma.runOnUiThread {
                            print("Dönen: " + myResponse)
                            helper.ma.load(false)

                            // The reply text is only printed; any response leads back to the
                            // previous screen.
                            findNavController().navigateUp()
                        }
                    }
                })
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }.start()
    }

}
