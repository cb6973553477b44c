package com.raltalor.purple.android.commons.bundle;

import android.support.v4.os.LocaleListCompat;
import android.support.v4.util.Pair;

import com.raltalor.purple.android.commons.bundle.bean.PKBeanFactory;
import com.raltalor.purple.android.content.ContentProvider;

import de.artifacts.purplekit.PKPages;
import de.artifacts.purplekit.PKTOC;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This utility class provides methods for retrieving a ContentBundle via deferred/lazy observables.
 */
public final class BundleLoader {

    /**
     * The log for the class.
     */
    private static final Logger LOG = LoggerFactory.getLogger(BundleLoader.class);

    /**
     * A file filter for file names starting with 'pages'.
     */
    private static final IOFileFilter PAGES_FILTER = FileFilterUtils.prefixFileFilter("pages",
            IOCase.INSENSITIVE);

    /**
     * A file filter for file names starting with 'toc'.
     */
    private static final IOFileFilter TOC_FILTER = FileFilterUtils.prefixFileFilter("toc",
            IOCase.INSENSITIVE);

    /**
     * A file filter for file names starting with 'bundle'.
     */
    private static final IOFileFilter BUNDLE_FILTER = FileFilterUtils.prefixFileFilter("bundle",
            IOCase.INSENSITIVE);

    /**
     * A file filter for file names ending with '.xml'.
     */
    private static final IOFileFilter XML_FILTER = FileFilterUtils.suffixFileFilter(".xml", IOCase.INSENSITIVE);

    /**
     * A file filter for pages XML files.
     */
    public static final IOFileFilter PAGES_XML_FILTER = FileFilterUtils.and(PAGES_FILTER, XML_FILTER);

    /**
     * A file filter for toc XML files.
     */
    public static final IOFileFilter TOC_XML_FILTER = FileFilterUtils.and(TOC_FILTER, XML_FILTER);

    /**
     * A file filter for bundle XML files.
     */
    private static final IOFileFilter BUNDLE_XML_FILTER = FileFilterUtils.and(BUNDLE_FILTER, XML_FILTER);

    /**
     * Unavailable.
     */
    private BundleLoader() {
    }

    /**
     * Returns an Observable which lazily loads a ContentBundle from a content source.
     *
     * @param contentSource The content source.
     * @return An Observable emitting the ContentBundle when subscribed to.
     */
    public static Observable<ContentBundle> load(final ContentProvider contentSource) {
        // Nothing is read until the returned Observable is subscribed to.
        return loadDeferred(contentSource);
    }

    /**
     * Returns an Observable which loads a ContentBundle.
     *
     * @param contentSource The ContentBundle locator.
     * @return An Observable emitting the ContentBundle when the returned Observable is subscribed to.
     */
    public static Observable<ContentBundle> loadDeferred(final ContentProvider contentSource) {
        // defer builds a new source on every subscription, so each subscriber reads the files
        // again instead of sharing one result.
        return Observable.defer(() -> loadSingle(contentSource));
    }

    /**
     * Returns an ObservableSource emitting a ContentBundle when a Consumer subscribed to it.
     *
     * @param contentSource The ContentBundle locator.
     * @return An ObservableSource emitting the ContentBundle or an Error if it does not exist or couldn't be loaded.
     */
    private static ObservableSource loadSingle(final ContentProvider contentSource) throws Exception {
        // fromCallable runs loadBundle on the subscribing thread and passes any exception to
        // onError.
        return Observable.fromCallable(() -> loadBundle(contentSource));
    }

