/*
 * Loads the current user's favourite products from the server and shows them in a wrapping flex
 * grid. The fragment is its own Retrofit callback, so a reply arrives in onResponse or onFailure
 * after loadPage queues the request. A loading overlay covers the list from the request until
 * either callback hides it. The list's layout state is saved into the shared helper when the
 * fragment pauses.
 */
package com.jalvoria.ticaret

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.jalvoria.ticaret.JSON.BirApi
import com.jalvoria.ticaret.JSON.FavInterface
import com.jalvoria.ticaret.JSON.Urun
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.snackbar.Snackbar
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FragmentFavoriler : Fragment(), Callback<List<Urun>> {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_favoriler, container, false)
    }

    lateinit var adapter: Adapter
    lateinit var grid: FlexboxLayoutManager
    var helper = Helper.ins()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cart panel lives in the host activity, so it is shown through helper.ma rather than
        // this fragment's view.
        helper.ma.findViewById<ConstraintLayout>(R.id.sepetpanel).visibility = View.VISIBLE
        grid = FlexboxLayoutManager(requireContext())
        grid.flexDirection = FlexDirection.ROW
        grid.justifyContent = JustifyContent.SPACE_EVENLY
        grid.flexWrap = FlexWrap.WRAP
        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager = grid
        helper.ma.setTitle("FAVORİLER")
        // Without a stored email, the settings button is hidden.
        if (helper.userEmail.length < 1) {
            helper.ma.findViewById<ImageView>(R.id.btnSettings).visibility = View.GONE
        }
        loadPage()
    }

    fun loadPage() {
        // The overlay is raised above the list so the list cannot be touched while the request
        // runs.
        requireView().findViewById<ConstraintLayout>(R.id.yukleniyor).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.yukleniyor).bringToFront()
        helper.isLoading = true
        // The request is keyed by the user's email and handled asynchronously by this fragment's
        // callbacks.
        BirApi.get().create(FavInterface::class.java).favAl(helper.userEmail).enqueue(this)
    }

    override fun onFailure(call: Call<List<Urun>>, t: Throwable) {
        println("hata")
        // The failure path does nothing once the view or the overlay is gone.
        if (view == null || requireView().findViewById<ConstraintLayout>(R.id.yukleniyor) == null) return
        requireView().findViewById<ConstraintLayout>(R.id.yukleniyor)?.visibility = View.GONE
        Snackbar.make(requireView().findViewById<ConstraintLayout>(R.id.yukleniyor), "Internet bağlantı hatası", Snackbar.LENGTH_LONG).show()
    }

    override fun onResponse(call: Call<List<Urun>>, response: Response<List<Urun>>) {
        // A reply for a screen already left, or an error status, is handled as a failure.
        if (view == null || response.body() == null) return onFailure(call, Throwable(response.message()))
        var gelenjson = response.body()!!
        // An empty list only removes the overlay, and no adapter is attached.
        if (gelenjson.size < 1)
        {
            requireView().findViewById<ConstraintLayout>(R.id.yukleniyor)?.visibility = View.GONE
            return
        }
        // A new adapter is created for each successful reply.
        adapter = Adapter()
        requireView().findViewById<RecyclerView>(R.id.recycler)?.adapter = adapter
        adapter.addList(response.body()!!)
        requireView().findViewById<ConstraintLayout>(R.id.yukleniyor)?.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        // The host activity refreshes the cart display each time this screen returns to the
        // foreground.
        helper.ma.updateSepet()
    }

    override fun onPause() {
        super.onPause()
        // The layout manager's scroll state is kept in helper.state, so it lasts beyond this
        // fragment's view.
        val listState: Parcelable = requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager!!.onSaveInstanceState()!!
        helper.state = listState
    }
}
