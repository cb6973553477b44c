package com.raltalor.purple.android.kiosk.purple.purchase;

import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Product;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Subscription;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.SetsKt;

@kotlin.Metadata(mv = {1, 1, 13}, d1 = "\0f\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010#\n\u0002\u0010\u000e\n\0\n\u0002\u0010%\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010!\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0010\u0002\n\u0002\b\u0012\n\u0002\u0010 \n\0\n\u0002\u0010\u001f\n\u0002\b\u0003\n\u0002\u0010\"\n\u0002\b\u0005\n\u0002\u0010\u000b\n\u0002\b\u0005\u0018\u00002\u00020\u0001B\u0005\u00a2\u0006\u0002\u0010\u0002J\u000e\u0010\u0015\u001a\u00020\u00162\u0006\u0010\u0017\u001a\u00020\u0005J\u0016\u0010\u0018\u001a\u00020\u00162\u0006\u0010\u0017\u001a\u00020\u00052\u0006\u0010\u0019\u001a\u00020\fJ\u001a\u0010\u001a\u001a\u00020\u00162\u0012\u0010\u001b\u001a\u000e\u0012\u0004\u0012\u00020\u0005\u0012\u0004\u0012\u00020\u00120\u0007J\u0016\u0010\u001c\u001a\u00020\u00162\u0006\u0010\u0017\u001a\u00020\u00052\u0006\u0010\u001d\u001a\u00020\u000eJ\u0016\u0010\u001e\u001a\u00020\u00162\u0006\u0010\u001f\u001a\u00020\u00052\u0006\u0010 \u001a\u00020\tJ\u0016\u0010!\u001a\u00020\u00162\u0006\u0010\u0017\u001a\u00020\u00052\u0006\u0010 \u001a\u00020\tJ\u0016\u0010\"\u001a\u00020\u00162\u0006\u0010#\u001a\u00020\u00052\u0006\u0010 \u001a\u00020\tJ\u0016\u0010$\u001a\u00020\u00162\u0006\u0010\u0017\u001a\u00020\u00052\u0006\u0010%\u001a\u00020\u0010J\u0016\u0010&\u001a\u00020\u00162\u0006\u0010\u0017\u001a\u00020\u00052\u0006\u0010\u001f\u001a\u00020\u0005J\u0016\u0010'\u001a\u00020\u00162\u0006\u0010\u0017\u001a\u00020\u00052\u0006\u0010#\u001a\u00020\u0005J\u0014\u0010(\u001a\b\u0012\u0004\u0012\u00020\f0)2\u0006\u0010\u0017\u001a\u00020\u0005J\u0012\u0010*\u001a\u000e\u0012\n\u0012\b\u0012\u0004\u0012\u00020\f0\u000b0+J\u0010\u0010,\u001a\u0004\u0018\u00010\u00122\u0006\u0010\u0017\u001a\u00020\u0005J\u0016\u0010-\u001a\n\u0012\u0004\u0012\u00020\u000e\u0018\u00010)2\u0006\u0010\u0017\u001a\u00020\u0005J\u0016\u0010.\u001a\n\u0012\u0004\u0012\u00020\t\u0018\u00010/2\u0006\u0010\u001f\u001a\u00020\u0005J\u0016\u00100\u001a\n\u0012\u0004\u0012\u00020\t\u0018\u00010/2\u0006\u0010#\u001a\u00020\u0005J\u0010\u00101\u001a\u0004\u0018\u00010\u00102\u0006\u0010\u0017\u001a\u00020\u0005J\u0010\u00102\u001a\u0004\u0018\u00010\u00102\u0006\u0010\u001f\u001a\u00020\u0005J\u0010\u00103\u001a\u0004\u0018\u00010\u00102\u0006\u0010#\u001a\u00020\u0005J\u000e\u00104\u001a\u0002052\u0006\u0010\u001f\u001a\u00020\u0005J\u000e\u00106\u001a\u0002052\u0006\u0010\u0017\u001a\u00020\u0005J\u000e\u00107\u001a\u00020\u00162\u0006\u0010 \u001a\u00020\tJ\u0016\u00108\u001a\u00020\u00162\u0006\u0010\u001f\u001a\u00020\u00052\u0006\u0010 \u001a\u00020\tJ\u0016\u00109\u001a\u00020\u00162\u0006\u0010#\u001a\u00020\u00052\u0006\u0010 \u001a\u00020\tR\u0014\u0010\u0003\u001a\b\u0012\u0004\u0012\u00020\u00050\u0004X\u0082\u0004\u00a2\u0006\u0002\n\0R \u0010\u0006\u001a\u0014\u0012\u0004\u0012\u00020\u0005\u0012\n\u0012\b\u0012\u0004\u0012\u00020\u00050\u00040\u0007X\u0082\u0004\u00a2\u0006\u0002\n\0R \u0010\b\u001a\u0014\u0012\u0004\u0012\u00020\u0005\u0012\n\u0012\b\u0012\u0004\u0012\u00020\t0\u00040\u0007X\u0082\u0004\u00a2\u0006\u0002\n\0R \u0010\n\u001a\u0014\u0012\u0004\u0012\u00020\u0005\u0012\n\u0012\b\u0012\u0004\u0012\u00020\f0\u000b0\u0007X\u0082\u0004\u00a2\u0006\u0002\n\0R \u0010\r\u001a\u0014\u0012\u0004\u0012\u00020\u0005\u0012\n\u0012\b\u0012\u0004\u0012\u00020\u000e0\u000b0\u0007X\u0082\u0004\u00a2\u0006\u0002\n\0R\u001a\u0010\u000f\u001a\u000e\u0012\u0004\u0012\u00020\u0005\u0012\u0004\u0012\u00020\u00100\u0007X\u0082\u0004\u00a2\u0006\u0002\n\0R\u001a\u0010\u0011\u001a\u000e\u0012\u0004\u0012\u00020\u0005\u0012\u0004\u0012\u00020\u00120\u0007X\u0082\u0004\u00a2\u0006\u0002\n\0R \u0010\u0013\u001a\u0014\u0012\u0004\u0012\u00020\u0005\u0012\n\u0012\b\u0012\u0004\u0012\u00020\u00050\u00040\u0007X\u0082\u0004\u00a2\u0006\u0002\n\0R \u0010\u0014\u001a\u0014\u0012\u0004\u0012\u00020\u0005\u0012\n\u0012\b\u0012\u0004\u0012\u00020\t0\u00040\u0007X\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006:", d2 = {"Lcom/raltalor/purple/android/kiosk/purple/purchases/PurchaseState;", "", "()V", "activeSubscriptions", "", "", "issueIdToSubscriptionProductIdsMap", "", "issuePurchases", "Lcom/raltalor/purple/android/kiosk/Purchase;", "productIdToIssuesMap", "", "Lcom/raltalor/purple/android/kiosk/purple/model/database/Issue;", "productIdToPurchasableItemMap", "Lcom/raltalor/purple/android/kiosk/purple/model/database/PurchasableItem;", "productIdToSubscriptionMap", "Lcom/raltalor/purple/android/kiosk/purple/model/database/Subscription;", "productPriceInfos", "Lcom/raltalor/purple/android/kiosk/purple/billing/BillingServiceStrategy$PriceInfo;", "publicationIdToSubscriptionProductIdsMap", "publicationPurchases", "addActiveSubscription", "", "productId", "addIssueForProductId", "issue", "addPriceInfos", "prices", "addPurchasableItemForProductId", "purchasableItem", "addPurchaseForIssue", "issueId", "kind", "addPurchaseForProductId", "addPurchaseForPublication", "publicationId", "addSubscriptionForProductId", "subscription", "addSubscriptionProductIdForIssueId", "addSubscriptionProductIdForPublicationId", "getIssues", "", "getIssuesWithProductIds", "", "getPriceInfo", "getPurchasableItems", "getPurchaseForIssue", "", "getPurchaseForPublication", "getSubscription", "getSubscriptionForIssue", "getSubscriptionForPublication", "hasEntitlementPurchase", "", "isSubscriptionActive", "removeAllPurchases", "removePurchaseForIssue", "removePurchaseForPublication", "app-purple_release"})
public final class PurchaseState {
    private final Map<String, Set<com.raltalor.purple.android.kiosk.PurchaseState>> issuePurchases = (Map) new LinkedHashMap();
    private final Map<String, Set<com.raltalor.purple.android.kiosk.PurchaseState>> publicationPurchases = (Map) new LinkedHashMap();
    private final Map<String, List<Issue>> productIdToIssuesMap = (Map) new LinkedHashMap();
    private final Map<String, List<Product>> productIdToPurchasableItemMap = (Map) new LinkedHashMap();
    private final Map<String, Subscription> productIdToSubscriptionMap = (Map) new LinkedHashMap();
    private final Map<String, Set<String>> issueIdToSubscriptionProductIdsMap = (Map) new LinkedHashMap();
    private final Map<String, Set<String>> publicationIdToSubscriptionProductIdsMap = (Map) new LinkedHashMap();
    private final Map<String, BillingServiceStrategy.ProductDetails> productPriceInfos = (Map) new LinkedHashMap();
    private final Set<String> activeSubscriptions = ((Set) new LinkedHashSet());

