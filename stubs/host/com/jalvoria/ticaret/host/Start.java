// The start: Robolectric is the Android host here, and this class does the host's part and no more.
// It starts the shop stand-in (stubs/shop) on a free loopback port, points Helper.ins().baseurl at
// it, launches the launcher activity Uyelik as Android would, follows the MainActivity intent that
// Uyelik starts, lets the start-up requests finish, prints what the home screen shows and writes
// target/home.png. It is not a test and asserts nothing. Run it with the README's start command.
package com.jalvoria.ticaret.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvoria.ticaret.Helper;
import com.jalvoria.ticaret.MainActivity;
import com.jalvoria.ticaret.R;
import com.jalvoria.ticaret.Uyelik.Uyelik;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import shop.ShopServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        ShopServer shop = new ShopServer(0).start();
        Helper.ins().baseurl = shop.getBaseUrl();
        Uyelik launcher = Robolectric.buildActivity(Uyelik.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView categories = main.findViewById(R.id.girisKategoriler);
        for (int i = 0; i < 100 && (categories.getAdapter() == null || main.findViewById(R.id.mainLoading).getVisibility() == View.VISIBLE); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        for (int i = 0; i < 40; i++) { // the pictures, which Glide loads on its own threads
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("Title: " + ((TextView) main.findViewById(R.id.tBaslik)).getText());
        for (int i = 0; i < categories.getChildCount(); i++) {
            System.out.println("Category: " + ((TextView) categories.getChildAt(i).findViewById(R.id.kategoriItemIsim)).getText());
        }
        System.out.println("Cart: " + ((TextView) main.findViewById(R.id.sepetToplam)).getText());
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen drawn to target/home.png");
        shop.stop();
    }
}
