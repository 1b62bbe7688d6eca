/*
 * Lists the user's saved addresses and leads either to editing one or to adding a new one. On view
 * creation adresAl clears the list, shows the loading indicator and enqueues a Retrofit call for
 * helper.userEmail, with this fragment as its callback. A non-empty reply is stored in
 * helper.adresler and shown as one AdresItem row per address. Tapping a row stores it in
 * helper.activeAdres and opens adresDegis. An empty reply goes straight to adresEkle, and a reply
 * without a body is handled as a failure.
 */
package com.jalvoria.ticaret

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.android.material.snackbar.Snackbar
import com.jalvoria.ticaret.JSON.Adres
import com.jalvoria.ticaret.JSON.AdresInterface
import com.jalvoria.ticaret.JSON.BirApi
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Adresler : Fragment(), Callback<List<Adres>> {

    var helper = Helper.ins()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_adresler, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        helper.ma.setTitle(getString(R.string.adresler))

        adresAl()

        // The text and the icon both open the same add-address screen.
        requireView().findViewById<TextView>(R.id.tadd).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                findNavController().navigate(R.id.adresEkle)

            }

        })

        requireView().findViewById<ImageView>(R.id.iadd).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                findNavController().navigate(R.id.adresEkle)

            }

        })

    }

    fun adresAl() {
        var m = getActivity() as MainActivity

        m.load(true)

        val adresList = (requireView().findViewById<LinearLayout>(R.id.adresList))
        // Cleared first so that coming back to this screen does not add rows a second time.
        adresList.removeAllViews()


        val api = BirApi.get()
        val s = api.create(AdresInterface::class.java)
        val call: Call<List<Adres>> = s.adresAl(helper.userEmail)
        // The fragment is its own callback; on Android, Retrofit delivers the reply on the main
        // thread.
        call.enqueue(this)

    }

    override fun onResponse(call: Call<List<Adres>>, response: Response<List<Adres>>) {
        // A missing body, as with an error status, goes to onFailure with the HTTP status message.
        val list = response.body() ?: return onFailure(call, Throwable(response.message()))
        // The user may have left before the reply arrived. Without a view there is nothing to
        // fill, but the loading indicator still goes.
        if(getView() == null) {
            helper.ma.load(false)
            return
        }

        var m = getActivity() as MainActivity
        m.load(false)


        if(list.size > 0) {
            // helper.adresler is replaced only when addresses came back; an empty reply leaves the
            // old list.
            helper.adresler = list

            for (item in helper.adresler) {
                val obj = AdresItem(requireContext())
                obj.setObj(item, this@Adresler);

                obj.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        // Each listener keeps its own item, so a tap selects the address shown in
                        // that row.
                        helper.activeAdres = item
                        findNavController().navigate(R.id.adresDegis)

                    }
                })
                requireView().findViewById<LinearLayout>(R.id.adresList).addView(obj)
            }
        } else {
            // With no saved addresses, the user is sent straight to the add form.
            findNavController().navigate(R.id.adresEkle)
        }
    }

    override fun onFailure(call: Call<List<Adres>>, t: Throwable) {
        helper.ma.load(false)
        // The loading indicator is cleared first; the Snackbar is skipped if the view is already
        // gone.
        Snackbar.make(view ?: return, getString(R.string.internethata), Snackbar.LENGTH_LONG).show()
    }


}