    public final void addIssueForProductId(String productId, Issue issue) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(productId, "productId");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(issue, "issue");
        Map unboxed = this.productIdToIssuesMap;
        Object obj = unboxed.get(productId);
        List list;
        if (obj == null) {
            list = new ArrayList();
            unboxed.put(productId, list);
            obj = list;
        }

        ((List) obj).add(issue);
    }

    public final Collection<List<Issue>> getIssuesWithProductIds() {
        return this.productIdToIssuesMap.values();
    }

    public final List<Issue> getIssues(String productId) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(productId, "productId");
        List value = this.productIdToIssuesMap.get(productId);
        return value != null ? value : kotlin.collections.CollectionsKt.emptyList();
    }

    public final void addPurchaseForProductId(String productId, com.raltalor.purple.android.kiosk.PurchaseState kind) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(productId, "productId");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(kind, "kind");
        List list = (List) this.productIdToIssuesMap.get(productId);
        if (list != null) {
            Iterator it = list.iterator();

            while (it.hasNext()) {
                Issue issue = (Issue) it.next();
                String id = issue.getIssueId();
                kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull((Object) id, "it.issueId");
                addPurchaseForIssue(id, kind);
            }
        }
    }

    public final void addPurchaseForIssue(String issueId, com.raltalor.purple.android.kiosk.PurchaseState kind) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(issueId, "issueId");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(kind, "kind");
        Map unboxed = this.issuePurchases;
        Object obj = unboxed.get(issueId);
        Set set;
        if (obj == null) {
            set = (Set) new HashSet();
            unboxed.put(issueId, set);
            obj = set;
        }

        ((Set) obj).add(kind);
    }

    public final void addPurchaseForPublication(String publicationId, com.raltalor.purple.android.kiosk.PurchaseState kind) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(publicationId, "publicationId");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(kind, "kind");
        Map unboxed = this.publicationPurchases;
        Object obj = unboxed.get(publicationId);
        Set set;
        if (obj == null) {
            set = (Set) new HashSet();
            unboxed.put(publicationId, set);
            obj = set;
        }

        ((Set) obj).add(kind);
    }

    public final void removePurchaseForIssue(String issueId, com.raltalor.purple.android.kiosk.PurchaseState kind) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(issueId, "issueId");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(kind, "kind");
        Set set = (Set) this.issuePurchases.get(issueId);
        if (set != null) {
            set.remove(kind);
        }

    }

    public final void removePurchaseForPublication(String publicationId, com.raltalor.purple.android.kiosk.PurchaseState kind) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(publicationId, "publicationId");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(kind, "kind");
        Set set = (Set) this.publicationPurchases.get(publicationId);
        if (set != null) {
            set.remove(kind);
        }

    }

    public final boolean hasEntitlementPurchase(String issueId) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(issueId, "issueId");
        Set purchaseStates = (Set) this.issuePurchases.get(issueId);
        if (purchaseStates != null) {
            boolean found = false;
            Iterator i = ((Iterable) purchaseStates).iterator();

            while (i.hasNext()) {
                if (kotlin.jvm.internal.Intrinsics.areEqual((com.raltalor.purple.android.kiosk.PurchaseState) i.next(), (Object) PurchaseEmptyState.INSTANCE)) {
                    found = true;
                    break;
                }
            }

            return found;
        } else {
            return false;
        }
    }

    public final void removeAllPurchases(com.raltalor.purple.android.kiosk.PurchaseState kind) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(kind, "kind");
        Iterator iterator = ((Iterable) this.issuePurchases.values()).iterator();

        while (iterator.hasNext()) {
            ((Set) iterator.next()).remove(kind);
        }
        for (Set<com.raltalor.purple.android.kiosk.PurchaseState> publicationStates : this.publicationPurchases.values()) {
            publicationStates.remove(kind);
        }

    }

    // Forgets which issues and publications the subscription with that product id was linked to
    public final void removeSubscriptionProductIdLinks(String productId) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(productId, "productId");
        for (Set<String> productIds : this.issueIdToSubscriptionProductIdsMap.values()) {
            productIds.remove(productId);
        }
        for (Set<String> productIds : this.publicationIdToSubscriptionProductIdsMap.values()) {
            productIds.remove(productId);
        }
    }

    public final Set<com.raltalor.purple.android.kiosk.PurchaseState> getPurchaseForIssue(String issueId) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(issueId, "issueId");
        return (Set) this.issuePurchases.get(issueId);
    }

    public final Set<com.raltalor.purple.android.kiosk.PurchaseState> getPurchaseForPublication(String publicationId) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(publicationId, "publicationId");
        return (Set) this.publicationPurchases.get(publicationId);
    }

    public final void addPurchasableItemForProductId(String productId, Product purchasableItem) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(productId, "productId");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(purchasableItem, "purchasableItem");
        Map unboxed = this.productIdToPurchasableItemMap;
        Object obj = unboxed.get(productId);
        List list;
        if (obj == null) {
            list = new ArrayList();
            unboxed.put(productId, list);
            obj = list;
        }

        ((List) obj).add(purchasableItem);
    }

    public final List<Product> getPurchasableItems(String productId) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(productId, "productId");
        return (List) this.productIdToPurchasableItemMap.get(productId);
    }

    public final void addSubscriptionProductIdForIssueId(String productId, String issueId) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(productId, "productId");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(issueId, "issueId");
        Map unboxed = this.issueIdToSubscriptionProductIdsMap;
        Object obj = unboxed.get(issueId);
        Set set;
        if (obj == null) {
            set = (Set) new HashSet();
            unboxed.put(issueId, set);
            obj = set;
        }

        ((Set) obj).add(productId);
    }

    public final void addSubscriptionProductIdForPublicationId(String productId, String publicationId) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(productId, "productId");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(publicationId, "publicationId");
        Map unboxed = this.publicationIdToSubscriptionProductIdsMap;
        Object obj = unboxed.get(publicationId);
        Set set;
        if (obj == null) {
            set = (Set) new HashSet();
            unboxed.put(publicationId, set);
            obj = set;
        }

        ((Set) obj).add(productId);
    }

    public final Subscription getSubscriptionForIssue(String issueId) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(issueId, "issueId");
        Set productIds = (Set) this.issueIdToSubscriptionProductIdsMap.get(issueId);
        if (productIds == null) {
            productIds = SetsKt.emptySet();
        }

        Iterable productIdIterable = (Iterable) productIds;
        Object match = null;
        Iterator iterator = productIdIterable.iterator();

        // first product id that has a known subscription
        while (iterator.hasNext()) {
            Object element = iterator.next();
            String productId = (String) element;
            if (this.productIdToSubscriptionMap.containsKey(productId)) {
                match = element;
                break;
            }
        }

        String matchedProductId = (String) match;
        return matchedProductId != null ? (Subscription) this.productIdToSubscriptionMap.get(matchedProductId) : null;
    }

    public final Subscription getSubscriptionForPublication(String publicationId) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(publicationId, "publicationId");
        Set productIds = (Set) this.publicationIdToSubscriptionProductIdsMap.get(publicationId);
        if (productIds == null) {
            productIds = SetsKt.emptySet();
        }

        Iterable productIdIterable = (Iterable) productIds;
        Object match = null;
        Iterator iterator = productIdIterable.iterator();

        // first product id that has a known subscription
        while (iterator.hasNext()) {
            Object element = iterator.next();
            String productId = (String) element;
            if (this.productIdToSubscriptionMap.containsKey(productId)) {
                match = element;
                break;
            }
        }

        String matchedProductId = (String) match;
        return matchedProductId != null ? (Subscription) this.productIdToSubscriptionMap.get(matchedProductId) : null;
    }

    public final void addSubscriptionForProductId(String productId, Subscription subscription) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(productId, "productId");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(subscription, "subscription");
        this.productIdToSubscriptionMap.put(productId, subscription);
    }

    public final Subscription getSubscription(String productId) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(productId, "productId");
        return (Subscription) this.productIdToSubscriptionMap.get(productId);
    }

    public final void addPriceInfos(Map<String, BillingServiceStrategy.ProductDetails> prices) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(prices, "prices");
        this.productPriceInfos.putAll(prices);
    }

    public final BillingServiceStrategy.ProductDetails getPriceInfo(String productId) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(productId, "productId");
        return (BillingServiceStrategy.ProductDetails) this.productPriceInfos.get(productId);
    }

    public final boolean isSubscriptionActive(String productId) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(productId, "productId");
        return this.activeSubscriptions.contains(productId);
    }

    public final void addActiveSubscription(String productId) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(productId, "productId");
        this.activeSubscriptions.add(productId);
    }
}
