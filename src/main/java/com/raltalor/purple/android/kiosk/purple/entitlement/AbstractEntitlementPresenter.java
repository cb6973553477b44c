package com.raltalor.purple.android.kiosk.purple.entitlement;

import android.annotation.SuppressLint;

import com.raltalor.purple.android.commons.connectivity.ConnectivityListener;
import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.commons.connectivity.NetworkType;
import com.raltalor.purple.android.commons.g.BasePresenter;
import com.raltalor.purple.android.commons.g.PresenterState;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.KioskEventBus;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.StoreListener;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementSession;
import com.raltalor.purple.android.kiosk.entitlement.LoginStateChange;
import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;
import com.raltalor.purple.android.kiosk.purple.KioskFragmentFactory;
import com.raltalor.purple.android.kiosk.purple.tracking.event.entitlement.LoginFailedEvent;
import com.raltalor.purple.android.kiosk.purple.tracking.event.entitlement.LoginLinkMoreEvent;
import com.raltalor.purple.android.kiosk.purple.tracking.event.entitlement.LoginLinkRecoveryEvent;
import com.raltalor.purple.android.kiosk.purple.tracking.event.entitlement.LoginLinkRegisterEvent;
import com.raltalor.purple.android.kiosk.purple.tracking.event.entitlement.LoginSuccessEvent;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Presenter to control the user interaction on the entitlements screen.
 * When the user is not logged in, the login form is rendered and when the user is logged in, information
 * about the current logged on user is shown.
 */
public abstract class AbstractEntitlementPresenter<V extends EntitlementView> extends BasePresenter<V> implements ConnectivityListener {

    private static final Logger logger = LoggerFactory.getLogger(AbstractEntitlementPresenter.class);

    /**
     * Listener registered at the store manager; each of its callbacks refreshes the UI from the current login state.
     */
    protected final KioskStateListener kioskObserver;

    /**
     * Kiosk settings.
     */
    protected final KioskAppConfig settings;

    /**
     * Entitlement manager.
     */
    protected final EntitlementManager entitlementManager;

    /**
     * Kiosk Store manager.
     */
    protected final StoreManager listenerRegistry;

    /**
     * Kiosk manager.
     */
    protected final KioskManager kioskManager;

    /**
     * Connectivity monitor.
     */
    protected final ConnectivityMonitor connectivityMonitor;

    protected final IssueStorage kioskConfig;

    /**
     * Action router.
     */
    protected final KioskApplication actionRouter;

    protected final KioskFragmentFactory analytics;

    /**
     * Event bus to send tracking events.
     */
    protected final KioskEventBus eventBus;

    /**
     * Created in attachView and disposed in detachView, so a detached view gets no login state
     * updates. detachView assumes attachView ran first.
     */
    private Disposable loginSubscription;

    /**
     * Instantiates a new entitlement presenter.
     *
     * @param settings            the kiosk settings
     * @param entitlementManager  the entitlement manager
     * @param listenerRegistry    the store listener registry
     * @param kioskManager        the kiosk manager
     * @param connectivityMonitor the connectivity monitor
     * @param kioskConfig         the kiosk config
     * @param actionRouter        the action router
     * @param analytics           the analytics manager
     * @param eventBus            the event bus
     */
    protected AbstractEntitlementPresenter(KioskAppConfig settings,
                                           EntitlementManager entitlementManager,
                                           StoreManager listenerRegistry,
                                           KioskManager kioskManager,
                                           ConnectivityMonitor connectivityMonitor,
                                           IssueStorage kioskConfig,
                                           KioskApplication actionRouter,
                                           KioskFragmentFactory analytics,
                                           KioskEventBus eventBus
    ) {
        this.settings = settings;
        this.entitlementManager = entitlementManager;
        this.listenerRegistry = listenerRegistry;
        this.kioskManager = kioskManager;
        this.connectivityMonitor = connectivityMonitor;
        this.kioskConfig = kioskConfig;
        this.actionRouter = actionRouter;
        this.analytics = analytics;
        this.eventBus = eventBus;
        // One listener per presenter. It is registered in restoreState and unregistered in
        // onDestroy, so it outlives view attach/detach cycles.
        this.kioskObserver = new KioskStateListener();
    }

    @Override
    public void restoreState(PresenterState state) {
        super.restoreState(state);

        // Registered here rather than in attachView, so callbacks can arrive with no view bound.
        // The callbacks check for a view before touching it.
        listenerRegistry.addListener(kioskObserver);
        connectivityMonitor.registerConnectivityListener(this);
    }

