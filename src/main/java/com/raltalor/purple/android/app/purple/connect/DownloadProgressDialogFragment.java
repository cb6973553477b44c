package com.raltalor.purple.android.app.purple.connect;

import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltalor.purple.android.app.purple.AppBaseDialogFragment;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.content.ContentFile;
import com.raltalor.purple.android.content.ContentPackage;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;

import mu.KLogging;

/**
 * Downloads a content package (the Composer Connect preview issue) and shows how far it has got. Its opener (an
 * {@link com.raltalor.purple.android.commons.OnDialogFragmentListener}) learns how it ended: {@link #RESULT_COMPLETE},
 * {@link #RESULT_CANCELLED} (the cancel button) or {@link #RESULT_FAILED}.
 */
public final class DownloadProgressDialogFragment extends AppBaseDialogFragment {

    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_CANCELLED = 0;
    public static final int RESULT_FAILED = 1;

    public static final Companion Companion = new Companion();

    private static final String ARG_ID = "id";
    private static final String ARG_NAME = "name";
    private static final String ARG_VERSION = "version";
    private static final String ARG_PROPERTIES = "properties";
    private static final String ARG_FILE_IDS = "fileIds";
    private static final String ARG_FILE_URLS = "fileUrls";
    private static final String ARG_FILE_SIZES = "fileSizes";

    private ContentPackage contentPackage;
    private ProgressBar progressBar;
    private TextView progressLabel;
    private Disposable download;
    private boolean finished;

    @Override
    protected void performInjection(PurpleActivityComponent component) {
        component.connectFragmentComponentBuilder().contentPackage(getContentPackage()).build().inject(this);
    }

    private ContentPackage getContentPackage() {
        if (contentPackage == null) {
            contentPackage = Companion.readPackage(requireArguments());
        }
        return contentPackage;
    }

    private Bundle requireArguments() {
        Bundle args = getArguments();
        if (args == null) {
            throw new IllegalStateException("DownloadProgressDialogFragment needs its content package");
        }
        return args;
    }

    private DownloadProgressDialogFragmentViewModel getViewModel() {
        return ViewModelProviders.of(this, getViewModelFactory()).get(DownloadProgressDialogFragmentViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.settings_storage_progress_dialog, null, false);
        progressBar = view.findViewById(R.id.progress);
        progressBar.setMax(100);
        progressLabel = view.findViewById(R.id.txt_progress_label);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.composer_connect_download_title)
                .setView(view)
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, (DialogInterface dialog, int which) -> {
                    getViewModel().cancel();
                    finish(RESULT_CANCELLED);
                })
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (download == null && !finished) {
            download = getViewModel().download()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::showProgress, error -> {
                        if (error instanceof CancellationException) {
                            finish(RESULT_CANCELLED);
                        } else {
                            Companion.getLogger().error("Composer Connect download failed", error);
                            finish(RESULT_FAILED);
                        }
                    }, () -> finish(RESULT_COMPLETE));
        }
    }

    @Override
    public void onDestroy() {
        if (download != null) {
            download.dispose();
        }
        super.onDestroy();
    }

    private void showProgress(int percent) {
        if (progressBar != null) {
            progressBar.setIndeterminate(false);
            progressBar.setProgress(percent);
        }
        if (progressLabel != null) {
            progressLabel.setText(getString(R.string.composer_connect_download_progress, percent));
        }
    }

    private void finish(int result) {
        if (finished) {
            return;
        }
        finished = true;
        deliverResult(result);
        dismissSafely();
    }

    /** Closes the dialog, also when the state is already saved. */
    public void dismissSafely() {
        if (isAdded() && getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }

    public static final class Companion extends KLogging {
        private Companion() {
        }

        public final String getTag() {
            return "DownloadProgressDialogFragment";
        }

        public final DownloadProgressDialogFragment newInstance(ContentPackage contentPackage) {
            Bundle args = new Bundle();
            args.putString(ARG_ID, contentPackage.getId());
            args.putString(ARG_NAME, contentPackage.getName());
            args.putInt(ARG_VERSION, contentPackage.getVersion());
            args.putSerializable(ARG_PROPERTIES, new HashMap<>(contentPackage.getProperties()));
            ArrayList<String> ids = new ArrayList<>();
            ArrayList<String> urls = new ArrayList<>();
            long[] sizes = new long[contentPackage.getFiles().size()];
            for (ContentFile file : contentPackage.getFiles()) {
                sizes[ids.size()] = file.getSize();
                ids.add(file.getId());
                urls.add(file.getUrl());
            }
            args.putStringArrayList(ARG_FILE_IDS, ids);
            args.putStringArrayList(ARG_FILE_URLS, urls);
            args.putLongArray(ARG_FILE_SIZES, sizes);
            DownloadProgressDialogFragment fragment = new DownloadProgressDialogFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @SuppressWarnings("unchecked")
        final ContentPackage readPackage(Bundle args) {
            ContentPackage.Builder builder = ContentPackage.builder().id(args.getString(ARG_ID))
                    .name(args.getString(ARG_NAME)).version(args.getInt(ARG_VERSION))
                    .properties((Map<String, String>) args.getSerializable(ARG_PROPERTIES));
            ArrayList<String> ids = args.getStringArrayList(ARG_FILE_IDS);
            ArrayList<String> urls = args.getStringArrayList(ARG_FILE_URLS);
            long[] sizes = args.getLongArray(ARG_FILE_SIZES);
            for (int i = 0; i < ids.size(); i++) {
                builder.addFile(ContentFile.builder().id(ids.get(i)).url(urls.get(i)).size(sizes[i]).build());
            }
            return builder.build();
        }
    }
}
