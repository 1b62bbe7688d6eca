/*
 * Robolectric tests of the cart screen Sepet: line totals, shipping by address, the minimum-order
 * and shop-open rules, the payment choices and the posted order. Each test stores a login or
 * leaves it out, starts the app, fills helper.sepet through addToCart and opens the cart. It then
 * checks totals and button states. Where errors are wanted, helper.baseurl is pointed at a path
 * the server fails on. Orders and addresses are read back from the ShopServer to confirm what was
 * sent.
 */
package com.jalvoria.ticaret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalvoria.ticaret.Uyelik.Uyelik;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CartTest extends Steps {

    private String text(int id) {
        return ((TextView) sv(id)).getText().toString();
    }

    /**
     * Rows of linearUrunler follow the order in which lines were added, so row 1 here is the
     * second line added.
     */
    private View row(int i) {
        return ((LinearLayout) sv(R.id.linearUrunler)).getChildAt(i);
    }

    /**
     * back returns to Sepet. The address spinner getting an adapter marks that the address list
     * answer has arrived.
     */
    private void reopenCart() {
        back(Sepet.class);
        waitFor(() -> ((android.widget.Spinner) sv(R.id.spinnerAdres)).getAdapter() != null);
    }

    @Test
    public void cashOnDeliveryOrderIsPostedAndReturnsHome() throws Exception {
        storeLogin("test@example.com");
        start();
        addToCart(1, "Elma", 12.5f, 2.0, 1.0);
        addToCart(5, "Domates", 14f, 0.5, 0.5);
        openCart();
        assertEquals(2, ((LinearLayout) sv(R.id.linearUrunler)).getChildCount());
        // The lines are Elma 2 × 12.5 = 25 and Domates 0.5 × 14 = 7; with 10 shipping for the
        // first address they give 42.00.
        assertEquals("10.0", text(R.id.kargoFiyat));
        assertEquals("₺42.00", text(R.id.sepetToplam));
        // Adding to Domates steps it by 0.5 to 1.0, so its line becomes 14.00 and the total 25 +
        // 14 + 10 = 49.00.
        click(row(1).findViewById(R.id.ogeAdd));
        assertEquals("1.0", ((TextView) row(1).findViewById(R.id.ogeUrunAdet)).getText().toString());
        assertEquals("14.00", ((TextView) row(1).findViewById(R.id.ogeUrunToplam)).getText().toString());
        assertEquals("₺49.00", text(R.id.sepetToplam));
        type(R.id.eSiparisNot, "Zile basmayın");
        click(sv(R.id.btnSiparisTamamla));
        waitFor(() -> screen() instanceof Giris);
        assertTrue(helper.sepet.isEmpty());
        String o = orders("test@example.com");
        // The posted toplam is 39.00, the products alone without the 10 shipping, and the typed
        // note carries the cash payment tag in front.
        assertTrue(o, o.contains("\"not\":\"[Nakit] Zile basmayın\",\"toplam\":\"39.00\""));
    }

    @Test
    public void aFailedAddressListOrARefusedOrderKeepsTheCart() {
        storeLogin("test@example.com");
        start();
        addToCart(1, "Elma", 12.5f, 2.0, 1.0);
        helper.baseurl = shop.getBaseUrl() + "none/"; // the server answers with errors
        // Clicking the cart total opens the cart. With the address list failing, the loading view
        // must still end hidden.
        view(R.id.sepetToplam).performClick();
        expectSnack("İnternet bağlantı hatası");
        assertEquals(View.GONE, view(R.id.mainLoading).getVisibility());
        helper.baseurl = shop.getBaseUrl();
        navigate(R.id.sepet, null); // the cart again
        waitFor(() -> ((android.widget.Spinner) sv(R.id.spinnerAdres)).getAdapter() != null);
        helper.baseurl = shop.getBaseUrl() + "none/";
        click(sv(R.id.btnSiparisTamamla));
        expectSnack("İnternet bağlantı hatası");
        // The error answer refuses the order. The button must be usable again, its progress
        // hidden, the screen still Sepet and the single line kept in the cart.
        assertTrue(sv(R.id.btnSiparisTamamla).isEnabled());
        assertEquals(View.GONE, sv(R.id.sendingProg).getVisibility());
        assertTrue(screen() instanceof Sepet);
        assertEquals(1, helper.sepet.size());
    }

    @Test
    public void loggedOutCartAsksForLoginThenOpensTheCart() {
        // No login is stored, so opening the cart starts Uyelik instead. After a successful login
        // the new MainActivity is expected to open the cart directly.
        start();
        addToCart(1, "Elma", 12.5f, 2.0, 1.0);
        navigate(R.id.sepet, null);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(Uyelik.class.getName(), login.getComponent().getClassName());
        openUyelik(login);
        // The login screen must not move on by itself before the form is sent.
        assertNull(shadowOf(uy).peekNextStartedActivity());
        ((TextView) uy.findViewById(R.id.regEmail)).setText("test@example.com");
        ((TextView) uy.findViewById(R.id.loginEditSifre)).setText("1234");
        uy.findViewById(R.id.loginButtonGiris).performClick();
        waitFor(() -> shadowOf(uy).peekNextStartedActivity() != null);
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(uy).getNextStartedActivity()).setup().get();
        waitFor(() -> screen() instanceof Sepet && ((android.widget.Spinner) sv(R.id.spinnerAdres)).getAdapter() != null);
        // 2 × 12.5 = 25 plus 10 shipping: the cart survived the trip through the login.
        assertEquals("₺35.00", text(R.id.sepetToplam));
    }

    @Test
    public void shippingFollowsTheAddressAndNoDeliveryOpensAddresses() throws Exception {
        storeLogin("test@example.com");
        String[][] more = {{"İş", "İstanbul", "Üsküdar"}, {"Ofis", "İzmir", "Bornova"}, {"Yazlık", "Muğla", "Bodrum"}};
        // Three more addresses are added on the server before start, so after the existing one the
        // spinner positions 1 to 3 are İş, Ofis and Yazlık.
        for (String[] a : more) {
            post("restuye.php?islem=adresekle", "email", "test@example.com", "isim", a[0], "il", a[1], "ilce", a[2], "adres", "Çarşı 1", "gps", "");
        }
        start();
        addToCart(1, "Elma", 12.5f, 2.0, 1.0);
        openCart();
        // Elma 2 × 12.5 = 25 with 10 shipping. Ofis in İzmir takes 22.5 shipping for 47.50, and İş
        // in İstanbul takes none for 25.00.
        assertEquals("₺35.00", text(R.id.sepetToplam));
        select(R.id.spinnerAdres, 2);
        assertEquals("22.5", text(R.id.kargoFiyat));
        assertEquals("₺47.50", text(R.id.sepetToplam));
        select(R.id.spinnerAdres, 1);
        assertEquals("₺25.00", text(R.id.sepetToplam));
        // Bodrum has no delivery: the snackbar names the district and the app moves on to
        // Adresler.
        select(R.id.spinnerAdres, 3);
        expectSnack("Bodrum adresine teslimat yapılmıyor");
        waitFor(() -> screen() instanceof Adresler);
    }

    @Test
    public void minimumOrderAndClosedShopHoldTheOrderButton() {
        storeLogin("test@example.com");
        start();
        // 1.0 × 12.5 = 12.5 is under the 25 minimum, so the order button is gone. One more step of
        // 1.0 makes 25 and shows it.
        addToCart(1, "Elma", 12.5f, 1.0, 1.0);
        openCart();
        assertEquals(View.GONE, sv(R.id.btnSiparisTamamla).getVisibility());
        expectSnack("Minimum sipariş tutarı (25TL)");
        click(row(0).findViewById(R.id.ogeAdd));
        assertEquals(View.VISIBLE, sv(R.id.btnSiparisTamamla).getVisibility());
        // With the shop closed, the next change hides the button as INVISIBLE, unlike the GONE
        // used for the minimum, so the two states can be told apart.
        helper.marketayar.durum = "0";
        click(row(0).findViewById(R.id.ogeAdd));
        expectSnack("Mağaza şu an kapalı");
        assertEquals(View.INVISIBLE, sv(R.id.btnSiparisTamamla).getVisibility());
    }

    @Test
    public void paymentChoiceFollowsOdemeTipi() throws Exception {
        storeLogin("test@example.com");
        start();
        addToCart(1, "Elma", 12.5f, 2.0, 1.0);
        openCart();
        // With odemeTipi as start left it, the payment choice is offered and the pay-at-door panel
        // shows. Picking the second option hides it, and the order goes to Payment.
        assertEquals(View.VISIBLE, sv(R.id.kapidaIc).getVisibility());
        click(((RadioGroup) sv(R.id.odemeGroup)).getChildAt(1));
        assertEquals(View.GONE, sv(R.id.kapidaIc).getVisibility());
        click(sv(R.id.btnSiparisTamamla));
        waitFor(() -> screen() instanceof Payment);
        // odemeTipi 2 hides both the choice and the pay-at-door panel, and the order still goes to
        // Payment.
        helper.odemeTipi = 2;
        reopenCart();
        assertEquals(View.GONE, sv(R.id.odemePanel).getVisibility());
        assertEquals(View.GONE, sv(R.id.kapidaIc).getVisibility());
        click(sv(R.id.btnSiparisTamamla));
        waitFor(() -> screen() instanceof Payment);
        // odemeTipi 1 hides the choice but keeps the pay-at-door panel. Choosing kapidaCC tags the
        // empty note with "[POS Cihazı] ", and the order completes on Giris.
        helper.odemeTipi = 1;
        reopenCart();
        assertEquals(View.GONE, sv(R.id.odemePanel).getVisibility());
        assertEquals(View.VISIBLE, sv(R.id.kapidaIc).getVisibility());
        click(sv(R.id.kapidaCC));
        click(sv(R.id.btnSiparisTamamla));
        waitFor(() -> screen() instanceof Giris);
        assertTrue(orders("test@example.com").contains("\"not\":\"[POS Cihazı] \""));
    }
}
