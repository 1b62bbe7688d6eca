/*
 * Robolectric tests of the home screen Giris, the category screen Kategori and its
 * related-category panel, and the notice of a finished order. Each test starts the app against the
 * ShopServer and waits on list counts or visibility, because answers arrive on other threads. It
 * then checks tile names and pictures, slider size and paging on scroll. It also checks the chips
 * in katpanel and the cart and notification state after an order. Failures are produced by
 * pointing helper.baseurl at an unreachable port or a path the server fails on.
 */
package com.jalvoria.ticaret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class HomeCategoryTest extends ShopScreens {

    /**
     * Gets the picture of the category tile at a position in girisKategoriler.
     */
    private ImageView tilePicture(int pos) {
        return row(R.id.girisKategoriler, pos).findViewById(R.id.katresim);
    }

    @Test
    public void homeShowsTopCategoriesWithPicturesAndSlides() {
        start();
        // The home list and the slider both come from start-up answers, so the test waits for four
        // tiles and a shown slider.
        until(() -> count(R.id.girisKategoriler) == 4 && view(R.id.image_slider).isShown());
        String[] names = {"Meyve & Sebze", "İçecekler", "Temel Gıda", "Fırın"};
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], text(row(R.id.girisKategoriler, i), R.id.kategoriItemIsim));
        }
        // Fırın, the fourth tile, has no picture and keeps the nophoto resource.
        assertEquals(R.drawable.nophoto, shadowOf(tilePicture(3).getDrawable()).getCreatedFromResId());
        // Meyve & Sebze: its first product's first picture (resimler/1.jpg) replaces the placeholder.
        until(() -> tilePicture(0).getDrawable() != null
                && shadowOf(tilePicture(0).getDrawable()).getCreatedFromResId() != R.drawable.nophoto);
        ViewPager2 slides = (ViewPager2) ((ViewGroup) view(R.id.image_slider)).getChildAt(0);
        // The slider's inner ViewPager2 holds three slides.
        assertEquals(3, slides.getAdapter().getItemCount());
    }

    @Test
    public void finishedOrderNotifiesAndEmptiesTheCart() throws Exception {
        start();
        openCategory("İçecekler");
        tap(row(R.id.recycler, "Ayran"), R.id.listitemBtnEkle);
        assertEquals("₺5.00", text(R.id.sepetToplam));
        Bundle done = new Bundle();
        done.putInt("isDone", 1);
        navigate(R.id.giris, done); // as Sepet.post and Payment do once the order is taken
        frame();
        NotificationManager nm = main.getSystemService(NotificationManager.class);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        // Exactly one notification is posted, carrying the order-finished text.
        assertEquals(1, posted.size());
        assertEquals("Siparişiniz tamamlandı", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // API 26+ drops a notification whose channel does not exist.
        assertNotNull(nm.getNotificationChannel(posted.get(0).getChannelId()));
        // The home screen also shows its own message, and both the cart total and helper.sepet are
        // emptied.
        assertTrue(shows("Siparişiniz gönderildi"));
        assertEquals("₺0.00", text(R.id.sepetToplam));
        assertTrue(helper.sepet.isEmpty());
    }

    private List<String> chips() {
        LinearLayout panel = view(R.id.katpanel);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < panel.getChildCount(); i++) {
            out.add(((TextView) panel.getChildAt(i)).getText().toString());
        }
        return out;
    }

    private void tapChip(String name) {
        LinearLayout panel = view(R.id.katpanel);
        // The chip is found by its shown text, in the same order chips() reads the panel.
        tap(panel.getChildAt(chips().indexOf(name)));
    }

    @Test
    public void categoryPagesOnScrollAndSwitchesFromThePanel() {
        start();
        openCategory("İçecekler");
        assertEquals("İçecekler", text(R.id.tBaslik));
        // The first page holds six products. Scrolling to the end loads the next two, 8 in all,
        // ending with Limonata.
        assertEquals(6, count(R.id.recycler));
        scrollToEnd(R.id.recycler);
        until(() -> count(R.id.recycler) == 8 && view(R.id.yukleniyor).getVisibility() == View.GONE);
        assertEquals("Limonata", text(row(R.id.recycler, 7), R.id.tTitle));
        // Page 2 is empty: paging ends, scrolling to the end again asks for nothing more.
        scrollToEnd(R.id.recycler);
        until(() -> view(R.id.yukleniyor).getVisibility() == View.GONE);
        ((RecyclerView) view(R.id.recycler)).scrollBy(0, -300);
        scrollToEnd(R.id.recycler);
        until(() -> view(R.id.yukleniyor).getVisibility() == View.GONE);
        assertEquals(3, ((Kategori) screen()).getPage()); // pages 0, 1 and 2 were asked for
        assertEquals(8, count(R.id.recycler));

        // Switching category clears the list and starts from its own first page: five rows for
        // Temel Gıda.
        tapChip("Temel Gıda");
        until(() -> count(R.id.recycler) == 5);
        assertEquals("Temel Gıda", text(R.id.tBaslik));
        assertEquals("Kırmızı Mercimek", text(row(R.id.recycler, 0), R.id.tTitle));

        helper.baseurl = "http://127.0.0.1:1/"; // the connection is lost
        tapChip("Bakliyat");
        // Bakliyat's first page fails on the lost connection, and its list stays empty.
        until(() -> shows("Internet bağlantı hatası"));
        Kategori bakliyat = (Kategori) screen();
        helper.baseurl = shop.getBaseUrl() + "none/"; // then the server answers with an error
        bakliyat.loadPage(); // as the next scroll does
        until(() -> !helper.isLoading);
        helper.baseurl = shop.getBaseUrl(); // back again: the next scroll asks for the first page once more
        bakliyat.loadPage();
        // Three rows show that neither failure was counted as a loaded page.
        until(() -> count(R.id.recycler) == 3);
    }

    @Test
    public void relatedPanelShowsChildrenElseTopLevelAndForAChildItsSiblings() {
        start();
        openCategory("Meyve & Sebze");
        // A top-level category with children lists those children in the panel.
        assertEquals(List.of("Meyve", "Sebze"), chips());
        tapChip("Sebze");
        until(() -> count(R.id.recycler) == 3);
        // A child category lists its siblings, itself included, with the open one in the active
        // colour.
        assertEquals(List.of("Meyve", "Sebze"), chips());
        TextView active = (TextView) ((LinearLayout) view(R.id.katpanel)).getChildAt(1);
        assertEquals(Renkler.renk_katlistActiveOver, active.getCurrentTextColor());
        tap(view(R.id.katbox));
        openCategory("Fırın");
        // Fırın has no children, so the panel shows the top-level categories.
        assertEquals(List.of("Meyve & Sebze", "İçecekler", "Temel Gıda", "Fırın"), chips());
    }
}
