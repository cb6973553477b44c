package com.raltalor.purple.storytellingengine.android.widget.image;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.github.chrisbanes.photoview.PhotoView;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.widget.PageHarness;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An image of a page document: its bitmap is loaded from the bundle onto the image view, and a tap opens it full
 * screen when the reader may handle it.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageWidgetTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StorytellingEngine engine;

    private FragmentActivity activity;

    @After
    public void tearDown() {
        if (engine != null) {
            engine.destroy();
        }
    }

    private StorytellingImageView showImage(String id, String tangibility) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), "pic.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        engine = PageHarness.show(activity, folder.getRoot(), id,
                "<stage id=\"page\" width=\"400\" height=\"200\" version=\"1.3.0\">"
                        + "<scene id=\"main\" width=\"400\" height=\"200\">"
                        + "<image id=\"i1\" x=\"0\" y=\"0\" width=\"200\" height=\"100\" imageURL=\"pic.png\""
                        + " tangibility=\"" + tangibility + "\"/>"
                        + "</scene></stage>");
        StorytellingImageView view = PageHarness.find(engine.getView(), StorytellingImageView.class);
        assertNotNull("the page shows the image", view);
        PageHarness.await("the bitmap", () -> view.getImageDrawable() != null);
        return view;
    }

    @Test
    public void theBitmapIsShownAndATapOpensItFullScreen() throws Exception {
        StorytellingImageView view = showImage("image-tap", "all");
        Drawable shown = view.getImageDrawable();

        view.getController().triggerActions(view);
        PageHarness.await("the fullscreen image", () -> activity.findViewById(R.id.fullscreen_imageview) != null);
        PhotoView fullscreen = activity.findViewById(R.id.fullscreen_imageview);
        assertNotNull(fullscreen.getDrawable());
        assertSame(ImageView.ScaleType.FIT_CENTER, fullscreen.getAttacher().getScaleType());
        assertNotNull(shown);
    }

    @Test
    public void anImageTheReaderMayNotHandleStaysOnThePage() throws Exception {
        StorytellingImageView view = showImage("image-still", "movable");
        view.getController().triggerActions(view);
        PageHarness.await("the tap", () -> true);
        assertNull(activity.findViewById(R.id.fullscreen_imageview));
    }
}
