/*
 * Describes how a storytelling engine is set up: content source, stylesheet, storage, listeners,
 * flags, container id, web view interface factories and page selection. Builder collects values
 * over defaults set in its constructor, build checks that a content provider is present and copies
 * everything into the private EngineConfigImpl. toBuilder turns a built config back into a builder
 * so a caller can change a few values, as BaseStorytellingFragment does with the id and listeners.
 * Listeners are held through weak references, so getLoaderListener and getViewListener return null
 * once the listener has been collected.
 */
package com.raltalor.purple.storytellingengine.android;

import com.raltalor.purple.storytellingengine.android.resources.FileStore;
import com.raltalor.purple.storytellingengine.android.script.ScriptEngineProvider;
import com.raltalor.purple.storytellingengine.android.layout.ContentStorage;
import com.raltalor.purple.storytellingengine.android.layout.DefaultLayout;
import com.raltalor.purple.storytellingengine.android.widget.webview.JsInterfaceFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public abstract class EngineConfig {
    public abstract String getId();

    public abstract FileStore getContentProvider();

    public abstract String getStyleSheetName();

    public abstract ContentStorage getStorage();

    public abstract StorytellingEngineListener getLoaderListener();

    public abstract EngineCallbacks getViewListener();

    public abstract ScriptEngineProvider getViewListenerAdapter();

    public abstract WidgetControllerFactory getPolicy();

    public abstract boolean isCacheEnabled();

    public abstract ScrollState getScrollState();

    public abstract boolean isDebugEnabled();

    public abstract boolean isSelectionEnabled();

    public abstract int getContainerId();

    public abstract Map<String, JsInterfaceFactory> getWebViews();

    /**
     * Read-only list in insertion order; empty unless addPageIndex was called.
     */
    public abstract List<Integer> getPageIndices();

    /**
     * Null means no start page was set; Builder.setStartPage boxes its int argument.
     */
    public abstract Integer getStartPage();

    public abstract boolean isInteractive();

    public abstract Builder toBuilder();

    public static final class Builder {
        String id;

        /**
         * Weak references keep the config from holding its listeners alive;
         * BaseStorytellingFragment passes itself for both.
         */
        WeakReference<StorytellingEngineListener> loaderListenerRef;
        WeakReference<EngineCallbacks> viewListenerRef;
        /**
         * Holds the value given to setViewListenerAdapter and is copied into the config's adapter
         * slot.
         */
        ScriptEngineProvider viewListener;

        ContentStorage storage;
        ScrollState scrollState;
        FileStore contentProvider;
        WidgetControllerFactory policy;
        String styleSheetName;

        boolean interactive;
        boolean cacheEnabled;
        boolean debugEnabled;
        boolean selectionEnabled;

        int containerId;
        Map<String, JsInterfaceFactory> webViews;

        List<Integer> pageIndices;
        Integer startPage;

        /**
         * The default id is a random UUID string, so builders made this way get differing ids.
         */
        public Builder() {
            this(UUID.randomUUID().toString());
        }

        /**
         * contentProvider, listeners, startPage, cacheEnabled and debugEnabled keep Java defaults
         * of null or false, so build fails unless setContentProvider has been called.
         */
        public Builder(String id) {
            this.id = id;
            this.storage = new DefaultLayout();
            this.styleSheetName = "text.css";
            this.interactive = false;
            this.policy = new WidgetControllerFactory();
            this.scrollState = new ScrollState();
            // android.R.id.content is the platform id of an activity's content view.
            this.containerId = android.R.id.content;
            this.webViews = new HashMap<>();
            this.pageIndices = new ArrayList<>();
            this.selectionEnabled = false;
        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setContentProvider(FileStore contentProvider) {
            this.contentProvider = contentProvider;
            return this;
        }

        public Builder setStyleSheetName(String styleSheetName) {
            this.styleSheetName = styleSheetName;
            return this;
        }

        public Builder setStorage(ContentStorage storage) {
            this.storage = storage;
            return this;
        }

        public Builder setInteractive(boolean interactive) {
            this.interactive = interactive;
            return this;
        }

        /**
         * Each call wraps the listener in a new WeakReference, and WeakReference compares by
         * identity, so configs built from separate calls are unequal even for the same listener.
         */
        public Builder setLoaderListener(StorytellingEngineListener loaderListener) {
            loaderListenerRef = new WeakReference<>(loaderListener);
            return this;
        }

        public Builder setViewListener(EngineCallbacks viewListener) {
            viewListenerRef = new WeakReference<>(viewListener);
            return this;
        }

        public Builder setViewListenerAdapter(ScriptEngineProvider viewListenerAdapter) {
            viewListener = viewListenerAdapter;
            return this;
        }

        public Builder setContainerId(int containerId) {
            this.containerId = containerId;
            return this;
        }

        /**
         * A key already present gets the new factory, as HashMap.put replaces the old value.
         */
        public Builder putWebView(String key, JsInterfaceFactory factory) {
            webViews.put(key, factory);
            return this;
        }

        /**
         * Appends, so duplicates and call order are kept.
         */
        public Builder addPageIndex(int index) {
            pageIndices.add(index);
            return this;
        }

        public Builder setStartPage(int startPage) {
            this.startPage = startPage;
            return this;
        }

        public Builder setSelectionEnabled(boolean enabled) {
            this.selectionEnabled = enabled;
            return this;
        }

        public Builder setCacheEnabled(boolean cacheEnabled) {
            this.cacheEnabled = cacheEnabled;
            return this;
        }

        /**
         * The builder's webViews map goes to the config without a copy, so putWebView on this
         * builder after build also changes the built config's map; pageIndices is copied by
         * setPageIndices and stays apart.
         */
        public EngineConfig build() {
            validate();
            final EngineConfigImpl config = new EngineConfigImpl();
            config.setId(id);
            config.setContentProvider(contentProvider);
            config.setStyleSheetName(styleSheetName);
            config.setStorage(storage);
            config.setInteractive(interactive);
            config.setLoaderListenerRef(loaderListenerRef);
            config.setViewListenerRef(viewListenerRef);
            config.setViewListenerAdapter(viewListener);
            config.setPolicy(policy);
            config.setCacheEnabled(cacheEnabled);
            config.setScrollState(scrollState);
            config.setDebugEnabled(debugEnabled);
            config.setContainerId(containerId);
            config.setWebViews(webViews);
            config.setPageIndices(pageIndices);
            config.setSelectionEnabled(selectionEnabled);
            config.setStartPage(startPage);
            return config;
        }

        /**
         * Only contentProvider is checked; every other field may be null in the built config.
         */
        private void validate() {
            if (contentProvider == null) {
                throw new IllegalStateException("No content provider specified");
            }
        }
    }

    /**
     * Value holder filled field by field by Builder.build; the class is private, so only
     * EngineConfig code creates and fills it.
     */
    private static final class EngineConfigImpl extends EngineConfig {
        private String id;

        private WeakReference<StorytellingEngineListener> loaderListenerRef;
        private WeakReference<EngineCallbacks> viewListenerRef;
        private ScriptEngineProvider viewListener;

        private ContentStorage storage;
        private FileStore contentProvider;
        private WidgetControllerFactory policy;
        private String styleSheetName;

        private boolean interactive;
        private boolean cacheEnabled;
        private boolean debugEnabled;
        private boolean selectionEnabled;

        private int containerId;
        private ScrollState scrollState;
        private Map<String, JsInterfaceFactory> webViews;
        private List<Integer> pageIndices;
        private Integer startPage;

        EngineConfigImpl() {
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public FileStore getContentProvider() {
            return contentProvider;
        }

        @Override
        public String getStyleSheetName() {
            return styleSheetName;
        }

        @Override
        public ContentStorage getStorage() {
            return storage;
        }

        @Override
        public boolean isInteractive() {
            return interactive;
        }

        @Override
        public StorytellingEngineListener getLoaderListener() {
            // Null when no listener was set and also after the referenced object has been garbage
            // collected.
            return loaderListenerRef != null ? loaderListenerRef.get() : null;
        }

        @Override
        public EngineCallbacks getViewListener() {
            return viewListenerRef != null ? viewListenerRef.get() : null;
        }

        @Override
        public ScriptEngineProvider getViewListenerAdapter() {
            return viewListener;
        }

        @Override
        public WidgetControllerFactory getPolicy() {
            return policy;
        }

        @Override
        public boolean isCacheEnabled() {
            return cacheEnabled;
        }

        @Override
        public ScrollState getScrollState() {
            return scrollState;
        }

        @Override
        public boolean isDebugEnabled() {
            return debugEnabled;
        }

        @Override
        public boolean isSelectionEnabled() {
            return selectionEnabled;
        }

        @Override
        public int getContainerId() {
            return containerId;
        }

        @Override
        public Map<String, JsInterfaceFactory> getWebViews() {
            // An unmodifiable view over the stored map rather than a copy, so it shows later
            // changes made to that map.
            return Collections.unmodifiableMap(webViews);
        }

        @Override
        public List<Integer> getPageIndices() {
            return Collections.unmodifiableList(pageIndices);
        }

        @Override
        public Integer getStartPage() {
            return startPage;
        }

        /**
         * Compares every field except selectionEnabled and startPage, so configs differing only
         * there are equal; listener references compare by identity, which toBuilder keeps by
         * reusing the same WeakReference objects.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if ((o == null) || (getClass() != o.getClass()))
                return false;

            final EngineConfigImpl that = (EngineConfigImpl) o;

            if (interactive != that.interactive)
                return false;
            if (cacheEnabled != that.cacheEnabled)
                return false;
            if (debugEnabled != that.debugEnabled)
                return false;
            if (containerId != that.containerId)
                return false;
            if ((id != null) ? !id.equals(that.id) : (that.id != null))
                return false;
            if ((contentProvider != null) ? !contentProvider.equals(that.contentProvider)
                    : (that.contentProvider != null))
                return false;
            if ((styleSheetName != null) ? !styleSheetName.equals(that.styleSheetName)
                    : (that.styleSheetName != null))
                return false;
            if ((storage != null) ? !storage.equals(that.storage) : (that.storage != null))
                return false;
            if ((loaderListenerRef != null) ? !loaderListenerRef.equals(that.loaderListenerRef)
                    : (that.loaderListenerRef != null))
                return false;
            if ((viewListenerRef != null) ? !viewListenerRef.equals(that.viewListenerRef)
                    : (that.viewListenerRef != null))
                return false;
            if ((viewListener != null) ? !viewListener.equals(that.viewListener) : (that.viewListener != null))
                return false;
            if ((policy != null) ? !policy.equals(that.policy) : (that.policy != null))
                return false;
            if ((scrollState != null) ? !scrollState.equals(that.scrollState) : (that.scrollState != null))
                return false;
            if ((webViews != null) ? !webViews.equals(that.webViews) : (that.webViews != null))
                return false;
            return !((pageIndices != null) ? !pageIndices.equals(that.pageIndices) : (that.pageIndices != null));

        }

        @Override
        public int hashCode() {
            // Folds in the same fields as equals, each with the usual 31 multiplier; booleans add
            // 1 or 0, containerId is added as is, and int overflow wraps. Example: with every
            // other field null or false and containerId 5, the last three steps give 5, 155 and
            // 4805.
            int result = (id != null) ? id.hashCode() : 0;
            result = 31 * result + ((contentProvider != null) ? contentProvider.hashCode() : 0);
            result = 31 * result + ((styleSheetName != null) ? styleSheetName.hashCode() : 0);
            result = 31 * result + ((storage != null) ? storage.hashCode() : 0);
            result = 31 * result + (interactive ? 1 : 0);
            result = 31 * result + ((loaderListenerRef != null) ? loaderListenerRef.hashCode() : 0);
            result = 31 * result + ((viewListenerRef != null) ? viewListenerRef.hashCode() : 0);
            result = 31 * result + ((viewListener != null) ? viewListener.hashCode() : 0);
            result = 31 * result + ((policy != null) ? policy.hashCode() : 0);
            result = 31 * result + (cacheEnabled ? 1 : 0);
            result = 31 * result + ((scrollState != null) ? scrollState.hashCode() : 0);
            result = 31 * result + (debugEnabled ? 1 : 0);
            result = 31 * result + containerId;
            result = 31 * result + ((webViews != null) ? webViews.hashCode() : 0);
            result = 31 * result + ((pageIndices != null) ? pageIndices.hashCode() : 0);
            return result;
        }

        void setId(String id) {
            this.id = id;
        }

        void setContentProvider(FileStore contentProvider) {
            this.contentProvider = contentProvider;
        }

        void setStyleSheetName(String styleSheetName) {
            this.styleSheetName = styleSheetName;
        }

        void setInteractive(boolean interactive) {
            this.interactive = interactive;
        }

        void setLoaderListenerRef(WeakReference<StorytellingEngineListener> loaderListenerRef) {
            this.loaderListenerRef = loaderListenerRef;
        }

        void setViewListenerRef(WeakReference<EngineCallbacks> viewListenerRef) {
            this.viewListenerRef = viewListenerRef;
        }

        void setViewListenerAdapter(ScriptEngineProvider viewListenerAdapter) {
            this.viewListener = viewListenerAdapter;
        }

        void setPolicy(WidgetControllerFactory policy) {
            this.policy = policy;
        }

        void setCacheEnabled(boolean cacheEnabled) {
            this.cacheEnabled = cacheEnabled;
        }

        void setScrollState(ScrollState scrollState) {
            this.scrollState = scrollState;
        }

        void setDebugEnabled(boolean debugEnabled) {
            this.debugEnabled = debugEnabled;
        }

        void setContainerId(int containerId) {
            this.containerId = containerId;
        }

        void setWebViews(Map<String, JsInterfaceFactory> webViews) {
            this.webViews = webViews;
        }

        void setPageIndices(List<Integer> pageIndices) {
            // The list is copied, so later addPageIndex calls on the builder do not reach this
            // config.
            this.pageIndices = new ArrayList<>(pageIndices);
        }

        public void setStartPage(Integer startPage) {
            this.startPage = startPage;
        }

        public void setSelectionEnabled(boolean selectionEnabled) {
            this.selectionEnabled = selectionEnabled;
        }

        /**
         * Unlike the other setters, returns this for chaining.
         */
        public EngineConfigImpl setStorage(ContentStorage storage) {
            this.storage = storage;
            return this;
        }

        @Override
        public Builder toBuilder() {
            // new Builder(id) first applies the constructor defaults, and each field is then
            // overwritten with this config's value.
            final Builder builder = new Builder(id);
            builder.contentProvider = contentProvider;
            builder.styleSheetName = styleSheetName;
            builder.storage = storage;
            builder.interactive = interactive;
            builder.loaderListenerRef = loaderListenerRef;
            builder.viewListenerRef = viewListenerRef;
            builder.viewListener = viewListener;
            builder.policy = policy;
            builder.cacheEnabled = cacheEnabled;
            builder.scrollState = scrollState;
            builder.debugEnabled = debugEnabled;
            builder.containerId = containerId;
            // Both collections are copied so edits on the new builder leave this config unchanged;
            // the other references are shared.
            builder.webViews = new HashMap<>(webViews);
            builder.pageIndices = new ArrayList<>(pageIndices);
            builder.selectionEnabled = selectionEnabled;
            builder.startPage = startPage;
            return builder;
        }
    }
}
