/*
 * Sign-up form that checks the entered fields, posts them to the server and, on success, hands the
 * returned token to the hosting Uyelik activity. Tapping the button runs kontrol, which stops at
 * the first failing check with a Snackbar and focus on that field. Only when every check passes
 * does register copy the inputs into the fields, show the progress bar and enqueue an OkHttp POST.
 * Both callbacks move to the UI thread before touching views, then either warn or call done, which
 * passes email and token to Uyelik.login.
 */
package com.jalvoria.ticaret.Uyelik

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.jalvoria.ticaret.Helper
import com.jalvoria.ticaret.R
import com.google.android.material.snackbar.Snackbar
import kotlinx.android.synthetic.main.fragment_fregister.view.*
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException

class FRegister : Fragment() {
    var email = ""
    var isim = ""
    var telefon = ""
    var sifre = ""
    var token = ""
    var helper = Helper.ins()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_fregister, container, false)
    }

    /**
     * Besides wiring the button, this sets the host's page to 1, so Uyelik.onBackPressed navigates
     * to FLogin rather than opening MainActivity.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().registerBtnUyeOl.setOnClickListener {
            kontrol()
        }
        (activity as Uyelik).page = 1

    }

    fun kontrol(){
        if (requireView().regEmail.text.toString().length<5 || !requireView().regEmail.text.toString().contains("@")){
            uyar(getString(R.string.uyargenel))
            requireView().regEmail.requestFocus()
            return
        }
        // Fewer than 3 characters fails, so "ab" is rejected and "abc" is accepted. The repeat
        // check below then requires an exact, case-sensitive match.
        if (requireView().regSifre.text.toString().length<3){
            uyar(getString(R.string.uyargenel))
            requireView().regSifre.requestFocus()
            return
        }
        if (requireView().regSifre.text.toString()!=requireView().regSifreTekrar.text.toString()){
            uyar(getString(R.string.sifrefarkli))
            requireView().regSifre.requestFocus()
            return
        }
        // The name needs at least 3 characters; the phone field is never checked and may be sent
        // empty.
        if (requireView().regAd.text.toString().length<3) {
            uyar(getString(R.string.uyargenel))
            requireView().regAd.requestFocus()
            return
        }
        register()

    }
    fun uyar(s:String){
        Snackbar.make(requireView().regEmail,s,Snackbar.LENGTH_LONG).show()
    }
    fun done(){
        (activity as Uyelik).login(email,token)
    }
    fun register() {
        requireView().regprogress.visibility = View.VISIBLE
        // These are read on the UI thread before the worker starts, because the worker and the
        // callbacks use these fields rather than the views.
        email = requireView().regEmail.text.toString()
        isim = requireView().regAd.text.toString()
        telefon = requireView().regTel.text.toString()
        sifre = requireView().regSifre.text.toString()

        Thread(Runnable {

            val client = OkHttpClient()

            val formBody: RequestBody = FormBody.Builder()
                .add("telefon", telefon)
                .add("isim", isim)
                .add("email", email)
                .add("sifre", sifre)
                .build()
            val request: Request = Request.Builder()
                .url(helper.baseurl+"restuye.php?islem=register")
                .post(formBody)
                .build()

            try {
                // enqueue returns at once and runs the call on OkHttp's own threads, so both
                // callbacks below run off the main thread and must post view changes through
                // runOnUiThread.
                client.newCall(request).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {

                        activity?.runOnUiThread {
                            // The user may have left the screen meanwhile.
                            if (view == null) return@runOnUiThread
                            println("Hata: $e")
                            requireView().regprogress.visibility = View.GONE
                            uyar(getString(R.string.internethata))
                        }

                    }

                    override fun onResponse(call: Call, response: Response) {
                        // The body is read here, off the main thread, because string() may block
                        // on the network. It can be consumed only once, so the UI block uses res.
                        val res = response.body!!.string()

                        activity?.runOnUiThread {
                            if (view == null) return@runOnUiThread
                            requireView().regprogress.visibility = View.GONE

                            // A reply containing "already" counts as a duplicate email; an error
                            // status carries no token. Any other body is stored as the token
                            // unchanged and passed to login().
                            if (res.contains("already")){
                                uyar("Bu email adresi kayıtlı")
                            }else if (!response.isSuccessful){
                                uyar(getString(R.string.internethata))
                            }else{
                                token = res
                                done()
                            }



                        }
                    }
                })
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }).start()
    }
}
