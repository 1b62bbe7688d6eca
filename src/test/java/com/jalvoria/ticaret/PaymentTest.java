/*
 * Covers the card payment screen. openPayment logs in, puts one line in the cart, picks the second
 * payment option and completes the order to reach Payment; fill then types the card fields and
 * selects the expiry spinners by position. One test checks that a refused charge places no order
 * but keeps the remembered card, and that a later accepted charge places it; the other checks the
 * order of the form's checks.
 */
package com.jalvoria.ticaret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;

public class PaymentTest extends Steps {

    private void openPayment() {
        storeLogin("test@example.com");
        start();
        // One line of 12.5 × 2.0 with kat 1.0.
        addToCart(1, "Elma", 12.5f, 2.0, 1.0);
        openCart();
        // Child 1 of odemeGroup is the option under which btnSiparisTamamla leads to Payment.
        click(((RadioGroup) sv(R.id.odemeGroup)).getChildAt(1));
        click(sv(R.id.btnSiparisTamamla));
        waitFor(() -> screen() instanceof Payment);
    }

    private void fill(String name, String number, String cvc, int ay, int yil) {
        type(R.id.cardName, name);
        type(R.id.cardNumber, number);
        type(R.id.cardCvc, cvc);
        // Positions, not values: position 0 is what the form rejects as no month or year chosen.
        select(R.id.spinnerAy, ay);
        select(R.id.spinnerYil, yil);
    }

    @Test
    public void cardPaymentIsRefusedUntilTheBillingStandInAccepts() throws Exception {
        openPayment();
        assertEquals("ÖDEME YAP (₺35.00)", ((TextView) sv(R.id.btnPay)).getText().toString());
        fill("ALİ VELİ", "4111111111111111", "123", 5, 10);
        // With hatirla on, the card number and month are saved to prefs, which is checked below
        // even though the charge fails.
        click(sv(R.id.hatirla));
        click(sv(R.id.btnPay));
        expectSnack("Ödeme alınamadı: kart reddedildi");
        // After a refusal the pay button is enabled again, which the second click below relies on.
        assertTrue(sv(R.id.btnPay).isEnabled());
        assertEquals("[]", orders("test@example.com"));
        assertEquals("4111111111111111", prefs().getString("ccNum", ""));
        assertEquals(5, prefs().getInt("ccAy", -1));
        // From here the server accepts the card, so the unchanged form is simply resubmitted.
        shop.setCardAccepted(true);
        click(sv(R.id.btnPay));
        waitFor(() -> screen() instanceof Giris);
        assertTrue(orders("test@example.com").contains("Elma"));
    }

    @Test
    public void cardFormChecksStopAtTheFirstMissingField() {
        openPayment();
        // Each row has exactly one bad field, and the rows follow the order in which the form
        // checks its fields, so each snack is the first failing check; fill rewrites every field
        // per row, so no earlier bad value lingers.
        Object[][] steps = {
                {"ALİ", "4111111111111111", "123", 5, 10, "Adınız ve Soyadınızı giriniz."},
                {"ALİ VELİ", "411111111111", "123", 5, 10, "Eksik kart numarası"},
                {"ALİ VELİ", "4111111111111111", "12", 5, 10, "3 haneli güvenlik numarası girin"},
                {"ALİ VELİ", "4111111111111111", "123", 0, 10, "Son kullanma tarihi ay seçiniz"},
                {"ALİ VELİ", "4111111111111111", "123", 5, 0, "Son kullanma tarihi yıl seçiniz"},
        };
        for (Object[] s : steps) {
            fill((String) s[0], (String) s[1], (String) s[2], (Integer) s[3], (Integer) s[4]);
            click(sv(R.id.btnPay));
            expectSnack((String) s[5]);
            // sendinPay staying gone shows that no payment request was started.
            assertEquals(View.GONE, sv(R.id.sendinPay).getVisibility());
        }
    }
}
