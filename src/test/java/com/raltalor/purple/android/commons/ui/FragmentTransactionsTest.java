package com.raltalor.purple.android.commons.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.text.style.URLSpan;

import com.raltalor.purple.android.commons.text.span.ActivityUrlSpan;
import com.raltalor.purple.android.commons.view.ReusableFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentTransactionsTest {

    public static class PageFragment extends Fragment implements ReusableFragment {
        int reused;

        static PageFragment forPage(int page) {
            PageFragment fragment = new PageFragment();
            Bundle args = new Bundle();
            args.putInt("page", page);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onFragmentReused() {
            reused++;
        }
    }

    @Test
    public void anEqualFragmentKeepsTheCurrentOneAndTellsItThatItIsReused() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentManager manager = activity.getSupportFragmentManager();
        int container = android.R.id.content;

        PageFragment first = PageFragment.forPage(1);
        FragmentTransactions.replaceFragment(manager, first, container, true);
        manager.executePendingTransactions();
        assertSame(first, manager.findFragmentById(container));

        FragmentTransactions.replaceFragment(manager, PageFragment.forPage(1), container, true);
        manager.executePendingTransactions();
        assertSame(first, manager.findFragmentById(container));
        assertEquals(1, first.reused);

        PageFragment second = PageFragment.forPage(2);
        FragmentTransactions.replaceFragment(manager, second, container, true);
        manager.executePendingTransactions();
        assertSame(second, manager.findFragmentById(container));
        assertEquals(2, manager.getBackStackEntryCount());
        assertEquals("PageFragment", manager.getBackStackEntryAt(1).getName());
    }

    @Test
    public void urlSpansAreReplacedBySpansThatOpenFromTheActivity() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SpannableString text = new SpannableString("read more");
        text.setSpan(new URLSpan("https://example.invalid/more"), 5, 9, 0);

        UriUtils.replaceUrlSpans(activity, text);

        URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals(1, spans.length);
        assertEquals(ActivityUrlSpan.class, spans[0].getClass());
        assertEquals(5, text.getSpanStart(spans[0]));
        assertEquals(9, text.getSpanEnd(spans[0]));

        spans[0].onClick(null);
        android.content.Intent opened = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.invalid/more", opened.getDataString());
        assertNotSame(null, opened);
    }
}
