/*
 * Supplies the channel pager's pages from its own copy of the publication list. Until
 * setPublications first runs there are no pages. After that, an empty list yields a single
 * EmptyChannelFragment page; otherwise there is one detail fragment per publication, built by the
 * factory with the layout config. getItemPosition makes the pager rebuild pages when switching
 * between the empty and filled states.
 */
package com.raltalor.purple.android.kiosk.purple.channel;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.raltalor.purple.android.commons.adapter.BaseFragmentStatePagerAdapter;
import com.raltalor.purple.android.kiosk.purple.KioskFragmentFactory;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ChannelPagerAdapter extends BaseFragmentStatePagerAdapter {

    private final KioskFragmentFactory fragmentFactory;

    private final List<Publication2> publications = new ArrayList<>();

    private ChannelConfigPair layoutConfig;

    private boolean hasLoaded;

    ChannelPagerAdapter(Fragment owner, KioskFragmentFactory fragmentFactory) {
        super(owner);
        this.fragmentFactory = fragmentFactory;
    }

    /**
     * An empty list always gives the placeholder, matching the single page getCount reports;
     * position 0 is flagged to the factory as the first page.
     */
    @Override
    public Fragment getItem(int position) {
        // empty channel
        if (publications.isEmpty()) {
            return new EmptyChannelFragment();
        }
        Publication2 publication = publications.get(position);
        boolean firstPage = position == 0;
        return fragmentFactory.createIssueDetailFragment(publication, layoutConfig, firstPage);
    }

    @Override
    public int getItemPosition(Object item) {
        // Pages of the wrong kind for the current list, such as the placeholder after publications
        // arrive, are dropped with POSITION_NONE.
        boolean shouldBeChannel = item instanceof EmptyChannelFragment && !publications.isEmpty();
        boolean shouldBeEmpty = item instanceof ChannelFragment && publications.isEmpty();
        if (shouldBeChannel || shouldBeEmpty) {
            return POSITION_NONE;
        }
        // A ChannelFragment with a publication id is reported as POSITION_NONE whether or not the
        // id is still listed, so it is recreated on each notifyDataSetChanged; all other items
        // keep their place.
        if (item instanceof ChannelFragment) {
            Bundle args = ((ChannelFragment) item).getArguments();
            String id = args.getString("ARG_PUBLICATION_ID");
            if (id != null) {
                int oldIndex = indexOfPublication(id);
                if (oldIndex == -1) {
                    // publication got removed
                    return POSITION_NONE;
                }
                return POSITION_NONE;
            }
        }
        return POSITION_UNCHANGED;
    }

    @Override
    public int getCount() {
        // E.g. 0 pages before loading, 1 after loading an empty list, and 5 after loading five
        // publications.
        return hasLoaded && publications.isEmpty() ? 1 : publications.size();
    }

    /**
     * A read-only view of the live list, not a copy, so it reflects later setPublications calls.
     */
    public List<Publication2> getCurrentPrimaryItemField2() {
        return Collections.unmodifiableList(publications);
    }

    public void setPublications(List<Publication2> publications, ChannelConfigPair layoutConfig) {
        this.hasLoaded = true;
        this.layoutConfig = layoutConfig;
        // Copies into the owned list so later changes to the caller's list do not affect the
        // pages; notifyDataSetChanged then makes the pager query getItemPosition for each page.
        this.publications.clear();
        this.publications.addAll(publications);
        notifyDataSetChanged();
    }

    /**
     * Linear search by getId; returns -1 when no publication matches.
     */
    private int indexOfPublication(String currentPublicationId) {
        for (int i = 0, size = this.publications.size(); i < size; i++) {
            if (currentPublicationId.equals(this.publications.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

}