    @Override
    public void attachView(V view) {
        super.attachView(view);

        // Moved to the main thread because updateUiForLoginState changes the view. Only the
        // LoginState part of each change is used.
        loginSubscription = entitlementManager.observeLoginState()
                .observeOn(AndroidSchedulers.mainThread())
                .map(LoginStateChange::getLoginState)
                .subscribe(this::updateUiForLoginState);
        initView(view);
    }

    @Override
    public void detachView() {
        // Disposed before the base class unbinds the view, so no late update can hit a view being
        // detached.
        loginSubscription.dispose();

        super.detachView();
    }

    @Override
    public void onDestroy() {
        connectivityMonitor.unregisterConnectivityListener(this);
        listenerRegistry.unregisterListener(kioskObserver);

        super.onDestroy();
    }

    @Override
    public void onNetworkConnected(NetworkType networkType) {
        // Once a connection exists the button is always usable, whether for login or logout.
        if (hasView()) {
            view.setLoginButtonEnabled(true);
        }
    }

    @Override
    public void onNetworkDisconnected() {
        // Offline, the button stays enabled only for a logged-in user. Offline login is refused
        // anyway, as login() returns early without a connection.
        if (hasView()) {
            view.setLoginButtonEnabled(entitlementManager.isLoggedIn());
        }
    }

    /**
     * Handle a login request. If the user is logged in, this method shows the information about the current
     * logged on user. Otherwise a login is started.
     */
    public void handleLoginRequest() {
        // Both checks must agree. blockingFirst blocks the calling thread until observeLoginState
        // emits a value.
        if (entitlementManager.isLoggedIn() &&
            entitlementManager.observeLoginState().blockingFirst().getLoginState() == EntitlementManager.LoginState.LOGGED_IN) {
            view.showLoggedInState();
        } else {
            login();
        }
    }

