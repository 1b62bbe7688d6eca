/*
 * Checks the order history screens against orders the app reads from the server behind shop. One
 * test posts a two-line order and follows it from its list row into the detail panel and back.
 * Another points the app at a failing base URL and checks the loading and hicyok states. The last
 * drives GecmisItem directly with each status code. The order is posted before start so the list
 * already holds it when siparislerim opens.
 */
package com.jalvoria.ticaret;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class OrdersTest extends Steps {

    /**
     * Same as ShopScreens.text, repeated here because Steps extends AppHarness, not ShopScreens.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void ordersListWithStatusAndTapShowsTheLines() throws Exception {
        // Two lines are posted so the detail has a second row to check; their totals 25.0 + 7.0
        // give the 32.00₺ the row must show.
        post("siparisapiv2.php", "email", "test@example.com", "adresid", "1", "adres", "Ev", "tip", "0",
                "urunAd[]", "Elma", "urunAdet[]", "2.0", "urunToplam[]", "25.0",
                "urunAd[]", "Domates", "urunAdet[]", "0.5", "urunToplam[]", "7.0");
        storeLogin("test@example.com");
        start();
        navigate(R.id.siparislerim, null);
        // The list fills after an asynchronous fetch, so the wait polls for exactly the one posted
        // order.
        waitFor(() -> ((LinearLayout) sv(R.id.siparislist)).getChildCount() == 1);
        View row = ((LinearLayout) sv(R.id.siparislist)).getChildAt(0);
        assertEquals("32.00₺", text(row, R.id.toplam));
        assertEquals("Siparişiniz alındı", text(row, R.id.durum));
        // A new order must show the siparisdurumyeni colour, compared as a resolved colour int.
        assertEquals(main.getResources().getColor(R.color.siparisdurumyeni),
                ((TextView) row.findViewById(R.id.durum)).getCurrentTextColor());
        // With a row present, hicyok must stay hidden.
        assertEquals(View.GONE, sv(R.id.hicyok).getVisibility());
        click(row);
        assertEquals(View.VISIBLE, sv(R.id.siparisDetay).getVisibility());
        LinearLayout lines = sv(R.id.detaylayout);
        assertEquals(2, lines.getChildCount());
        assertEquals("Domates", text(lines.getChildAt(1), R.id.isim));
        assertEquals("0.5", text(lines.getChildAt(1), R.id.adet));
        // The detail formats amounts with one decimal and a spaced ₺ suffix, unlike the list's
        // 32.00₺.
        assertEquals("7.0 ₺", text(lines.getChildAt(1), R.id.tutar));
        click(sv(R.id.bosluk));
        assertEquals(View.GONE, sv(R.id.siparisDetay).getVisibility());
    }

    @Test
    public void ordersTheServerFailsToGiveHideTheSpinnerAndSaySo() {
        storeLogin("test@example.com");
        start();
        helper.baseurl = shop.getBaseUrl() + "none/"; // the server answers with an error
        navigate(R.id.siparislerim, null);
        expectSnack("İnternet bağlantı hatası");
        // On failure both the spinner and hicyok must be gone, so the error is not also shown as
        // hicyok.
        assertEquals(View.GONE, sv(R.id.yukleniyor).getVisibility());
        assertEquals(View.GONE, sv(R.id.hicyok).getVisibility());
    }

    @Test
    public void orderStatusTextsAndColours() {
        Context c = RuntimeEnvironment.getApplication();
        // cases and colours are parallel arrays read by the same index, so they must stay equal in
        // length; the unlisted code "9" must give empty text and the siparisdivider colour.
        String[][] cases = {{"1", "Siparişiniz paketleniyor"}, {"2", "Siparişiniz yolda"},
                {"3", "Siparişiniz teslim edildi"}, {"9", ""}};
        int[] colours = {R.color.siparisdurumonay, R.color.siparisdurumteslimat, R.color.siparisdurumkapat, R.color.siparisdivider};
        for (int i = 0; i < cases.length; i++) {
            // A fresh item per case, so no text or colour carries over from the previous status.
            GecmisItem row = new GecmisItem(c);
            row.ayarla("2024-05-01 12:00:00", cases[i][0], "40.00", "");
            assertEquals(cases[i][1], text(row, R.id.durum));
            assertEquals(c.getResources().getColor(colours[i]), ((TextView) row.findViewById(R.id.durum)).getCurrentTextColor());
        }
    }
}
