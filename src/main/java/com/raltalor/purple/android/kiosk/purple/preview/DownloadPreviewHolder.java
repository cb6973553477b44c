/*
 * Shows a download prompt for one publication inside a list row by driving a storytelling engine.
 * attachStorytelling must run before bind or setIssue, which load a fixed page into the engine and
 * register the holder with the issue storage. When the engine reports ready, a status scene and
 * text are picked. The storage's state decides when it reports downloading or post-processing, and
 * otherwise the state passed through setIssueState decides. Later package state changes from the
 * storage switch scenes the same way. A tap on the container or a matching value action from the
 * engine sends a download request to the listener, or shows the error scene when offline.
 */
package com.raltalor.purple.android.kiosk.purple.preview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.commons.view.ViewUtils;
import com.raltalor.purple.android.content.ContentManagerListener;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;
import com.raltalor.purple.android.kiosk.IssueState;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication;
import com.raltalor.purple.storytellingengine.android.EngineCallbacks;
import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.StorytellingEngineListener;
import com.raltalor.purple.storytellingengine.android.widget.AbstractWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;
import com.raltalor.purple.storytellingengine.android.widget.action.ValueAction;
import com.raltalor.purple.storytellingengine.android.widget.scene.SceneModel;
import com.raltalor.purple.storytellingengine.android.widget.stage.Stage;
import com.raltalor.purple.storytellingengine.android.widget.stage.StageController;

/**
 * Serves as click listener, storage listener and both engine listener roles, so the adapter hands
 * this same instance to the engine as loader and view listener.
 */
