package com.jalvoria.ticaret;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;

import com.jalvoria.ticaret.Uyelik.Uyelik;

import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Steps shared by the membership, address, cart, payment and order tests. */
abstract class Steps extends AppHarness {
    protected Uyelik uy;
    private final java.util.List<String> shown = new java.util.ArrayList<>();

    /** A view of the screen the main nav host shows (ids such as sepetToplam also occur in activity_main). */
    @SuppressWarnings("unchecked")
    protected <T extends View> T sv(int id) {
        return (T) screen().requireView().findViewById(id);
    }

    protected int dest() {
        return nav().getCurrentDestination().getId();
    }

    protected void click(View v) {
        v.performClick();
        waitFor(() -> true);
    }

    protected void type(int id, String text) {
        ((TextView) sv(id)).setText(text);
    }

    protected void select(int id, int position) {
        Spinner s = sv(id);
        s.setSelection(position);
        waitFor(() -> true);
    }

    protected SharedPreferences prefs() {
        return main.getSharedPreferences("com.jalvoria.plasiyer", Context.MODE_PRIVATE);
    }

    @Override
    protected MainActivity start() {
        super.start();
        watchSnackbars(main);
        return main;
    }

    /** Notes the text of every snackbar the activity shows, since one may come and go within one idle. */
    protected void watchSnackbars(Activity a) {
        ((ViewGroup) a.findViewById(android.R.id.content)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                TextView t = child.findViewById(com.google.android.material.R.id.snackbar_text);
                if (t != null) {
                    shown.add(t.getText().toString());
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
    }

    /** Waits for a snackbar with this text to be the latest shown, then forgets those seen. */
    protected void expectSnack(String text) {
        try {
            waitFor(() -> !shown.isEmpty() && text.equals(shown.get(shown.size() - 1)));
        } catch (AssertionError e) {
            org.junit.Assert.assertEquals(text, shown.isEmpty() ? null : shown.get(shown.size() - 1));
        }
        shown.clear();
    }

    /** Starts without a stored login and taps "Hesabım", which opens the login screen. */
    protected Uyelik openLogin() {
        start();
        view(R.id.hesaptext).performClick();
        return openUyelik(shadowOf(main).getNextStartedActivity());
    }

    /** Launches the login activity from the intent the app started; its permission request is dropped. */
    protected Uyelik openUyelik(android.content.Intent intent) {
        uy = Robolectric.buildActivity(Uyelik.class, intent).setup().get();
        watchSnackbars(uy);
        while (shadowOf(uy).getNextStartedActivity() != null) {
            // the INTERNET permission request
        }
        return uy;
    }

    protected void back(Class<?> screen) {
        nav().popBackStack();
        waitFor(() -> screen.isInstance(screen()));
    }

    protected int uyDest() {
        return NavHostFragment.findNavController(uy.getSupportFragmentManager().findFragmentById(R.id.host))
                .getCurrentDestination().getId();
    }

    /** Puts a product line into the cart as Adapter's add button does. */
    protected void addToCart(int id, String name, float price, double adet, double kat) {
        SepetObject o = new SepetObject();
        o.birim = price;
        o.urunId = id;
        o.urunAd = name;
        o.adet = adet;
        o.kat = kat;
        helper.sepeteEkle(o);
    }

    /** Opens the cart from the bottom bar and waits for the address list. */
    protected void openCart() {
        view(R.id.sepetToplam).performClick();
        waitFor(() -> screen() instanceof Sepet && ((Spinner) sv(R.id.spinnerAdres)).getAdapter() != null);
    }

    /** A form POST on the stand-in; keys and values alternate. */
    protected String post(String path, String... kv) throws Exception {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(shop.getBaseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(b.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    protected String orders(String email) throws Exception {
        return call("restuye.php?islem=siparisler&email=" + email);
    }

    protected String addresses(String email) throws Exception {
        return call("restuye.php?islem=adresler&email=" + email);
    }
}
