package com.raltalor.purple.android.app.purple.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.ViewModel;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;
import com.raltalor.purple.android.app.purple.FragmentComponent;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.ViewModelFactory;
import com.raltalor.purple.android.content.ArchiveExtractor;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.DownloadPostProcessor;
import com.raltalor.purple.android.content.StorageManager;
import com.raltalor.purple.android.content.StoragePath;
import com.raltalor.purple.android.content.manager.AndroidContentManager;
import com.raltalor.purple.android.content.manager.PackageStore;
import com.raltalor.purple.android.content.manager.StoragePathPackages;
import com.raltalor.purple.android.kiosk.purple.model.IdConverter;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings' storage dialogs over the real content manager: "delete all content" and "move content" ask first,
 * then show their progress until the content of the storage is deleted or moved.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageDialogsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static AndroidContentManager contentManager;
    private StoragePath internal;
    private StoragePath card;
    private ContentPackage issue;
    private ContentPackage promo;

    /** The settings screen as the activity component injects its dialogs. */
    public static class HostActivity extends AppCompatActivity implements FragmentComponent {
        private final PurpleActivityComponent component = new PurpleActivityComponent() {
            @Override
            public void inject(DeleteContentDialogFragment target) {
            }

            @Override
            public void inject(DeleteContentProgressDialogFragment target) {
                target.settingsViewModelFactory = viewModelFactory();
            }

            @Override
            public void inject(MoveContentDialogFragment target) {
            }

            @Override
            public void inject(MoveContentProgressDialogFragment target) {
                target.settingsViewModelFactory = viewModelFactory();
            }
        };

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
        }

        @Override
        public PurpleActivityComponent getFragmentInjector() {
            return component;
        }
    }

    static ViewModelFactory viewModelFactory() {
        Map<Class<? extends ViewModel>, Provider<ViewModel>> providers = new HashMap<>();
        providers.put(DeleteContentProgressDialogViewModel.class, DeleteContentProgressDialogViewModelFactory.create(() -> contentManager)::create);
        providers.put(MoveContentProgressDialogViewModel.class, MoveContentProgressDialogViewModelFactory.create(() -> contentManager, () -> null)::create);
        return new ViewModelFactory(providers);
    }

    private static final class FixedStorageManager implements StorageManager {
        private final List<StoragePath> paths;

        FixedStorageManager(StoragePath... paths) {
            this.paths = Arrays.asList(paths);
        }

        @Override public Observable<StoragePath> getStoragePaths() { return Observable.fromIterable(paths); }
        @Override public Single<Boolean> isAvailable(StoragePath storagePath) { return Single.just(storagePath.getDirectory().isDirectory()); }
        @Override public Observable<StorageChange> getStorageChanges() { return PublishSubject.create(); }
        @Override public void removeStoragePath(StoragePath storagePath) { }
    }

    @Before
    public void setUp() throws IOException {
        internal = new StoragePath(folder.newFolder("internal"), StoragePath.Type.INTERNAL);
        card = new StoragePath(folder.newFolder("card"), StoragePath.Type.EXTERNAL);
        StorageManager storageManager = new FixedStorageManager(internal, card);
        contentManager = new AndroidContentManager(new OkHttpClient(), storageManager,
                new PackageStore(storageManager, new StoragePathPackages.Factory(new Gson())),
                Collections.<DownloadPostProcessor>singletonList(new ArchiveExtractor()));
        issue = ContentPackage.builder().id("https://example.invalid/issues/1").name("Issue 1").version(3).build();
        promo = ContentPackage.builder().id(IdConverter.toId("Kiosk", "promoContent")).name("Promo").version(1).build();
        for (ContentPackage contentPackage : Arrays.asList(issue, promo)) {
            File archive = folder.newFile();
            Files.write(archive.toPath(), zip("index.html", contentPackage.getName()));
            assertTrue(contentManager.addLocalContent(internal, contentPackage, archive).blockingGet());
        }
    }

    private static byte[] zip(String entry, String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    private static AlertDialog shown(HostActivity activity, String tag) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " not shown", fragment);
        return (AlertDialog) fragment.getDialog();
    }

    @Test
    public void deleteAllContentAsksThenShowsTheProgressUntilTheIssuesAreDeleted() throws Exception {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        DeleteContentDialogFragment.Companion.newInstance(internal).show(activity.getSupportFragmentManager(), DeleteContentDialogFragment.TAG);
        shadowOf(Looper.getMainLooper()).idle();

        shown(activity, DeleteContentDialogFragment.TAG).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(DeleteContentDialogFragment.TAG));

        await(() -> activity.getSupportFragmentManager().findFragmentByTag(DeleteContentProgressDialogFragment.TAG) == null);
        assertEquals(Collections.singletonList(promo), contentManager.getContentPackages(internal));
        assertFalse(internal.getContentPackageDirectory(issue).exists());
    }

    @Test
    public void cancellingTheDeletionKeepsTheContent() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        DeleteContentDialogFragment.Companion.newInstance(internal).show(activity.getSupportFragmentManager(), DeleteContentDialogFragment.TAG);
        shadowOf(Looper.getMainLooper()).idle();

        shown(activity, DeleteContentDialogFragment.TAG).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(activity.getSupportFragmentManager().findFragmentByTag(DeleteContentProgressDialogFragment.TAG));
        assertEquals(2, contentManager.getContentPackages(internal).size());
    }

    @Test
    public void moveContentAsksThenShowsTheProgressUntilTheIssuesAreMoved() throws Exception {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        MoveContentDialogFragment.Companion.newInstance(internal, card).show(activity.getSupportFragmentManager(), MoveContentDialogFragment.TAG);
        shadowOf(Looper.getMainLooper()).idle();

        shown(activity, MoveContentDialogFragment.TAG).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        await(() -> activity.getSupportFragmentManager().findFragmentByTag(MoveContentProgressDialogFragment.TAG) == null);
        assertEquals(Collections.singletonList(issue), contentManager.getContentPackages(card));
        assertTrue(card.getContentPackageDirectory(issue).isDirectory());
        assertEquals(Collections.singletonList(promo), contentManager.getContentPackages(internal));
    }
}
