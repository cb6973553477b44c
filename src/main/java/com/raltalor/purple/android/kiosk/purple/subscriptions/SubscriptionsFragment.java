/*
 * Shows a list of purchasable subscriptions, one row per product, each with an icon, title,
 * description and purchase button whose caption and enabled state follow subscription status,
 * connectivity and the loaded price. With an issue id, rows come from that issue's edition and are
 * kept when their publication's current issue is that id or they unlock all content; without one,
 * rows come from every publication in the kiosk catalog. The stream is filtered, deduplicated by
 * product id and sorted by sort index, then cached in the subscriptions list and inflated row by
 * row on the main thread. Each row is tagged with its product id, and billing callbacks and
 * network changes find rows by that tag to refresh their buttons. The billing listener lives from
 * onCreate to onDestroy, the connectivity listener from onResume to onPause, and the stream
 * disposables until the view detaches.
 */
package com.raltalor.purple.android.kiosk.purple.subscriptions;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.raltalor.purple.android.app.ActionBarConfig;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.commons.network.ApiUrlBuilder;
import com.raltalor.purple.android.commons.connectivity.ConnectivityListener;
import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.commons.connectivity.NetworkType;
import com.raltalor.purple.android.commons.ui.FragmentTransactions;
import com.raltalor.purple.android.commons.view.ViewUtils;
import com.raltalor.purple.android.kiosk.BillingCallbacks;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.purple.BillingUnavailableDialogFragment;
import com.raltalor.purple.android.kiosk.purple.FragmentVisibilityListener;
import com.raltalor.purple.android.kiosk.purple.KioskBaseFragment;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextActivityComponent;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;
import com.raltalor.purple.android.kiosk.purple.KioskPlaceholder;
import com.raltalor.purple.android.kiosk.purple.PieProgressDrawable;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Product;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Subscription;
import com.raltalor.purple.android.kiosk.purple.model.domain.Receipt;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubscriptionsFragment extends KioskBaseFragment implements ConnectivityListener {

    static final Logger LOG = LoggerFactory.getLogger(SubscriptionsFragment.class);

    /**
     * Holds the subscription rows; set to null when the view detaches, which updateButtonState
     * checks before touching any row.
     */
    ViewGroup container;

    /**
     * Sorted copy of the shown subscriptions, null until the list first loads; used to refresh
     * every button and to look up a product's period for its caption.
     */
    List<Subscription> subscriptions;

    ApiUrlBuilder imageUrlBuilder;

    StoreManager purchaseManager;

    ConnectivityMonitor connectivityMonitor;

    KioskManagerImpl subscriptionRepository;

    /**
     * Keeps a reference to this fragment; added to the store manager in onCreate and removed in
     * onDestroy.
     */
    private final BillingEventListener billingListener = new BillingEventListener(this);
    /**
     * Holds the list stream and one price fetch per row; cleared rather than disposed on view
     * detach, so it can take new streams when the view is created again.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Null or empty selects the kiosk-wide source in createSubscriptionSource.
     */
    private String issueId;

    public SubscriptionsFragment() {
        super(true);
    }

    public static Fragment newInstance(String issueId) {
        final SubscriptionsFragment fragment = new SubscriptionsFragment();
        Bundle args = new Bundle();
        // The key is left out for a null id, so onCreate reads back null and the kiosk-wide list
        // is shown.
        if (issueId != null) {
            args.putString("ISSUE_ID", issueId);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void performInjection(PurpleKioskContextActivityComponent component) {
        component.inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so the home item reaches onOptionsItemSelected.
        setHasOptionsMenu(true);

        // purchaseManager must already be injected here, before any billing callback can arrive.
        this.purchaseManager.addListener(this.billingListener);

        // Arguments are always set by newInstance; an empty id is treated like null, since
        // TextUtils.isEmpty covers both.
        issueId = getArguments().getString("ISSUE_ID");
    }

    @Override
    protected View onCustomCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.fragment_kiosk_subscriptions, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        container = ViewUtils.findView(view, AppResources.id.container_subscriptions);
        // Drops rows left from an earlier view so rows are not added twice.
        container.removeAllViews();

        final Observable<Subscription> source = observeSubscriptions();
        // Hidden items are dropped and product ids deduplicated again, because the issue branch of
        // the source does not deduplicate. toSortedList emits only once the source completes, so
        // no row appears before then; sort indexes 3, 1, 2 give rows in order 1, 2, 3. Loading
        // runs on the io scheduler, rows are built on the main thread, and an error is only
        // logged, leaving the container empty.
        disposables.add(source
                .filter(item -> !item.isHidden())
                .distinct(Product::getProductId)
                .toSortedList((l, r) -> Integer.valueOf(l.getSortIndex()).compareTo(Integer.valueOf(r.getSortIndex())))
                .toObservable()
                .doOnNext(this::setSubscriptions)
                .flatMap(Observable::fromIterable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::addSubscriptionView, e -> LOG.warn("Could not add subscriptions: {}", e.getMessage(), e))
        );
    }

    /**
     * Runs before flatMap emits the first row, so findSubscription can already resolve periods
     * while rows are being added.
     */
    private void setSubscriptions(List subscriptions) throws Exception {
        this.subscriptions = new ArrayList<>(subscriptions);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with the unregister in onPause, so network changes only refresh buttons while the
        // fragment is resumed.
        this.connectivityMonitor.registerConnectivityListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home pops this fragment's own child back stack.
            FragmentTransactions.popChildBackStack(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        this.connectivityMonitor.unregisterConnectivityListener(this);

        super.onPause();
    }

    @Override
    protected void onViewDetached() {
        super.onViewDetached();

        // Disposes the list stream and pending price fetches, so their callbacks do not reach rows
        // that no longer exist.
        this.disposables.clear();

        // Null marks that no rows exist; updateButtonState returns early until a new view is
        // created.
        this.container = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing extra is saved; issueId is read again from the arguments.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Matches the addListener call in onCreate.
        this.purchaseManager.unregisterListener(this.billingListener);

        super.onDestroy();
    }

    public void onBackPressed() {
        // Unlike the home item, this pops the parent's child back stack, and does nothing without
        // a parent.
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            FragmentTransactions.popChildBackStack(parentFragment);
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig() {
        return null;
    }

    @Override
    public void onNetworkConnected(NetworkType networkType) {
        // A button's enabled state depends on connectivity, so both network events refresh every
        // row.
        updateAllButtons();
    }

    @Override
    public void onNetworkDisconnected() {
        updateAllButtons();
    }

    private Observable<Subscription> observeSubscriptions() {
        // Deferred so the repository is only queried on subscription, which subscribeOn places on
        // the io scheduler.
        return Observable.defer(this::createSubscriptionSource);
    }

    private ObservableSource createSubscriptionSource() throws Exception {
        // With an issue id, only subscriptions from that issue's edition are offered.
        if (!TextUtils.isEmpty(this.issueId)) {
            return this.subscriptionRepository.observeIssue(this.issueId)
                    .flatMapObservable(SubscriptionsFragment::subscriptionsOfIssue)
                    .filter(this::matchesIssue);
        }
        // Catalog to publications to subscriptions; items without a product id are skipped, and a
        // product listed under several publications yields one row.
        return this.subscriptionRepository.loadKiosk()
                .flatMapObservable(SubscriptionsFragment::flattenItems)
                .flatMap(SubscriptionsFragment::flattenSubscriptions)
                .filter(Product::hasProductId)
                .distinct(Product::getProductId);
    }

    private static ObservableSource<Subscription> subscriptionsOfIssue(Issue issue) throws Exception {
        return Observable.fromIterable(issue.getEdition().getSubscriptions());
    }

    private boolean matchesIssue(Subscription subscription) throws Exception {
        // issueId is non-null here because this filter is only used in the issue branch. A
        // subscription whose publication's current issue equals issueId, or one that unlocks all
        // content, is kept.
        return (this.issueId.equals(subscription.getPublication().getCurrentIssueId()) || subscription.isUnlocksAllContent());
    }

    private static ObservableSource<Publication2> flattenItems(Catalog catalog) throws Exception {
        return Observable.fromIterable(catalog.getPublications());
    }

    private static ObservableSource<Subscription> flattenSubscriptions(Publication2 publication) throws Exception {
        return Observable.fromIterable(publication.getSubscriptions());
    }

    View addSubscriptionView(final Subscription subscription) {
        // Repeated for each row; it shows the container and tells a listening parent that this
        // fragment is visible.
        this.container.setVisibility(View.VISIBLE);
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof FragmentVisibilityListener) {
            ((FragmentVisibilityListener) parentFragment).onFragmentVisibilityChanged(this, true);
        }

        String title = subscription.getDisplayName();
        String description = subscription.getDisplayDescription();

        LOG.debug("addSubscriptionView for {} / {}", title, description);

        // Not attached on inflation; the row is added to the container only after it is filled in.
        View v = LayoutInflater.from(getActivity()).inflate(AppResources.layout.inc_kiosk_subscription, this.container, false);

        ImageView icon = ViewUtils.findView(v, AppResources.id.img_subscription_icon);
        TextView titleView = ViewUtils.findView(v, AppResources.id.txt_subscription_title);
        TextView descriptionView = ViewUtils.findView(v, AppResources.id.txt_subscription_description);
        Button button = ViewUtils.findView(v, AppResources.id.btn_subscription_purchase);
        // Starts the store flow for this product; the outcome arrives through billingListener.
        button.setOnClickListener(clicked -> purchaseManager.startStoreFlow(getActivity(), subscription.getProductId()));

        // The tag is the key applyButtonState uses with findViewWithTag to find this row again.
        v.setTag(subscription.getProductId());

        if (icon != null) {
            String thumbnailUrl = subscription.getThumbnailUrl();
            PieProgressDrawable pieProgressDrawable = createIcon(subscription);
            // Without a thumbnail the pie drawable is the icon; otherwise it stands as
            // placeholder, fallback and error image while Glide loads the built URL.
            if (TextUtils.isEmpty(thumbnailUrl)) {
                icon.setImageDrawable(pieProgressDrawable);
            } else {
                String iconUrl = this.imageUrlBuilder.buildUriBuilder(thumbnailUrl).build().toString();
                Glide.with(this)
                        .asDrawable()
                        .apply(RequestOptions.placeholderOf(pieProgressDrawable)
                                .fallback(pieProgressDrawable)
                                .error(pieProgressDrawable))
                        .load(iconUrl)
                        .into(icon);
            }
        }

        titleView.setText(title);
        if (descriptionView != null) {
            descriptionView.setText(description);
        }
        // Shows the loading text until the price fetch finishes; enabled only by connectivity for
        // now.
        button.setText(AppResources.string.loading);
        button.setEnabled(this.connectivityMonitor.isConnected());

        this.container.addView(v);

        // A failed fetch is only logged, so the button keeps its loading caption.
        disposables.add(this.purchaseManager.fetch(subscription)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Subscription item) -> {
                    onPriceLoaded(subscription, item);
                }, error -> {
                    LOG.warn("Could not retrieve price for subscription: {}", error.getMessage());
                })
        );

        return v;
    }

    private void onPriceLoaded(Subscription subscription, Subscription item) throws Exception {
        // The emitted item is ignored; the caption is built from the subscription that was passed
        // to fetch.
        updateButtonState(subscription);
    }

    private PieProgressDrawable createIcon(final Subscription subscription) {
        final Context context = getContext();
        int bgColor = ContextCompat.getColor(context, AppResources.color.kiosk_subscription_icon_background_color);
        int fgColor = ContextCompat.getColor(context, AppResources.color.kiosk_subscription_icon_foreground_color);
        // The drawable is drawn from the period's fraction of a year along with the two theme
        // colours.
        float fraction = subscription.getPeriod().getFractionOfYear();
        return new PieProgressDrawable(bgColor, fgColor, fraction);
    }

    private void updateAllButtons() {
        // Does nothing before the list loads, and skips null entries.
        if (subscriptions != null) {
            for (final Subscription subscription : this.subscriptions) {
                if (subscription != null) {
                    applyButtonState(subscription);
                }
            }
        }
    }

    void updateButtonState(Product purchasableItem) {
        LOG.debug("updateButtonState[purchasableItem={}]", purchasableItem);
        // Calls after the view detached are dropped here.
        if (this.container == null) {
            return;
        }
        applyButtonState(purchasableItem);
    }

    void applyButtonState(Product purchasableItem) {
        // getString and getResources need the fragment to be attached.
        if (!isAdded()) {
            return;
        }
        final String itemId = purchasableItem.getProductId();
        // A product with no row on screen is ignored.
        final View v = this.container.findViewWithTag(itemId);
        if (v != null) {
            final Button btn = (Button) v.findViewById(AppResources.id.btn_subscription_purchase);
            boolean isSubscribed;
            isSubscribed = this.purchaseManager.isSubscribed(itemId);
            // Enabled only when the product is not subscribed and the device is connected.
            btn.setEnabled(!isSubscribed && this.connectivityMonitor.isConnected());

            if (isSubscribed) {
                btn.setText(AppResources.string.subscription_active);
                btn.setBackgroundResource(AppResources.drawable.btn_kiosk_subscriptions_active);
            } else {
                String purchaseButtonCaption = getString(AppResources.string.purchase);
                String price = purchasableItem.getFormattedPrice();
                Subscription subscription = findSubscription(itemId);
                boolean hasSubscription = subscription != null;
                // The period caption needs both a cached subscription and a formatted price;
                // otherwise, or for a period not listed below, the plain purchase caption is kept.
                // For THREE_MONTHS with price p, the plural is chosen for quantity 3 and formatted
                // with 3 and p.
                if (hasSubscription && purchasableItem.hasFormattedPrice()) {
                    switch (subscription.getPeriod()) {
                        case SEVEN_DAYS:
                            purchaseButtonCaption = getString(AppResources.string.purchase_subscription_one_week, price);
                            break;
                        case SIX_MONTHS:
                            purchaseButtonCaption = getResources().getQuantityString(AppResources.plurals.purchase_subscription_months, 6, 6, price);
                            break;
                        case THREE_MONTHS:
                            purchaseButtonCaption = getResources().getQuantityString(AppResources.plurals.purchase_subscription_months, 3, 3, price);
                            break;
                        case TWO_MONTHS:
                            purchaseButtonCaption = getResources().getQuantityString(AppResources.plurals.purchase_subscription_months, 2, 2, price);
                            break;
                        case ONE_MONTH:
                            purchaseButtonCaption = getResources().getQuantityString(AppResources.plurals.purchase_subscription_months, 1, 1, price);
                            break;
                        case ONE_YEAR:
                            purchaseButtonCaption = getString(AppResources.string.purchase_subscription_one_year, price);
                            break;
                    }
                }
                btn.setText(purchaseButtonCaption);
                btn.setBackgroundResource(AppResources.drawable.btn_kiosk);
            }
        }
    }

    /**
     * Linear search of the cached list; returns the first product id match, or null when nothing
     * matches or the list is not loaded.
     */
    private Subscription findSubscription(String itemId) {
        if (this.subscriptions != null) {
            for (Subscription sub : this.subscriptions) {
                if (itemId.equals(sub.getProductId())) {
                    return sub;
                }
            }
        }
        return null;
    }

    /**
     * Static nested class holding an explicit fragment reference, so it reaches the fragment only
     * through that field.
     */
    private static class BillingEventListener extends BillingCallbacks {

        private static final Logger LOG = LoggerFactory.getLogger(BillingEventListener.class);

        private final SubscriptionsFragment fragment;

        BillingEventListener(SubscriptionsFragment fragment) {
            super();
            this.fragment = fragment;
        }

        // a store check ended (granted, rejected or unchanged): the buttons show the new state
        @Override
        public void onSuccess() {
            this.fragment.updateAllButtons();
        }

        /**
         * Errors and cancellations also refresh every button, so none keeps a stale state.
         */
        @Override
        public void onError() {
            this.fragment.updateAllButtons();
        }

        @Override
        public void onCancel() {
            this.fragment.updateAllButtons();
        }

        @Override
        public void onPurchaseSucceeded(String storeId, Receipt receipt) {
            // Only the purchased product's row is refreshed, and only while rows exist and the
            // store id maps to a known subscription.
            final Subscription subscription = this.fragment.purchaseManager.findPurchase(storeId);
            if (this.fragment.container != null && subscription != null) {
                this.fragment.applyButtonState(subscription);
            }
        }

        @Override
        public void onPurchaseFailed(String productId, BillingServiceStrategy.BillingListener.FailureReason reason) {

            LOG.warn("onPurchaseFailure[productId={}, reason={}]", productId, reason);
            // Only BILLING_UNAVAILABLE for a known product shows the dialog, passing
            // BillingUnavailableDialogFragment.TAG to showDialogIfAbsent; any other reason is only
            // logged.
            if (reason == BillingServiceStrategy.BillingListener.FailureReason.BILLING_UNAVAILABLE) {
                final Subscription subscription = this.fragment.purchaseManager.findPurchase(productId);
                if (subscription != null) {
                    LOG.warn("Could not buy subscription {}", subscription);
                    FragmentTransactions.showDialogIfAbsent(this.fragment.getChildFragmentManager(), BillingUnavailableDialogFragment.TAG, BillingUnavailableDialogFragment::newInstance);
                }
            }
        }

        @Override
        public void onIdle() {
            // Goes through updateButtonState, which skips the refresh when the view has detached.
            if (this.fragment.subscriptions != null) {
                for (Subscription subscription : this.fragment.subscriptions) {
                    this.fragment.updateButtonState(subscription);
                }
            }

            // mEventBus comes from the base fragment; a KioskPlaceholder event is posted on every
            // idle callback.
            this.fragment.mEventBus.post(new KioskPlaceholder());
        }
    }
}
