/*
 * Checks what start-up fetches (the settings colour and payment type, the city list and the user's
 * favourites) and the intent that btnwp sends. The second test checks that failures of those
 * fetches still hide the main spinner.
 */
package com.jalvoria.ticaret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

public class StartupTest extends AppHarness {

    @Test
    public void startUpLoadsSettingsCitiesAndFavourites() throws Exception {
        storeLogin("test@example.com");
        call("restservis.php?islem=favekle&email=test@example.com&uid=9");
        start();
        // The colour is stored in the app's preferences as a parsed int under renk_topBg.
        assertEquals(Color.parseColor("#2E7D32"), main.getSharedPreferences("com.jalvoria.plasiyer", Context.MODE_PRIVATE).getInt("renk_topBg", 0));
        assertEquals(0, helper.odemeTipi);
        assertEquals(3, helper.sehirler.size());
        // Favourites arrive after start, so this waits for the id stored on the server beforehand.
        waitFor(() -> helper.favlist.contains("9"));
        assertEquals(View.VISIBLE, view(R.id.btnwp).getVisibility());
        view(R.id.btnwp).performClick();
        Intent wp = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, wp.getAction());
        // Only the end of the intent's link is checked.
        assertTrue(wp.getDataString().endsWith("905551112233"));
    }

    @Test
    public void startUpAgainstAServerAnsweringErrorsTakesTheSpinnerAway() {
        storeLogin("test@example.com");
        helper.baseurl = shop.getBaseUrl() + "none/";
        start(); // settings fail
        // Called again by hand so that the city request also meets the failing URL.
        main.adresAyarAl(); // cities fail
        // Both failures must end with mainLoading hidden.
        waitFor(() -> view(R.id.mainLoading).getVisibility() == View.GONE);
    }
}
