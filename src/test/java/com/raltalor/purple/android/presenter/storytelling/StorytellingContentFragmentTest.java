package com.raltalor.purple.android.presenter.storytelling;

import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.commons.bundle.Content;
import com.raltalor.purple.android.commons.view.webview.MetadataBridge;
import com.raltalor.purple.storytellingengine.android.EngineConfig;
import com.raltalor.purple.storytellingengine.android.resources.DirectoryFileStore;
import com.raltalor.purple.storytellingengine.android.widget.PageHarness;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A page of an issue in the reader's page fragment: the engine shows the page's file in the fragment's container
 * with the page's values for its web content, and a preview page offers buying the issue.
 */
@RunWith(RobolectricTestRunner.class)
public class StorytellingContentFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The page fragment as a host makes it: the files and the app's metadata. */
    public static class Page extends StorytellingContentFragment {
        static File files;

        @Override
        protected MetadataManager getHostActivity() {
            return stub(MetadataManager.class);
        }

        @Override
        protected EngineConfig getEngineConfiguration() {
            return new EngineConfig.Builder("page").setContentProvider(new DirectoryFileStore(files.getAbsolutePath())).build();
        }
    }

    @Test
    public void aPreviewPageShowsInTheContainerWithItsValuesAndOffersThePurchase() throws Exception {
        Page.files = folder.getRoot();
        Files.write(new File(folder.getRoot(), "page2.stxml").toPath(),
                "<stage id='page2' width='768' height='1024'><scene id='scene2'/></stage>".getBytes(StandardCharsets.UTF_8));
        Content content = new Content();
        content.setId("page2");
        content.setAlias("p2");
        content.setTargetUrl("page2.stxml");
        content.setPageIndex(1);
        content.setTitles(Collections.singletonMap("", "Page 2"));
        content.setIsPreviewContent(true);
        StorytellingContentFragment.ContentArguments arguments = new StorytellingContentFragment.ContentArguments().setContent(content);
        arguments.setPreviewContent(true);
        arguments.setBackgroundColor(Color.BLUE);
        Page page = new Page();
        page.setArguments(arguments.createBundle());

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        PageHarness.await("the page to run", () -> page.getEngine() != null && page.getEngine().isRunning());

        View container = page.getView().findViewById(R.id.container_storytelling);
        assertEquals(Color.BLUE, ((ColorDrawable) container.getBackground()).getColor());
        assertTrue(page.getEngine().getCurrentStage().getSceneControllers().containsKey("scene2"));
        MetadataBridge metadata = (MetadataBridge) page.getEngine().getConfig().getWebViews().get("_metadata").get(null);
        assertEquals("page2", metadata.getMetadata("page_id"));
        assertEquals("p2", metadata.getMetadata("page_alias"));
        assertEquals("1", metadata.getMetadata("page_index"));
        assertEquals("page2.stxml", metadata.getMetadata("page_filename"));
        TextView suggestion = page.getView().findViewById(R.id.txt_message);
        assertNotNull(suggestion);
        assertEquals(activity.getString(R.string.purchase_suggestion_message), suggestion.getText().toString());
    }
}
