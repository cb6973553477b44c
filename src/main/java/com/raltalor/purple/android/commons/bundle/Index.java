/*
 * Holds the ordered contents of a bundle and looks entries up by id, alias, page index or target
 * URL. Each lookup scans the list and returns the first match. It is read from XML with Simple and
 * passed between components as a Parcelable.
 */
package com.raltalor.purple.android.commons.bundle;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltalor.purple.android.commons.uri.PkappSchemeNormalizer;
import com.raltalor.purple.android.commons.uri.UriPatterns;
import com.raltalor.purple.android.commons.uri.UriResolver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
@SuppressWarnings("unused")
public class Index implements Parcelable {

    /**
     * List of contents.
     */
    @ElementList(entry = "content", inline = true, required = false)
    private List<Content> mContents;

    /**
     * Constructs a new index.
     */
    public Index() {
        mContents = new ArrayList<>();
    }

    /**
     * Constructs a new Index from a parcelable object.
     *
     * @param in The parcelable to copy the content from.
     */
    private Index(final Parcel in) {
        mContents = new ArrayList<>();
        in.readTypedList(mContents, Content.CREATOR);
    }

    public List<Content> getContents() {
        return Collections.unmodifiableList(mContents);
    }

    /**
     * The list is copied in, and getContents hands out a read-only view, so contents change only
     * through this setter.
     */
    public void setContents(List<Content> contents) {
        this.mContents = new ArrayList<>(contents);
    }

    public Content findContentById(final String id) {
        for (final Content c : mContents) {
            // Comparing from the argument side means a null id or alias throws
            // NullPointerException, while contents with null values are simply skipped.
            if (id.equals(c.getId())) {
                return c;
            }
        }
        return null;
    }

    public Content findContentByAlias(final String alias) {
        for (final Content content : mContents) {
            if (alias.equals(content.getAlias())) {
                return content;
            }
        }
        return null;
    }

    /**
     * Returns the list position, not the page index: for contents with page indices 5, 6 and 7,
     * asking for 6 gives 1. A null argument or no match also gives 0, so a miss looks like the
     * first position.
     */
    public int findIndexOfPageIndex(final Integer pageIndex) {
        if (pageIndex == null) {
            return 0;
        }

        for (final Content content : mContents) {
            if (pageIndex.equals(content.getPageIndex())) {
                return mContents.indexOf(content);
            }
        }
        return 0;
    }

    public Content findContentByTargetUrl(final String targetUrl) {
        if (targetUrl == null) {
            return null;
        }

        // The URL is normalized and resolved before pattern matching; if that yields null, no
        // lookup is made.
        final String normalizedTargetUrl = UriResolver.resolve(PkappSchemeNormalizer.normalize(targetUrl));
        if (normalizedTargetUrl == null) {
            return null;
        }

        final Matcher pageMatcher = UriPatterns.PAGE_OPEN.matcher(normalizedTargetUrl);
        final Matcher pageAliasMatcher = UriPatterns.PAGE_ALIAS_OPEN.matcher(normalizedTargetUrl);
        final Matcher pageIndexMatcher = UriPatterns.PAGE_INDEX_OPEN.matcher(normalizedTargetUrl);
        // Patterns are tried alias first, then page index, then page id, and the first one that
        // matches decides the lookup.
        if (pageAliasMatcher.matches()) {
            return findContentByAlias(pageAliasMatcher.group(1));
        } else if (pageIndexMatcher.matches()) {
            final int pageIndex = Integer.valueOf(pageIndexMatcher.group(1));
            return findContentByPageIndex(pageIndex);
        } else if (pageMatcher.matches()) {
            return findContentById(pageMatcher.group(1));
        } else {
            // Otherwise the raw, unnormalized URL must exactly equal a content's stored target
            // URL.
            for (final Content content : mContents) {
                if (targetUrl.equals(content.getTargetUrl())) {
                    return content;
                }
            }
            return null;
        }
    }

    public Content findContentByPageIndex(final int pageIndex) {
        // Negative indexes are rejected before scanning.
        if (pageIndex < 0) {
            return null;
        }
        for (final Content content : mContents) {
            if (pageIndex == content.getPageIndex()) {
                return content;
            }
        }
        return null;
    }

    /**
     * An empty index counts as all excluded and returns true.
     */
    public boolean hasOnlyExcludedPages() {
        for(final Content content : getContents()) {
            if (!content.isExcludeFromPaging()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Only the content list is written, matching what the private constructor reads back.
        dest.writeTypedList(mContents);
    }

    public static final Parcelable.Creator<Index> CREATOR = new Parcelable.Creator<Index>() {

        @Override
        public Index createFromParcel(final Parcel in) {
            return new Index(in);
        }

        @Override
        public Index[] newArray(final int size) {
            return new Index[size];
        }
    };

}
