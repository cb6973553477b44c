package com.raltalor.purple.android.kiosk.purple.model;

import kotlin.Metadata;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

@Metadata(mv = {1, 1, 13}, d1 = "\0\b\n\0\n\u0002\u0010\u000e\n\0\u0010\0\u001a\u00020\u0001H\n\u00a2\u0006\u0002\b\u0002", d2 = {"<anonymous>",
        "", "invoke"})
final class CreateJsonErrorMessage extends Lambda<String> implements Function0<String> {
    public static final CreateJsonErrorMessage instance = new CreateJsonErrorMessage();

    CreateJsonErrorMessage() {
        super(0);
    }

    public final String getMessage() {
        return "Exception creating JSON";
    }

    @Override
    public final String invoke() {
        return getMessage();
    }
}