    /**
     * Synchronously loads a ContentBundle.
     *
     * @param contentSource The content source to load the ContentBundle files from.
     * @return The ContentBundle read from the content source.
     * @throws Exception A FileNotFoundException if no pages/toc files were found, or any error while reading them.
     */
    private static ContentBundle loadBundle(final ContentProvider contentSource) throws Exception {
        // Both listings are taken before any file is opened. Either may be null; the branches
        // below treat null like an empty listing.
        final String[] pages = contentSource.listCached(PAGES_XML_FILTER);
        final String[] toc = contentSource.listCached(TOC_XML_FILTER);
        final PKBeanFactory beanFactory = new PKBeanFactory(contentSource);
        final PagesLoader pagesLoader = new PagesLoader(contentSource, beanFactory);
        final TocLoader tocLoader = new TocLoader(contentSource, beanFactory);
        final ContentBundleMapper contentBundleMapper = new ContentBundleMapper();
        // Several pages and several toc files are merged into one bundle. The counts only need to
        // be above one, not equal, so three pages files and two toc files still merge.
        if (pages != null && pages.length > 1 && toc != null && toc.length > 1) {
            final BundleMerger bundleMerger = new BundleMerger();
            final List<PKPages> pkPages = new ArrayList<>();
            // Files are loaded in listing order, and any failure aborts the whole load.
            for (final String pageName : pages) {
                final PKPages pkPage = pagesLoader.loadPages(pageName);
                pkPages.add(pkPage);
            }
            final List<PKTOC> pktocs = new ArrayList<>();
            for (final String tocName : toc) {
                final PKTOC pktoc = tocLoader.loadToc(tocName);
                pktocs.add(pktoc);
            }
            final Pair<PKPages, PKTOC> mergedBundle = bundleMerger.merge(new Pair<>(pkPages, pktocs));
            return contentBundleMapper.toContentBundle(mergedBundle);
        } else if (pages != null && pages.length == 1 && toc != null && toc.length == 1) {
            final PKPages pkPages = pagesLoader.loadPages(pages[0]);
            final PKTOC pktoc = tocLoader.loadToc(toc[0]);
            final Pair<PKPages, PKTOC> mappableBundle = new Pair<>(pkPages, pktoc);
            return contentBundleMapper.toContentBundle(mappableBundle);
        } else {
            LOG.warn("No pages.xml / toc.xml or bundle.xml found");
            throw new FileNotFoundException("No pages.xml / toc.xml or bundle.xml found");
        }
    }

    /**
     * Returns the entry for the current locale, language or default.
     * <p>
     * If the entries contain region-specific entries (<code>en_US</code>) and the current locale is
     * <code>en_GB</code>, the <code>en</code> entry will be returned, if present.
     *
     * @param values The name/value pairs.
     * @return The entry for the current locale, language or default entry.
     */
    public static String localizedValue(final Map<String, String> values) {
        if (values == null) {
            return null;
        }

        // The preferred locales are tried in order. For each locale, the full locale key is tried
        // first, then the bare language, then any region variant of that language.
        final LocaleListCompat locales = LocaleListCompat.getAdjustedDefault();
        final Set<Map.Entry<String, String>> entrySet = values.entrySet();
        for (int i = 0, size = locales.size(); i < size; ++i) {
            final Locale locale = locales.get(i);
            // Locale.toString gives keys such as "en_GB", which must match the map keys exactly.
            final String localeLocale = locale.toString();
            if (values.containsKey(localeLocale)) {
                return values.get(localeLocale);
            }

            final String languageLocale = locale.getLanguage();
            if (values.containsKey(languageLocale)) {
                return values.get(languageLocale);
            }

            // Locale.ENGLISH keeps the formatting of the pattern independent of the device locale.
            // For language "en" the pattern is "^en_.+", which matches "en_US" but not "en" or
            // "eng".
            final String languagePrefix = String.format(Locale.ENGLISH, "^%s_.+", languageLocale);
            final Pattern languagePattern = Pattern.compile(languagePrefix);
            // When several region variants match, the first one in the map's iteration order wins.
            for (final Map.Entry<String, String> e : entrySet) {
                final String key = e.getKey();
                if (key != null && languagePattern.matcher(key).matches()) {
                    return e.getValue();
                }
            }
        }

        // The entry stored under the null key is the default, which is how ContentBundleMapper
        // stores its single values. An empty map or a map without that entry gives null.
        return values.get(null);

    }

    /**
     * Returns the "toc" navigation if present, otherwise the "default" navigation, otherwise null.
     * Types are matched ignoring case.
     */
    public static Navigation findTocNavigation(final ContentBundle contentBundle) {
        if (contentBundle == null) {
            return null;
        }

        final Navigation tocNavigation = contentBundle.findNavigationByType("toc");
        if (tocNavigation != null) {
            return tocNavigation;
        } else {
            final Navigation defaultNavigation = contentBundle.findNavigationByType("default");
            if (defaultNavigation != null) {
                return defaultNavigation;
            }
        }
        return null;
    }
}
