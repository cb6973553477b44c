package com.raltalor.purple.android.commons;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.raltalor.purple.android.app.BaseFragment;
import com.raltalor.purple.android.app.ToolbarHost;
import com.raltalor.purple.android.commons.ui.ActivityUtils;
import com.raltalor.purple.android.commons.ui.FragmentTransactions;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

@Metadata(
        mv = {1, 1, 13},
        d1 = {"\0&\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0002\n\0\n\u0002\u0010\u000b\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000e\n\0\b&\u0018\u00002\u00020\u0001B\u0005\u00a2\u0006\u0002\u0010\u0002J\b\u0010\u0003\u001a\u00020\u0004H\u0016J\u0010\u0010\u0005\u001a\u00020\u00062\u0006\u0010\u0007\u001a\u00020\bH\u0016J\u0010\u0010\t\u001a\u00020\u00042\u0006\u0010\n\u001a\u00020\u000bH\u0004\u00a8\u0006\f"},
        d2 = {"Lcom/raltalor/purple/android/commons/PurpleBaseFragment;", "Lcom/raltalor/purple/android/app/BaseFragment;", "()V", "closeIfPossible", "", "onOptionsItemSelected", "", "item", "Landroid/view/MenuItem;", "setActionBarTitle", "title", "", "commons_release"}
)
public abstract class PurpleBaseFragment extends BaseFragment {
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        if (item.getItemId() == android.R.id.home) {
            closeIfPossible();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void closeIfPossible() {
        FragmentTransactions.popChildBackStack((Fragment) this);
    }

    protected final void setActionBarTitle(String title) {
        Intrinsics.checkParameterIsNotNull(title, "title");
        AppCompatActivity activity = ActivityUtils.getAppCompatActivity((Fragment) this);
        if (!(activity instanceof ToolbarHost)) {
            activity = null;
        }
        ToolbarHost toolbarHost = (ToolbarHost) activity;
        if (toolbarHost != null) {
            toolbarHost.setSubtitle(title);
        }
    }
}
