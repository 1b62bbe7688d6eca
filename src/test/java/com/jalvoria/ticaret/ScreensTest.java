/*
 * Covers screens beyond the product lists: favourites with and without a login, screens left
 * before their server answer arrives, the sepeteEkle quantity screen adding to the cart, and
 * InfoView and KategoriItem set up by hand inside popups. Taps, row lookups and waits come from
 * ShopScreens. Favourites are stored on the server with call before start, so the first fetch
 * already sees them.
 */
package com.jalvoria.ticaret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.jalvoria.ticaret.JSON.Urun;
import com.jalvoria.ticaret.Uyelik.Uyelik;

import org.junit.Test;

public class ScreensTest extends ShopScreens {

    @Test
    public void favouritesScreenListsTheUsersFavourites() throws Exception {
        storeLogin("test@example.com");
        // Two favourites are stored before start, so the list must show exactly two rows.
        call("restservis.php?islem=favekle&email=test@example.com&uid=9");
        call("restservis.php?islem=favekle&email=test@example.com&uid=2");
        start();
        tap(view(R.id.favbox));
        until(() -> screen() instanceof FragmentFavoriler && count(R.id.recycler) == 2);
        assertEquals("Kola", text(row(R.id.recycler, 0), R.id.tTitle));
        assertEquals("Muz", text(row(R.id.recycler, 1), R.id.tTitle));
        // The favourites screen must also set tBaslik.
        assertEquals("FAVORİLER", text(R.id.tBaslik));
        helper.baseurl = shop.getBaseUrl() + "none/"; // the server answers with an error
        tap(view(R.id.favbox));
        // A second tap reloads against the failing URL; this screen's message is spelled
        // "Internet", unlike the orders screen's "İnternet", and the spinner must end hidden.
        until(() -> shows("Internet bağlantı hatası") && view(R.id.yukleniyor).getVisibility() == View.GONE);
    }

