/*
 * Shows a product list in a RecyclerView where each row can add the product to a shared cart,
 * change its quantity, open a detail screen or toggle a favorite. The adapter takes products
 * through addList or append and puts the same mutable list on the Helper singleton, and
 * onBindViewHolder reads rows back from there by position. Each Holder finds its cart entry in
 * helper.sepet by comparing the shown product name with urunAd, and its update and remove change
 * that shared cart and refresh it through helper.ma. Favorite changes go to helper's local list
 * first and, when an email is set, also to the server on a background thread.
 */
package com.jalvoria.ticaret

import android.content.Context
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.jalvoria.ticaret.JSON.Urun
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import java.net.URL
import java.net.URLEncoder

class AdapterAra: RecyclerView.Adapter<AdapterAra.Holder>() {
    var helper = Helper.ins()




    /**
     * Set in onCreateViewHolder from the parent, so it is ready before any bind uses it for Glide
     * and drawables.
     */
    lateinit var c: Context

    /**
     * Holds one row's views plus the product values copied in during binding (id, unit price,
     * stock flag, step kat), so the click handlers and update() use the current product's data.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val stokpanel = view.findViewById<ConstraintLayout>(R.id.stokpanel)
        val isim = view.findViewById<TextView>(R.id.tTitle)
        val fiyat = view.findViewById<TextView>(R.id.kapat)
        val resim = view.findViewById<ImageView>(R.id.imageView2)
        val eklebtn = view.findViewById<ImageView>(R.id.listitemBtnEkle)
        val ekliPanel = view.findViewById<ConstraintLayout>(R.id.listItemPanelEkli)
        val listitemadet = view.findViewById<EditText>(R.id.listitemadet)
        var btnArti = view.findViewById<ImageView>(R.id.listbtnArti)
        var btneksi = view.findViewById<ImageView>(R.id.listBtnEksi)
        var eklebgtus = view.findViewById<ImageView>(R.id.eklebgtus)
        var adet = 0.0
        var helper = Helper.ins()
        var urunid = 0
        var birim = 0f
        var stok = "0"
        var infoimg = view.findViewById<ImageView>(R.id.infoimg)
        var favButton = view.findViewById<ImageView>(R.id.favButton)
        var kat = 1.0
        /**
         * Writes the typed quantity into the cart: it changes the entry whose name matches the
         * row, or adds a new SepetObject through helper.sepeteEkle if there is none. It does
         * nothing while the quantity field is empty.
         */
        fun update(){
            if(listitemadet.text.length<1) return
            adet = listitemadet.text.toString().toDouble()
            var yeni = true
            // Cart entries are matched by product name, not by id, so two products with the same
            // name share one entry.
            for (obj in helper.sepet){
                if(obj.urunAd == isim.text){
                    obj.adet = adet
                    helper.ma.updateSepet()
                    yeni = false
                    break
                }
            }
            if(yeni){
                val obj = SepetObject()
                obj.birim = birim
                obj.urunId = urunid
                obj.urunAd = isim.text.toString()
                obj.adet = adet
                obj.kat = kat
                helper.sepeteEkle(obj)
            }
        }
        /**
         * The break right after remove stops the loop from walking on over a list it has just
         * changed, so only the first entry with a matching name is removed.
         */
        fun remove(){
            for (obj in helper.sepet){
                if(obj.urunAd == isim.text){
                    helper.sepet.remove(obj)
                    helper.ma.updateSepet()
                    break
                }
            }
        }
        /**
         * Returns the cart entry for this row's name, or a new SepetObject when there is none.
         * onBindViewHolder tells the two apart with urunId>-1, so SepetObject's default urunId
         * decides what counts as not in the cart.
         */
        fun getObj():SepetObject{
            var obj = SepetObject()
            for (item in helper.sepet){
                if(item.urunAd == isim.text){
                    obj = item
                    break
                }
            }
            return obj
        }
    }

    /**
     * lateinit: addList must run before getItemCount or append, or the first access throws.
     */
    lateinit var urunler: MutableList<Urun>

    override fun getItemCount(): Int {
        return urunler.size
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        c = parent.context
        var v =
            LayoutInflater.from(parent.context).inflate(R.layout.listitem, parent, false)
        var h = Holder(v)
        return h
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Reads from helper.urunler rather than urunler; addList and append make these the same
        // list, so the positions match.
        val urun = helper.urunler[position]
        println(urun.kat)
        holder.urunid = urun.id.toInt()
        holder.birim = urun.fiyat.toFloat()
        holder.kat = urun.kat.toDouble()
        holder.fiyat.setTextColor(Renkler.renk_itemPrice)
        holder.isim.text = urun.isim
        holder.isim.setTextColor(Renkler.renk_itemName)
        holder.stok = urun.stok
        holder.ekliPanel.setBackgroundColor(Renkler.renk_ekleBg)
        holder.btnArti.setColorFilter(Renkler.renk_ekleOver)
        holder.favButton.setColorFilter(Renkler.renk_ekleArti)
        holder.btneksi.setColorFilter(Renkler.renk_ekleOver)
        holder.eklebtn.setColorFilter(Renkler.renk_ekleArti)
        holder.listitemadet.setTextColor(Renkler.renk_ekleOver)
        holder.infoimg.setColorFilter(Renkler.renk_ekleArti)
        val opsiyonlu: Boolean
        if(urun.opsiyonlar.size>0){
            opsiyonlu = true
        }else{
            opsiyonlu = false
        }
        // A stok value of "1" hides the stock panel and lets the add button work; any other value
        // shows the panel and makes the add tap do nothing for products without options.
        if(urun.stok=="1") {
            holder.stokpanel.visibility = View.GONE
        }else holder.stokpanel.visibility = View.VISIBLE
        // Shows the price with two decimals, for example a fiyat of "12.5" becomes ₺12.50.
        val str = "₺%.2f".format((urun.fiyat.toFloat()))
        holder.fiyat.text = str
        // Only the first image is loaded, from baseurl + "resimler/<id>.jpg", with Glide caching
        // it on disk.
        if(urun.resimler.size>0){
            val url = helper.baseurl+"resimler/"+urun.resimler[0].id+".jpg"
            Glide.with(c).load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.resim)
        }else{
            holder.resim.setImageResource(R.drawable.nophoto)
        }

        // Every visibility and text is set in both branches, because holders are reused and would
        // otherwise keep another product's state.
        val obj = holder.getObj()
        if(obj.urunId>-1){
            holder.listitemadet.text = Editable.Factory.getInstance().newEditable(obj.adet.toString())
            holder.eklebtn.visibility = View.GONE
            holder.eklebgtus.visibility = View.GONE
            holder.ekliPanel.visibility = View.VISIBLE
        }else{
            // A recycled holder may still show an earlier product's quantity.
            holder.listitemadet.text = Editable.Factory.getInstance().newEditable("1")
            holder.eklebtn.visibility = View.VISIBLE
            holder.eklebgtus.visibility = View.VISIBLE
            holder.ekliPanel.visibility = View.GONE
        }

        // Products with options go to the detail screen. Other products switch to the quantity
        // panel and call update(), which adds the "1" set during binding to the cart.
        holder.eklebtn.setOnClickListener {
            if(opsiyonlu){
                aciklamaGoster(urun, position)
            }else{
                if(holder.stok.equals("1")) {
                    holder.eklebtn.visibility = View.GONE
                    holder.eklebgtus.visibility = View.GONE
                    holder.ekliPanel.visibility = View.VISIBLE
                    holder.update()
                }
            }
        }

        holder.btnArti.setOnClickListener {
            // Steps by the product's kat, and text that is not a number counts as 0. For example,
            // "1" with a kat of 0.5 gives 1.5, which is formatted by helper.formatter and saved.
            val sayi = (holder.listitemadet.text.toString().toDoubleOrNull() ?: 0.0) + urun.kat.toDouble()
            val str = helper.formatter.format(sayi)
            println("yeni değer: "+str)
            holder.listitemadet.text = Editable.Factory.getInstance().newEditable(str)
            holder.update()
        }
        holder.btneksi.setOnClickListener {
            val sayi = (holder.listitemadet.text.toString().toDoubleOrNull() ?: 0.0) - urun.kat.toDouble()
            val str = helper.formatter.format(sayi)
            // When the result reaches zero or below, for example "0.5" minus 0.5, the entry is
            // removed from the cart and the add button comes back.
            if(sayi>0){
                holder.listitemadet.text = Editable.Factory.getInstance().newEditable(str)
                holder.update()
            }else{
                holder.remove()
                holder.eklebtn.visibility = View.VISIBLE
                holder.eklebgtus.visibility = View.VISIBLE
                holder.ekliPanel.visibility = View.GONE
            }

        }

        // The click handler is replaced in both branches so that a reused holder never keeps the
        // previous product's detail click.
        if(urun.aciklama.length>1){
            holder.infoimg.visibility = View.VISIBLE
            holder.resim.setOnClickListener { aciklamaGoster(urun, position) }
        }else{
            holder.infoimg.visibility = View.INVISIBLE
            holder.resim.setOnClickListener {}
        }
        if(helper.favlist.contains(urun.id)){
            holder.favButton.setImageDrawable(c.resources.getDrawable(R.drawable.kalpdolu))
        }else{
            holder.favButton.setImageDrawable(c.resources.getDrawable(R.drawable.kalpbos))
        }
        // Toggles the local favorite first and swaps the heart icon. The server call and the heart
        // animation only happen when an email is set.
        holder.favButton.setOnClickListener {
            if(helper.favlist.contains(urun.id)){
                helper.removeFav(urun.id)
                holder.favButton.setImageDrawable(c.resources.getDrawable(R.drawable.kalpbos))
                if(!helper.userEmail.equals("")){
                    // Runs the request off the main thread because Android does not allow network
                    // calls there. Failures are only printed, so the local favorite list and the
                    // server can go out of step.
                    Thread{
                        val url = URL(helper.baseurl+"restservis.php?islem=favsil&email="+URLEncoder.encode(helper.userEmail, "UTF-8")+"&uid="+urun.id)
                        try { url.readText() } catch (e: Exception) { println("favori hata: $e") }
                    }.start()
                    helper.ma.kalpAnim(holder.favButton)
                }
            }else{
                helper.addFav(urun.id)
                holder.favButton.setImageDrawable(c.resources.getDrawable(R.drawable.kalpdolu))
                if(!helper.userEmail.equals("")){
                    Thread{
                        val url = URL(helper.baseurl+"restservis.php?islem=favekle&email="+URLEncoder.encode(helper.userEmail, "UTF-8")+"&uid="+urun.id)
                        try { url.readText() } catch (e: Exception) { println("favori hata: $e") }
                    }.start()
                    helper.ma.kalpAnim(holder.favButton)
                }
            }
        }

    }

    /**
     * Saves the product and its index on helper for the detail fragment to read, then navigates
     * from the fragment in fragmentHost. The !! throws if that container holds no fragment.
     */
    fun aciklamaGoster(urun: Urun, index: Int) {
        helper.lasturun = index
        helper.aciklamaurun = urun
        val fragment: Fragment = helper.ma.supportFragmentManager.findFragmentById(R.id.fragmentHost)!!
        fragment.findNavController().navigate(R.id.fragmentdetay)
    }

    /**
     * Replaces the whole list with a mutable copy, shares it with helper and redraws all rows.
     */
    fun addList(list: List<Urun>){
        println("yeni liste")
        urunler = list.toMutableList()
        helper.urunler = urunler
        notifyDataSetChanged()
    }
    fun append(list: List<Urun>) {
        println("append list")
        // The old size is taken before addAll so it can be the start of the inserted range. For
        // example, 20 existing rows plus 10 new ones means positions 20 to 29 are inserted.
        val c = list.size
        val i = urunler.size
        if (urunler != null) {
            urunler.addAll(list)
        }
        helper.urunler = urunler
        notifyItemRangeInserted(i, c)
    }
}
