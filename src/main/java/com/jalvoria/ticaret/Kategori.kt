/*
 * Shows the products of one category in a wrapping Flexbox grid, fetched page by page through
 * Retrofit, with a strip of related category names above it. onViewCreated builds the strip, then
 * either restores the grid from the shared Helper state or calls loadPage. loadPage sends a
 * request with this fragment as the callback, and onResponse or onFailure then fills the adapter
 * and clears the loading flag. Paging state lives both in the page field and in Helper (isLoading,
 * page, lastpage, state, gobackurun, don), so a later instance of this screen can carry on where
 * the last one stopped.
 */
package com.jalvoria.ticaret

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView

import com.jalvoria.ticaret.JSON.BirApi
import com.jalvoria.ticaret.JSON.Urun
import com.jalvoria.ticaret.JSON.UrunInterface
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.snackbar.Snackbar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Kategori : Fragment(), Callback<List<Urun>> {
    /**
     * Index of the next page to request; loadPage raises it before the reply arrives and onFailure
     * lowers it again.
     */
    var page = 0
    /**
     * Category id taken from the "katid" argument and sent with every page request.
     */
    var kid = -1
    var helper = Helper.ins()
    lateinit var adapter: Adapter
    lateinit var grid: FlexboxLayoutManager
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_kategori, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! throws only when the fragment has no arguments bundle; a missing key makes getInt
        // return 0.
        kid = arguments?.getInt("katid")!!
        println("katid: $kid")
        grid = FlexboxLayoutManager(context)
        grid.flexDirection = FlexDirection.ROW
        grid.justifyContent = JustifyContent.SPACE_EVENLY
        grid.flexWrap = FlexWrap.WRAP
        requireView().findViewById<RecyclerView>(R.id.recycler).setLayoutManager(grid)
        requireView().findViewById<LinearLayout>(R.id.katpanel)
            .setBackgroundColor(Renkler.renk_katlistBg)
        requireView().findViewById<HorizontalScrollView>(R.id.katscroll)
            .setBackgroundColor(Renkler.renk_katlistBg)
        requireView().findViewById<FrameLayout>(R.id.katpanelframe)
            .setBackgroundColor(Renkler.renk_katlistBg)
        requireView().findViewById<RecyclerView>(R.id.recycler)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // onScrolled runs on every scroll step, so this can call loadPage many times at
                // the bottom; the isLoading check in loadPage drops each call while a request is
                // out.
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    if (grid.findLastVisibleItemPosition() == grid.itemCount - 1) {
                        loadPage()
                    }
                    super.onScrolled(recyclerView, dx, dy)
                }
            })
        // Throws if the "katname" argument is missing, since getString then gives null.
        helper.ma.setTitle(arguments?.getString("katname")!!)
        println("İçerik Kategori: katlist long: ${helper.katlist.size}")
        val katid = ArrayList<String>()
        requireView().findViewById<LinearLayout>(R.id.katpanel)
            .setBackgroundColor(Renkler.renk_katlistBg)

        // The strip lists the children of a top-level category, or all top-level categories when
        // it has none; for a subcategory it lists all its siblings, itself included. Example: for
        // top-level 5 with children 7 and 9, getAlts gives ["5","5"] and the loop collects 7 and
        // 9.
        val kategori = helper.findCat(kid.toString())
        if (kategori.parent == "0") {
            val alts = getAlts(kid.toString())
            if (alts.size > 0) {
                for (kat in helper.katlist) {
                    if (alts.contains(kat.parent)) {
                        katid.add(kat.id)
                    }
                }
            } else {
                for (kat in helper.katlist) {
                    if (kat.parent == "0") {
                        katid.add(kat.id)
                    }
                }
            }
        } else {
            val alts = getAlts(kategori.parent)
            if (alts.size > 0) {
                for (kat in helper.katlist) {
                    if (alts.contains(kat.parent)) {
                        katid.add(kat.id)
                    }
                }
            }
        }
        printList(katid)
        // A blank user email hides the settings button in the main activity.
        if (helper.userEmail.length < 1) {
            helper.ma.findViewById<ImageView>(R.id.btnSettings).visibility = View.GONE
        }
        // Cleared here so the loadPage below is not dropped by a flag that an earlier screen left
        // set, such as after its last, empty page.
        helper.isLoading = false
        // When coming back to this list, restart() refills the new adapter and the scroll position
        // saved in onPause is restored, with no network request.
        if (helper.gobackurun) {
            adapter = Adapter()
            requireView().findViewById<RecyclerView>(R.id.recycler).adapter = adapter
            adapter.restart()
            helper.gobackurun = false
            requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager!!
                .onRestoreInstanceState(helper.state)
            page = helper.lastpage
        } else {
            loadPage()
        }
    }

    fun printList(list: List<String>) {

        for (x in list) {
            val tv = TextView(context)
            tv.setPadding(20, 20, 20, 20)

            val cat = helper.findCat(x)
            val txt = cat.isim
            tv.text = txt
            tv.setTextColor(Renkler.renk_katlistOver)

            requireView().findViewById<LinearLayout>(R.id.katpanel)
                .addView(tv)
            // The active category is matched by name, not id, so any category sharing that name is
            // highlighted too.
            if (helper.activekat.isim == cat.isim) {
                println("Ben aktifim " + cat.isim)
                tv.setTextColor(Renkler.renk_katlistActiveOver)
                tv.setBackgroundColor(Renkler.renk_katlistActiveBg)
            }
            // A tap calls yenile, sets the tapped category as active and sets lasturun to 0. It
            // then navigates to this same destination with that category's id and name.
            tv.setOnClickListener {
                helper.yenile()
                helper.activekat = cat
                helper.lasturun = 0
                val b = Bundle()

                b.putInt("katid", cat.id.toInt())
                b.putString("katname", cat.isim)

                it.findNavController().navigate(R.id.kategori, b)
            }
        }
        val animation = AnimationUtils.loadAnimation(context, R.anim.movedown)

        requireView().findViewById<FrameLayout>(R.id.katpanelframe)
            .setAnimation(animation)
        requireView().findViewById<FrameLayout>(R.id.katpanelframe)
            .animate()
    }

    /**
     * Returns id once per category whose parent is id, so its size is the child count and
     * contains() on it tests a parent against id.
     */
    fun getAlts(id: String): List<String> {
        val alts = ArrayList<String>()

        for (k in helper.katlist) {
            if (k.parent == id) {
                alts.add(k.parent)
            }
        }
        return alts
    }

    fun loadPage() {

        if (helper.isLoading) {
            return
        }
        // While don is set, the grid gets a fresh Adapter and page takes helper.page without a
        // request. The flag is cleared so the next call loads normally.
        if (helper.don) {
            helper.don = false

            adapter = Adapter()

            requireView().findViewById<RecyclerView>(R.id.recycler).adapter = adapter
            adapter.notifyDataSetChanged()
            page = helper.page
            return
        }
        requireView().findViewById<ConstraintLayout>(R.id.yukleniyor)
            .visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.yukleniyor)
            .bringToFront()

        // Set before sending so scrolling cannot start a second request; onResponse or onFailure
        // clears it.
        helper.isLoading = true

        println("Sayfa yükleniyor $page")
        val i = BirApi.get().create(UrunInterface::class.java)
        val call: Call<List<Urun>> = i.urunAl(kid, page)
        // Counted before the reply: the first call sends page 0 and leaves page at 1, which
        // onResponse reads as the first page.
        page++
        helper.page = page
        helper.lastpage = page
        call.enqueue(this)
    }

    override fun onResponse(call: Call<List<Urun>>, response: Response<List<Urun>>) {
        // A reply for a screen already left, or an error status, is handled as a failure.
        if (view == null || response.body() == null) return onFailure(call, Throwable(response.message()))
        // An empty body means there are no more pages. isLoading stays true, so further scrolling
        // never sends another request.
        if (response.body()!!.size < 1) {
            // Sayfalama bitti.

            if (null != requireView().findViewById<ConstraintLayout>(
                    R.id.yukleniyor
                )
            ) {
                requireView().findViewById<ConstraintLayout>(R.id.yukleniyor).visibility =
                    View.GONE
            }

            return
        }
        // page == 1 means page 0 just arrived, so a new Adapter replaces any earlier one; later
        // pages are appended to the current adapter.
        if (page == 1) {
            adapter = Adapter()
            if (null != requireView().findViewById<RecyclerView>(R.id.recycler)) {
                requireView().findViewById<RecyclerView>(R.id.recycler).adapter = adapter
            }
            adapter.addList(response.body()!!)
        } else {
            if (adapter != null) {
                adapter.append(response.body()!!)
            }
        }
        if (null != requireView().findViewById<ConstraintLayout>(
                R.id.yukleniyor
            )
        ) {
            requireView().findViewById<ConstraintLayout>(R.id.yukleniyor).visibility =
                View.GONE
        }
        // Only a non-empty page reopens loading; the empty-page branch above returns before this.
        helper.isLoading = false
    }

    override fun onFailure(call: Call<List<Urun>>, t: Throwable) {
        println("hata")
        // The page was counted in loadPage; going back lets the next scroll ask for it again.
        page--
        // A screen already left leaves the shared paging state to the one shown now.
        if (view == null) return
        helper.isLoading = false
        helper.page = page
        helper.lastpage = page
        if (null == requireView().findViewById<ConstraintLayout>(
                R.id.yukleniyor
            )
        ) {
            return
        }
        requireView().findViewById<ConstraintLayout>(R.id.yukleniyor).visibility =
            View.GONE
        Snackbar.make(
            requireView().findViewById<ConstraintLayout>(R.id.yukleniyor),
            "Internet bağlantı hatası", Snackbar.LENGTH_LONG
        )
            .show()
    }

    /**
     * Runs on each return to this screen and calls updateSepet on the main activity.
     */
    override fun onResume() {
        super.onResume()
        helper.ma.updateSepet()
    }

    override fun onPause() {
        super.onPause()

        // Saved into Helper so onViewCreated can restore it when gobackurun is set; both !! throw
        // if the list has no layout manager or it returns no state.
        val state =
            requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager!!.onSaveInstanceState()!!
        helper.state = state
    }
}
