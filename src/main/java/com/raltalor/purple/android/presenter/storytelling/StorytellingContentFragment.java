/*
 * Shows one piece of content in the storytelling engine and links it to the fragments that host
 * it. Per-page settings travel in ContentArguments, which is rebuilt from the fragment's argument
 * Bundle. Those settings drive the view setup, the engine config (metadata and state bridges for
 * web views) and the progress indicator. Engine callbacks then set the background, report load
 * failures and interactive actions to a PromoCallbacks parent, and show an error Snackbar. For
 * preview content an overlay offers purchase or download. In test mode outside debug builds, log
 * messages from the engine's first two seconds of running are shown in a dialog.
 */
package com.raltalor.purple.android.presenter.storytelling;

import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.purple.AppResources.BoolIds;
import com.raltalor.purple.android.app.purple.AppResources.ColorIds;
import com.raltalor.purple.android.app.purple.AppResources.ConfigIds;
import com.raltalor.purple.android.app.purple.AppResources.LayoutIds;
import com.raltalor.purple.android.app.purple.AppResources.StringResources;
import com.raltalor.purple.android.app.purple.AppResources.StyleIds;
import com.raltalor.purple.android.app.purple.AppResources.ViewIds;
import com.raltalor.purple.android.commons.bundle.BundleLoader;
import com.raltalor.purple.android.commons.bundle.Content;
import com.raltalor.purple.android.commons.util.ColorUtils2;
import com.raltalor.purple.android.commons.ui.UriUtils;
import com.raltalor.purple.android.commons.view.ViewUtils;
import com.raltalor.purple.android.commons.view.webview.MetadataBridge;
import com.raltalor.purple.android.commons.view.webview.WebViewStateBridge;
import com.raltalor.purple.android.kiosk.purple.promo.PromoFragmentListener;
import com.raltalor.purple.storytellingengine.android.BaseStorytellingFragment;
import com.raltalor.purple.storytellingengine.android.EngineConfig;
import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.StorytellingLog;
import com.raltalor.purple.storytellingengine.android.StorytellingLog.LogMessage;
import com.raltalor.purple.storytellingengine.android.util.BundleUtils;
import com.raltalor.purple.storytellingengine.android.util.WidgetTree;
import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;
import com.raltalor.purple.storytellingengine.android.widget.scene.SceneModel;
import com.raltalor.purple.storytellingengine.android.widget.stage.Stage;
import com.raltalor.purple.storytellingengine.android.widget.style.TextStyle;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class StorytellingContentFragment extends BaseStorytellingFragment {

    private static final Logger LOG = LoggerFactory.getLogger(StorytellingContentFragment.class);
    /**
     * Preview purchase/download overlay; it stays null unless onCreateView added it, so each use
     * checks for null.
     */
    private View suggestionOverlay;
    /**
     * Live log gathering started in onEngineRunning; it is null when none is running and is
     * cleared on completion or pause.
     */
    private Disposable logSubscription;
    /**
     * Storytelling container whose background is set first from the arguments and may be replaced
     * in onEngineReady.
     */
    private View container;

    /**
     * Lets log gathering start at most once per run. The first onEngineRunning sets it, and only
     * onEnginePaused resets it, when a subscription was active. Outside test mode it therefore
     * stays set after the first run.
     */
    private final AtomicBoolean logCollecting = new AtomicBoolean();
    /**
     * When true, onSaveInstanceState skips the superclass, so no state is written;
     * setSuppressSaveState toggles it.
     */
    private boolean suppressSaveState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The cast holds because createArguments builds this type from the argument Bundle.
        ContentArguments arguments = (ContentArguments) getFragmentArguments();
        // The overlay is added only when both the content itself and the arguments mark it as
        // preview.
        if (arguments.getContent().isPreviewContent() && arguments.isPreviewContent()) {
            addSuggestionOverlay(inflater, (ViewGroup) view);
        }
        this.container = view.findViewById(ViewIds.container_storytelling);
        this.container.setBackgroundColor(arguments.getBackgroundColor());
        return view;
    }

    /**
     * Leaving this empty keeps the superclass from writing the arguments into the saved state.
     */
    @Override
    protected void saveArguments(Bundle outState) {
        // do nothing when saving arguments
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (!suppressSaveState) {
            super.onSaveInstanceState(outState);
        }
    }

    @Override
    protected ContentArguments createArguments(Bundle arguments) {
        return new ContentArguments(arguments);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // progressBar comes from the superclass and is tinted with the presenter progress color.
        ViewUtils.tintProgressBar(progressBar, ColorIds.presenter_progress_color);
    }

    @Override
    protected void onUserVisibilityChanged(boolean isVisibleToUser, boolean userVisibilityHint) {
        super.onUserVisibilityChanged(isVisibleToUser, userVisibilityHint);
        // The engine exists only after creation, so early visibility changes only affect the
        // overlay. The hint, not isVisibleToUser, decides between resume and pause.
        if (engine != null) {
            if (userVisibilityHint) {
                engine.resume();
            } else {
                engine.pause();
            }
        }

        if (((ContentArguments) getFragmentArguments()).getContent().isPreviewContent()) {
            // The overlay is shown only when the hint is true while isVisibleToUser is false. It
            // is never hidden here, only by its cancel button.
            boolean userDidSee = !isVisibleToUser && userVisibilityHint;
            final View suggestionOverlay = this.suggestionOverlay;
            if (userDidSee && suggestionOverlay != null) {
                suggestionOverlay.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected EngineConfig createConfig() {
        // Starts from the subclass's configuration and layers this page's settings on top.
        EngineConfig.Builder builder = getEngineConfiguration().toBuilder();
        MetadataManager hostActivity = getHostActivity();
        MetadataBridge metadataBridge = new MetadataBridge(hostActivity);

        ContentArguments fragmentArguments = (ContentArguments) getFragmentArguments();
        // Without arguments, only the fixed JS interface, start page, bridges and container id are
        // set.
        if (fragmentArguments != null) {
            Content content = fragmentArguments.getContent();
            // A null or empty fit strategy leaves the base layout unchanged.
            if (!TextUtils.isEmpty(content.getContentsFitStrategy())) {
                builder.setStorage(WidgetTree.createLayout(content.getContentsFitStrategy()));
            }
            metadataBridge.putMetadata("page_id", content.getId());
            metadataBridge.putMetadata("page_alias", content.getAlias());
            metadataBridge.putMetadata("page_title", BundleLoader.localizedValue(content.getTitles()));
            // Index and file name are derived values: page index 4 becomes "4", and a target URL
            // ending in /pages/p3.html gives "p3.html".
            metadataBridge.putMetadata("page_index", String.valueOf(content.getPageIndex()));
            metadataBridge.putMetadata("page_filename", Uri.parse(content.getTargetUrl()).getLastPathSegment());
            // Extra metadata from the arguments is added after the page fields. Each value is read
            // with getString, which yields null for entries that are not strings.
            Bundle additionalMetadata = fragmentArguments.getMetadata();
            for (String key : additionalMetadata.keySet()) {
                metadataBridge.putMetadata(key, additionalMetadata.getString(key));
            }
        }

        builder.addPageIndex(ConfigIds.purple_app_js_interface);
        builder.setStartPage(ConfigIds.purple_event_propagation);
        // One metadata bridge is shared by every web view, while each web view gets its own state
        // bridge from createStateBridge.
        builder.putWebView("_metadata", webView -> metadataBridge);
        builder.putWebView("_state", this::createStateBridge);

        builder.setContainerId(ViewIds.container_scrim_inset);
        return builder.build();
    }

    private Object createStateBridge(WebView webView) {
        return new WebViewStateBridge(getContext());
    }

    @Override
    protected String getFilePath() {
        // The engine receives the target URL without its scheme as the file path.
        return UriUtils.stripScheme(((ContentArguments) getFragmentArguments()).getContent().getTargetUrl());
    }

    @Override
    protected boolean isProgressRequired() {
        return ((ContentArguments) getFragmentArguments()).isLoadingIndicator();
    }

    @Override
    protected void createEngine() {
        super.createEngine();
        // Bringing the overlay to the front after engine creation keeps it above anything
        // super.createEngine added.
        if (suggestionOverlay != null) {
            suggestionOverlay.bringToFront();
        }

        // A parent that implements StorytellingResumeListener is told each time this fragment
        // creates an engine.
        if (getParentFragment() instanceof StorytellingResumeListener) {
            ((StorytellingResumeListener) getParentFragment()).onStorytellingResumed(this);
        }
    }

    @Override
    protected void onEngineError() {
        super.onEngineError();

        View view = getView();
        FragmentActivity activity = getActivity();

        if (view != null && activity != null) {
            // Duration -2 is Snackbar.LENGTH_INDEFINITE and action color -1 is white. The error
            // therefore stays until OK is pressed, which finishes the activity. Nothing is shown
            // once the view or the activity is gone.
            Snackbar.make(view, StringResources.storytelling_error_message, -2).setActionTextColor(-1).setAction(android.R.string.ok, v -> finishActivity(activity, v)).show();
        }
    }

    private static void finishActivity(FragmentActivity activity, View v) {
        activity.finish();
    }

    @Override
    public void onEngineReady(StorytellingEngine storytellingEngine) {
        super.onEngineReady(storytellingEngine);

        // A non-zero color parsed from the current stage's appearance replaces the background set
        // from the arguments; zero keeps it. The progress indicator is hidden either way.
        final TextStyle textStyle = storytellingEngine.getCurrentStage().getWidget().getAppearance();
        if (textStyle != null) {
            final int color = ColorUtils2.parseColor(textStyle.getFontName());
            if (color != 0) {
                container.setBackgroundColor(color);
            }
        }
        hideProgress();
    }

    @Override
    public void onEngineLoadFailed(String filePath, Exception exception) {
        super.onEngineLoadFailed(filePath, exception);

        Fragment parentFragment = getParentFragment();
        // Only a direct parent that implements PromoCallbacks is told; higher ancestors are not
        // searched.
        if (parentFragment instanceof PromoCallbacks) {
            ((PromoCallbacks) parentFragment).onLoadFailed();
        }
    }

    @Override
    public void onEngineRunning(StorytellingEngine storytellingEngine) {
        super.onEngineRunning(storytellingEngine);

        LOG.debug("onStart[storytellingEngine={}]", storytellingEngine);
        boolean debugBuild = getResources().getBoolean(BoolIds.debug_build);
        // Mode is compared case-insensitively, so "TEST" also counts as test mode.
        boolean testMode = "test".equalsIgnoreCase(getResources().getString(StringResources.mode));

        // In test mode outside debug builds, gather log messages once and show them in a dialog
        if (logCollecting.compareAndSet(false, true)) {
            if (testMode && !debugBuild) {
                // Any earlier subscription is disposed first, which also removes its log listener.
                if (logSubscription != null) {
                    logSubscription.dispose();
                    logSubscription = null;
                }

                final StorytellingLog log = storytellingEngine.getLog();
                // Messages already logged are replayed first, and new ones arrive through a
                // listener. Only the first two-second buffer is taken, and an empty buffer is
                // dropped. The dialog is shown on the main thread. Completion clears the field,
                // and the listener is removed once take(1) ends or the subscription is disposed.
                logSubscription = Observable.fromIterable(log.getMessages())
                    .mergeWith(Observable.create((ObservableEmitter<LogMessage> emitter) -> subscribeLogs(log, emitter)))
                    .buffer(2000L, TimeUnit.MILLISECONDS)
                    .take(1)
                    .filter(messages -> hasMessages(messages))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::showMissingFontsDialog, StorytellingContentFragment::logGatherError, () -> clearLogSubscription());
            }
        }
    }

    private static void subscribeLogs(final StorytellingLog log, ObservableEmitter<LogMessage> emitter) throws Exception {
        // Each new log message is pushed into the emitter. The cancel action is registered before
        // the listener is added, so disposal removes the listener.
        StorytellingLog.LogListener logListener = emitter::onNext;
        emitter.setCancellable(() -> removeLogListener(log, logListener));
        log.addListener(logListener);
    }

    private static void removeLogListener(StorytellingLog log, StorytellingLog.LogListener logListener) throws Exception {
        log.removeListener(logListener);
    }

    private static boolean hasMessages(List<LogMessage> messages) throws Exception {
        return !messages.isEmpty();
    }

    private static void logGatherError(Throwable e) throws Exception {
        LOG.warn("Could not gather log messages: {}", e.getMessage(), e);
    }

    private void clearLogSubscription() throws Exception {
        logSubscription = null;
    }

    @Override
    public void onEnginePaused(StorytellingEngine engine) {
        LOG.debug("onPause[storytellingEngine={}]", engine);
        super.onEnginePaused(engine);
        // Pausing cancels an active gathering and resets the flag, so the next onEngineRunning
        // starts a fresh two-second window. With no subscription, the flag is left as it is.
        if (logSubscription != null) {
            logCollecting.set(false);
            logSubscription.dispose();
            logSubscription = null;
        }
    }

    /**
     * Scene and stage events are ignored, and the superclass methods are not called.
     */
    @Override
    public void onSceneEvent(final SceneModel scene) {
    }

    @Override
    public void onStageEvent(Stage stage) {
    }

    @Override
    public void onActionEvent(BaseAction action) {
        // Interactive actions go to a PromoCallbacks parent first. Every action, interactive or
        // not, then reaches the superclass.
        if (action.isInteractive()) {
            Fragment parentFragment = getParentFragment();
            if (parentFragment instanceof PromoCallbacks) {
                ((PromoCallbacks) parentFragment).onStorytellingAction(action);
            }
        }
        super.onActionEvent(action);
    }

    public Content getContent() {
        return ((ContentArguments) getFragmentArguments()).getContent();
    }

    /**
     * Takes effect on the next onSaveInstanceState call.
     */
    public void setSuppressSaveState(boolean suppressSaveState) {
        this.suppressSaveState = suppressSaveState;
    }

    private void addSuggestionOverlay(LayoutInflater inflater, ViewGroup parent) {
        ContentArguments fragmentArguments = (ContentArguments) getFragmentArguments();
        // Purchased content gets the download message and button text; all other content gets the
        // purchase ones.
        boolean purchasedContent = fragmentArguments.isPurchasedContent();
        View overlay = inflater.inflate(LayoutIds.inc_content_preview_suggestion_overlay, parent, false);

        TextView messageTextView = (TextView) ViewUtils.findView(overlay, ViewIds.txt_message);
        messageTextView.setText(purchasedContent ? StringResources.download_suggestion_message : StringResources.purchase_suggestion_message);

        Button cancelButton = (Button) ViewUtils.findView(overlay, ViewIds.btn_cancel);
        // Cancel hides the overlay with GONE but leaves it attached, so onUserVisibilityChanged
        // can show it again.
        cancelButton.setOnClickListener(v -> hideView(overlay, v));

        Button proceedButton = (Button) ViewUtils.findView(overlay, ViewIds.btn_proceed);
        proceedButton.setText(purchasedContent ? StringResources.download : StringResources.purchase);
        // Proceed is forwarded to a direct PromoCallbacks parent, if there is one.
        proceedButton.setOnClickListener(StorytellingContentFragment.this::notifyProceedRequested);

        parent.addView(overlay);
        // Kept so that visibility changes and createEngine can reach the overlay later.
        suggestionOverlay = overlay;
    }

    private static void hideView(View viewToHide, View clickedView) {
        viewToHide.setVisibility(View.GONE);
    }

    private void notifyProceedRequested(View v) {
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof PromoCallbacks) {
            ((PromoCallbacks) parentFragment).onProceedRequested();
        }
    }

    /**
     * Supplies the metadata source for the page metadata bridge built in createConfig.
     */
    abstract protected MetadataManager getHostActivity();

    /**
     * Base engine configuration that createConfig copies and extends for each page.
     */
    abstract protected EngineConfig getEngineConfiguration();

    private void showMissingFontsDialog(List<LogMessage> messages) {
        // Message texts are joined with "\n- ", and null texts are skipped. Texts A, null and B
        // thus become "A\n- B" before being formatted into the string resource.
        String messageList = Joiner.on("\n- ").skipNulls().join(com.google.common.collect.Iterables.transform(messages, new LogMessageMapper()));
        new AlertDialog.Builder(getActivity(), StyleIds.AlertDialogFragmentTheme).setMessage(getString(StringResources.missing_fonts_dialog_message_android, messageList)).setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Maps log messages to their text for Iterables.transform. A null message maps to null, which
     * the joiner then skips.
     */
    static class LogMessageMapper implements Function {

        @Override
        public Object apply(Object input) {
            return getMessageText((LogMessage) input);
        }

        public String getMessageText(LogMessage message) {
            if (message == null) {
                return null;
            } else {
                return message.getText();
            }
        }
    }

    /**
     * Per-page settings stored in the fragment's argument Bundle. createBundle and the Bundle
     * constructor use the same keys, so a round trip restores every field.
     */
    public static class ContentArguments extends FragmentArguments {

        private static final String ARGUMENT_CONTENT = "ARGUMENT_CONTENT";
        private static final String ARGUMENT_LOADING_INDICATOR = "ARGUMENT_LOADING_INDICATOR";
        private static final String ARGUMENT_BACKGROUND_COLOR = "ARGUMENT_BACKGROUND_COLOR";
        private static final String ARGUMENT_METADATA = "ARGUMENT_CONTENT_METADATA";

        private Content content;
        private boolean loadingIndicator;
        private int backgroundColor;
        private boolean previewContent;
        /**
         * Final, and set only through putAll, so the entries are copied in rather than the
         * caller's Bundle being held.
         */
        private final Bundle metadata = new Bundle();
        private boolean purchasedContent;
        private static final String ARGUMENT_PURCHASED_CONTENT = "ARGUMENT_PURCHASED_CONTENT";
        private static final String ARGUMENT_PREVIEW_CONTENT = "ARGUMENT_PREVIEW_CONTENT";

        public ContentArguments() {
            // A new instance shows the loading indicator by default; the other flags start false
            // and the color starts at 0.
            loadingIndicator = true;
        }

        public ContentArguments(Bundle arguments) {
            super(arguments);
            this.content = arguments.getParcelable(ARGUMENT_CONTENT);
            // Missing keys read as false or 0. A Bundle without the loading flag therefore hides
            // the indicator, unlike the no-argument constructor.
            this.loadingIndicator = arguments.getBoolean(ARGUMENT_LOADING_INDICATOR);
            this.backgroundColor = arguments.getInt(ARGUMENT_BACKGROUND_COLOR, 0);
            this.previewContent = arguments.getBoolean(ARGUMENT_PREVIEW_CONTENT, false);
            this.metadata.clear();
            this.metadata.putAll(arguments.getBundle(ARGUMENT_METADATA));
            this.purchasedContent = arguments.getBoolean(ARGUMENT_PURCHASED_CONTENT, false);
        }

        @Override
        public Bundle createBundle() {
            Bundle createBundle = super.createBundle();
            createBundle.putParcelable(ARGUMENT_CONTENT, this.content);
            createBundle.putBoolean(ARGUMENT_LOADING_INDICATOR, this.loadingIndicator);
            createBundle.putInt(ARGUMENT_BACKGROUND_COLOR, this.backgroundColor);
            createBundle.putBoolean(ARGUMENT_PREVIEW_CONTENT, this.previewContent);
            createBundle.putBundle(ARGUMENT_METADATA, this.metadata);
            createBundle.putBoolean(ARGUMENT_PURCHASED_CONTENT, this.purchasedContent);
            return createBundle;
        }

        @Override
        public boolean equals(Object o) {
            // The getClass comparison makes subclass instances unequal to this class. Metadata is
            // compared through BundleUtils.bundlesEqual.
            if (this == o) {
                return true;
            } else if (o != null && getClass() == o.getClass()) {
                ContentArguments that = (ContentArguments) o;
                return loadingIndicator == that.loadingIndicator
                    && previewContent == that.previewContent
                    && purchasedContent == that.purchasedContent
                    && backgroundColor == that.backgroundColor
                    && (content != null ? content.equals(that.content) : that.content == null)
                    && BundleUtils.bundlesEqual(metadata, that.metadata);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // Combines content, the flags, metadata and color with the usual 31 multiplier.
            int result = content != null ? content.hashCode() : 0;
            result = 31 * result + (loadingIndicator ? 1 : 0);
            result = 31 * result + (previewContent ? 1 : 0);
            result = 31 * result + (metadata != null ? metadata.hashCode() : 0);
            result = 31 * result + (purchasedContent ? 1 : 0);
            result = 31 * result + backgroundColor;
            return result;
        }

        public ContentArguments setContent(Content content) {
            this.content = content;
            return this;
        }

        public void setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public void setPreviewContent(boolean previewContent) {
            this.previewContent = previewContent;
        }

        /**
         * Replaces all current entries with those of the given Bundle.
         */
        public void setMetadata(Bundle metadata) {
            this.metadata.clear();
            this.metadata.putAll(metadata);
        }

        public void setPurchasedContent(boolean purchasedContent) {
            this.purchasedContent = purchasedContent;
        }

        public Content getContent() {
            return content;
        }

        public boolean isLoadingIndicator() {
            return loadingIndicator;
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }

        public boolean isPreviewContent() {
            return previewContent;
        }

        /**
         * Returns the live Bundle, so changes to it alter these arguments.
         */
        public Bundle getMetadata() {
            return metadata;
        }

        public boolean isPurchasedContent() {
            return purchasedContent;
        }
    }

    /**
     * Walks up from the direct parent and returns the nearest ancestor implementing
     * PromoFragmentListener, or null if there is none. The fragment itself is not checked.
     */
    public static PromoFragmentListener findContainerFragment(Fragment fragment) {
        for (Fragment parentFragment = fragment.getParentFragment(); parentFragment != null; parentFragment = parentFragment.getParentFragment()) {
            if (parentFragment instanceof PromoFragmentListener) {
                return (PromoFragmentListener) parentFragment;
            }
        }

        return null;
    }
}
