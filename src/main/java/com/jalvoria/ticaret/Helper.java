/*
 * Holds app-wide state in one lazily created instance reached through ins(): user and token,
 * addresses, categories, product paging, cart, favourites and the number formatter. The fields are
 * public and mutable, and callers read and write them directly. yenile resets the paging fields
 * before a fresh product list is loaded. sepeteEkle needs ma set first because it calls back into
 * it to refresh the cart.
 */
package com.jalvoria.ticaret;

import android.os.Parcelable;

import com.jalvoria.ticaret.JSON.Adres;
import com.jalvoria.ticaret.JSON.AyarObject;
import com.jalvoria.ticaret.JSON.Kategorus;
import com.jalvoria.ticaret.JSON.Sehir;
import com.jalvoria.ticaret.JSON.Urun;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Helper {
    private static Helper ins;
    public Adres activeAdres;
    public List<Adres> adresler;
    public Boolean posaktif = true;
    public int katx = 10;
    public List<Kategorus> katlist;
    public Lokasyon lokasyon;
    public AyarObject marketayar;
    public MainActivity ma;
    public Parcelable state;
    public String baseurl = "https://shop.example/app/";
    public String PREFS_FILENAME = "com.jalvoria.plasiyer";

    public String userEmail = "";
    public String token = "";
    public String selectedAdres = "";
    public int odemeTipi = 0;

    public String sepetToplam = "";
    public String siparisNotu = "";
    public int goPage = 0;
    public List<Urun> urunler = new ArrayList();
    public boolean don = false;
    public int page = 0;
    public boolean isLoading = false;
    public List<SepetObject> sepet = new ArrayList();

    public List<String> favlist = new ArrayList<>();
    public Boolean isLogging = false;
    public List<Sehir> sehirler = new ArrayList<>();
    public String postAdres = "";
    public Urun aciklamaurun = null;
    public Kategorus activekat = null;
    public int lasturun = 0;
    public boolean gobackurun = false;
    public int lastpage = 0;
    public NumberFormat nf;
    public DecimalFormat formatter;
    public String sesli = "";

    /**
     * The US locale keeps '.' as the decimal separator, so formatted numbers parse back with
     * Double.parseDouble; the cast relies on getNumberInstance returning a DecimalFormat.
     */
    public Helper() {
        this.nf = NumberFormat.getNumberInstance(Locale.US);
        this.formatter = (DecimalFormat) this.nf;
    }

    /**
     * Creates the instance on the first call and applies the one-decimal pattern only then, so a
     * Helper built with new keeps the default pattern.
     */
    public static Helper ins() {
        if (ins == null) {
            ins = new Helper();
            ins.formatter.applyPattern("#0.0");
        }
        return ins;
    }

    /**
     * Skips ids already present, so favlist holds each id once and a single remove in removeFav
     * drops it completely.
     */
    public void addFav(String id) {
        if (!this.favlist.contains(id)) {
            this.favlist.add(id);
        }
    }

    public void removeFav(String id) {
        this.favlist.remove(id);
    }

    /**
     * Scans katlist in order, comparing ids with equals, and returns the first match or null when
     * none matches; katlist must be assigned before the call.
     */
    public Kategorus findCat(String id) {
        for (Kategorus dk : this.katlist) {
            System.out.println("bakılan:" + id + " şu anda:" + dk.isim + " id:" + dk.id);
            if (dk.id.equals(id)) {
                return dk;
            }
        }
        System.out.println("bakılan bulunamadı");
        return null;
    }

    /**
     * Starts product paging over: page goes back to 0, urunler becomes a new empty list, and the
     * don, isLoading and gobackurun flags are cleared.
     */
    public void yenile() {
        this.page = 0;
        this.urunler = new ArrayList();
        this.don = false;
        this.isLoading = false;
        this.gobackurun = false;
    }

    /**
     * Appends without merging, so adding the same product twice gives two cart lines; ma must be
     * set or the refresh call fails.
     */
    public void sepeteEkle(SepetObject so) {
        this.sepet.add(so);
        System.out.println("Sepete eklenen: " + so.urunAd);
        this.ma.updateSepet();
    }
}
