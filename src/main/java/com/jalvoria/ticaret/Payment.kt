/*
 * Checkout screen that collects card details, validates them, can save them in shared preferences,
 * and posts the cart with the card to the order endpoint. onViewCreated fills the expiry spinners,
 * restores any saved card, and wires the listeners. The pay button runs checkForm, optionally
 * saves the card, then calls post, which builds the form on a background thread and enqueues the
 * request. Callbacks return to the UI thread through helper.ma, and a reply containing "success"
 * leads to done(). selectedAy and selectedYil are written by the spinner listeners and read by
 * both checkForm and post.
 */
package com.jalvoria.ticaret

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.Switch

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.google.android.material.snackbar.Snackbar

import mostafa.ma.saleh.gmail.com.editcredit.EditCredit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import java.io.IOException
import java.util.Locale

class Payment : Fragment() {

    lateinit var ayAdaptar: ArrayAdapter<String>
    lateinit var yilAdaptar: ArrayAdapter<String>
    lateinit var prefs:SharedPreferences
    var helper = Helper.ins()
    /**
     * These hold the selected item text, not its position. checkForm rejects them only when they
     * equal the placeholders "AY" or "YIL".
     */
    var selectedAy: String = ""
    var selectedYil: String = ""
    /**
     * Position 0 is the placeholder, and positions 1 to 12 map to "01" to "12", so a saved
     * position of 3 restores "03".
     */
    val aylar = arrayOf("AY","01","02","03","04","05","06","07","08","09","10","11","12")
    /**
     * Two-digit years after the placeholder, e.g. position 1 is "18" and position 7 is "24".
     */
    val yillar = arrayOf("YIL","18","19","20","21","22","23","24","25","26","27","28","29","30","31","32")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_payment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The saved card lives in this file under the keys ccNum, ccName, ccAy and ccYil.
        prefs = helper.ma.getSharedPreferences(helper.PREFS_FILENAME,Context.MODE_PRIVATE)
        helper.ma.setTitle("GÜVENLİ ÖDEME")
        val but = view.findViewById<Button>(R.id.btnPay)
        but.text = "ÖDEME YAP (" + helper.sepetToplam+")"
        // Nothing is saved or sent unless checkForm passes. The card is saved only while the
        // "hatirla" switch is on, and always before post is called.
        view.findViewById<Button>(R.id.btnPay).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(checkForm()){
                    val hatirla = view.findViewById<Switch>(R.id.hatirla)
                    if(hatirla.isChecked) {
                        val editor = prefs.edit()
                        // The number is stored without separators. Month and year are stored as
                        // spinner positions rather than texts, so restoring them only needs
                        // setSelection.
                        editor.putString("ccNum", view.findViewById<EditCredit>(R.id.cardNumber).getTextWithoutSeparator())
                        editor.putString("ccName", view.findViewById<EditText>(R.id.cardName).text.toString())
                        editor.putInt("ccAy", view.findViewById<Spinner>(R.id.spinnerAy).selectedItemPosition)
                        editor.putInt("ccYil", view.findViewById<Spinner>(R.id.spinnerYil).selectedItemPosition)
                        editor.commit()
                    }
                    post()
                }
            }

        })

        // The adapters must be set before the setSelection calls below, because the saved
        // positions index into these arrays.
        ayAdaptar = ArrayAdapter(requireContext(),android.R.layout.simple_spinner_item,aylar)

        yilAdaptar = ArrayAdapter(requireContext(),android.R.layout.simple_spinner_item,yillar)
        ayAdaptar.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        yilAdaptar.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val spinnerAy = view.findViewById<Spinner>(R.id.spinnerAy)
        spinnerAy.adapter = ayAdaptar
        val spinnerYil = view.findViewById<Spinner>(R.id.spinnerYil)
        spinnerYil.adapter = yilAdaptar

        // The defaults "" and -1 mean nothing is saved. A -1 position is skipped below, so that
        // spinner stays on its placeholder.
        val ccNum = prefs.getString("ccNum","")
        val ccAy = prefs.getInt("ccAy",-1)
        val ccYil = prefs.getInt("ccYil",-1)
        val ccName = prefs.getString("ccName","")



        // Turning the switch off wipes the saved card at once by writing back the same defaults
        // read above. Turning it on only takes effect on the next valid payment.
        view.findViewById<Switch>(R.id.hatirla).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val h = view.findViewById<Switch>(R.id.hatirla)
                if(h.isChecked==false){
                    val editor = prefs.edit()
                    editor.putString("ccNum", "")
                    editor.putString("ccName", "")
                    editor.putInt("ccAy",-1)
                    editor.putInt("ccYil",-1)
                    editor.commit()
                }
            }

        })

        view.findViewById<EditText>(R.id.cardName).setText(ccName)
        if(ccAy>-1) {
            view.findViewById<Spinner>(R.id.spinnerAy).setSelection(ccAy)
        }
        if(ccYil>-1) {
            view.findViewById<Spinner>(R.id.spinnerYil).setSelection(ccYil)
        }
        view.findViewById<EditText>(R.id.cardName).setText(ccName)
        view.findViewById<EditCredit>(R.id.cardNumber).setText(ccNum)
        // The cart UI is hidden here and again in onResume, so it stays hidden when the user
        // returns to this screen.
        helper.ma.sepetGizlilik(View.GONE)

        // Stores the item text, e.g. position 5 stores "05", which post later sends as cardAy.
        spinnerAy.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>,
                                        view: View?, position: Int, id: Long) {
                selectedAy = parent.getItemAtPosition(position).toString()
                System.out.println(selectedAy)
            }
            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

        spinnerYil.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>,
                                        view: View?, position: Int, id: Long) {
                selectedYil = parent.getItemAtPosition(position).toString()
                System.out.println(selectedYil)
            }
            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

        // Runs on every focus change, both gaining and losing, and rewrites the name in uppercase
        // using the default locale.
        view.findViewById<EditText>(R.id.cardName).onFocusChangeListener = object : View.OnFocusChangeListener{
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                view.findViewById<EditText>(R.id.cardName).setText(view.findViewById<EditText>(R.id.cardName).text.toString().uppercase(Locale.getDefault()))
            }

        }

    }

    /**
     * Shows the message in a Snackbar anchored to the card-name field. It requires the fragment's
     * view to exist, because of the !!.
     */
    fun formHata(s:String){
        val satir = view?.findViewById<EditText>(R.id.cardName)
        Snackbar.make(satir!!, s, Snackbar.LENGTH_LONG).show()

    }
    /**
     * Checks fields in a fixed order and stops at the first failure, so only one message is shown.
     * The checks are name length at least 5, card-number text length at least 16, CVC length
     * exactly 3, and neither placeholder chosen. For example, the name "Ali" (3 characters) fails
     * the first check and nothing else is checked.
     */
    fun checkForm() : Boolean{
        var ret = true
        if(view?.findViewById<EditText>(R.id.cardName)?.text.toString().length<5){
            ret = false
            formHata("Adınız ve Soyadınızı giriniz.")
            return ret
        }
        if(view?.findViewById<EditCredit>(R.id.cardNumber)?.text.toString().length<16){
            ret=false
            formHata("Eksik kart numarası")
            return ret
        }

        if(view?.findViewById<EditText>(R.id.cardCvc)?.getText().toString().length!=3){
            ret=false
            formHata("3 haneli güvenlik numarası girin")
            return ret
        }
        if(selectedAy=="AY"){
            ret=false
            formHata("Son kullanma tarihi ay seçiniz")
            return ret
        }
        if(selectedYil=="YIL"){
            ret=false
            formHata("Son kullanma tarihi yıl seçiniz")
            return ret
        }
        return ret
    }

    /**
     * Disabling the button and showing the sendinPay overlay block repeat submissions. Both are
     * undone on failure or on a non-success reply.
     */
    fun post(){
        val btnPay = view?.findViewById<Button>(R.id.btnPay)
        btnPay?.setEnabled(false)
        val sendinPay = view?.findViewById<ConstraintLayout>(R.id.sendinPay)
        sendinPay?.visibility = View.VISIBLE

        Thread{
            val client = OkHttpClient()
            val formBody:RequestBody
            val formBuilder = FormBody.Builder()
            // Each cart item adds one value to each of the three array fields in the same order,
            // so the server can pair name, quantity and total by index.
            helper.sepet.forEach{
                System.out.println("Gönderilen: "+it.urunAd)
                formBuilder.add("urunAd[]",it.urunAd)
                // Numbers need no escaping, so they are added as already encoded. Names and other
                // free text go through add.
                formBuilder.addEncoded("urunAdet[]",it.adet.toString())
                formBuilder.addEncoded("urunToplam[]",it.toplam.toString())
            }
            formBuilder.add("adres",helper.selectedAdres)
            formBuilder.add("adresid",helper.postAdres)
            formBuilder.add("isim",view?.findViewById<EditText>(R.id.cardName)?.getText().toString())
            formBuilder.add("email",helper.userEmail)
            formBuilder.add("tip","1")

            formBuilder.add("cardNumber",view?.findViewById<EditCredit>(R.id.cardNumber)?.getTextWithoutSeparator().toString())
            formBuilder.add("cardCvc",view?.findViewById<EditText>(R.id.cardCvc)?.getText().toString())
            formBuilder.add("cardAy",selectedAy)
            formBuilder.add("cardYil",selectedYil)
            formBuilder.add("siparisnot",helper.siparisNotu)

            formBody = formBuilder.build()
            // The endpoint is helper.baseurl followed by siparisapiv2.php.
            val request = Request.Builder()
                .url(helper.baseurl+"siparisapiv2.php")
                .post(formBody)
                .build()

            try  {
                // enqueue runs the call on OkHttp's own threads, so both callbacks arrive off the
                // main thread. That is why each callback switches to runOnUiThread before touching
                // views.
                client.newCall(request).enqueue(object : Callback {
                    // A network failure hides the overlay, re-enables the button and shows the
                    // exception text so the user can retry.
                    override fun onFailure(call: Call, e: IOException) {
                        helper.ma.runOnUiThread {
                            System.out.println("Hata: "+e.toString())
                            val sendinPay = view?.findViewById<ConstraintLayout>(R.id.sendinPay)
                            sendinPay?.visibility = View.GONE
                            val btnPay = view?.findViewById<Button>(R.id.btnPay)
                            btnPay?.setEnabled(true)
                            formHata("Sunucu hatası: "+e.toString())
                        }

                    }

                    override fun onResponse(call: Call, response: Response) {
                        // The body is read on the callback thread before switching threads.
                        // Success means the reply contains "success" anywhere; any other reply
                        // text is shown as the error message.
                        val res = response.body!!.string()
                        System.out.println(res)
                        helper.ma.runOnUiThread {
                            val sendinPay = view?.findViewById<ConstraintLayout>(R.id.sendinPay)
                            if (sendinPay != null) {
                                sendinPay.visibility = View.GONE
                            }
                            if(res.contains("success")){
                                done()
                            }else{
                                System.out.println(res)
                                formHata(res)
                                val btnPay = view?.findViewById<Button>(R.id.btnPay)
                                btnPay?.setEnabled(true)
                            }

                        }
                    }

                })
            }catch (e:IOException){
                e.printStackTrace()
            }
        }.start()
    }

    override fun onResume() {
        super.onResume()
        helper.ma.sepetGizlilik(View.GONE)
    }

    /**
     * Navigates to the giris destination with isDone=1 in its arguments. The pay button stays
     * disabled because the screen is left.
     */
    fun done(){
        var b = Bundle()
        b.putInt("isDone",1)
        findNavController().navigate(R.id.giris,b)
    }




}
