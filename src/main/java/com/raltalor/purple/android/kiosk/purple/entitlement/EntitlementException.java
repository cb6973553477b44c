package com.raltalor.purple.android.kiosk.purple.entitlement;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.raltalor.purple.android.app.purple.AppResources;

/**
 * Carries a numeric error code and message. The field names are mapped for Gson by the serialized
 * names.
 */
public class EntitlementException extends Exception {

    private static final long serialVersionUID = -83378676346268299L;

    @SerializedName(value = "errorCode")
    private final Integer errorCode;

    @SerializedName(value = "errorMessage")
    private final String errorMessage;

    /**
     * Instantiates a new entitlement exception with the unknown error code.
     */
    public EntitlementException() {
        // Code 1 with an empty message makes getErrorText fall back to the unknown-error string.
        // The superclass message stays null.
        errorCode = 1;
        errorMessage = "";
    }

    /**
     * Instantiates a new entitlement exception.
     *
     * @param code    the code
     * @param message the message
     */
    public EntitlementException(Integer code, String message) {
        super(message);
        errorCode = code;
        errorMessage = message;
    }

    /**
     * Instantiates a new entitlement exception.
     *
     * @param code    the code
     * @param message the message
     * @param cause   the cause
     */
    public EntitlementException(Integer code, String message, Throwable cause) {
        super(message, cause);
        errorCode = code;
        errorMessage = message;
    }

    /**
     * Gets error code.
     *
     * @return the error code
     */
    public Integer getErrorCode() {
        return errorCode;
    }

    /**
     * Gets error message.
     *
     * @return the error message
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Codes 1 to 8 map to specific strings, and any other code maps to the unknown-error string. A
     * null errorCode throws NullPointerException when the switch unboxes it.
     */
    public String getErrorText(Context context) {
        String exceptionText;
        switch (errorCode) {
            case 1:
                // unknown error: prefer the message delivered with the error
                exceptionText = TextUtils.isEmpty(this.errorMessage)
                        ? context.getString(AppResources.StringResources.entitlement_error_unknown)
                        : this.errorMessage;
                break;
            case 2:
                exceptionText = context.getString(AppResources.StringResources.entitlement_error_wrong_credentials);
                break;
            case 3:
                exceptionText = context.getString(AppResources.StringResources.entitlement_error_user_deactivated);
                break;
            case 4:
                exceptionText = context.getString(AppResources.StringResources.entitlement_error_authentication_error);
                break;
            case 5:
                exceptionText = context.getString(AppResources.StringResources.entitlement_error_wrong_password);
                break;
            case 6:
                exceptionText = context.getString(AppResources.StringResources.entitlement_error_installation_limit_exceeded);
                break;
            case 7:
                exceptionText = context.getString(AppResources.StringResources.entitlement_error_system);
                break;
            case 8:
                exceptionText = context.getString(AppResources.StringResources.entitlement_error_parameter);
                break;
            default:
                exceptionText = context.getString(AppResources.StringResources.entitlement_error_unknown);
                break;
        }
        return exceptionText;
    }
}