    /**
     * Performs the login based on the configuration. If the config feature is enabled, the oauth login
     * action url is handled. Otherwise the login is performed by the entitlement manager.
     */
    public void login() {
        // Preconditions are a bound view and a connection. When either fails, the call only logs a
        // warning and shows no error.
        if (view == null) {
            logger.warn("Cannot login when no view is bound");
            return;
        }
        if (!connectivityMonitor.isConnected()) {
            logger.warn("Cannot login when no internet connection available");
            return;
        }
        // With the config feature on, login goes through the action URL, and the username and
        // password fields are not read.
        if (settings.isConfigFeatureEnabled()) {
            // handle login with url
            actionRouter.getActionUrlManager().handleActionUrl("purple://kiosk/entitlement/login/oauth/start(.*)");
        } else {
            final String username = view.getUsername();
            final Single<EntitlementSession> loginSingle;
            // A DISABLED password field type means username-only login. This matches
            // bindLoggedOutState, which hides the password field in that case.
            if (settings.getEntitlementLoginPasswordFieldType() == KioskEntitlementTextType.DISABLED) {
                loginSingle = entitlementManager.login(username);
            } else {
                final String password = view.getPassword();
                loginSingle = entitlementManager.loginWithPassword(username, password);
            }

            // The login call runs on the io scheduler, and its result is delivered on the main
            // thread, where the view is touched.
            loginSingle
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableSingleObserver<EntitlementSession>() {
                        @Override
                        public void onSuccess(EntitlementSession entitlementSession) {
                            handleSession(entitlementSession);
                        }

                        // A successful session does not finish the login yet. It registers a store
                        // listener, and only the next store outcome reports success or failure.
                        public void handleSession(@SuppressWarnings("unused") EntitlementSession entitlementSession) {
                            listenerRegistry.registerListener(new AbstractEntitlementPresenter<V>.KioskStateListener() {
                                @Override
                                public void onStoreUpdated() {
                                    onLoggedIn();
                                }

                                @Override
                                public void onStoreUnchanged() {
                                    onLoggedIn();
                                }

                                @Override
                                public void onStoreUpdateFailed() {
                                    // A null throwable makes onLoginError show the generic error,
                                    // not a coded one.
                                    onLoginError(username, null);
                                }
                            });
                        }

                        @Override
                        public void onError(Throwable e) {
                            onLoginError(username, e);
                        }

                    });
        }
    }

    /**
     * logout the current user
     * executes the logout on a background thread
     */
    @SuppressLint("CheckResult")
    public void logout() {
        if (hasView()) {
            view.showProgress();
        }
        final AbstractEntitlementPresenter<V> presenter = this;
        Completable.fromAction(() -> presenter.performLogout())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        () -> {
                            presenter.onLoggedOut();
                        },
                        throwable -> presenter.onLogoutError(throwable)
                );
    }

    /**
     * Steps run in order: logout, store reset, sync. Logout errors are replaced by a default
     * outcome and sync errors are swallowed, so a failing logout still resets and syncs.
     */
    private void performLogout() throws Exception {
        entitlementManager.logout().onErrorReturnItem(EntitlementOutcome.Default.INSTANCE).blockingGet();
        listenerRegistry.reset();
        kioskManager.sync()
                .onErrorResumeNext(AbstractEntitlementPresenter::completeOnError)
                .toObservable().blockingSubscribe();
    }

    /**
     * Turns any sync failure into a normal completion, so logout never fails because of sync.
     */
    private static CompletableSource completeOnError(@SuppressWarnings("unused") final Throwable throwable) throws Exception {
        return Completable.complete();
    }

    /**
     * A logout error is handled exactly like success, so the UI always leaves the progress state.
     */
    private void onLogoutError(@SuppressWarnings("unused") final Throwable throwable) throws Exception {
        onLoggedOut();
    }

    /**
     * Sends an event via the event bus if the action of the register link is enabled in the UI.
     *
     * @param sourceUrl the source of the event
     */
    public void trackLoginEvent(final String sourceUrl) {
        // No event is posted without a bound view, because the enabled check asks the view. A null
        // eventBus drops the event.
        if (view == null) {
            return;
        }
        final String loginFeatureKey = settings.getEntitlementLoginLinkRegister();
        if (view.isActionEnabled(loginFeatureKey)) {
            if (eventBus != null) {
                eventBus.post(new LoginLinkRegisterEvent(sourceUrl, loginFeatureKey));
            }
        }
    }

    /**
     * Sends an event via the event bus if the action of the recovery link is enabled in the UI.
     *
     * @param sourceUrl the source of the event
     */
    public void trackLogoutEvent(final String sourceUrl) {
        if (view == null) {
            return;
        }
        final String logoutFeatureKey = settings.getEntitlementLoginLinkRecovery();
        if (view.isActionEnabled(logoutFeatureKey)) {
            if (eventBus != null) {
                eventBus.post(new LoginLinkRecoveryEvent(sourceUrl,
                        logoutFeatureKey));
            }
        }
    }

    /**
     * Sends an event via the event bus if the action of the more link is enabled in the UI.
     *
     * @param sourceUrl the source of the event
     */
    public void trackRegisterEvent(final String sourceUrl) {
        if (view == null) {
            return;
        }
        final String registerFeatureKey = settings.getEntitlementLoginLinkMore();
        if (view.isActionEnabled(registerFeatureKey)) {
            if (eventBus != null) {
                eventBus.post(new LoginLinkMoreEvent(sourceUrl,
                        registerFeatureKey));
            }
        }
    }

    /**
     * The success event carries the username from the entitlement manager, not from the form. Only
     * the password field is cleared.
     */
    protected void onLoggedIn() {
        if (eventBus != null) {
            final String username = entitlementManager.getUsername();
            eventBus.post(new LoginSuccessEvent(username));
        }
        if (view != null) {
            resetView(view);
            view.hideProgress();
        }
    }

    /**
     * Initialise the entitlement UI.
     *
     * @param view the entitlement UI
     */
    protected void initView(final V view) {
        // The Integer max lengths are unboxed to int when passed on, so these settings must not be
        // null.
        view.setLogoVisible(settings.isEntitlementLoginLogoEnabled());
        KioskEntitlementTextType usernameFieldType = settings.getEntitlementLoginTextFieldType();
        Integer usernameMaxLength = settings.getEntitlementLoginTextMaxLength();
        view.setLoginTextType(usernameFieldType);
        view.setLoginTextResId(usernameMaxLength);
        KioskEntitlementTextType passwordFieldType = settings.getEntitlementLoginPasswordFieldType();
        Integer passwordMaxLength = settings.getEntitlementLoginPasswordMaxLength();
        view.setRegistrationTextType(passwordFieldType);
        view.setRegistrationTextResId(passwordMaxLength);
        view.setBannerVisible(isBannerVisible());
    }

    /**
     * Updates the UI for the provided {@code LoginState}
     *
     * @param loginState The login state
     */
    protected void updateUiForLoginState(final EntitlementManager.LoginState loginState) {
        logger.debug("updateUiForLoginState[loginState={}]", loginState);
        if (view != null) {
            // A null loginState throws NullPointerException in this switch.
            // LOGGED_IN_INVALID_CREDENTIALS renders as logged out with the form shown. LOGGING_OUT
            // keeps the logged-in data while progress runs.
            switch (loginState) {
                case LOGGED_OUT:
                    view.hideProgress();
                    bindLoggedOutState(view);
                    break;
                case LOGGING_IN:
                    view.showProgress();
                    bindLoggedOutState(view);
                    view.showLoginForm();
                    break;
                case LOGGED_IN_INVALID_CREDENTIALS:
                    view.hideProgress();
                    bindLoggedOutState(view);
                    view.showLoginForm();
                    break;
                case LOGGING_OUT:
                    view.showProgress();
                    bindLoggedInState(view);
                    view.showLoginForm();
                    break;
                case LOGGED_IN:
                    view.hideProgress();
                    bindLoggedInState(view);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Template method to check, if the banner should be visible.
     * The default implementation returns the value of the configuration setting {@code EntitlementLoginDescriptionEnabled}.
     *
     * @return {@code true}, if the banner should be visible, otherwise {@code false}
     */
    protected boolean isBannerVisible() {
        return settings.isEntitlementLoginDescriptionEnabled();
    }

    /**
     * All three links are hidden for a logged-in user. The button stays enabled offline while
     * logged in, so logout stays reachable.
     */
    private void bindLoggedInState(final V view) {
        String name = entitlementManager.getUsername();
        view.setUsername(name);
        view.setFieldVisibility(false, false, false);
        view.setLoginButtonEnabled(connectivityMonitor.isConnected() || entitlementManager.isLoggedIn());
    }

    /**
     * Unlike the logged-in state, login requires a connection, so the button follows connectivity
     * only.
     */
    private void bindLoggedOutState(final V view) {
        view.setPasswordFieldVisible(settings.getEntitlementLoginPasswordFieldType() != KioskEntitlementTextType.DISABLED);
        view.setFieldVisibility(settings.isEntitlementLoginLinkRegisterEnabled(),
                settings.isEntitlementLoginLinkRecoveryEnabled(),
                settings.isEntitlementLoginLinkMoreEnabled());
        view.setLoginButtonEnabled(connectivityMonitor.isConnected());
    }

    /**
     * Perform the required action, when a login was not successful.
     * This could be a wrong login credentials or a network error.
     *
     * @param username the username that was provided on the UI
     * @param e        the exception that was thrown, when the login failed
     */
    void onLoginError(final String username, final Throwable e) {
        // The failure event is posted for every failure. An EntitlementException gets its coded
        // message; anything else, including null, gets the generic error.
        if (eventBus != null) {
            eventBus.post(new LoginFailedEvent(username));
        }
        if (e instanceof EntitlementException) {
            final EntitlementException ee = (EntitlementException) e;
            // There are three placeholders and four arguments. SLF4J treats the trailing Throwable
            // as the exception, so a non-null cause's stack trace is also logged.
            logger.warn("onLoginError: code: {} message: {} cause: {}",
                    ee.getErrorCode(), ee.getErrorMessage(), ee.getCause(), ee.getCause());
            if (view != null) {
                view.showError(ee);
            }
        } else {
            logger.warn("onLoginError: cause: {}", e == null ? "null" : e.toString());
            if (view != null) {
                view.showGenericError();
            }
        }
    }

    /**
     * With both app-start login and forced login enabled, the fields are left untouched. Otherwise
     * the password is cleared.
     */
    private void onLoggedOut() {
        final boolean entitlementAppStartLogin = settings.isEntitlementAppStartLoginEnabled();
        final boolean entitlementAppStartForcedLogin = settings.isEntitlementAppStartForcedLoginEnabled();
        if (view != null) {
            if (entitlementAppStartLogin && entitlementAppStartForcedLogin) {
                // keep the text fields as they are
                view.hideProgress();
            } else {
                // clear the password field
                resetView(view);
                view.hideProgress();
            }
        }
    }

    /**
     * Only the password is cleared; the username stays in the form.
     */
    private void resetView(EntitlementView view) {
        view.clearPassword();
    }

    /**
     * Each callback takes just the next login state from the manager and refreshes the UI. No
     * scheduler is set, so updates run on the emitting thread.
     */
    private class KioskStateListener extends StoreListener {

        @Override
        public void onStoreUpdated() {
            entitlementManager
                .observeLoginState()
                .take(1)
                .map(LoginStateChange::getLoginState)
                .subscribe(AbstractEntitlementPresenter.this::updateUiForLoginState);
        }

        @Override
        public void onStoreUnchanged() {
            entitlementManager
                .observeLoginState()
                .take(1)
                .map(LoginStateChange::getLoginState)
                .subscribe(AbstractEntitlementPresenter.this::updateUiForLoginState);
        }

        @Override
        public void onStoreUpdateFailed() {
            entitlementManager
                .observeLoginState()
                .take(1)
                .map(LoginStateChange::getLoginState)
                .subscribe(AbstractEntitlementPresenter.this::updateUiForLoginState);
        }
    }
}
