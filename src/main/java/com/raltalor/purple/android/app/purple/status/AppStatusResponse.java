package com.raltalor.purple.android.app.purple.status;

import com.raltalor.purple.android.app.config.AppConfig;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The result of an app status check, as the backend answers it (JSON {@code responseCode}, {@code message},
 * {@code config}) or as the app makes it up when the check could not be done ({@link #offline()},
 * {@link #unknown(int)}).
 */
public class AppStatusResponse implements Serializable {

    private static final long serialVersionUID = 5326140457021658314L;

    private AppGuardResponseCode responseCode;

    private String message;

    // the server side config is applied at once and is not kept with a serialized response (see writeObject)
    private AppConfig config;

    // the HTTP status of a failed check, -1 when there was none
    private int httpStatus = -1;

    public AppStatusResponse() {
    }

    public AppStatusResponse(AppGuardResponseCode responseCode, String message, AppConfig config) {
        this.responseCode = responseCode;
        this.message = message;
        this.config = config;
    }

    /**
     * @param httpStatus the HTTP status of the failed check, or -1
     * @return a response with the code {@link AppGuardResponseCode#UNKNOWN}
     */
    public static AppStatusResponse unknown(int httpStatus) {
        AppStatusResponse response = new AppStatusResponse(AppGuardResponseCode.UNKNOWN, null, null);
        response.httpStatus = httpStatus;
        return response;
    }

    /**
     * @return a response with the code {@link AppGuardResponseCode#OFFLINE}
     */
    public static AppStatusResponse offline() {
        return new AppStatusResponse(AppGuardResponseCode.OFFLINE, null, null);
    }

    /**
     * @return the code; a response without one counts as {@link AppGuardResponseCode#UNKNOWN}
     */
    public AppGuardResponseCode getResponseCode() {
        return responseCode != null ? responseCode : AppGuardResponseCode.UNKNOWN;
    }

    public String getMessage() {
        return message;
    }

    public AppConfig getConfig() {
        return config;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(responseCode);
        out.writeObject(message);
        out.writeInt(httpStatus);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        responseCode = (AppGuardResponseCode) in.readObject();
        message = (String) in.readObject();
        httpStatus = in.readInt();
    }

    @Override
    public String toString() {
        return "AppStatusResponse{responseCode=" + getResponseCode() + ", message=" + message
                + ", httpStatus=" + httpStatus + "}";
    }
}
