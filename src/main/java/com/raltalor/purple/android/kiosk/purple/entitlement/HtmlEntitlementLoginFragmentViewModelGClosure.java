package com.raltalor.purple.android.kiosk.purple.entitlement;

import kotlin.Metadata;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

@Metadata(mv = {1, 1, 13}, d1 = "\0\b\n\0\n\u0002\u0010\u000e\n\0\u0010\0\u001a\u00020\u0001H\n\u00a2\u0006\u0002\b\u0002", d2 = {"<anonymous>",
        "", "invoke"})
final class HtmlEntitlementLoginFragmentViewModelGClosure
    extends Lambda
    implements Function0
{
    final Throwable error;

    @Override
    public Object invoke()
    {
        return loadErrorMessage();
    }

    public final String loadErrorMessage()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("Could not load entitlement html: ");
        builder.append(String.valueOf(error));
        return builder.toString();
    }

    HtmlEntitlementLoginFragmentViewModelGClosure(Throwable error)
    {
        super(0);
        this.error = error;
    }
}
