/*
 * Shows a product search screen: at start it lists popular products, or runs a search with
 * helper.sesli when that holds text; after that it searches on each edit and loads more pages when
 * the list is scrolled to its end. Results fill a RecyclerView through AdapterAra, laid out by a
 * wrapping Flexbox manager. loadPage sends each paged query, and the fragment itself is the
 * Retrofit callback, with page, lastQ and call tracking the request in flight. The loading flag
 * and page number are copied into the shared helper, and onFailure rolls page back so a failed
 * page is asked for again.
 */
package com.jalvoria.ticaret

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.jalvoria.ticaret.JSON.BirApi
import com.jalvoria.ticaret.JSON.PopularInterface
import com.jalvoria.ticaret.JSON.Urun
import com.jalvoria.ticaret.JSON.UrunAraInterface
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Ara : Fragment() , Callback<List<Urun>> {

    /**
     * Within this class it is only ever set to false; the request guards use helper.isLoading
     * instead.
     */
    var isLoading = false
    /**
     * Index of the next page to request for lastQ: loadPage sends the current value and then
     * increments it.
     */
    var page = 0
    var helper : Helper
    init{
        helper = Helper.ins();
    }
    /**
     * Holds the most recent request, either the popular list or a search; loadPage cancels it when
     * a different query arrives while one is loading.
     */
    lateinit var call: Call<List<Urun>>;





    /**
     * Query of the last search sent; a change resets page to 0, and an unchanged query while
     * loading makes loadPage skip the request.
     */
    var lastQ = "";
    override fun onDetach() {
        super.onDetach()
        findNavController().navigate(R.id.giris);
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view = inflater.inflate(R.layout.fragment_ara, container, false)
        return  view;
    }






    /**
     * Replaced with a fresh instance for the popular list and for the first page of every query;
     * later pages are appended to it.
     */
    lateinit var adapter : AdapterAra;
    lateinit var grid : FlexboxLayoutManager;
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        var ma = helper.ma;
        ma.findViewById<ConstraintLayout>(R.id.sepetpanel).setVisibility(View.VISIBLE)

        // Row direction with wrapping and space-between justification flows the items into rows
        // like a grid.
        grid = FlexboxLayoutManager(context)
        grid.setFlexDirection(FlexDirection.ROW)
        grid.setJustifyContent(JustifyContent.SPACE_BETWEEN)
        grid.setFlexWrap(FlexWrap.WRAP)

        var recycler = requireView().findViewById<RecyclerView>(R.id.recycler2)

        recycler.setLayoutManager(grid)


        // load the next page once the last item becomes visible
        requireView().findViewById<RecyclerView>(R.id.recycler2).addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Runs on every scroll event, so with 20 items each event at position 19 calls
                // loadPage; its same-query check on helper.isLoading keeps these repeats from
                // sending duplicate requests.
                if (grid.findLastVisibleItemPosition() == grid.getItemCount() - 1) {
                    loadPage()
                }
                super.onScrolled(recyclerView, dx, dy)
            }
        })




        helper.ma.setTitle(getString(R.string.urunara));

        val txt = requireView().findViewById<EditText>(R.id.araEditQ);

        txt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


            }


            override fun afterTextChanged(s: Editable?) {
                // Each edit starts a search; loadPage itself drops queries shorter than two
                // characters.
                if (!isLoading) {
                    loadPage();
                }
            }

        })


        // Setting this text fires the watcher above, so a search runs instead of the popular list;
        // clearing sesli keeps a later onViewCreated from repeating it.
        if (helper.sesli.length > 0 )
        {


            requireView().findViewById<EditText>(R.id.araEditQ).setText(helper.sesli);
            helper.sesli ="";


        } else{

            val progress = requireView().findViewById<ProgressBar>(R.id.progressBar);
            progress.visibility = View.VISIBLE;
            requireView().findViewById<ProgressBar>(R.id.progressBar).bringToFront();
            helper.isLoading = true;

            call = BirApi.get().create(PopularInterface::class.java).urunAl();
            call.enqueue(object : Callback<List<Urun>> {
                override fun onResponse(call: Call<List<Urun>>, response: Response<List<Urun>>) {
                    try {
                        if (response.body()!!.size > 0){
                            val progress = requireView().findViewById<ProgressBar>(R.id.progressBar);
                            progress.visibility = View.GONE;
                            helper.isLoading = false;

                            adapter = AdapterAra();
                            requireView().findViewById<RecyclerView>(R.id.recycler2)?.adapter = adapter;
                            adapter.addList(response.body()!!);
                        }
                    } catch (e: Exception) {

                    }
                    // Also reached when body() is null, after the !! above throws and the catch
                    // swallows it; this calls the inline onFailure, which hides the progress bar
                    // without touching page.
                    if (response.body().isNullOrEmpty()) onFailure(call, Throwable(response.message()))
                }

                override fun onFailure(call: Call<List<Urun>>, t: Throwable) {
                    // A search that took over cancelled this call and keeps its own progress bar.
                    if (call.isCanceled || this@Ara.view == null) return
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    helper.isLoading = false
                }
            })


        }



        (activity as MainActivity).seslidurum(0);
    }



    fun loadPage() {
        val txt = requireView().findViewById<EditText>(R.id.araEditQ);
        val q = txt.text.toString();

        if (helper.isLoading && lastQ == q) return;
        // This runs before the length check, so shortening the text below two characters still
        // cancels the running request.
        if (helper.isLoading && this::call.isInitialized) {
            call.cancel();
        }


        if (q.length < 2) return;

        // A new query restarts paging: if lastQ is "ab" and the text becomes "abc", page 0 is sent
        // and page becomes 1.
        if (lastQ != q) {
            page = 0
        }

        lastQ = q


        val progress = requireView().findViewById<ProgressBar>(R.id.progressBar);
        progress.visibility = View.VISIBLE;
        requireView().findViewById<ProgressBar>(R.id.progressBar).bringToFront();

        helper.isLoading = true;
        println("Sayfa yükleniyor $page")
        call = BirApi.get().create(UrunAraInterface::class.java).getAra(q, page);
        // Because page is incremented right after sending, onResponse sees page 1 for the first
        // result of a query.
        page++
        helper.page = page;
        call.enqueue(this);

    }

    override fun onFailure(call: Call<List<Urun>>, t: Throwable) {

        println("failure " + t.message)
        // A call cancelled by a newer query counts for nothing; otherwise its page is asked again.
        if (call.isCanceled) return
        // Steps page back so the next loadPage asks for the same page: a failed request for page 2
        // had raised page to 3, and this returns it to 2.
        page--
        // A screen already left leaves the shared loading state to the one shown now.
        if (view == null) return
        helper.page = page
        helper.isLoading = false
        isLoading = false
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
    }

    override fun onResponse(call: Call<List<Urun>>, response: Response<List<Urun>>) {
        // A missing view or null body goes through onFailure, which rolls page back.
        if (view == null || response.body() == null) return onFailure(call, Throwable(response.message()))
        print("arama sonuc: " + response.body()!!.size)
        // An empty page leaves the list on screen unchanged.
        if (response.body()!!.size < 1) {
            val progress = requireView().findViewById<ProgressBar>(R.id.progressBar);
            if (progress != null) progress.visibility = View.GONE;
            return;
        }


        // Only the first page of a query replaces the list and its adapter; every later page is
        // appended.
        if (page == 1) {



            adapter = AdapterAra();
            requireView().findViewById<RecyclerView>(R.id.recycler2)?.adapter = adapter;
            adapter.addList(response.body()!!);
        } else {


            adapter.append(response.body()!!);
        }


        val progress = requireView().findViewById<ProgressBar>(R.id.progressBar);
        if (progress != null) progress.visibility = View.GONE;
        helper.isLoading = false;
        isLoading = false;
    }




}
