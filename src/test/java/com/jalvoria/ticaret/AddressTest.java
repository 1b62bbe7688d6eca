/*
 * Robolectric tests of the address screens, driven through the helpers inherited from Steps and
 * AppHarness against the ShopServer started before each test. Each test stores or registers a
 * login and starts the app. It then walks Adresler, AdresDegis and AdresEkle by navigation,
 * typing, spinner choices and clicks. It checks the row text, the snackbar messages, the loading
 * view and the addresses the server holds for the account. Waits go through waitFor, which pumps
 * the main looper until a condition holds, because server answers arrive on other threads.
 */
package com.jalvoria.ticaret;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AddressTest extends Steps {

    private String text(int id) {
        return ((TextView) sv(id)).getText().toString();
    }

    private AdresItem openAddresses() {
        navigate(R.id.adresler, null);
        return firstRow();
    }

    private AdresItem firstRow() {
        // Waits until Adresler shows exactly one row. An account with more addresses would never
        // meet the condition, and waitFor would fail on its timeout.
        waitFor(() -> screen() instanceof Adresler && ((LinearLayout) sv(R.id.adresList)).getChildCount() == 1);
        return (AdresItem) ((LinearLayout) sv(R.id.adresList)).getChildAt(0);
    }

    @Test
    public void addressesListTheUsersAddressesAndTapEditsOne() throws Exception {
        storeLogin("test@example.com");
        start();
        AdresItem row = openAddresses();
        // A row's text is the name, a line break, then the address followed by district/city, as
        // the expected strings here show.
        assertEquals("Ev\nModa Cd. No:1 D:2 Kadıköy/İstanbul", row.getText().getText().toString());
        click(row);
        waitFor(() -> screen() instanceof AdresDegis);
        assertEquals("Ev", text(R.id.adresisim));
        assertEquals("Moda Cd. No:1 D:2", text(R.id.regAdres));
        type(R.id.adresisim, "Ofis");
        type(R.id.regAdres, "Alsancak Cd. 5");
        // Spinners are chosen by position, not by name: city index 2 with district index 1 gives
        // the Bornova/İzmir expected below.
        select(R.id.sehirSpinner, 2);
        select(R.id.ilceSpinner, 1);
        click(sv(R.id.adresBtnEkle));
        assertEquals("Ofis\nAlsancak Cd. 5 Bornova/İzmir", firstRow().getText().getText().toString());
        // The server keeps the edited record under the same id "1", so the edit replaced the
        // address instead of adding a second one.
        assertEquals("[{\"id\":\"1\",\"isim\":\"Ofis\",\"adr\":\"Alsancak Cd. 5\",\"sehir\":\"İzmir\",\"semt\":\"Bornova\"}]",
                addresses("test@example.com"));
    }

    @Test
    public void withoutAddressesTheAddFormOpensAndSavesOneWithLocation() throws Exception {
        post("restuye.php?islem=register", "email", "yeni@example.com", "sifre", "123", "isim", "Ali");
        storeLogin("yeni@example.com");
        start();
        // The account was just registered and has no addresses, so opening Adresler is expected to
        // land on AdresEkle instead of a list.
        navigate(R.id.adresler, null);
        waitFor(() -> screen() instanceof AdresEkle);
        type(R.id.adresisim, "Ev");
        type(R.id.regAdres, "Kızılay Mah. 3");
        select(R.id.sehirSpinner, 1);
        select(R.id.ilceSpinner, 1);
        // Permission is granted before the switch is clicked. The switch label turning to "Gönder"
        // shows the location request has started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        click(sv(R.id.konumswitch));
        assertEquals("Gönder", text(R.id.konumswitch));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.92);
        fix.setLongitude(32.85);
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // The fix is pushed to every provider, so the test does not depend on which provider the
        // screen listens to.
        for (String p : lm.getAllProviders()) {
            shadowOf(lm).simulateLocation(p, fix);
        }
        // The loading view going away marks the fix as received; getGpsinfo then holds latitude
        // and longitude joined by a comma.
        waitFor(() -> view(R.id.mainLoading).getVisibility() == View.GONE);
        assertEquals("39.92,32.85", ((AdresEkle) screen()).getGpsinfo());
        click(sv(R.id.adresBtnEkle));
        assertEquals("Ev\nKızılay Mah. 3 Keçiören/Ankara", firstRow().getText().getText().toString());
    }

    @Test
    public void addressFormsRejectMissingNameAndShortAddress() throws Exception {
        storeLogin("test@example.com");
        start();
        String stored = addresses("test@example.com");
        // With only an address typed, the missing name is reported, and no request starts because
        // the loading view stays gone.
        navigate(R.id.adresEkle, null);
        type(R.id.regAdres, "Bağdat Cd. 10");
        click(sv(R.id.adresBtnEkle));
        expectSnack("Bir isim giriniz");
        assertEquals(View.GONE, view(R.id.mainLoading).getVisibility());
        type(R.id.adresisim, "İş");
        // A three-letter address is refused on the add form. Further down, the four-letter "Ev 1"
        // is refused on the edit form as well.
        type(R.id.regAdres, "Cad");
        click(sv(R.id.adresBtnEkle));
        expectSnack("Adres bilginizi yazınız");
        assertEquals(View.GONE, view(R.id.mainLoading).getVisibility());
        click(openAddresses());
        waitFor(() -> screen() instanceof AdresDegis);
        type(R.id.regAdres, "Ev 1");
        click(sv(R.id.adresBtnEkle));
        expectSnack("Adres bilginizi yazınız");
        assertEquals(View.GONE, view(R.id.mainLoading).getVisibility());
        // The edit form stays open, and the server's address list is exactly what it was before
        // the test.
        assertEquals(R.id.adresDegis, dest());
        assertEquals(stored, addresses("test@example.com"));
    }

    @Test
    public void addressScreensLetTheSpinnerGoWhenTheServerFails() {
        storeLogin("test@example.com");
        start();
        helper.baseurl = shop.getBaseUrl() + "none/"; // the server answers with an error
        navigate(R.id.adresler, null);
        expectSnack("İnternet bağlantı hatası");
        // After an error answer the loading view must be hidden again, or the spinner would stay
        // up over the screen.
        assertEquals(View.GONE, view(R.id.mainLoading).getVisibility());
        helper.baseurl = "http://127.0.0.1:1/"; // the connection is lost
        navigate(R.id.adresEkle, null);
        type(R.id.adresisim, "Ev");
        type(R.id.regAdres, "Kızılay Mah. 3");
        click(sv(R.id.adresBtnEkle));
        expectSnack("İnternet bağlantı hatası");
        // The same holds for the add form's save when no connection can be made at all.
        assertEquals(View.GONE, view(R.id.mainLoading).getVisibility());
    }
}
