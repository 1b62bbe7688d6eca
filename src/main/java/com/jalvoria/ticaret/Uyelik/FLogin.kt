/*
 * Login screen inside the Uyelik activity. Its links navigate to the forgot-password and register
 * destinations, and its login button starts login(). login() shows a progress overlay and reads
 * the email and password fields. It then POSTs them as a form to restuye.php?islem=login with
 * OkHttp. Each reply is handled on the UI thread and only while the view still exists. A body
 * containing "nouser" shows the wrong-credentials message and an unsuccessful status shows the
 * connection error. Otherwise the whole body becomes the token, which done() passes with the email
 * to Uyelik.login.
 */
package com.jalvoria.ticaret.Uyelik

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import com.jalvoria.ticaret.Helper
import com.jalvoria.ticaret.R
import com.google.android.material.snackbar.Snackbar
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class FLogin : Fragment() {
    /**
     * Holds the last submitted email, while token is filled from a successful reply.
     */
    var email = ""
    var sifre = ""
    var token = ""
    var helper = Helper.ins()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_flogin, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.loginBtnUnuttum)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                v.findNavController().navigate(R.id.FUnuttum)
            }
        })
        requireView().findViewById<Button>(R.id.loginButtonUyeOl)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                v.findNavController().navigate(R.id.FRegister)
            }
        })
        requireView().findViewById<Button>(R.id.loginButtonGiris)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                login()
            }
        })
        (this.activity as Uyelik).page = 0
    }

    fun uyar(str:String){
        // Anchored to the email field, and it uses requireView, so it may only run while the view
        // exists.
        Snackbar.make(requireView().findViewById<EditText>(R.id.regEmail), str, Snackbar.LENGTH_LONG).show()
    }
    fun done(){
        (this.activity as Uyelik).login(email,token)
    }
    fun login() {
        // The overlay stays up until one of the callbacks below hides it.
        requireView().findViewById<ConstraintLayout>(R.id.loginprogress).visibility = View.VISIBLE
        // Both values are read on the main thread before the background thread starts, because
        // that thread reads these fields.
        email = requireView().findViewById<EditText>(R.id.regEmail).text.toString()
        sifre = requireView().findViewById<EditText>(R.id.loginEditSifre).text.toString()
        // The thread only builds the request and hands it to enqueue, which runs the call on
        // OkHttp's own dispatcher threads.
        Thread(object : Runnable {
            override fun run() {
                val client = OkHttpClient()

                // Form-encoded body with the fields email and sifre.
                val formBody: RequestBody = FormBody.Builder()
                    .add("email", email)
                    .add("sifre", sifre)
                    .build()
                val request: Request = Request.Builder()
                    .url("${helper.baseurl}restuye.php?islem=login")
                    .post(formBody)
                    .build()

                // Network errors reach onFailure rather than this catch, because enqueue reports
                // them asynchronously.
                try {
                    // Both callbacks run on an OkHttp background thread, hence runOnUiThread. The
                    // activity?. call skips the update if the fragment is already detached.
                    client.newCall(request).enqueue(object : Callback {
                        override fun onFailure(call: Call, e: IOException) {
                            activity?.runOnUiThread(object :Runnable{
                                override fun run() {
                                    // The user may have left the screen meanwhile.
                                    if (view == null) return
                                    println("Bağlantı hatası: $e")
                                    requireView().findViewById<ConstraintLayout>(R.id.loginprogress).visibility = View.GONE
                                    uyar(getString(R.string.internethata))
                                }
                            })
                        }
                        override fun onResponse(call: Call, response: Response) {
                            // The body is read here on the background thread, since string() does
                            // I/O and consumes the body.
                            val res = response.body!!.string()
                            activity?.runOnUiThread(object :Runnable{
                                override fun run() {
                                    if (view == null) return
                                    requireView().findViewById<ConstraintLayout>(R.id.loginprogress).visibility = View.GONE
                                    // "nouser" is checked before the status, so an error reply
                                    // whose body contains it still shows the wrong-credentials
                                    // message.
                                    if(res.contains("nouser")) uyar(getString(R.string.yanlis))
                                    // An error status carries no token.
                                    else if (!response.isSuccessful) uyar(getString(R.string.internethata))
                                    else {
                                        // The raw body is the token: a reply body of abc123 sets
                                        // token to abc123.
                                        token = res
                                        done()
                                    }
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
