/*
 * Shows the signed-in user's past orders, with the fragment acting as its own Retrofit callback.
 * After the view is created it requests orders for helper.userEmail through BirApi and
 * SiparisInterface. A reply that has a body either shows the hicyok label or adds one GecmisItem
 * row per order. A missing view or a null body is routed to onFailure, which shows a snackbar.
 * Tapping a row parses that order's icerik into detail rows inside the siparisDetay panel, and
 * tapping bosluk hides the panel again.
 */
package com.jalvoria.ticaret

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import com.jalvoria.ticaret.JSON.BirApi
import com.jalvoria.ticaret.JSON.SiparisInterface
import com.jalvoria.ticaret.JSON.Siparisler
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Siparislerim : Fragment(), Callback<List<Siparisler>> {
    var helper = Helper.ins()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_siparislerim, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        helper.ma.setTitle(getString(R.string.siparislerim))

        // Closes the detail panel that the row click handlers open.
        requireView().findViewById<FrameLayout>(R.id.bosluk).setOnClickListener {
            requireView().findViewById<ConstraintLayout>(R.id.siparisDetay).visibility = View.GONE
        }

        val siparisApi = BirApi.get().create(SiparisInterface::class.java)
        val call = siparisApi.siparisAl(helper.userEmail)
        // The result comes back to onResponse or onFailure of this fragment.
        call.enqueue(this)


    }

    override fun onResponse(
        call: Call<List<Siparisler>>,
        response: Response<List<Siparisler>>
    ) {
        // A reply for a screen already left, or an error status, is handled as a failure.
        if (view == null || response.body() == null) return onFailure(call, Throwable(response.message()))
        // The spinner is hidden before the empty check, so it disappears in both cases.
        requireView().findViewById<ProgressBar>(R.id.yukleniyor).visibility = View.GONE
        if(response.body()!!.size<1){
            requireView().findViewById<TextView>(R.id.hicyok).visibility = View.VISIBLE
            return
        }
        helper.ma.runOnUiThread(Runnable {
            // Each order must have non-null tarih, durum, toplam and icerik, since the !!
            // operators throw otherwise.
            for (l in response.body()!!) {
                val urun = GecmisItem(context!!)
                requireView().findViewById<LinearLayout>(R.id.siparislist).addView(urun)
                urun.ayarla(l.tarih!!, l.durum!!, l.toplam!!,"")

                // Captured per row so each click handler parses the contents of its own order.
                val s = l.icerik!!
                urun.setOnClickListener {
                    // Clearing first keeps the rows of a previously tapped order from piling up
                    // under the new ones.
                    requireView().findViewById<LinearLayout>(R.id.detaylayout).removeAllViews()
                    requireView().findViewById<ConstraintLayout>(R.id.siparisDetay).visibility = View.VISIBLE
                    //parse et
                    try {
                        // icerik is an object with parallel arrays matched by index: urunler
                        // ["A","B"], adet ["2","1"] and toplam ["30","10"] give the rows A/2/30 ₺
                        // and B/1/10 ₺.
                        val obj = JSONObject(s)
                        val urunler = obj["urunler"] as JSONArray
                        val adet = obj["adet"] as JSONArray
                        val fiyat = obj["toplam"] as JSONArray
                        // The length of urunler sets the count, so a shorter adet or toplam array
                        // throws and stops the loop.
                        for(i in 0..urunler.length()-1){
                            val urun = GecmisSiparisDetayItemItem(context!!)
                            urun.ayarla(urunler.get(i).toString(),adet.get(i).toString(),fiyat.get(i).toString()+" ₺")
                            requireView().findViewById<LinearLayout>(R.id.detaylayout).addView(urun)
                        }
                    }catch (e: Exception){}

                }
            }

        })
    }

    override fun onFailure(call: Call<List<Siparisler>>, t: Throwable) {
        // Without a view the fragment has left the screen, so there is nothing to update.
        val v = view ?: return
        v.findViewById<ProgressBar>(R.id.yukleniyor).visibility = View.GONE
        Snackbar.make(v, getString(R.string.internethata), Snackbar.LENGTH_LONG).show()
    }
}
