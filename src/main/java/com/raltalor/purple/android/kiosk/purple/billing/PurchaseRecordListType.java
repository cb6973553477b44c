package com.raltalor.purple.android.kiosk.purple.billing;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Gson type of a list of {@link PurchaseRecord}s.
 */
public class PurchaseRecordListType extends com.google.gson.reflect.TypeToken<ArrayList<PurchaseRecord>> {

    /**
     * Subclassing TypeToken keeps the ArrayList<PurchaseRecord> type argument that a class literal
     * would erase. The Type is built once and shared.
     */
    private static final Type LIST_TYPE = new PurchaseRecordListType().getType();

    public static Type getListType() {
        return LIST_TYPE;
    }

}