public class DownloadPreviewHolder extends PreviewViewHolder<Publication>
        implements View.OnClickListener, ContentManagerListener, EngineCallbacks, StorytellingEngineListener {

    private final Context context;

    private final View downloadUiContainer;

    private final ViewGroup storytellingContainer;

    private final View downloadContainer;

    private Publication issue;

    private StorytellingEngine storytelling;

    /**
     * Defaults to UNAVAILABLE, so without a setIssueState call onEngineReady falls through to the
     * tap-to-download scene.
     */
    private IssueState issueState = IssueState.UNAVAILABLE;

    private final TextView stateText;

    private final TextView previewText;

    private final IssueStorage issueManager;

    private final ConnectivityMonitor connectivity;

    public DownloadPreviewHolder(final View itemView, final IssueStorage issueManager, final ConnectivityMonitor connectivity) {
        super(itemView);
        this.issueManager = issueManager;
        this.connectivity = connectivity;
        context = itemView.getContext();
        downloadUiContainer = ViewUtils.findView(itemView, AppResources.ViewIds.container_download_ui);
        // Stays hidden until the first scene jump in showStatus finishes or fails, so no status UI
        // appears before the engine has a scene to show.
        downloadUiContainer.setVisibility(View.INVISIBLE);
        storytellingContainer = ViewUtils.findView(itemView, AppResources.ViewIds.container_storytelling);
        downloadContainer = ViewUtils.findView(itemView, AppResources.ViewIds.container_download);
        stateText = ViewUtils.findView(itemView, AppResources.ViewIds.txt_preview_download_state);
        previewText = ViewUtils.findView(itemView, AppResources.ViewIds.txt_preview);

        downloadContainer.setOnClickListener(this);
    }

    @Override
    public void bind(final Publication model) {
        setIssue(model);
    }

    /**
     * Precondition: attachStorytelling must have run first, otherwise this throws AssertionError.
     * Each call reloads the page and adds the holder as a storage listener again; clearListener is
     * what removes it.
     */
    public void setIssue(final Publication issue) {
        if (storytelling == null) {
            throw new AssertionError();
        }
        this.issue = issue;
        // An Issue gets the preview label; any other Publication gets the issue label.
        previewText.setText(issue instanceof Issue ? AppResources.StringResources.preview : AppResources.StringResources.issue);
        storytelling.load("page-BA3B55D8-A567-498A-8B3E-CB63111EF354.stxml");
        issueManager.addListener(this);
    }

    @Override
    public void clearListener() {
        super.clearListener();
        issueManager.removeListener(this);
        issue = null;
        listener = null;
    }

    @Override
    public void onClick(final View v) {
        onDownloadRequested();
    }

    @Override
    public void onEngineReady(final StorytellingEngine engine) {
        // The storage's live state wins only for downloading and post-processing. For example,
        // storage reporting DOWNLOADING while issueState is CURRENT shows the downloading scene,
        // not tap-to-download.
        final IssueState issueStateOld = issueManager.getIssueState(issue);
        if (issueStateOld == IssueState.DOWNLOADING) {
            showDownloading();
        } else if (issueStateOld == IssueState.POST_PROCESSING) {
            showExtracting();
        } else {
            switch (issueState) {
                case UNAVAILABLE:
                case OUTDATED:
                case CURRENT:
                case DOWNLOAD_CANCELLED:
                    showTapToDownload();
                    break;
                case DOWNLOAD_QUEUED:
                case DOWNLOADING:
                    showDownloading();
                    break;
                case DOWNLOAD_FAILED:
                    showError();
                    break;
                case POST_PROCESSING:
                    showExtracting();
                    break;
                // Any other state leaves the download UI hidden, because no scene jump is
                // requested.
                default:
                    break;
            }
        }
    }

    @Override
    public void onActionEvent(final BaseAction action) {
        if (action instanceof ValueAction) {
            final ValueAction valueAction = (ValueAction)action;
            // Only a value action carrying exactly this string starts a download; every other
            // action is ignored.
            if ("pkapp://action/downloadPreviewIssue".equals(valueAction.getValue())) {
                onDownloadRequested();
            }
        }
    }

    @Override
    public void onSceneEvent(final SceneModel loadedScene) {
    }

    @Override
    public void onStageEvent(final Stage loadedStage) {
    }

    @Override
    public void onEngineLoading(final String path, final StorytellingEngine engine) {
    }

    @Override
    public void onEngineLoadFailed(final String path, final Exception e) {
    }

    @Override
    public void onEngineRunning(final StorytellingEngine engine) {
    }

    @Override
    public void onEnginePaused(final StorytellingEngine engine) {
    }

    @Override
    public void onEngineStopped(final StorytellingEngine engine) {
    }

    @Override
    public void onEngineDestroyed(final StorytellingEngine engine) {
    }

    @Override
    public void onDownloadProgress(final ContentPackage publication, final int progress, final long currentFileBytes, final long totalFileBytes) {
    }

    @Override
    public void onPostProcessingProgress(final ContentPackage publication, final int progress, final long currentFileBytes, final long totalFileBytes) {
    }

    @Override
    public void onContentPackageStateChanged(final ContentPackage contentPackage, final ContentPackageState oldState, final ContentPackageState newState, final Object data) {
        // The holder hears changes for every package in the storage, so events are filtered by
        // matching the package URL against the bound issue; this requires setIssue to have run.
        if (contentPackage.getUrl().equals(issue.getUrl())) {
            switch (newState) {
                case UNAVAILABLE:
                case DOWNLOAD_CANCELLED:
                    showTapToDownload();
                    break;
                case DOWNLOAD_QUEUED:
                case DOWNLOAD_IN_PROGRESS:
                    showDownloading();
                    break;
                case DOWNLOAD_FAILED:
                    showError();
                    break;
                case DOWNLOAD_POST_PROCESSING:
                    showExtracting();
                    break;
                // States not listed here leave the current scene and text unchanged.
                default:
                    break;
            }
        }
    }

    /**
     * The engine's view is added to fill the container. This must happen before setIssue, which
     * checks that the engine is set.
     */
    public void attachStorytelling(final StorytellingEngine storytelling) {
        this.storytelling = storytelling;
        storytellingContainer.addView(storytelling.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Read only in onEngineReady, so it must be set before the engine becomes ready to take
     * effect.
     */
    public void setIssueState(final IssueState issueState) {
        this.issueState = issueState;
    }

    private void showTapToDownload() {
        // Tap-to-download and downloading use the same scene and differ only in the text shown.
        showStatus("ppe_7F79AA09-6AF9-46A9-BCDD-060A6F7B9A01", AppResources.StringResources.tap_to_download);
    }

    private void showDownloading() {
        showStatus("ppe_7F79AA09-6AF9-46A9-BCDD-060A6F7B9A01", AppResources.StringResources.downloading);
    }

    private void showExtracting() {
        showStatus("ppe_DC871971-63E1-4152-912F-DCAF614EA7DC", AppResources.StringResources.extracting);
    }

    private void showError() {
        showStatus("ppe_A241B8DA-C918-479B-9114-75270E908887", AppResources.StringResources.error_tap_to_retry);
    }

    /**
     * Acts only when a current stage exists and is not destroyed; otherwise neither the scene nor
     * the text changes. The text is set right after the jump is requested rather than in the load
     * callback.
     */
    private void showStatus(final String sceneName, final int string) {
        final StageController stage = storytelling.getCurrentStage();
        if ((stage != null) && (stage.getState() != AbstractWidgetController.WidgetState.DESTROYED)) {
            stage.jumpToScene(sceneName, new StageController.SceneLoadListener() {

                @Override
                public void onLoaded() {
                    downloadUiContainer.setVisibility(View.VISIBLE);
                    storytelling.start();
                }

                @Override
                public void onFailed() {
                    downloadUiContainer.setVisibility(View.VISIBLE);
                    storytelling.start();
                }
            });
            stateText.setText(context.getString(string));
        }
    }

    /**
     * Does nothing without a listener. When offline it asks the listener to refresh and shows the
     * error scene instead of requesting the download.
     */
    private void onDownloadRequested() {
        if (listener != null) {
            if (connectivity.isConnected()) {
                listener.onIssueChanged(issue);
            } else {
                listener.onRefresh();
                showError();
            }
        }
    }

}
