package com.raltalor.purple.android.kiosk.purple.model;

import kotlin.Metadata;

@Metadata(mv = {1, 1, 13}, d1 = "\0\u000e\n\0\n\u0002\u0010\u000e\n\u0002\u0018\u0002\n\u0002\b\u0006\"\u0019\u0010\0\u001a\u00020\u0001*\u00060\u0001j\u0002`\u00028F\u00a2\u0006\u0006\u001a\u0004\b\u0003\u0010\u0004\"\u0019\u0010\u0005\u001a\u00020\u0001*\u00060\u0001j\u0002`\u00028F\u00a2\u0006\u0006\u001a\u0004\b\u0006\u0010\u0004*\n\u0010\u0007\"\u00020\u00012\u00020\u0001\u00a8\u0006\b", d2 = {"issueId",
        "", "Lcom/raltalor/purple/android/kiosk/purple/model/ContentId;", "getIssueId",
        "(Ljava/lang/String;)Ljava/lang/String;", "publicationId", "getPublicationId", "ContentId",
        "kiosk-purple-models_release"})
public final class ContentIdKt {
    public static final String getIssueId(String $receiver) {
        return IdConverter.extractIssueId($receiver);
    }
}
