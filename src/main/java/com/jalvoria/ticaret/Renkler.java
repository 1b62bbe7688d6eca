/*
 * Caches the theme colours as static ARGB ints, so views can read them without opening
 * preferences. Every field stays 0 until init runs. init reads the preferences file named by
 * Helper.ins().PREFS_FILENAME. Each colour is replaced only by the next init call.
 */
package com.jalvoria.ticaret;

import android.content.Context;
import android.content.SharedPreferences;

public class Renkler {
    /**
     * 0 as an ARGB int is fully transparent, so anything drawn before init gets no visible colour.
     */
    public static int renk_topBg = 0;
    public static int renk_topOver = 0;
    public static int renk_ekleBg = 0;
    public static int renk_ekleOver = 0;
    public static int renk_ekleArti = 0;

    public static int renk_sepetTus = 0;
    public static int renk_sepetOver = 0;
    public static int renk_sepetBg = 0;
    public static int renk_sepetTusOver = 0;

    public static int renk_katlistBg = 0;
    public static int renk_katlistOver = 0;
    public static int renk_katlistActiveBg = 0;
    public static int renk_katlistActiveOver = 0;

    public static int renk_itemName = 0;
    public static int renk_itemPrice = 0;

    /**
     * Each key is read from the Helper.PREFS_FILENAME preferences and falls back to the matching
     * colour resource when absent. Keys match the field names one for one. Call init again after
     * new values are stored, because the fields do not refresh on their own.
     */
    public static void init(Context ctx) {
        // MODE_PRIVATE keeps the file to this app. The colours must be written under this same
        // file name, or init sees only the resource defaults.
        SharedPreferences prefs = ctx.getSharedPreferences(Helper.ins().PREFS_FILENAME, Context.MODE_PRIVATE);
        // The fallback colour is looked up on every line, even when the key is stored, because
        // Java evaluates arguments first. getInt throws ClassCastException if a key holds a value
        // of another type.
        renk_topBg = prefs.getInt("renk_topBg", ctx.getResources().getColor(R.color.tema));
        renk_topOver = prefs.getInt("renk_topOver", ctx.getResources().getColor(R.color.topbaryazi));
        renk_ekleBg = prefs.getInt("renk_ekleBg", ctx.getResources().getColor(R.color.eklepanelbg));
        renk_ekleOver = prefs.getInt("renk_ekleOver", ctx.getResources().getColor(R.color.eklepanelover));
        renk_ekleArti = prefs.getInt("renk_ekleArti", ctx.getResources().getColor(R.color.renk_ekleArti));

        renk_sepetTus = prefs.getInt("renk_sepetTus", ctx.getResources().getColor(R.color.renk_sepetTus));
        renk_sepetOver = prefs.getInt("renk_sepetOver", ctx.getResources().getColor(R.color.renk_sepetOver));
        renk_sepetBg = prefs.getInt("renk_sepetBg", ctx.getResources().getColor(R.color.renk_sepetBg));
        renk_sepetTusOver = prefs.getInt("renk_sepetTusOver", ctx.getResources().getColor(R.color.renk_sepetTusOver));

        renk_katlistBg = prefs.getInt("renk_katlistBg", ctx.getResources().getColor(R.color.renk_katlistBg));
        renk_katlistOver = prefs.getInt("renk_katlistOver", ctx.getResources().getColor(R.color.renk_katlistOver));
        renk_katlistActiveBg = prefs.getInt("renk_katlistActiveBg", ctx.getResources().getColor(R.color.renk_katlistActiveBg));
        renk_katlistActiveOver = prefs.getInt("renk_katlistActiveOver", ctx.getResources().getColor(R.color.renk_katlistActiveOver));

        renk_itemName = prefs.getInt("renk_itemName", ctx.getResources().getColor(R.color.renk_itemName));
        renk_itemPrice = prefs.getInt("renk_itemPrice", ctx.getResources().getColor(R.color.renk_itemPrice));
    }
}
