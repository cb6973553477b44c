package com.raltalor.purple.android.content.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.raltalor.purple.android.content.StorageManager;
import com.raltalor.purple.android.content.StoragePath;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;

/**
 * The app's storage paths: the folder {@value #CONTENT_FOLDER} in the app's internal files and in each of its
 * external files folders (SD cards). An external path is available while its medium is mounted; mounting and
 * unmounting are reported as storage changes.
 */
public final class AndroidStorageManager implements StorageManager {

    static final String CONTENT_FOLDER = "content";

    private final List<StoragePath> storagePaths = new CopyOnWriteArrayList<>();
    private final PublishSubject<StorageChange> storageChanges = PublishSubject.create();

    public AndroidStorageManager(Context context) {
        storagePaths.add(new StoragePath(new File(context.getFilesDir(), CONTENT_FOLDER), StoragePath.Type.INTERNAL));
        for (File external : context.getExternalFilesDirs(null)) {
            if (external != null) {
                storagePaths.add(new StoragePath(new File(external, CONTENT_FOLDER), StoragePath.Type.EXTERNAL));
            }
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addDataScheme("file");
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onMediaChanged(intent);
            }
        }, filter);
    }

    private void onMediaChanged(Intent intent) {
        String mountPoint = intent.getData() != null ? intent.getData().getPath() : null;
        if (mountPoint == null) {
            return;
        }
        for (StoragePath path : storagePaths) {
            if (path.getType() == StoragePath.Type.EXTERNAL && path.getDirectory().getPath().startsWith(mountPoint)) {
                if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
                    storageChanges.onNext(new StorageChange.Added(path));
                } else {
                    storageChanges.onNext(new StorageChange.Unavailable(path));
                }
            }
        }
    }

    @Override
    public Observable<StoragePath> getStoragePaths() {
        return Observable.fromIterable(new ArrayList<>(storagePaths));
    }

    @Override
    public Single<Boolean> isAvailable(final StoragePath storagePath) {
        return Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (!storagePaths.contains(storagePath)) {
                    return false;
                }
                File directory = storagePath.getDirectory();
                if (storagePath.getType() == StoragePath.Type.EXTERNAL
                        && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(directory))) {
                    return false;
                }
                return (directory.isDirectory() || directory.mkdirs()) && directory.canWrite();
            }
        });
    }

    @Override
    public Observable<StorageChange> getStorageChanges() {
        return storageChanges.hide();
    }

    @Override
    public void removeStoragePath(StoragePath storagePath) {
        if (storagePaths.remove(storagePath)) {
            storageChanges.onNext(new StorageChange.Removed(storagePath));
        }
    }
}
