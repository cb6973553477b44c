package com.raltalor.purple.android.kiosk.purple.entitlement;

import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.entitlement.LoginStateChange;

import io.reactivex.functions.Function;
import kotlin.Metadata;
import kotlin.NoWhenBranchMatchedException;

@Metadata(mv = {1, 1, 13}, d1 = "\0\u0012\n\0\n\u0002\u0010\u000b\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\u0010\0\u001a\n \u0002*\u0004\u0018\u00010\u00010\u00012\u0006\u0010\u0003\u001a\u00020\u0004H\n\u00a2\u0006\u0004\b\u0005\u0010\u0006", d2 = {"<anonymous>",
        "", "kotlin.jvm.PlatformType", "stateChange", "Lcom/raltalor/purple/android/kiosk/entitlement/LoginStateChange;",
        "apply", "(Lcom/raltalor/purple/android/kiosk/entitlement/LoginStateChange;)Ljava/lang/Boolean;"})
final class LoginStateBusyMapper<T, R>
    implements Function<T, R>
{
    public static final LoginStateBusyMapper INSTANCE = new LoginStateBusyMapper<>();

    @Override
    public Object apply(Object stateChange)
    {
        return apply((LoginStateChange) stateChange);
    }

    // Busy while a login or logout is in progress
    public final Boolean apply(LoginStateChange stateChange)
    {
        EntitlementManager.LoginState state = stateChange.getLoginState();
        Boolean busy;
        switch (state) {
        case LOGGED_OUT:
            busy = false;
            break;
        case LOGGING_IN:
            busy = true;
            break;
        case LOGGED_IN:
            busy = false;
            break;
        case LOGGED_IN_INVALID_CREDENTIALS:
            busy = false;
            break;
        case LOGGING_OUT:
            busy = true;
            break;
        default:
            throw new NoWhenBranchMatchedException();
        }
        return busy;
    }
}
