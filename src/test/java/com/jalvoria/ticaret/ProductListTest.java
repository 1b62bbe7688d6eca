package com.jalvoria.ticaret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;

public class ProductListTest extends ShopScreens {

    private View muz() {
        return row(R.id.recycler, "Muz");
    }

    @Test
    public void addFromTheListsStepsAndRemovesAndFollowsTheTotal() {
        start();
        openCategory("Meyve & Sebze");
        tap(muz(), R.id.listitemBtnEkle);
        assertEquals(View.VISIBLE, muz().findViewById(R.id.listItemPanelEkli).getVisibility());
        assertEquals("₺24.90", text(R.id.sepetToplam));
        tap(muz(), R.id.listbtnArti);
        assertEquals("2.0", text(muz(), R.id.listitemadet));
        assertEquals("₺49.80", text(R.id.sepetToplam));
        tap(muz(), R.id.listBtnEksi);
        tap(muz(), R.id.listBtnEksi);
        assertEquals(View.VISIBLE, muz().findViewById(R.id.listitemBtnEkle).getVisibility());
        assertEquals("₺0.00", text(R.id.sepetToplam));
        assertTrue(helper.sepet.isEmpty());

        // From the search list (AdapterAra).
        tap(view(R.id.btnSearch));
        ((EditText) view(R.id.araEditQ)).setText("su");
        until(() -> count(R.id.recycler2) == 3);
        View maden = row(R.id.recycler2, "Maden Suyu");
        tap(maden, R.id.listitemBtnEkle);
        tap(maden, R.id.listbtnArti);
        assertEquals("₺8.00", text(R.id.sepetToplam));

        // Elma has options: its add button opens the detail instead.
        tap(view(R.id.katbox));
        openCategory("Meyve & Sebze");
        tap(row(R.id.recycler, "Elma"), R.id.listitemBtnEkle);
        assertTrue(screen() instanceof FragmentDetay);
        assertEquals(1, helper.sepet.size());
    }

    @Test
    public void plusMinusStepByKatStopAtTheLimitAndOnlyStockIsAdded() {
        start();
        openCategory("Meyve & Sebze");
        View domates = row(R.id.recycler, "Domates"); // kat 0.5, adet 3
        tap(domates, R.id.listitemBtnEkle);
        for (String shown : new String[] {"1.5", "2.0", "2.5", "3.0"}) {
            assertEquals(View.VISIBLE, domates.findViewById(R.id.listbtnArti).getVisibility());
            tap(domates, R.id.listbtnArti);
            assertEquals(shown, text(domates, R.id.listitemadet));
        }
        assertEquals(View.INVISIBLE, domates.findViewById(R.id.listbtnArti).getVisibility());
        assertEquals("₺42.00", text(R.id.sepetToplam));
        tap(domates, R.id.listBtnEksi);
        assertEquals(View.VISIBLE, domates.findViewById(R.id.listbtnArti).getVisibility());
        assertEquals("₺35.00", text(R.id.sepetToplam));

        tap(((ViewGroup) view(R.id.katpanel)).getChildAt(1)); // Sebze
        until(() -> count(R.id.recycler) == 3);
        View patlican = row(R.id.recycler, "Patlıcan"); // stok "0"
        assertEquals(View.VISIBLE, patlican.findViewById(R.id.stokpanel).getVisibility());
        tap(patlican, R.id.listitemBtnEkle);
        assertEquals(View.GONE, patlican.findViewById(R.id.listItemPanelEkli).getVisibility());
        assertEquals(1, helper.sepet.size());
    }

    @Test
    public void heartTogglesTheLocalListAndTheServersForAUser() throws Exception {
        storeLogin("test@example.com");
        start();
        openCategory("İçecekler");
        ImageView heart = row(R.id.recycler, "Ayran").findViewById(R.id.favButton);
        tap(heart);
        assertEquals(R.drawable.kalpdolu, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertTrue(helper.favlist.contains("8"));
        until(() -> favs().contains("\"id\":\"8\""));
        tap(heart);
        assertEquals(R.drawable.kalpbos, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertFalse(helper.favlist.contains("8"));
        until(() -> favs().equals("[]"));
    }

    private String favs() {
        try {
            return call("restservis.php?islem=faval&email=test@example.com");
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }
}
