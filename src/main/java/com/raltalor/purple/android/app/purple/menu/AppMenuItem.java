package com.raltalor.purple.android.app.purple.menu;

/**
 * One row of the side menu's list ({@link MenuAdapter}): its id (entries are matched to the screen shown by it), the
 * view type its holder is made for, and whether it can be checked as the entry of the screen shown now.
 */
public abstract class AppMenuItem {

    private boolean checked;

    /** The item's id: an entry's action URL, else a fixed name of the row. */
    public abstract String getId();

    /** The adapter's view type: 1 entry, 2 search, 3 status bar spacer, 4 separator, 5 image, 6 settings, 7 current issue, 8 top placeholder. */
    public abstract int getItemTypeId();

    public boolean isCheckable() {
        return false;
    }

    public boolean isChecked() {
        return checked;
    }

    /** Checks the item; an item that is not checkable stays unchecked. */
    public void setChecked(boolean checked) {
        this.checked = checked && isCheckable();
    }
}
