package com.raltalor.purple.android.app.purple.status;

/**
 * The outcome of one update of the app's dynamic resources by {@link ResourceManager#update(boolean)}: success, or
 * the error that stopped it.
 */
public final class ResourceResult {

    private static final ResourceResult SUCCESS = new ResourceResult(null);

    private final Exception error;

    private ResourceResult(Exception error) {
        this.error = error;
    }

    public static ResourceResult success() {
        return SUCCESS;
    }

    public static ResourceResult failure(Exception error) {
        if (error == null) {
            throw new IllegalArgumentException("A failed resource update needs its error");
        }
        return new ResourceResult(error);
    }

    public boolean isSuccess() {
        return error == null;
    }

    /** The error of a failed update, null on success. */
    public Exception getError() {
        return error;
    }

    @Override
    public String toString() {
        return isSuccess() ? "ResourceResult{success}" : "ResourceResult{failure: " + error + "}";
    }
}
