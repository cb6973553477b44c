package com.raltalor.purple.android.kiosk.purple.purchase;

import com.raltalor.purple.android.kiosk.purple.model.catalog.Product;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@kotlin.Metadata(mv = {1, 1, 13}, d1 = "\0\u000e\n\0\n\u0002\u0010 \n\u0002\u0018\u0002\n\u0002\b\u0004\u001a\u001d\u0010\0\u001a\b\u0012\u0004\u0012\u00020\u00020\u0001*\b\u0012\u0004\u0012\u00020\u00020\u0001H\u0007\u00a2\u0006\u0002\b\u0003\u001a\u001d\u0010\u0004\u001a\b\u0012\u0004\u0012\u00020\u00020\u0001*\b\u0012\u0004\u0012\u00020\u00020\u0001H\u0007\u00a2\u0006\u0002\b\u0005\u00a8\u0006\u0006", d2 = {"withPrices",
        "", "Lcom/raltalor/purple/android/kiosk/purple/model/database/PurchasableItem;", "getPurchasableItemsWithPrices",
        "withoutPrices", "getPurchasableItemsWithoutPrices", "app-purple_release"})
public final class PurchasableItemsKt {
    // Keeps the items that have a product id but no formatted price
    public static final List<Product> getPurchasableItemsWithPrices(List<? extends Product> $receiver) {
        Iterable $receiver$iv = (Iterable) $receiver;
        Collection destination$iv$iv = new ArrayList();
        for (Object element$iv$iv : $receiver$iv) {
            Product it = (Product) element$iv$iv;
            if (it.hasProductId() && !it.hasFormattedPrice()) {
                destination$iv$iv.add(element$iv$iv);
            }
        }
        return (List) destination$iv$iv;
    }
}
