/*
 * Hosts the app's navigation fragment under a coloured toolbar and a bottom bar of shortcuts, and
 * keeps shared state in the Helper singleton and the Renkler colour holder. On creation it shows a
 * loading spinner, registers itself in Helper, paints the current colours and wires the buttons.
 * It then runs a chain of Retrofit requests in which each step starts only after the previous one
 * succeeds: market settings, which recolours the screen, then the city list, which hides the
 * spinner, then the user's favourites. Guest users, marked by an empty userEmail, are sent to the
 * sign-in screen from the account, favourites and cart buttons. Speech search comes back through
 * onActivityResult with request code 12, and the back button picks a destination from the product
 * and category held in Helper.
 */
package com.jalvoria.ticaret

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.ColorFilter
import android.net.Uri
import android.os.Bundle
import android.speech.RecognizerIntent
import android.view.View
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.findNavController
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.SimpleColorFilter
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieValueCallback
import com.jalvoria.ticaret.JSON.AyarInterface
import com.jalvoria.ticaret.JSON.AyarObject
import com.jalvoria.ticaret.JSON.BirApi
import com.jalvoria.ticaret.JSON.FavInterface
import com.jalvoria.ticaret.JSON.Sehir
import com.jalvoria.ticaret.JSON.SehirInterface
import com.jalvoria.ticaret.JSON.Urun
import com.jalvoria.ticaret.Uyelik.Uyelik
import kotlinx.android.synthetic.main.activity_main.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Locale

class MainActivity : AppCompatActivity() {

    /**
     * Shared singleton that carries the user, cart, favourites, settings and city list between
     * this activity and the other screens.
     */
    var helper: Helper = Helper.ins()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The spinner stays up through the settings and city requests and is hidden when the city
        // list arrives or a request fails.
        load(true)
        // Stores this activity in the shared helper so that other code can reach it through
        // helper.ma.
        helper.ma = this
        // Paints with whatever Renkler holds now; setAyarColor repaints once the server settings
        // have been parsed.
        updateColor()

        btnSearch.setOnClickListener {
            // Every navigation here finds the NavController through the fragment in
            // R.id.fragmentHost, and the !! throws if that fragment is absent.
            val navController = supportFragmentManager.findFragmentById(R.id.fragmentHost)!!.findNavController()
            navController.navigate(R.id.ara)
        }

        btnSettings.setOnClickListener {
            val navController = supportFragmentManager.findFragmentById(R.id.fragmentHost)!!.findNavController()
            navController.navigate(R.id.settings)

        }

        // Starts the request chain of settings, then cities, then favourites.
        ayarAl()


        hesaptext.setOnClickListener {
            // An empty userEmail means nobody is signed in, and in that case logout() opens the
            // sign-in screen instead.
            if(helper.userEmail != "") {
                var navController = supportFragmentManager.findFragmentById(R.id.fragmentHost)!!.findNavController()
                navController.navigate(R.id.settings)
            }
            else {
                logout()
            }
        }


        hesapimg.setOnClickListener {
            if(helper.userEmail != "") {
                var navController = supportFragmentManager.findFragmentById(R.id.fragmentHost)!!.findNavController()
                navController.navigate(R.id.settings)
            }
            else {
                logout()
            }
        }




        katbox.setOnClickListener {
            var navController = supportFragmentManager.findFragmentById(R.id.fragmentHost)!!.findNavController()
            navController.navigate(R.id.giris)
        }

        seslibox.setOnClickListener {
            sesliAra()
        }

        favbox.setOnClickListener {
            if(helper.userEmail != "") {
                var navController = supportFragmentManager.findFragmentById(R.id.fragmentHost)!!.findNavController()
                navController.navigate(R.id.favoriler)
            }
            else {
                logout()
            }
        }


        movecart.setOnClickListener {
            if(helper.userEmail != "") {
                // The cart screen opens only when helper.sepet has at least one entry, so with an
                // empty cart a signed-in user's tap does nothing.
                if (helper.sepet.size > 0) {
                    var navController = supportFragmentManager.findFragmentById(R.id.fragmentHost)!!.findNavController()
                    navController.navigate(R.id.sepet)
                }
            }
            else {
                logout()
            }
        }