    @Test
    public void favouritesWhenLoggedOutOpenLogin() {
        start();
        tap(view(R.id.favbox));
        // Without a stored login, the favourites tap starts Uyelik instead of opening the list.
        assertEquals(Uyelik.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void screensLeftBeforeTheirAnswerLetItGo() throws Exception {
        storeLogin("test@example.com");
        start();
        // Home's four category tiles show its first loads have answered, so each later request
        // starts from a settled screen.
        until(() -> count(R.id.girisKategoriler) == 4);
        // Each entry opens a screen that sends a request: a category, the search with a query,
        // favourites and orders.
        Runnable[] opens = {
            () -> tap(row(R.id.girisKategoriler, "İçecekler")),
            () -> {
                tap(view(R.id.btnSearch));
                ((EditText) view(R.id.araEditQ)).setText("kola");
            },
            () -> tap(view(R.id.favbox)),
            () -> navigate(R.id.siparislerim, null),
        };
        for (Runnable open : opens) {
            // Holding shop's monitor holds back the server's answer until the block ends, so the
            // answer reaches a screen that has already been popped.
            synchronized (shop) { // the stand-in answers only once the user has gone back
                open.run();
                main.onBackPressed();
                frame();
            }
            // settle lets the held answer arrive; the app must still be on Giris after the late
            // answer.
            settle();
            assertTrue(screen() instanceof Giris);
        }
        // Opening search on its own loads the popular list; here that request fails after the
        // screen is gone.
        helper.baseurl = shop.getBaseUrl() + "none/"; // the popular list fails after the search is left
        synchronized (shop) {
            tap(view(R.id.btnSearch));
            main.onBackPressed();
            frame();
        }
        settle();
        synchronized (shop) { // the app is closed while home asks for its categories
            navigate(R.id.giris, null);
            // The activity is paused, stopped and destroyed while the categories request is held,
            // so its answer arrives after destroy.
            mainController.pause().stop().destroy();
        }
        settle();
    }

    private void quantity(int uid) {
        // sepeteEkle reads the product through "uid"; in this category 0 gives Ayran, priced 5.
        Bundle b = new Bundle();
        b.putInt("uid", uid);
        navigate(R.id.sepeteEkle, b);
    }

    @Test
    public void quantityScreenAddsToTheCartOrToTheLineThere() {
        storeLogin("test@example.com");
        start();
        openCategory("İçecekler");
        quantity(0); // Ayran, 5
        assertEquals("Ayran", text(R.id.tIsim));
        tap(view(R.id.btnAdd));
        tap(view(R.id.btnAdd));
        tap(view(R.id.btnRemove));
        // Starting from 1, two adds and one remove leave 2; tTotal is 2 × 5 = 10.0.
        assertEquals("2", text(R.id.eAdet));
        assertEquals("10.0", text(R.id.tTotal));
        tap(view(R.id.btnSepeteEkle));
        until(() -> screen() instanceof Kategori);
        assertEquals("₺10.00", text(R.id.sepetToplam));
        // Back on the category, its first page is listed again with the line's amount.
        assertEquals(6, count(R.id.recycler));
        assertEquals("2.0", text(row(R.id.recycler, "Ayran"), R.id.listitemadet));
        quantity(0);
        // Starting again at 1, one add makes 2, which joins the existing line: 4 × 5 = 20.00 in
        // one line.
        tap(view(R.id.btnAdd));
        tap(view(R.id.btnSepeteEkle));
        until(() -> screen() instanceof Kategori);
        assertEquals(1, helper.sepet.size());
        assertEquals("₺20.00", text(R.id.sepetToplam));
        // The line works in the cart: its plus steps it by the product's kat.
        tap(view(R.id.movecart));
        until(() -> screen() instanceof Sepet);
        tap(view(R.id.ogeAdd));
        // The cart's plus adds kat to 4.0, giving 5.0, so Ayran's kat here is 1.
        assertEquals("5.0", text(R.id.ogeUrunAdet));
    }

    @Test
    public void infoViewAndCategoryTileShowWhatTheyAreSet() {
        start();
        openCategory("İçecekler");
        // Position 1 of the loaded category is Kola, as the title check below confirms.
        Urun kola = helper.urunler.get(1);
        InfoView info = new InfoView(main);
        PopupWindow pop = new PopupWindow(info, 600, 900);
        // Shown in a popup so the view is attached to a window and can lay out; ayarla also takes
        // the popup, which btnkapat dismisses.
        pop.showAtLocation(main.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        info.ayarla(main, kola.isim, kola.aciklama, kola.resimler, kola.fiyat, pop, kola.opsiyonlar);
        frame();
        assertEquals("Kola", text(info, R.id.baslik));
        // The price shows without decimals, unlike the cart's ₺10.00 style.
        assertEquals("₺10", text(info, R.id.tFiyat));
        assertEquals("Gazlı içecek.\nBoyut ve şeker seçilir.", text(info, R.id.aciklama));
        ViewGroup options = info.findViewById(R.id.opsiyonIn);
        assertEquals(2, options.getChildCount());
        assertEquals("1 L", ((Spinner) options.getChildAt(0)).getAdapter().getItem(1));
        // A second ayarla on the same view must replace the option spinners, not append to them.
        info.ayarla(main, kola.isim, kola.aciklama, kola.resimler, kola.fiyat, pop, kola.opsiyonlar); // the view is reused
        assertEquals(2, options.getChildCount());
        tap(info, R.id.btnkapat);
        assertFalse(pop.isShowing());

        KategoriItem tile = new KategoriItem(main);
        new PopupWindow(tile, 400, 400).showAtLocation(main.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // The title is checked at once; the picture loads asynchronously, so the wait polls until
        // it is something other than nophoto.
        tile.set(2, "İçecekler", "8");
        assertEquals("İçecekler", text(tile, R.id.kategoriItemIsim));
        ImageView picture = tile.findViewById(R.id.katresim);
        until(() -> picture.getDrawable() != null && shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.nophoto);
    }
}
