/*
 * Exercises the product rows of the category and search lists (Adapter and AdapterAra): adding,
 * stepping by kat, removing, the stock and option cases, the favourite heart with its server sync,
 * and rebinding of reused holders. Most steps go through the running activity with ShopScreens'
 * row lookups and taps, then read the bottom-bar sepetToplam and helper.sepet. The last test also
 * builds both adapters by hand over two products parsed with Gson, with a default exception
 * handler catching failures on other threads.
 */
package com.jalvoria.ticaret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jalvoria.ticaret.JSON.Urun;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProductListTest extends ShopScreens {

    /**
     * Looked up again for each use, since row() scrolls the list and returns whatever holder is
     * bound at Muz's position now.
     */
    private View muz() {
        return row(R.id.recycler, "Muz");
    }

    @Test
    public void addFromTheListsStepsAndRemovesAndFollowsTheTotal() {
        start();
        openCategory("Meyve & Sebze");
        tap(muz(), R.id.listitemBtnEkle);
        assertEquals(View.VISIBLE, muz().findViewById(R.id.listItemPanelEkli).getVisibility());
        // One Muz costs 24.90, so the plus below doubles it: 2 × 24.90 = 49.80.
        assertEquals("₺24.90", text(R.id.sepetToplam));
        tap(muz(), R.id.listbtnArti);
        assertEquals("2.0", text(muz(), R.id.listitemadet));
        assertEquals("₺49.80", text(R.id.sepetToplam));
        // Two minuses go 2.0 → 1.0 → 0; at zero the line leaves the cart and the add button
        // returns.
        tap(muz(), R.id.listBtnEksi);
        tap(muz(), R.id.listBtnEksi);
        assertEquals(View.VISIBLE, muz().findViewById(R.id.listitemBtnEkle).getVisibility());
        assertEquals("₺0.00", text(R.id.sepetToplam));
        assertTrue(helper.sepet.isEmpty());

        // From the search list (AdapterAra).
        tap(view(R.id.btnSearch));
        ((EditText) view(R.id.araEditQ)).setText("su");
        // The search fetch is asynchronous, so the wait polls for its three results.
        until(() -> count(R.id.recycler2) == 3);
        View maden = row(R.id.recycler2, "Maden Suyu");
        tap(maden, R.id.listitemBtnEkle);
        tap(maden, R.id.listbtnArti);
        // Add plus one step on Maden Suyu give 8.00; the Muz line was removed above, so this line
        // is the whole total.
        assertEquals("₺8.00", text(R.id.sepetToplam));

        // Elma has options: its add button opens the detail instead.
        tap(view(R.id.katbox));
        openCategory("Meyve & Sebze");
        // For a product with options the add button only navigates, so the cart keeps its single
        // Maden Suyu line.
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
        // Add puts 1.0, then each plus adds kat 0.5: 1.5, 2.0, 2.5, 3.0.
        for (String shown : new String[] {"1.5", "2.0", "2.5", "3.0"}) {
            assertEquals(View.VISIBLE, domates.findViewById(R.id.listbtnArti).getVisibility());
            tap(domates, R.id.listbtnArti);
            assertEquals(shown, text(domates, R.id.listitemadet));
        }
        // At 3.0 the amount reaches adet, so plus is hidden as INVISIBLE, which keeps its place in
        // the layout.
        assertEquals(View.INVISIBLE, domates.findViewById(R.id.listbtnArti).getVisibility());
        // 42.00 for 3.0 means 14.00 per unit; one minus gives 2.5 × 14.00 = 35.00 and shows plus
        // again.
        assertEquals("₺42.00", text(R.id.sepetToplam));
        tap(domates, R.id.listBtnEksi);
        assertEquals(View.VISIBLE, domates.findViewById(R.id.listbtnArti).getVisibility());
        assertEquals("₺35.00", text(R.id.sepetToplam));

        // Child 1 of katpanel reloads the list, hence the wait for three rows.
        tap(((ViewGroup) view(R.id.katpanel)).getChildAt(1)); // Sebze
        until(() -> count(R.id.recycler) == 3);
        View patlican = row(R.id.recycler, "Patlıcan"); // stok "0"
        assertEquals(View.VISIBLE, patlican.findViewById(R.id.stokpanel).getVisibility());
        // Adding an item with stok "0" is refused: no in-cart panel appears, and the cart still
        // holds only the Domates line.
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
        // The drawable is identified by the resource it was created from, read through
        // Robolectric's shadow.
        assertEquals(R.drawable.kalpdolu, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertTrue(helper.favlist.contains("8"));
        // The server sync runs after the tap, so until polls the server's favourite list for id 8.
        until(() -> favs().contains("\"id\":\"8\""));
        tap(heart);
        assertEquals(R.drawable.kalpbos, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertFalse(helper.favlist.contains("8"));
        // An empty JSON array shows the server dropped it too.
        until(() -> favs().equals("[]"));
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void recycledRowsShowTheirNewProductAndAFailedHeartSyncLeavesTheAppRunning() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The handler collects exceptions thrown on any thread, such as a failed background sync,
        // so the assertion at the end can fail on them; the previous handler is restored
        // afterwards.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        storeLogin("test@example.com");
        start();
        openCategory("İçecekler");
        // A has stock and a description; B has stok "0" and an empty description, so binding B
        // onto A's holder shows whether A's state is cleared.
        List<Urun> two = Arrays.asList(new Gson().fromJson("[{id:'1',isim:'A',fiyat:'5',kat:'1',adet:'0',stok:'1',aciklama:'Bilgi',resimler:[],opsiyonlar:[]},"
                + "{id:'2',isim:'B',fiyat:'7',kat:'1',adet:'0',stok:'0',aciklama:'',resimler:[],opsiyonlar:[]}]", Urun[].class));
        // The same steps run on both adapters; each round resets the cart and the base URL, which
        // the previous round set to fail.
        for (RecyclerView.Adapter a : new RecyclerView.Adapter[] {new Adapter(), new AdapterAra()}) {
            helper.sepet.clear();
            helper.baseurl = shop.getBaseUrl();
            if (a instanceof Adapter) ((Adapter) a).addList(two); else ((AdapterAra) a).addList(two);
            // Holders are created and bound by hand with a FrameLayout parent, so no RecyclerView
            // rebinds them between steps.
            RecyclerView.ViewHolder h = a.onCreateViewHolder(new FrameLayout(main), 0);
            View row = h.itemView;
            a.onBindViewHolder(h, 0);
            tap(row, R.id.listitemBtnEkle);
            ((EditText) row.findViewById(R.id.listitemadet)).setText("."); // a cleared field counts as none
            tap(row, R.id.listbtnArti);
            tap(row, R.id.listbtnArti);
            assertEquals("2.0", text(row, R.id.listitemadet));
            // Rebinding the same holder to B must reset what A left: the amount shows "1", not
            // "2.0".
            a.onBindViewHolder(h, 1); // B: out of stock, no description, not in the cart
            assertEquals(View.VISIBLE, row.findViewById(R.id.stokpanel).getVisibility());
            assertEquals(View.INVISIBLE, row.findViewById(R.id.infoimg).getVisibility());
            assertEquals("1", text(row, R.id.listitemadet));
            // Tapping the picture keeps the app on Kategori.
            tap(row, R.id.imageView2);
            assertTrue(screen() instanceof Kategori);
            helper.baseurl = shop.getBaseUrl() + "none/"; // the server answers the heart's call with an error
            tap(row, R.id.favButton);
        }
        // Gives the failing heart syncs time to finish on their threads before the handler is
        // restored and the crash list is checked.
        Thread.sleep(1000);
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertEquals(List.of(), crashes);

        AdapterAra ara = new AdapterAra();
        ara.addList(two);
        // Holds the start and count of the last insert notice.
        int[] inserted = new int[2];
        ara.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int from, int n) {
                inserted[0] = from;
                inserted[1] = n;
            }
        });
        // Appending two items after the two from addList must be reported as an insert starting at
        // position 2, two items long.
        ara.append(two);
        assertEquals("[2, 2]", Arrays.toString(inserted));
    }

    /**
     * Wraps IOException as unchecked so the call fits inside an until condition, which cannot
     * throw checked exceptions.
     */
    private String favs() {
        try {
            return call("restservis.php?islem=faval&email=test@example.com");
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }
}
