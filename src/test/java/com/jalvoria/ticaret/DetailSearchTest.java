/*
 * Robolectric tests of the product detail screen FragmentDetay and the search screen Ara, built on
 * the ShopScreens helpers. The detail tests open a product from a category list and change option
 * spinners and the amount. They check the computed price, the title and the cart line it adds. The
 * search tests type queries into araEditQ, scroll to the end and feed a speech result, then count
 * the rows of recycler2. Progress views and helper.isLoading are waited on because answers come
 * from the ShopServer on other threads.
 */
package com.jalvoria.ticaret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class DetailSearchTest extends ShopScreens {

    /**
     * Starts the app itself, so a test calls it once. The child view tapped in the row decides how
     * the detail is opened.
     */
    private void openDetail(String product, int viaId) {
        start();
        openCategory("İçecekler");
        tap(row(R.id.recycler, product), viaId);
        until(() -> screen() instanceof FragmentDetay);
    }

    /**
     * Option spinners sit in opsiyonIn in the product's option order.
     */
    private Spinner option(int i) {
        return (Spinner) ((ViewGroup) view(R.id.opsiyonIn)).getChildAt(i);
    }

    @Test
    public void detailShowsTheProductAndAddsTheChosenLine() {
        openDetail("Kola", R.id.listitemBtnEkle);
        assertEquals("Gazlı içecek.\nBoyut ve şeker seçilir.", text(R.id.aciklama));
        assertEquals(1, ((ViewPager2) ((ViewGroup) view(R.id.image_slider)).getChildAt(0)).getAdapter().getItemCount());
        assertEquals(2, ((ViewGroup) view(R.id.opsiyonIn)).getChildCount());
        option(0).setSelection(1); // 1 L, +12
        frame();
        // Base 10 plus 12 for 1 L gives 22.00; raising the amount to 2.0 doubles it to 44.00.
        assertEquals("₺22.00", text(R.id.tFiyat));
        tap(view(R.id.btnAdd));
        assertEquals("2.0", text(R.id.textMiktar));
        assertEquals("₺44.00", text(R.id.tFiyat));
        // Adding returns to the category the detail came from. The cart line's name is the product
        // name followed by each chosen value, each with a trailing space.
        tap(view(R.id.btnEkle));
        assertTrue(screen() instanceof Kategori);
        assertEquals("İçecekler", text(R.id.tBaslik));
        assertEquals("₺44.00", text(R.id.sepetToplam));
        assertEquals("Kola 1 L Normal ", helper.sepet.get(0).urunAd);
    }

    @Test
    public void detailPriceSumsTheChosenDifferencesAndAProductWithoutOptionsKeepsItsOwn() {
        openDetail("Kola", R.id.listitemBtnEkle);
        assertEquals("₺10.00", text(R.id.tFiyat));
        option(0).setSelection(1);
        option(1).setSelection(1); // Şekersiz, +1
        frame();
        // 10 + 12 + 1 = 23.00: the price adds the chosen difference of every option.
        assertEquals("₺23.00", text(R.id.tFiyat));
        assertEquals("Kola 1 L Şekersiz ", text(R.id.baslik));
        tap(view(R.id.btnCikar)); // never below one step
        assertEquals("1.0", text(R.id.textMiktar));
        main.onBackPressed();
        until(() -> screen() instanceof Kategori && count(R.id.recycler) > 0);
        tap(row(R.id.recycler, "Ayran"), R.id.imageView2); // its picture opens the detail
        until(() -> screen() instanceof FragmentDetay);
        // Ayran shows no amount panel, and adding puts its own price of 5.00 in the cart.
        assertEquals(View.GONE, view(R.id.amountPanel).getVisibility());
        tap(view(R.id.btnEkle));
        assertEquals("₺5.00", text(R.id.sepetToplam));

        helper.urunler.get(1).opsiyonlar.get(1).selects.get(1).isim = "1 L"; // Kola: a choice named as one of the other option's
        tap(row(R.id.recycler, "Kola"), R.id.listitemBtnEkle);
        until(() -> screen() instanceof FragmentDetay);
        option(0).setSelection(1); // 1 L, +12
        option(1).setSelection(1); // 1 L, +1
        frame();
        // The price is still 23.00, so each option's difference comes from its own selection and
        // not from a lookup of the choice name, which would now match twice.
        assertEquals("₺23.00", text(R.id.tFiyat));
    }

    @Test
    public void searchShowsPopularThenPagedResultsAndTakesVoice() {
        start();
        tap(view(R.id.btnSearch));
        // Before anything is typed, the popular list shows three products.
        until(() -> count(R.id.recycler2) == 3);
        assertEquals("Elma", text(row(R.id.recycler2, 0), R.id.tTitle));
        ((EditText) view(R.id.araEditQ)).setText("a "); // the stand-in trims it: every "a", 15 in all
        // The 15 matches arrive as pages: the first gives 6 rows, and scrolling to the end loads
        // more until at least 12 are shown.
        until(() -> count(R.id.recycler2) == 6 && view(R.id.progressBar).getVisibility() == View.GONE);
        scrollToEnd(R.id.recycler2);
        until(() -> count(R.id.recycler2) >= 12);
        assertEquals("Çay", text(row(R.id.recycler2, 11), R.id.tTitle));

        tap(view(R.id.seslibox));
        // The voice button asks for ACTION_RECOGNIZE_SPEECH. Of the returned results only the
        // first, "kola", becomes the query and is searched.
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        Intent said = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of("kola", "kolay")));
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, said);
        until(() -> "kola".equals(text(R.id.araEditQ)) && count(R.id.recycler2) == 1);
        assertEquals("Kola", text(row(R.id.recycler2, 0), R.id.tTitle));
    }

    @Test
    public void searchNeedsTwoLettersSkipsARepeatRestartsOnANewQueryAndKeepsTheListOnAnEmptyPage() {
        start();
        tap(view(R.id.btnSearch));
        until(() -> count(R.id.recycler2) == 3);
        Ara ara = (Ara) screen();
        EditText q = view(R.id.araEditQ);
        // One letter starts no search, so the progress stays hidden at once.
        q.setText("k");
        assertEquals(View.GONE, view(R.id.progressBar).getVisibility());
        q.setText("ko");
        ara.loadPage(); // the same query again while it loads
        until(() -> view(R.id.progressBar).getVisibility() == View.GONE);
        // The repeated load for "ko" is skipped: one result row, not a duplicate.
        assertEquals(1, count(R.id.recycler2));
        q.setText("su");
        until(() -> view(R.id.progressBar).getVisibility() == View.GONE);
        // A new query replaces the rows instead of adding to them.
        assertEquals(3, count(R.id.recycler2));
        assertEquals("Şalgam Suyu", text(row(R.id.recycler2, 0), R.id.tTitle));
        q.setText("zz");
        until(() -> view(R.id.progressBar).getVisibility() == View.GONE);
        // "zz" finds nothing, and the earlier three rows stay shown.
        assertEquals(3, count(R.id.recycler2));
    }

    @Test
    public void searchErrorsHideTheProgressAndTheSameQueryCanBeAskedAgain() {
        start();
        helper.baseurl = shop.getBaseUrl() + "none/"; // the server answers with errors
        tap(view(R.id.btnSearch));
        until(() -> view(R.id.progressBar).getVisibility() == View.GONE); // no popular list
        EditText q = view(R.id.araEditQ);
        q.setText("kola");
        // The wait is on helper.isLoading and not on rows, since the failed query adds none; the
        // progress must be hidden afterwards.
        until(() -> !helper.isLoading);
        assertEquals(View.GONE, view(R.id.progressBar).getVisibility());
        helper.baseurl = shop.getBaseUrl();
        q.setText("kola");
        // The same query after a failure is sent again and now finds Kola, so a failed query is
        // not remembered as already asked.
        until(() -> count(R.id.recycler2) == 1);
    }
}
