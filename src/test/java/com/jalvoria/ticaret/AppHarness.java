package com.jalvoria.ticaret;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.bumptech.glide.Glide;
import com.jalvoria.ticaret.Uyelik.Uyelik;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import shop.ShopServer;

/** Starts the shop stand-in and the app from its launcher, as the start does, for the tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected ShopServer shop;
    protected Helper helper;
    protected MainActivity main;
    protected org.robolectric.android.controller.ActivityController<MainActivity> mainController;

    @Before
    public void startShop() throws Exception {
        java.lang.reflect.Field ins = Helper.class.getDeclaredField("ins");
        ins.setAccessible(true);
        ins.set(null, null);
        // Material's SnackbarManager is a static singleton: a snackbar left current by an earlier
        // test would hold back every later one.
        java.lang.reflect.Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
        shop = new ShopServer(0).start();
        helper = Helper.ins();
        helper.baseurl = shop.getBaseUrl();
    }

    @After
    public void stopShop() {
        Glide.tearDown();
        shop.stop();
    }

    /** A stored login, as Uyelik.login leaves it, so that the next start restores it. */
    protected void storeLogin(String email) {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.jalvoria.plasiyer", Context.MODE_PRIVATE).edit()
                .putBoolean("isLogged", true).putString("userEmail", email).putString("token", "t").commit();
    }

    /** Launches Uyelik, follows the MainActivity it starts and waits for the start-up requests. */
    protected MainActivity start() {
        Uyelik launcher = Robolectric.buildActivity(Uyelik.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        main = mainController.get();
        waitFor(() -> main.findViewById(R.id.mainLoading).getVisibility() == View.GONE);
        return main;
    }

    /** Runs the main looper, while the stand-in answers on its own threads, until cond holds. */
    protected void waitFor(BooleanSupplier cond) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting");
    }

    /** Lets answers still on their way arrive and run, where the test has no condition to wait for. */
    protected void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected NavController nav() {
        return NavHostFragment.findNavController(main.getSupportFragmentManager().findFragmentById(R.id.fragmentHost));
    }

    /** The fragment the main nav host shows now. */
    protected Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentHost).getChildFragmentManager().getPrimaryNavigationFragment();
    }

    protected void navigate(int destination, android.os.Bundle args) {
        nav().navigate(destination, args);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GET on the stand-in, as the app would send it; gives the answer's text. */
    protected String call(String path) throws java.io.IOException {
        try (java.io.InputStream in = new java.net.URL(shop.getBaseUrl() + path).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        return (T) main.findViewById(id);
    }
}
