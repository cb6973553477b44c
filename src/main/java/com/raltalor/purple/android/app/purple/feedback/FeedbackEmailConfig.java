package com.raltalor.purple.android.app.purple.feedback;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

@Metadata(mv = {1, 1, 13}, d1 = "\0(\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\u0002\b\u0006\n\u0002\u0010\u000b\n\u0002\b\u0002\n\u0002\u0010\b\n\0\n\u0002\u0010\u000e\n\u0002\b\u0002\b\u0086\b\u0018\0 \u00102\u00020\u0001:\u0001\u0010B\r\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004J\t\u0010\u0007\u001a\u00020\u0003H\u00c6\u0003J\u0013\u0010\b\u001a\u00020\u00002\b\b\u0002\u0010\u0002\u001a\u00020\u0003H\u00c6\u0001J\u0013\u0010\t\u001a\u00020\n2\b\u0010\u000b\u001a\u0004\u0018\u00010\u0001H\u00d6\u0003J\t\u0010\f\u001a\u00020\rH\u00d6\u0001J\t\u0010\u000e\u001a\u00020\u000fH\u00d6\u0001R\u0011\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\b\n\0\u001a\u0004\b\u0005\u0010\u0006\u00a8\u0006\u0011", d2 = {"Lcom/raltalor/purple/android/app/purple/feedback/FeedbackEmailConfig;", "", "recipients", "Lcom/raltalor/purple/android/app/purple/feedback/FeedbackEmailRecipients;", "(Lcom/raltalor/purple/android/app/purple/feedback/FeedbackEmailRecipients;)V", "getRecipients", "()Lcom/raltalor/purple/android/app/purple/feedback/FeedbackEmailRecipients;", "component1", "copy", "equals", "", "other", "hashCode", "", "toString", "", "Companion", "app-purple_release"}) public final class FeedbackEmailConfig {

    @Metadata(mv = {1, 1, 13}, d1 = "\0\u001a\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u0010\u0010\u0005\u001a\u00020\u00062\u0006\u0010\u0007\u001a\u00020\u0004H\u0007R\u000e\u0010\u0003\u001a\u00020\u0004X\u0082D\u00a2\u0006\u0002\n\0\u00a8\u0006\b", d2 = {"Lcom/raltalor/purple/android/app/purple/feedback/FeedbackEmailConfig$Companion;", "", "()V", "JSON_RECIPIENTS", "", "fromJson", "Lcom/raltalor/purple/android/app/purple/feedback/FeedbackEmailConfig;", "json", "app-purple_release"}) public static final class FeedbackEmailConfigParser {

        private FeedbackEmailConfigParser() {
        }

        public FeedbackEmailConfigParser(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final FeedbackEmailConfig fromJson(String json) {
            try {
                Intrinsics.checkParameterIsNotNull(json, "json");
                return new FeedbackEmailConfig(
                        FeedbackEmailRecipients.Companion.parse(
                                (new JSONObject(json)).optJSONObject(FeedbackEmailConfig.getJsonRecipients())));
            } catch (Throwable exception) {
                throw rethrow(exception);
            }
        }

        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T)thrown;
        }
    }

    public static final FeedbackEmailConfigParser Companion = new FeedbackEmailConfigParser(
            (DefaultConstructorMarker)null);
    private static String jsonRecipients = "recipients";
    private final FeedbackEmailRecipients recipients;

    public FeedbackEmailConfig(FeedbackEmailRecipients recipients) {
        Intrinsics.checkParameterIsNotNull(recipients, "recipients");
        this.recipients = recipients;
    }

    public static final String getJsonRecipients() {
        return FeedbackEmailConfig.jsonRecipients;
    }

    public final FeedbackEmailRecipients getRecipients() {
        return this.recipients;
    }

    @Override
    public boolean equals(Object other) {
        return this != other
               ? (other instanceof FeedbackEmailConfig
                  ? (Intrinsics.areEqual(this.recipients, ((FeedbackEmailConfig)other).recipients))
                  : false)
               : true;
    }

    @Override
    public int hashCode() {
        FeedbackEmailRecipients localFeedbackEmails = this.recipients;

        return localFeedbackEmails != null ? localFeedbackEmails.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "FeedbackEmailConfig(recipients=" + this.recipients + ")";
    }
}
