/*
 * Password-reset screen that posts the entered email to the server's forgot action and then
 * returns to the login screen. forgot shows the progress bar, reads the email and enqueues an
 * OkHttp POST from a background thread. The callbacks switch to the UI thread, hide the progress
 * bar and show either a network error or the server's reply.
 */
package com.jalvoria.ticaret.Uyelik

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.jalvoria.ticaret.Helper
import com.jalvoria.ticaret.R
import com.google.android.material.snackbar.Snackbar
import kotlinx.android.synthetic.main.fragment_funuttum.view.*
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class FUnuttum : Fragment() {
    var helper = Helper.ins()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_funuttum, container, false)
    }

    /**
     * Setting page to 1 makes Uyelik's back button go to FLogin instead of MainActivity.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().unuttumBtnAl.setOnClickListener {
            forgot()
        }
        (activity as Uyelik).page=1
    }
    fun uyar(s:String){
        Snackbar.make(requireView().unuttumBtnAl,s,Snackbar.LENGTH_LONG).show()
    }
    fun done(){
        findNavController().navigate(R.id.FLogin)
    }
    fun forgot() {
        requireView().unuttumprogress.visibility = View.VISIBLE
        // The email is sent as typed; unlike the register form, no length or '@' check is made
        // here.
        val email = requireView().regEmail.text.toString()

        Thread(Runnable {

            val client = OkHttpClient()

            val formBody: RequestBody = FormBody.Builder()
                .add("email", email)
                .build()
            val request: Request = Request.Builder()
                .url(helper.baseurl+"restuye.php?islem=forgot")
                .post(formBody)
                .build()

            try {
                client.newCall(request).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {

                        activity!!.runOnUiThread {
                            println("Hata: $e")
                            requireView().unuttumprogress.visibility = View.GONE
                            uyar(getString(R.string.internethata))
                        }

                    }

                    override fun onResponse(call: Call, response: Response) {
                        val res = response.body!!.string()

                        // Any HTTP response, whether its status is success or error, lands here:
                        // the body text is shown as the message and the screen always moves on to
                        // FLogin. Only onFailure leaves the user on this form to try again.
                        activity!!.runOnUiThread {

                            requireView().unuttumprogress.visibility = View.GONE

                            println(res)
                            uyar(res)
                            done()



                        }
                    }
                })
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }).start()
    }
}