        sepetToplam.setOnClickListener {
            if(helper.userEmail != "") {
                if (helper.sepet.size > 0) {
                    var navController = supportFragmentManager.findFragmentById(R.id.fragmentHost)!!.findNavController()
                    navController.navigate(R.id.sepet)
                }
            }
            else {
                logout()
            }
        }


    }

    fun sepetGizlilik(value:Int) {

    }

    fun seslidurum(value:Int) {

    }

    /**
     * Clears the stored login flags and the in-memory email, sets isLogging, and starts Uyelik
     * with request code 1212, a code that onActivityResult here does not match.
     */
    fun logout() {
        val settings = getSharedPreferences(helper.PREFS_FILENAME, Context.MODE_PRIVATE)
        val editor = settings.edit()
        editor.putBoolean("isLogged", false)
        editor.putString("userEmail", "")
        // commit writes synchronously, so the cleared flags are stored before the sign-in screen
        // starts.
        editor.commit()
        helper.userEmail = ""
        helper.isLogging = true
        startActivityForResult(Intent(this@MainActivity, Uyelik::class.java),1212)

    }




    /**
     * Launches the free-form speech recognizer in the device language, and the spoken text returns
     * through onActivityResult with request code 12.
     */
    fun sesliAra() {
        val i: Intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)

        // Recognition uses the device's current locale, given as a language tag.
        i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag())

        i.putExtra(RecognizerIntent.EXTRA_PROMPT,"Ne arıyorsunuz?")

        // Starting the recognizer throws when no installed activity handles the intent, and the
        // catch only prints, so the tap then has no visible effect.
        try {
            startActivityForResult(i, 12)
        } catch (a: Exception) {
            println("Desteklenmiyor: "+a.toString())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // speech recognition result: search for the first recognized phrase
            12 -> {
                // Cancelled or empty recognitions are ignored, and otherwise only the first
                // hypothesis is kept in helper.sesli before R.id.ara opens.
                if (resultCode == RESULT_OK && null != data) {
                    val result =  data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                    if(!result.isNullOrEmpty()) {

                        print("söylenen: "+result[0]!!)
                        helper.sesli = result[0]!!
                        var navController = supportFragmentManager.findFragmentById(R.id.fragmentHost)!!.findNavController()
                        navController.navigate(R.id.ara)
                    }
                }
            }

        }
    }

    /**
     * Loads the market settings, keeps them in helper.marketayar, reads the payment type from tip,
     * recolours the screen, starts the city request and, when a wp number is present, shows a
     * contact button.
     */
    fun ayarAl() {
        var pApi = BirApi.get().create(AyarInterface::class.java)
        var call = pApi.ayarAl()

        println("ayarlar alınıyor")
        call.enqueue(object : Callback<AyarObject> {
            override fun onFailure(call: Call<AyarObject>, t: Throwable) {
                println("ayarlar alınmadı "+t.localizedMessage)
                // The chain stops here, so nothing else would take the spinner away.
                load(false)
            }

            override fun onResponse(call: Call<AyarObject>, response: Response<AyarObject>) {


                // A response without a body, such as an error status, goes to onFailure with the
                // HTTP message, which hides the spinner and ends the chain.
                val obj = response.body() ?: return onFailure(call, Throwable(response.message()))
                helper.marketayar = obj
                helper.odemeTipi = obj.tip.toInt()

                println("ayarlar alındı")
                setAyarColor()

                // Runs only after the settings succeed, so a settings failure also skips the city
                // list and the favourites.
                adresAyarAl()


                // With an empty wp the button keeps its layout visibility, and otherwise a tap
                // opens an ACTION_VIEW link that carries wp as the phone parameter.
                if(obj.wp.length > 0) {
                    btnwp.visibility = View.VISIBLE
                    btnwp.setOnClickListener {
                        val url = "https://api.whatsapp.com/send?phone="+obj.wp!!
                        val i = Intent(Intent.ACTION_VIEW)
                        i.data = Uri.parse(url)
                        startActivity(i)
                    }
                }
            }
        })
    }



    /**
     * Guests return at once, and for a signed-in user the product ids returned for their email
     * replace helper.favlist.
     */
    fun favs() {
        if(helper.userEmail == "") {return}
        var pApi = BirApi.get().create(FavInterface::class.java)
        var call = pApi.favAl(helper.userEmail)

        println("ayarlar alınıyor")
        call.enqueue(object : Callback<List<Urun>> {
            override fun onFailure(call: Call<List<Urun>>, t: Throwable) {
                println("ayarlar alınmadı "+t.localizedMessage)
            }

            override fun onResponse(call: Call<List<Urun>>, response: Response<List<Urun>>) {
                // An error status keeps the list as it is.
                val body = response.body() ?: return onFailure(call, Throwable(response.message()))
                helper.favlist.clear()
                val obj = body.iterator()
                while (obj.hasNext()) {
                    val ob = obj.next()
                    println("Favori: "+ob.isim)
                    helper.favlist.add(ob.id)

                }
            }
        })
    }




    /**
     * Applies the Renkler values to the toolbar and bottom bar and can be called again whenever
     * the colours change.
     */
    fun updateColor() {
        toolbar.setBackgroundColor(Renkler.renk_topBg)
        tBaslik.setTextColor(Renkler.renk_topOver)
        btnSearch.setColorFilter(Renkler.renk_topOver)
        btnSettings.setColorFilter(Renkler.renk_topOver)
        btnwp.setColorFilter(Renkler.renk_topOver)
        btnSettings.setColorFilter(Renkler.renk_topOver)
        btnSearch.setColorFilter(Renkler.renk_topOver)

        sepetic.setBackgroundColor(Renkler.renk_sepetBg)
        sepetToplam.setTextColor(Renkler.renk_sepetTusOver)

        val simpleColorFilter = SimpleColorFilter(Renkler.renk_sepetTusOver)
        // The "**" key path matches every layer, so the whole movecart animation is tinted with
        // renk_sepetTusOver.
        val keyPath = KeyPath("**")

        val callback: LottieValueCallback<ColorFilter> =
            LottieValueCallback<ColorFilter>(simpleColorFilter)
        movecart.addValueCallback(
            keyPath,
            LottieProperty.COLOR_FILTER,
            callback
        )

        sepetyuvarlak.setColorFilter(Renkler.renk_sepetBg)
        katsimg.setColorFilter(Renkler.renk_sepetOver)
        kattext.setTextColor(Renkler.renk_sepetOver)
        favimg.setColorFilter(Renkler.renk_sepetOver)
        favtext.setTextColor(Renkler.renk_sepetOver)
        sesliimg.setColorFilter(Renkler.renk_sepetOver)
        seslitext.setTextColor(Renkler.renk_sepetOver)
        hesapimg.setColorFilter(Renkler.renk_sepetOver)
        hesaptext.setTextColor(Renkler.renk_sepetOver)



    }

    /**
     * Prefixes each hex string from marketayar with "#" and parses it, so "FF0000" becomes opaque
     * red 0xFFFF0000, then writes the value both to preferences under the same key and to Renkler.
     */
    fun setAyarColor() {
        try{
            val prefs = getSharedPreferences(Helper.ins().PREFS_FILENAME, Context.MODE_PRIVATE)
            val editor = prefs.edit()
            var rbar = Color.parseColor("#"+helper.marketayar.renk_topBg)
            editor.putInt("renk_topBg", rbar)
            Renkler.renk_topBg = rbar
            rbar = Color.parseColor("#"+helper.marketayar.renk_topOver)
            editor.putInt("renk_topOver", rbar)
            Renkler.renk_topOver = rbar
            rbar = Color.parseColor("#"+helper.marketayar.renk_ekleBg)
            editor.putInt("renk_ekleBg", rbar)
            Renkler.renk_ekleBg = rbar
            rbar = Color.parseColor("#"+helper.marketayar.renk_ekleOver)
            editor.putInt("renk_ekleOver", rbar)
            Renkler.renk_ekleOver = rbar
            rbar = Color.parseColor("#"+helper.marketayar.renk_ekleArti)
            editor.putInt("renk_ekleArti", rbar)
            Renkler.renk_ekleArti = rbar
            rbar = Color.parseColor("#"+helper.marketayar.renk_sepetTusOver)
            editor.putInt("renk_sepetTusOver", rbar)
            Renkler.renk_sepetTusOver = rbar
            rbar = Color.parseColor("#"+helper.marketayar.renk_sepetBg)
            editor.putInt("renk_sepetBg", rbar)
            Renkler.renk_sepetBg = rbar
            rbar = Color.parseColor("#"+helper.marketayar.renk_sepetOver)
            editor.putInt("renk_sepetOver", rbar)
            Renkler.renk_sepetOver = rbar
            rbar = Color.parseColor("#"+helper.marketayar.renk_sepetTus)
            editor.putInt("renk_sepetTus", rbar)
            Renkler.renk_sepetTus = rbar
            rbar = Color.parseColor("#"+helper.marketayar.renk_itemName)
            editor.putInt("renk_itemName", rbar)
            Renkler.renk_itemName = rbar
            rbar = Color.parseColor("#"+helper.marketayar.renk_itemPrice)
            editor.putInt("renk_itemPrice", rbar)
            Renkler.renk_itemPrice = rbar
            rbar = Color.parseColor("#"+helper.marketayar.renk_katlistBg)
            editor.putInt("renk_katlistBg", rbar)
            Renkler.renk_katlistBg = rbar
            rbar = Color.parseColor("#"+helper.marketayar.renk_katlistOver)
            editor.putInt("renk_katlistOver", rbar)
            Renkler.renk_katlistOver = rbar
            rbar = Color.parseColor("#"+helper.marketayar.renk_katlistActiveBg)
            editor.putInt("renk_katlistActiveBg", rbar)
            Renkler.renk_katlistActiveBg = rbar
            rbar = Color.parseColor("#"+helper.marketayar.renk_katlistActiveOver)
            editor.putInt("renk_katlistActiveOver", rbar)
            Renkler.renk_katlistActiveOver = rbar
            // Reached only when every colour parses, because the first bad string throws into the
            // catch, leaving earlier colours in Renkler but saving none of them.
            editor.commit()
        }
        catch (error:Exception) {
            println("hata aldı color")
        }
        // Runs after success or failure alike, so whichever colours reached Renkler are shown.
        updateColor()

    }

    /**
     * Shows the spinner again, loads the cities into helper.sehirler, hides the spinner on success
     * or failure, and requests favourites only after success.
     */
    fun adresAyarAl() {
        println("Adres alınıyor")
        load(true)
        var sehirs = BirApi.get().create(SehirInterface::class.java).getAll()
        sehirs.enqueue(object : Callback<List<Sehir>> {
            override fun onFailure(call: Call<List<Sehir>>, t: Throwable) {
                println("ayarlar alınmadı")
                runOnUiThread {
                    load(false)
                }

            }

            override fun onResponse(call: Call<List<Sehir>>, response: Response<List<Sehir>>) {
                // A missing body goes to onFailure and leaves helper.sehirler unchanged.
                helper.sehirler = response.body() ?: return onFailure(call, Throwable(response.message()))
                println("Adres alındı")
                runOnUiThread {
                    load(false)
                }
                favs()
            }
        })
    }

    /**
     * Passing true shows mainLoading, and passing false sets it to GONE so that it takes no layout
     * space.
     */
    fun load(durum:Boolean) {
        if(durum) {
            mainLoading.visibility = View.VISIBLE
        }
        else {
            mainLoading.visibility = View.GONE
        }
    }

    /**
     * capitalize upper-cases only the first character, so "meyve" becomes "Meyve", and the move
     * animation replays on the cart panel whenever it is visible.
     */
    fun setTitle(s:String) {
        tBaslik.text = s.capitalize()
        if(sepetpanel.visibility == View.VISIBLE) {
            val animMove = AnimationUtils.loadAnimation(this, R.anim.move)
            sepetpanel.animation = animMove
            sepetpanel.animate()
        }
    }

    override fun onResume() {
        super.onResume()
        // Recomputing on every resume makes the total follow cart changes made on other screens.
        updateSepet()
    }

    fun updateSepet() {
        // Sums birim times adet, so two items at 12.5 plus one at 3 gives 28.0, which
        // String.format shows with the default locale's separator as "₺28.00" or "₺28,00".
        var toplam = 0.0
        for(sep in helper.sepet) {
            toplam += sep.birim*sep.adet
        }
        val sonuc = String.format("%.2f", toplam)
        sepetToplam.text = "₺"+sonuc
        val anim = AnimationUtils.loadAnimation(this, R.anim.fiyatanim)
        // Resetting and clearing first makes the price animation restart from its beginning even
        // when a previous run is still playing.
        anim.reset()
        sepetToplam.clearAnimation()
        sepetToplam.startAnimation(anim)
    }

    /**
     * Restarts the heart animation on whichever view is passed, using the same reset-and-clear
     * order as the cart total.
     */
    fun kalpAnim(view:View) {
        val anim = AnimationUtils.loadAnimation(this, R.anim.kalpanim)
        anim.reset()
        view.clearAnimation()
        view.startAnimation(anim)


    }

    /**
     * Never calls the default back handling and always navigates instead: to giris when no product
     * is open, to favoriler when a product is open without an active category, and otherwise back
     * into that category.
     */
    override fun onBackPressed() {
        if(helper.aciklamaurun == null) {

            var navController = supportFragmentManager.findFragmentById(R.id.fragmentHost)!!.findNavController()
            navController.navigate(R.id.giris)

        }
        else {
            if(helper.activekat == null) {

                var navController = supportFragmentManager.findFragmentById(R.id.fragmentHost)!!.findNavController()
                navController.navigate(R.id.favoriler)
            }
            else {


                println("kat içine dönülüyor")
                var b = Bundle()
                // The category screen receives the active category's id as an Int under "katid"
                // and its name under "katname".
                b.putInt("katid", helper.activekat.id.toInt())
                b.putString("katname", helper.activekat.isim)
                // Clearing the open product first means the next back press goes to giris unless
                // another screen sets aciklamaurun again.
                helper.aciklamaurun = null

                var navController = supportFragmentManager.findFragmentById(R.id.fragmentHost)!!.findNavController()
                navController.navigate(R.id.kategori, b)

            }
        }

    }



    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when(requestCode) {
            // For this request code the location lookup is retried whatever the user granted, and
            // any exception it throws is silently dropped.
            11212 -> {
                try {helper.lokasyon.lokasyonAl()}
                catch (Ex: Exception) {

                }
            }
        }
    }


}
