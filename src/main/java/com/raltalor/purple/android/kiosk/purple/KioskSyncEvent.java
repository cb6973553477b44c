package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Catalog;

/**
 * One step of a kiosk sync as {@link KioskManagerImpl#kioskSyncEvents()} publishes it: the sync started, a
 * catalog is available (the limited one of the first pass, or the full one), the sync finished, or it failed.
 */
public final class KioskSyncEvent {

    public enum Type {
        STARTED,
        KIOSK_AVAILABLE,
        FINISHED,
        ERROR
    }

    private final Type type;
    private final boolean limited;
    private final Catalog catalog;
    private final KioskManager.ErrorType errorType;
    private final Exception exception;

    private KioskSyncEvent(Type type, boolean limited, Catalog catalog, KioskManager.ErrorType errorType, Exception exception) {
        this.type = type;
        this.limited = limited;
        this.catalog = catalog;
        this.errorType = errorType;
        this.exception = exception;
    }

    public static KioskSyncEvent started(boolean limited) {
        return new KioskSyncEvent(Type.STARTED, limited, null, null, null);
    }

    public static KioskSyncEvent kioskAvailable(boolean limited, Catalog catalog) {
        return new KioskSyncEvent(Type.KIOSK_AVAILABLE, limited, catalog, null, null);
    }

    public static KioskSyncEvent finished(boolean limited) {
        return new KioskSyncEvent(Type.FINISHED, limited, null, null, null);
    }

    public static KioskSyncEvent error(boolean limited, KioskManager.ErrorType errorType, Exception exception) {
        return new KioskSyncEvent(Type.ERROR, limited, null, errorType, exception);
    }

    public Type getType() {
        return type;
    }

    /** Whether the event belongs to the limited first pass (the newest issues of each publication only). */
    public boolean isLimited() {
        return limited;
    }

    public Catalog getCatalog() {
        return catalog;
    }

    public KioskManager.ErrorType getErrorType() {
        return errorType;
    }

    public Exception getException() {
        return exception;
    }

    @Override
    public String toString() {
        return "KioskSyncEvent{" + type + (limited ? ", limited" : "")
                + (errorType != null ? ", " + errorType + ": " + exception : "") + '}';
    }
}
