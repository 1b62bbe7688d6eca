/*
 * Builds the home screen, which shows top-level categories in a wrapping grid and an image slider
 * above them. Shop state is shared through the Helper singleton, which holds the category list,
 * the cart, a pending-redirect flag and the main activity. When the view is created, a pending
 * redirect sends the user to the cart and skips everything else. An isDone argument of 1 posts an
 * order-complete notification and clears the cart. Otherwise two Retrofit requests start:
 * categories come back through this fragment's own callbacks, and slides through an anonymous
 * callback.
 */
package com.jalvoria.ticaret

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.jalvoria.ticaret.JSON.BirApi
import com.jalvoria.ticaret.JSON.KategoriInterface
import com.jalvoria.ticaret.JSON.Kategorus
import com.jalvoria.ticaret.JSON.Slides
import com.jalvoria.ticaret.JSON.SlidesInterface
import com.denzcoskun.imageslider.ImageSlider
import com.denzcoskun.imageslider.models.SlideModel
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.snackbar.Snackbar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Giris : Fragment() ,Callback<List<Kategorus>>{

    lateinit var adapter:AdapterKategori
    var helper:Helper
    lateinit var grid: FlexboxLayoutManager

    init {
        helper = Helper.ins()
    }

    /**
     * This is reached from a Retrofit failure and also from any exception in onResponse; the view
     * is null once the fragment's view is destroyed, so the method stops there.
     */
    override fun onFailure(call: Call<List<Kategorus>>, t: Throwable) {
        System.out.println("kat hata")
        val v = view ?: return
        v.findViewById<LottieAnimationView>(R.id.progKat).visibility = View.GONE
        Snackbar.make(v, getString(R.string.internethata), Snackbar.LENGTH_LONG).show()
    }

    override fun onResponse(call: Call<List<Kategorus>>, response: Response<List<Kategorus>>) {
        // If the fragment is detached, activity is null and the response is silently dropped.
        activity?.runOnUiThread{
            try {
                // A null body makes the next line throw; the catch then reports it as a failure.
                helper.katlist = response.body()
                System.out.println("Katlist long: "+helper.katlist!!.size)

                // addList reads helper.katlist, so it must be assigned first.
                addList()
            }catch (e:Exception){
                onFailure(call, e)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_giris, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cart panel lives in the activity, so it stays visible after navigating away from
        // this fragment.
        helper.ma.findViewById<ConstraintLayout>(R.id.sepetpanel).visibility = View.VISIBLE

        // The flag is reset before navigating so that coming back from the cart does not redirect
        // again; return skips the loading below.
        if(helper.goPage>0){
            helper.goPage=0
            findNavController().navigate(R.id.sepet)
            return
        }

        helper.ma.setTitle(getString(R.string.app_name))

        val x = helper.userEmail
        // The settings button is hidden whenever userEmail is empty.
        if(x.length<1)helper.ma.findViewById<ImageView>(R.id.btnSettings).visibility = View.GONE

        System.out.print("giriş 1")

        // The slider stays hidden until the slide request delivers at least one image.
        view.findViewById<ImageSlider>(R.id.image_slider).visibility = View.GONE

        // getInt gives 0 for a missing key, so isDone is null only when the fragment has no
        // arguments at all.
        val isDone = this.arguments?.getInt("isDone")

        if(isDone!=null && isDone==1){
            view.findViewById<LottieAnimationView>(R.id.progKat).visibility = View.GONE

            // Resetting to 0 keeps a recreated view from notifying and clearing the cart a second
            // time.
            this.arguments?.putInt("isDone", 0)
            val notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            // On Android 8 and above, the notification appears only if a channel with this id has
            // been created, so the channel is created before notifying.
            val builder = NotificationCompat.Builder(this.context!!, "22221")
                .setSmallIcon(R.drawable.notificationicon).setSound(notificationSound)
                .setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.siparistamamlandi))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)

            val notificationManager = activity!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) notificationManager.createNotificationChannel(NotificationChannel("22221", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT))
            // The fixed id 1212 makes each completed order replace any earlier notification still
            // shown.
            notificationManager.notify(1212, builder.build())
            Snackbar.make(view.findViewById<RecyclerView>(R.id.girisKategoriler), getString(R.string.gonderildi), Snackbar.LENGTH_LONG).show()
            // The cart is emptied and the activity's cart display refreshed only after an order
            // completes.
            helper.sepet.clear()
            helper.ma.updateSepet();
        }

        // The layout lays out rows, wraps items onto new lines and spaces them evenly, so
        // categories flow as a grid.
        grid = FlexboxLayoutManager(this.context)

        grid.setFlexDirection(FlexDirection.ROW);
        grid.setJustifyContent(JustifyContent.SPACE_EVENLY);
        grid.setFlexWrap(FlexWrap.WRAP);
        view.findViewById<RecyclerView>(R.id.girisKategoriler).layoutManager = grid

        // The result arrives in onResponse or onFailure above.
        BirApi.get().create(KategoriInterface::class.java).kategoriAl().enqueue(this)


        BirApi.get().create(SlidesInterface::class.java).slideAl().enqueue(object:Callback<Slides>{
            override fun onResponse(call: Call<Slides>, response: Response<Slides>) {
                try {
                    // A null body throws here and an empty list skips the block; in both cases the
                    // slider stays hidden.
                    if (response.body()!!.resim.size > 0) {
                        val imageList = ArrayList<SlideModel>()
                        for (r in response.body()!!.resim){
                            // Each image name is turned into a URL as baseurl + "assets/" + name.
                            imageList.add(SlideModel(helper.baseurl+"assets/"+r, true))
                        }
                        view.findViewById<ImageSlider>(R.id.image_slider).setImageList(imageList)
                        view.findViewById<ImageSlider>(R.id.image_slider).visibility = View.VISIBLE
                    }
                }catch (e:Exception){}
            }

            // Slide failures are ignored, which leaves the slider hidden.
            override fun onFailure(call: Call<Slides>, t: Throwable) {

            }
        })

    }

    /**
     * Keeps only categories whose parent is "0". Each call installs a new adapter, replacing the
     * previous list. If the view is already gone, the exception is swallowed.
     */
    fun addList(){
        try {
            getView()!!.findViewById<LottieAnimationView>(R.id.progKat).visibility = View.GONE

            var liste = ArrayList<Kategorus>()
            if (helper.katlist != null) {
                for (t in helper.katlist!!) {
                    System.out.println("kategori = " + t.isim + " " + t.parent)
                    System.out.println(t.isim)
                    if (t.parent == "0")
                        liste.add(t)
                }
            }

            adapter = AdapterKategori()
            getView()!!.findViewById<RecyclerView>(R.id.girisKategoriler).adapter = adapter
            adapter.addList(liste)
        }catch (e:Exception){

        }

    }

}
