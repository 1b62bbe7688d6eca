/*
 * Robolectric tests of rules below the screens: the rounding of a cart line's total, how
 * MainActivity.setAyarColor applies and stores server colours, and where the back button leads
 * from the detail screen. The colour and back tests start the app against the ShopServer; the
 * rounding test needs only a SepetObject.
 */
package com.jalvoria.ticaret;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;

import java.util.Locale;

public class MainRulesTest extends ShopScreens {

    @Test
    public void lineTotalIsRoundedToOneDecimalUnderATurkishLocaleToo() {
        // The default locale is switched to Turkish, whose decimal separator is a comma, and
        // restored in finally so later tests run under the usual one.
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            SepetObject line = new SepetObject();
            line.adet = 3.0;
            line.birim = 2.25f;
            // 3 × 2.25 = 6.75 rounds to 6.8, so halves go up.
            assertEquals(6.8, line.getToplam(), 0);
            line.adet = 2.0;
            line.birim = 8.40f; // a float: 8.3999996...
            // 2 × 8.4f is just under 16.8 in float arithmetic and must still come out as 16.8.
            assertEquals(16.8, line.getToplam(), 0);
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void aBadServerColourKeepsTheColoursBeforeItAndCommitsNothing() {
        start();
        SharedPreferences prefs = main.getSharedPreferences("com.jalvoria.plasiyer", Context.MODE_PRIVATE);
        int ekleOver = Renkler.renk_ekleOver;
        int sepetBg = Renkler.renk_sepetBg;
        helper.marketayar.renk_topBg = "112233";
        helper.marketayar.renk_ekleBg = "445566";
        // The third colour cannot be parsed. The two before it are applied, while it and
        // everything after it keep their old values.
        helper.marketayar.renk_ekleOver = "yeşil";
        helper.marketayar.renk_sepetBg = "778899";
        main.setAyarColor();
        assertEquals(Color.parseColor("#112233"), Renkler.renk_topBg);
        assertEquals(Color.parseColor("#445566"), Renkler.renk_ekleBg);
        assertEquals(ekleOver, Renkler.renk_ekleOver);
        assertEquals(sepetBg, Renkler.renk_sepetBg);
        // Nothing from this call is stored: the preferences still hold the colours saved before
        // it.
        assertEquals(Color.parseColor("#2E7D32"), prefs.getInt("renk_topBg", 0));
        assertEquals(Color.parseColor("#43A047"), prefs.getInt("renk_ekleBg", 0));
        // The toolbar already shows the new top colour, so the colours applied before the bad one
        // reach the views.
        assertEquals(Color.parseColor("#112233"), ((ColorDrawable) view(R.id.toolbar).getBackground()).getColor());
    }

    @Test
    public void backGoesToTheFavouritesTheActiveCategoryOrHome() throws Exception {
        storeLogin("test@example.com");
        // Elma is made a favourite on the server before start, so the favourites list has one row.
        call("restservis.php?islem=favekle&email=test@example.com&uid=1");
        start();
        tap(view(R.id.favbox));
        until(() -> screen() instanceof FragmentFavoriler && count(R.id.recycler) == 1);
        tap(row(R.id.recycler, "Elma"), R.id.listitemBtnEkle); // options: the detail
        until(() -> screen() instanceof FragmentDetay);
        main.onBackPressed(); // opened outside a category
        until(() -> screen() instanceof FragmentFavoriler && count(R.id.recycler) == 1);

        tap(view(R.id.katbox));
        openCategory("Meyve & Sebze");
        tap(row(R.id.recycler, "Elma"), R.id.listitemBtnEkle);
        until(() -> screen() instanceof FragmentDetay);
        main.onBackPressed();
        // From a category, back returns to it with its six rows and title.
        until(() -> screen() instanceof Kategori && count(R.id.recycler) == 6);
        assertEquals("Meyve & Sebze", text(R.id.tBaslik));
        main.onBackPressed(); // no product open
        until(() -> screen() instanceof Giris);
    }
}
