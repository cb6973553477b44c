package com.raltalor.purple.android.app.purple.menu;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltalor.purple.android.app.purple.R;

/**
 * A row of the side menu ({@code item_appmenu}): an icon and a title; a checkable row shows the checked state (the
 * entry of the screen shown now) through {@code state_checked}. It keeps the menu item it shows, which the adapter's
 * click listener reads.
 */
public class AppMenuItemView extends LinearLayout implements Checkable {

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private TextView titleView;

    private ImageView iconView;

    private AppMenuItem currentMenuItem;

    private boolean checkable;

    private boolean checked;

    public AppMenuItemView(Context context) {
        super(context);
    }

    public AppMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = findViewById(R.id.appmenu_item_title);
        iconView = findViewById(R.id.appmenu_item_icon);
    }

    public AppMenuItem getCurrentMenuItem() {
        return currentMenuItem;
    }

    public void setCurrentMenuItem(AppMenuItem currentMenuItem) {
        this.currentMenuItem = currentMenuItem;
    }

    public void setText(@StringRes int text) {
        titleView.setText(text);
    }

    public void setText(CharSequence text) {
        titleView.setText(text);
    }

    public CharSequence getText() {
        return titleView.getText();
    }

    /** Shows the icon; 0 hides it. */
    public void setIcon(@DrawableRes int icon) {
        if (icon == 0) {
            iconView.setImageDrawable(null);
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setImageResource(icon);
            iconView.setVisibility(View.VISIBLE);
        }
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
        if (!checkable) {
            setChecked(false);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        boolean newState = checked && checkable;
        if (this.checked != newState) {
            this.checked = newState;
            refreshDrawableState();
        }
        setActivated(newState);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        final int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }
}
