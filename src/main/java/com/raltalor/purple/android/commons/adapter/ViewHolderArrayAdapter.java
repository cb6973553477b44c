package com.raltalor.purple.android.commons.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * A base {@link android.widget.ArrayAdapter} implementation which supports the {@code ViewHolder} pattern.
 *
 * @param <T> the object type this {@link android.widget.ArrayAdapter} should support
 */
public abstract class ViewHolderArrayAdapter<T> extends ArrayAdapter<T> {

    /**
     * the layout ID
     */
    private final int layoutResId;

    /**
     * a layout inflater
     */
    protected final LayoutInflater inflater;

    /**
     * Default constructor. This adapter will have 0 layout ID, thus {@link #createView(int, ViewGroup)} has to be
     * overridden, otherwise inflating the item views fails.
     * <p>
     * Besides that, the abstract factory method {@link #createHolder(android.view.View, int)} has to be implemented.
     * </p>
     *
     * @param context a context reference
     */
    public ViewHolderArrayAdapter(final Context context) {
        this(context, 0);
    }

    /**
     * Main constructor. The layout ID is used to inflate the view of a {@link android.widget.ArrayAdapter} item.
     *
     * @param context     a context reference
     * @param layoutResId the layout ID to use for every {@link android.widget.ArrayAdapter} item
     */
    public ViewHolderArrayAdapter(final Context context, final int layoutResId) {
        // ArrayAdapter gets resource 0 because getView is final and overridden, so ArrayAdapter
        // never inflates anything itself. The real layout is kept in layoutResId and used by
        // createView.
        super(context, 0);

        this.layoutResId = layoutResId;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {
        // A holder is created only for a freshly made view. A recycled convertView keeps the tag
        // it got on creation, so createHolder runs once per view, not once per position.
        if (convertView == null) {
            convertView = createView(position, parent);
            // The tag has to be set before bindView, which reads it back.
            convertView.setTag(createHolder(convertView, position));
        }
        bindView(position, convertView);
        return convertView;
    }

    /**
     * Creates a view, using the {@link android.view.LayoutInflater} and the current {@link #layoutResId} like this:
     * {@code inflater.inflate(layoutResId, parent, false)}. Implementors can override this method to create the view in
     * a custom way.
     *
     * @param position the position in the item list
     * @param parent   the parent view
     * @return the view for the given position
     */
    protected View createView(final int position, final ViewGroup parent) {
        // Passing false for attachToRoot means the parent only supplies layout params. The
        // AdapterView adds the returned view itself.
        return inflater.inflate(layoutResId, parent, false);
    }

    /**
     * Handles the binding of data to the view. This method is called for every view in the list, no matter if it is a
     * recycled one or freshly inflated. Thus, binding means to bind the data of a specific item at the given position
     * to the given view.
     * <p>
     * The binding is done by the view holder stored in the given view's tag, which was created by
     * {@link #createHolder(android.view.View, int)}. Views without such a view holder are left unchanged.
     * </p>
     *
     * @param position the position of the logical item
     * @param view     the view which represents the logical item at the given position
     * @see ViewHolder#bind(Object, int)
     */
    protected final void bindView(final int position, final View view) {
        final Object tag = view.getTag();
        // If createHolder returned something that is not a ViewHolder, such as null, the view is
        // returned without being bound.
        if (tag instanceof ViewHolder) {
            final ViewHolder<T> holder = (ViewHolder<T>) tag;
            final T item = getItem(position);
            holder.bind(item, position);
        }
    }

    /**
     * Handles the creation of a view holder for the given view. Clients need to implement this method since there is no
     * default. The required parameter can be used to create the view holder.
     *
     * @param view     an initialized (but not bound) view
     * @param position the position of the logical item this view should represent
     * @return the view holder for the given view
     */
    protected abstract ViewHolder<T> createHolder(final View view, final int position);

    /**
     * A simple view holder. Stores the actual view for later use and even and especially for {@link
     * #bind(Object, int)} to bind the data to the stored view.
     *
     * @param <T> the type of object this view holder should bind
     */
    public static abstract class ViewHolder<T> {

        /**
         * the stored view
         */
        protected final View view;

        /**
         * Creates the view holder, taking an initialized view.
         *
         * @param view an initialized view
         */
        protected ViewHolder(final View view) {
            this.view = view;
        }

        /**
         * Binds the given object and position to the stored view. Every view needs to be filled with data, otherwise no
         * data is shown.
         *
         * @param object   the object to bind
         * @param position the position of the object in the logical collection
         */
        public abstract void bind(T object, int position);

    }

}
