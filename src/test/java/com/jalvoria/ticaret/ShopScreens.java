package com.jalvoria.ticaret;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Screen helpers for the list, detail and search tests: frames, rows, taps and what is shown. */
abstract class ShopScreens extends AppHarness {

    /** Lets a frame pass (posted work, layout), as the display would. */
    void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Frames pass while the stand-in answers, until cond holds. */
    void until(BooleanSupplier cond) {
        waitFor(() -> {
            frame();
            return cond.getAsBoolean();
        });
    }

    int count(int listId) {
        RecyclerView r = view(listId);
        return r == null || r.getAdapter() == null ? 0 : r.getAdapter().getItemCount();
    }

    View row(int listId, int pos) {
        RecyclerView r = view(listId);
        r.scrollToPosition(pos);
        frame();
        return r.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** The row of the list whose title (tTitle or kategoriItemIsim) is name. */
    View row(int listId, String name) {
        for (int i = 0; i < count(listId); i++) {
            View v = row(listId, i);
            View t = v.findViewById(listId == R.id.girisKategoriler ? R.id.kategoriItemIsim : R.id.tTitle);
            if (name.equals(((TextView) t).getText().toString())) {
                return v;
            }
        }
        fail("no row " + name);
        return null;
    }

    /** Scrolls the list to its end, as a finger would. */
    void scrollToEnd(int listId) {
        RecyclerView r = view(listId);
        for (int i = 0; i < 50 && r.canScrollVertically(1); i++) {
            r.scrollBy(0, 500);
            frame();
        }
    }

    void tap(View v) {
        v.performClick();
        frame();
    }

    void tap(View parent, int id) {
        tap(parent.findViewById(id));
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    String text(int id) {
        return text(main.getWindow().getDecorView(), id);
    }

    /** Home tile -> its category, first page loaded. */
    void openCategory(String name) {
        until(() -> count(R.id.girisKategoriler) == 4);
        tap(row(R.id.girisKategoriler, name));
        until(() -> screen() instanceof Kategori && view(R.id.yukleniyor).getVisibility() == View.GONE);
    }

    /** Whether a shown TextView (a Snackbar's too) holds this text. */
    boolean shows(String s) {
        return shows(main.getWindow().getDecorView(), s);
    }

    private static boolean shows(View v, String s) {
        if (v instanceof TextView && v.isShown() && s.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), s)) {
                    return true;
                }
            }
        }
        return false;
    }
}
