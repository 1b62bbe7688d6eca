/*
 * Robolectric tests of the membership flow in the Uyelik activity (login, register and forgotten
 * password) and of the account screen Settings inside MainActivity. The login tests type into
 * Uyelik's views and click its buttons. They check the snackbar, the started MainActivity, the
 * stored preferences and helper.userEmail. The account test starts from a stored login instead.
 * The last test points helper.baseurl at a failing path and holds back one answer until its form
 * has been left, to check that neither logs anyone in.
 */
package com.jalvoria.ticaret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalvoria.ticaret.Uyelik.Uyelik;

import org.junit.Test;

public class MembershipTest extends Steps {

    /**
     * Sets the text of a view found in uy.
     */
    private void typeU(int id, String text) {
        ((TextView) uy.findViewById(id)).setText(text);
    }

    private void clickU(int id) {
        uy.findViewById(id).performClick();
    }

    /**
     * A successful login or register must start MainActivity and leave the email in the
     * preferences and in helper.userEmail, with isLogged set.
     */
    private void expectMainStarted(String email) {
        waitFor(() -> shadowOf(uy).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(uy).getNextStartedActivity().getComponent().getClassName());
        assertEquals(email, prefs().getString("userEmail", ""));
        assertTrue(prefs().getBoolean("isLogged", false));
        assertEquals(email, helper.userEmail);
    }

    @Test
    public void loginRefusesWrongPasswordThenLogsIn() {
        openLogin();
        assertEquals(R.id.FLogin, uyDest());
        typeU(R.id.regEmail, "test@example.com");
        typeU(R.id.loginEditSifre, "4321");
        clickU(R.id.loginButtonGiris);
        expectSnack("E-posta veya şifre yanlış");
        assertEquals(View.GONE, uy.findViewById(R.id.loginprogress).getVisibility());
        // A refused login starts nothing.
        assertNull(shadowOf(uy).peekNextStartedActivity());
        typeU(R.id.loginEditSifre, "1234");
        clickU(R.id.loginButtonGiris);
        expectMainStarted("test@example.com");
    }

    @Test
    public void registerChecksEachFieldThenRegisters() {
        openLogin();
        clickU(R.id.loginButtonUyeOl);
        waitFor(() -> uyDest() == R.id.FRegister);
        // Each row is email, password, repeat, name and the expected message. The rows cover a
        // too-short email, an email without @, a two-character password, a mismatch, a two-letter
        // name and an already registered email.
        String[][] bad = {
                {"ab@", "123", "123", "Ali", "Lütfen bilgileri eksiksiz ve doğru girin"},
                {"yeni.example.com", "123", "123", "Ali", "Lütfen bilgileri eksiksiz ve doğru girin"},
                {"yeni@example.com", "12", "12", "Ali", "Lütfen bilgileri eksiksiz ve doğru girin"},
                {"yeni@example.com", "123", "124", "Ali", "Şifreler uyuşmuyor"},
                {"yeni@example.com", "123", "123", "Al", "Lütfen bilgileri eksiksiz ve doğru girin"},
                {"test@example.com", "123", "123", "Ali", "Bu email adresi kayıtlı"},
        };
        for (String[] f : bad) {
            typeU(R.id.regEmail, f[0]);
            typeU(R.id.regSifre, f[1]);
            typeU(R.id.regSifreTekrar, f[2]);
            typeU(R.id.regAd, f[3]);
            typeU(R.id.regTel, "5551234567");
            clickU(R.id.registerBtnUyeOl);
            expectSnack(f[4]);
            // The email is the assert's message, so a failure names the row that broke.
            assertNull(f[0], shadowOf(uy).peekNextStartedActivity());
        }
        // Only the email changes; the other fields still hold the last row's valid 123, 123 and
        // Ali.
        typeU(R.id.regEmail, "yeni@example.com");
        clickU(R.id.registerBtnUyeOl);
        expectMainStarted("yeni@example.com");
    }

    @Test
    public void forgotPasswordShowsServerMessageAndReturnsToLogin() {
        openLogin();
        clickU(R.id.loginBtnUnuttum);
        waitFor(() -> uyDest() == R.id.FUnuttum);
        typeU(R.id.regEmail, "test@example.com");
        clickU(R.id.unuttumBtnAl);
        waitFor(() -> uyDest() == R.id.FLogin);
        expectSnack("Şifre sıfırlama bağlantısı test@example.com adresine gönderildi.");
        // The server recorded exactly one reset request, for this email.
        assertEquals("[test@example.com]", shop.getResetRequests().toString());
    }

    @Test
    public void accountShowsStoredLoginOpensAddressesAndOrdersAndLogsOut() {
        storeLogin("test@example.com");
        start();
        view(R.id.hesapimg).performClick();
        waitFor(() -> screen() instanceof Settings);
        assertEquals("test@example.com", ((TextView) sv(R.id.umail)).getText().toString());
        click(sv(R.id.btnAdresler));
        // The addresses button navigates to adresler.
        assertEquals(R.id.adresler, dest());
        back(Settings.class);
        click(sv(R.id.btnSiparisler));
        // For this account the orders screen ends by showing its hicyok view.
        waitFor(() -> sv(R.id.hicyok).getVisibility() == View.VISIBLE);
        back(Settings.class);
        click(sv(R.id.btnLogout));
        // Logging out clears isLogged and helper.userEmail and starts Uyelik again.
        assertFalse(prefs().getBoolean("isLogged", true));
        assertEquals("", helper.userEmail);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Uyelik.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anErrorAnswerLogsNoOneInAndALeftLoginFormLetsItsAnswerGo() throws Exception {
        openLogin();
        helper.baseurl = shop.getBaseUrl() + "none/"; // the server answers with an error
        typeU(R.id.regEmail, "test@example.com");
        typeU(R.id.loginEditSifre, "1234");
        clickU(R.id.loginButtonGiris);
        expectSnack("İnternet bağlantı hatası");
        assertNull(shadowOf(uy).peekNextStartedActivity());

        helper.baseurl = shop.getBaseUrl();
        typeU(R.id.loginEditSifre, "4321");
        synchronized (shop) { // the answer comes once the user has gone on to the register form
            clickU(R.id.loginButtonGiris);
            clickU(R.id.loginButtonUyeOl);
            waitFor(() -> uyDest() == R.id.FRegister);
        }
        // settle lets the held-back wrong-password answer arrive and run while the register form
        // is showing. The failed register below must still start nothing and leave isLogged false.
        settle();

        helper.baseurl = shop.getBaseUrl() + "none/";
        typeU(R.id.regEmail, "yeni@example.com");
        typeU(R.id.regSifre, "123");
        typeU(R.id.regSifreTekrar, "123");
        typeU(R.id.regAd, "Ali");
        typeU(R.id.regTel, "5551234567");
        clickU(R.id.registerBtnUyeOl);
        expectSnack("İnternet bağlantı hatası");
        assertNull(shadowOf(uy).peekNextStartedActivity());
        // Neither the error answers nor the late login answer stored a login.
        assertFalse(prefs().getBoolean("isLogged", false));
    }
}
