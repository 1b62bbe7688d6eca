/*
 * Shows each category as a row with its name and a picture taken from the first picture of the
 * category's first product, or a placeholder when there is none. Tapping a row stores the category
 * in the shared helper and opens the category screen with its id and name. The context Glide needs
 * is captured when a row view is created and reused when rows are bound.
 */
package com.jalvoria.ticaret

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.jalvoria.ticaret.JSON.Kategorus
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

class AdapterKategori: RecyclerView.Adapter<AdapterKategori.Holder>() {

    var data: List<Kategorus> = ArrayList()
    var helper = Helper.ins()
    lateinit var c: Context
    /**
     * Keeps the caller's list reference as is and redraws every row, so any later change to that
     * list shows on the next redraw.
     */
    fun addList(list: List<Kategorus>) {
        data = list
        notifyDataSetChanged()
    }
    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        var kat = data[position]
        holder.isim.setText(kat.isim)

        println("urun: ${kat.isim}")
        // Placeholder when the category has no products or its first product has no pictures;
        // otherwise the URL is baseurl + "resimler/" + picture id + ".jpg", so id 42 gives
        // "<baseurl>resimler/42.jpg".
        val l = kat.kategoriUrun
        if (l.size==0) {
            holder.resim.setImageResource(R.drawable.nophoto)
        } else {
            if (l.get(0).resimler.size<1) {
                holder.resim.setImageResource(R.drawable.nophoto)
                println("no photo kat")
            } else {
                println("photo kat")
                var s = helper.baseurl+"resimler/"+l.get(0).resimler.get(0).id+".jpg"

                // c is set in onCreateViewHolder, which RecyclerView runs before it binds any
                // holder, so it is initialised here.
                Glide.with(c)
                        .load(s)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.resim)
            }

        }

        holder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The category goes into the helper before navigating so the destination can read
                // it; the bundle carries the id converted to Int.
                helper.yenile()
                helper.activekat = kat
                var bundle = bundleOf("katid" to kat.id.toInt(),"katname" to kat.isim)
                v!!.findNavController().navigate(R.id.kategori,bundle)
            }

        })


    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        c = parent.context
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.kategori_item,parent,false))
    }



    class Holder(itemView: View): RecyclerView.ViewHolder(itemView) {

        val isim = itemView.findViewById<TextView>(R.id.kategoriItemIsim)
        val resim = itemView.findViewById<ImageView>(R.id.katresim)
        var kid: Int = -1

    }

}
