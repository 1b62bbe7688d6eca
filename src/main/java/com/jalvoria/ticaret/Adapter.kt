/*
 * Binds the product list held in Helper to RecyclerView rows and keeps each row's quantity
 * controls in step with the basket list helper.sepet. For display, addList replaces
 * helper.urunler, append extends it, and onBindViewHolder reads one product by position and resets
 * every view of the row. For input, the row's buttons call back into its Holder: update adds or
 * changes the matching basket entry, remove drops it, and getObj looks it up so a bound row can
 * show the amount already in the basket. Favourite taps change Helper's favourite list at once
 * and, when an email is set, send a request on a background thread.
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

class Adapter : RecyclerView.Adapter<Adapter.Holder>() {
    /**
     * Assigned in onCreateViewHolder and used by Glide and the drawable lookups during binding;
     * RecyclerView creates a holder before binding it, so this is set by the time onBindViewHolder
     * runs.
     */
    lateinit var c: Context
    var helper = Helper.ins()
    class Holder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView)
    {
        // These fields are copied from the product in onBindViewHolder; update reads birim, urunid
        // and kat when it builds a new basket entry.
        var adet = 0.0
        var kat = 1.0
        var birim = 0f
        var urunid = 0
        var stok:String = "0"
        val stokpanel: ConstraintLayout = itemView.findViewById(R.id.stokpanel)
        val isim: TextView = itemView.findViewById(R.id.tTitle)
        val fiyat: TextView = itemView.findViewById(R.id.kapat)
        val resim: ImageView = itemView.findViewById(R.id.imageView2)
        val eklebtn: ImageView = itemView.findViewById(R.id.listitemBtnEkle)
        val ekliPanel: ConstraintLayout = itemView.findViewById(R.id.listItemPanelEkli)
        val listitemadet: EditText = itemView.findViewById(R.id.listitemadet)
        var btnArti: ImageView = itemView.findViewById(R.id.listbtnArti)
        var btneksi: ImageView = itemView.findViewById(R.id.listBtnEksi)
        var eklebgtus: ImageView = itemView.findViewById(R.id.eklebgtus)
        var favButton: ImageView = itemView.findViewById(R.id.favButton)
        var helper=Helper.ins()
        var infoimg:ImageView = itemView.findViewById(R.id.infoimg)
        // Basket entries are matched by the displayed product name, not by id, so two products
        // with the same name share one entry; empty quantity text leaves the basket unchanged.
        fun update(){
            if(listitemadet.text.length<1) return
            adet = listitemadet.text.toString().toDouble()
            var urun = SepetObject()
            var bool = false
            for(i in helper.sepet){
                if(i.urunAd == this.isim.text){
                    bool=true
                    urun = i
                    break
                }
            }
            if(bool){
                //sepette zaten var, güncelle
                urun.adet = adet
                // Only an existing entry needs this refresh here; sepeteEkle is called for new
                // entries instead.
                helper.ma.updateSepet()
            }
            else{
                // ürünü sepete ekle
                urun = SepetObject()
                urun.birim = this.birim
                urun.urunId = this.urunid
                urun.urunAd = this.isim.text.toString()
                urun.adet = adet
                urun.kat = this.kat
                helper.sepeteEkle(urun)
            }
        }
        // Removes the first basket entry whose name equals this row's title; with no match nothing
        // changes and the basket is not refreshed.
        fun remove(){
            var urun:SepetObject
            for(i in helper.sepet){
                if(i.urunAd == this.isim.text){
                    urun = i
                    helper.sepet.remove(urun)
                    helper.ma.updateSepet()
                    // Stopping right after the removal keeps the loop from continuing over a list
                    // it has just changed.
                    break
                }
            }
        }
        // Returns the matching basket entry, or a new empty SepetObject when there is none;
        // onBindViewHolder treats urunId > -1 as found.
        fun getObj():SepetObject{
            var out = SepetObject()
            for(i in helper.sepet){
                if(i.urunAd == this.isim.text){
                    out = i
                    break
                }
            }
            return out
        }
    }
    /**
     * Stores a copy of the given list as the new product list and redraws every row.
     */
    fun addList(list:List<Urun>){
        helper.urunler = list.toMutableList()
        notifyDataSetChanged()
    }
    fun restart(){
        notifyDataSetChanged()
    }
    fun append(list:List<Urun>){
        // The old count is taken before addAll so the inserted range starts at the right place: 20
        // existing and 10 new products notify start 20, count 10.
        var old = helper.urunler!!.count()
        var new = list.count()
        helper.urunler?.addAll(list)
        notifyItemRangeInserted(old,new)
    }
    /**
     * helper.urunler must have been set (by addList) before the list is shown.
     */
    override fun getItemCount(): Int = helper.urunler?.count()!!
    /**
     * Every view state is set in both branches of each check below, because a recycled holder
     * still carries the previous product's state.
     */
    override fun onBindViewHolder(holder: Holder, position: Int) {
        var urun = helper.urunler!![position];
        println(urun.kat)
        holder.urunid=urun.id.toInt();
        holder.birim=urun.fiyat.toFloat();
        holder.kat=urun.kat.toDouble()
        holder.fiyat.setTextColor(Renkler.renk_itemPrice)
        holder.isim.text=urun.isim
        holder.isim.setTextColor(Renkler.renk_itemName)
        holder.stok=urun.stok!!
        holder.ekliPanel.setBackgroundColor(Renkler.renk_ekleBg)
        holder.btnArti.setColorFilter(Renkler.renk_ekleOver)
        holder.btneksi.setColorFilter(Renkler.renk_ekleOver)
        holder.eklebtn.setColorFilter(Renkler.renk_ekleArti)
        holder.favButton.setColorFilter(Renkler.renk_ekleArti)
        holder.listitemadet.setTextColor(Renkler.renk_ekleOver)
        holder.infoimg.setColorFilter(Renkler.renk_ekleArti)
        // Products with options open the detail screen from the add button instead of going
        // straight into the basket.
        var opsiyonlu = urun.opsiyonlar.size>0
        // The stock panel is hidden only when stok is "1"; the add button likewise does nothing
        // for plain products unless stok is "1".
        if(urun.stok == "1"){
            holder.stokpanel.visibility = View.GONE
        }
        else holder.stokpanel.visibility = View.VISIBLE
        // Two decimals: a price of 12.5 shows as "₺12.50"; String.format uses the default locale,
        // so the separator may be a comma.
        holder.fiyat.text="₺${String.format("%.2f",urun.fiyat.toFloat())}"
        if(urun.resimler.size>0){
            var resim = urun.resimler[0].id
            // Only the first image is shown, loaded from baseurl + "resimler/<id>.jpg".
            var url:String = "${helper.baseurl}resimler/$resim.jpg"
            Glide.with(c).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).
                into(holder.resim);
        }
        else{
            holder.resim.setImageResource(R.drawable.nophoto)
        }
        // A recycled holder may have had the plus button hidden by a previous product's limit.
        holder.btnArti.visibility = View.VISIBLE

        // sepette olan ürünün adedini göster
        val item = holder.getObj()
        if(item.urunId>-1){
            // Shows the amount already in the basket and swaps the add button for the quantity
            // panel.
            holder.listitemadet.text = Editable.Factory.getInstance().newEditable(item.adet.toString())
            holder.eklebtn.visibility=View.GONE
            holder.eklebgtus.visibility=View.GONE
            holder.ekliPanel.visibility=View.VISIBLE
        }
        else{
            // A recycled holder may still show an earlier product's quantity.
            holder.listitemadet.text = Editable.Factory.getInstance().newEditable("1")
            holder.eklebtn.visibility=View.VISIBLE
            holder.eklebgtus.visibility=View.VISIBLE
            holder.ekliPanel.visibility=View.GONE
        }
        holder.eklebtn.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if(opsiyonlu){
                    aciklamaGoster(urun,position)
                }
                else{
                    if(holder.stok!="1") return
                    holder.eklebtn.visibility=View.GONE
                    holder.eklebgtus.visibility=View.GONE
                    holder.ekliPanel.visibility=View.VISIBLE
                    holder.update()
                }
            }
        })
        holder.btnArti.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Unreadable text counts as 0.0; with 2 in the field and kat 0.5 the new value is
                // 2.5, which is formatted, written back and passed to update.
                var mevcut = holder.listitemadet.text.toString().toDoubleOrNull() ?: 0.0
                var yeni = mevcut + urun.kat.toDouble()
                var formatted = helper.formatter.format(yeni)
                println("yeni değer: $formatted")
                holder.listitemadet.text=Editable.Factory.getInstance().newEditable(formatted)
                holder.update()
                // A positive urun.adet acts as an upper limit: with adet 5, reaching 5 hides the
                // plus button; toInt truncates, so adet 4.9 limits at 4.
                if(urun.adet.toInt()>0){
                    if(yeni>=urun.adet.toInt()){
                        holder.btnArti.visibility = View.INVISIBLE
                    }
                    else{
                        holder.btnArti.visibility = View.VISIBLE
                    }
                }
            }
        })
        holder.btneksi.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                var mevcut = holder.listitemadet.text.toString().toDoubleOrNull() ?: 0.0
                var yeni = mevcut - urun.kat.toDouble()
                var formatted = helper.formatter.format(yeni)
                // With kat 1, going from 2 to 1 keeps the entry; going from 1 to 0 removes it and
                // shows the add button again.
                if(yeni>0){
                    holder.listitemadet.text=Editable.Factory.getInstance().newEditable(formatted)
                    holder.update()
                }
                else{
                    holder.remove()
                    holder.eklebtn.visibility=View.VISIBLE
                    holder.eklebgtus.visibility=View.VISIBLE
                    holder.ekliPanel.visibility=View.GONE
                }
                if(urun.adet.toInt()>0) {
                    if (yeni >= urun.adet.toInt()) {
                        holder.btnArti.visibility = View.INVISIBLE
                    } else {
                        holder.btnArti.visibility = View.VISIBLE
                    }
                }
            }
        })
        // A description longer than one character makes the image open the detail screen;
        // otherwise the listener is cleared so a recycled row does not keep an earlier product's
        // handler.
        if(urun.aciklama.length>1){
            holder.infoimg.visibility=View.VISIBLE
            holder.resim.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    aciklamaGoster(urun,position)
                }
            })
        }
        else{
            holder.infoimg.visibility=View.INVISIBLE
            holder.resim.setOnClickListener(null)
        }
        // eğer ürün favorilerde ise kalp dolu olsun
        if(helper.favlist.contains(urun.id)){
            holder.favButton.setImageDrawable(c.resources.getDrawable(R.drawable.kalpdolu))
        }
        else{
            holder.favButton.setImageDrawable(c.resources.getDrawable(R.drawable.kalpbos))
        }
        // kalp ikonuna dokunulduğunda favori listesine ekle
        holder.favButton.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) { // eğer favori listesinde ise sil
                // The local favourite list and icon change first, then the server call runs on a
                // new thread so the network read stays off the UI thread; a failed call is only
                // printed and the local change stays.
                if(helper.favlist.contains(urun.id)){
                    helper.removeFav(urun.id)
                    holder.favButton.setImageDrawable(c.resources.getDrawable(R.drawable.kalpbos))
                    if(helper.userEmail != ""){
                        var thread = object :Runnable{
                            override fun run() {
                                // The email is URL-encoded before it is placed in the query
                                // string.
                                var email = URLEncoder.encode(helper.userEmail, "UTF-8")
                                var url = URL("${helper.baseurl}restservis.php?islem=favsil&email=${email}&uid=${urun.id}")
                                try { url.readText() } catch (e: Exception) { println("favori hata: $e") }
                            }
                        }
                        var t = Thread(thread)
                        t.start()
                    }
                    helper.ma.kalpAnim(holder.favButton)
                }
                else{
                    helper.addFav(urun.id)
                    holder.favButton.setImageDrawable(c.resources.getDrawable(R.drawable.kalpdolu))
                    // Without a user email the favourite is kept only locally.
                    if(helper.userEmail != ""){
                        var thread = object :Runnable{
                            override fun run() {
                                var email = URLEncoder.encode(helper.userEmail, "UTF-8")
                                var url = URL("${helper.baseurl}restservis.php?islem=favekle&email=${email}&uid=${urun.id}")
                                try { url.readText() } catch (e: Exception) { println("favori hata: $e") }
                            }
                        }
                        var t = Thread(thread)
                        t.start()
                    }
                    helper.ma.kalpAnim(holder.favButton)
                }
            }
        })
    }
    /**
     * Stores the row index and product in Helper so the detail screen can read them and the list
     * can return to this row, then navigates through the NavController of the fragmentHost
     * fragment.
     */
    fun aciklamaGoster(urun:Urun,index:Int){
        helper.lasturun=index
        helper.aciklamaurun=urun
        helper.gobackurun=true
        val host: Fragment = helper.ma.supportFragmentManager.findFragmentById(R.id.fragmentHost)!!
        host.findNavController().navigate(R.id.fragmentdetay)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // The parent's context is kept for binding, since Glide and resource lookups need one.
        c=parent.context
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.listitem,parent,false))
    }
}
