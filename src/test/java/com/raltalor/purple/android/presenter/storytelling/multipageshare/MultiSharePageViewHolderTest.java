package com.raltalor.purple.android.presenter.storytelling.multipageshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.commons.content.PurpleContentProvider;
import com.raltalor.purple.android.kiosk.IssueStorage;

import java.io.File;
import java.lang.reflect.Proxy;

import io.reactivex.observers.TestObserver;
import io.reactivex.subjects.BehaviorSubject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MultiSharePageViewHolderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The kiosk's storage with one downloaded issue, version 1, in the temporary folder. */
    private IssueStorage storage() {
        return (IssueStorage) Proxy.newProxyInstance(IssueStorage.class.getClassLoader(), new Class<?>[]{IssueStorage.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getVersion":
                            return 1;
                        case "getFile":
                            return folder.getRoot();
                        default:
                            throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    @Test
    public void aTapPicksThePageAndAPageWithoutThumbnailShowsItsLabel() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout grid = new FrameLayout(activity);
        activity.setContentView(grid);
        BehaviorSubject<String> selection = BehaviorSubject.create();
        TestObserver<String> picked = selection.test();
        MultiSharePageViewHolder holder = new MultiSharePageViewHolder(LayoutInflater.from(activity), grid, selection,
                new PurpleContentProvider(storage(), "news/news-3", -1));
        grid.addView(holder.itemView);
        MultiSharePage page = new MultiSharePage("page2", "p2", "2", 1, null, "thumbs/missing.png", false);

        holder.bind(page);
        TextView label = holder.itemView.findViewById(R.id.text_label);
        long end = System.currentTimeMillis() + 10000;
        while (label.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals("2", label.getText().toString());
        assertEquals(View.INVISIBLE, holder.itemView.findViewById(R.id.image_thumb).getVisibility());
        assertFalse(new File(folder.getRoot(), "thumbs/missing.png").exists());

        holder.itemView.performClick();
        assertTrue(page.isSelected());
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.group_selection).getVisibility());
        holder.itemView.performClick();
        assertFalse(page.isSelected());
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.group_selection).getVisibility());
        picked.assertValues("page2", "page2");
    }
}
