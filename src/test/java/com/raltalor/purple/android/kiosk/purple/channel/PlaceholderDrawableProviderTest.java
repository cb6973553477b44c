package com.raltalor.purple.android.kiosk.purple.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.raltalor.purple.android.app.FontManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The channel teasers' placeholder: the app resources' channel_placeholder.png, kept once loaded; transparent when
 * the app resources have none.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceholderDrawableProviderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void placeholderImageOfTheAppResourcesIsLoadedAndKept() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        File image = new File(folder.getRoot(), "channel_placeholder.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PlaceholderDrawableProvider provider = new PlaceholderDrawableProvider(files(true));

        Drawable drawable = provider.getDrawable(context).blockingFirst();

        assertTrue(drawable instanceof BitmapDrawable);
        assertEquals(4, ((BitmapDrawable) drawable).getBitmap().getWidth());
        image.delete();
        assertSame(drawable, provider.getDrawable(context).blockingFirst());
    }

    @Test
    public void withoutAnImageThePlaceholderIsTransparent() {
        Drawable drawable = new PlaceholderDrawableProvider(files(false))
                .getDrawable(RuntimeEnvironment.getApplication()).blockingFirst();

        assertEquals(Color.TRANSPARENT, ((ColorDrawable) drawable).getColor());
    }

    private FontManager files(boolean downloaded) {
        return (FontManager) Proxy.newProxyInstance(FontManager.class.getClassLoader(),
                new Class<?>[]{FontManager.class}, (proxy, method, args) ->
                        downloaded && "getFontFile".equals(method.getName()) ? new File(folder.getRoot(), (String) args[0]) : null);
    }
}
