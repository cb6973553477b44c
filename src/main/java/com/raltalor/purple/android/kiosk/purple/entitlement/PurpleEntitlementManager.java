/*
 * Manages the entitlement login session: tokens and user name kept in PersistentDataService, roles
 * pushed to AccountStore, and a LoginState with its reason that is both persisted and broadcast
 * through a BehaviorSubject. Login, verification, refresh and logout are RxJava Singles wrapped in
 * defer, so stored values are read and LOGGING_IN is set only when a caller subscribes. On success
 * a call writes tokens and roles first and sets LOGGED_IN last. On failure it goes through
 * EntitlementErrorHandler, which adjusts the state and turns the error into an
 * EntitlementException. Being logged in means only that an access token is stored, while being
 * entitled depends on the broadcast state.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import android.text.TextUtils;

import com.raltalor.purple.android.app.AccountStore;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.commons.persistence.PersistentDataService;
import com.raltalor.purple.android.kiosk.KioskEventBus;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementSession;
import com.raltalor.purple.android.kiosk.entitlement.LoginStateChange;
import com.raltalor.purple.android.kiosk.entitlement.LogoutResult;
import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;

import io.reactivex.SingleSource;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Converter;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.Result;

public class PurpleEntitlementManager implements MetadataManager.ConfigListener, EntitlementManager {

  /**
   * Updates the login state after a failed entitlement call and maps the error to an {@link EntitlementException}.
   */
  private class EntitlementErrorHandler<T> implements Function<Throwable, Single<? extends T>> {

    /**
     * Reason written with any state change this handler makes. It is USER for user calls and
     * AUTOMATIC for autoLogin.
     */
    private final EntitlementManager.LoginStateChangeReason reason;

    EntitlementErrorHandler(EntitlementManager.LoginStateChangeReason reason) {
      this.reason = reason;
    }

    @Override
    public Single<? extends T> apply(Throwable throwable) throws Exception {
      // A 403 always moves to LOGGED_IN_INVALID_CREDENTIALS. Any other HTTP code moves to
      // LOGGED_OUT only while the state is still LOGGING_IN, so a failure while already logged in
      // leaves the state alone.
      if (throwable instanceof HttpException) {
        final HttpException httpException = (HttpException) throwable;
        final int httpCode = httpException.response().code();

        if (httpCode == 403) {
          LOG.warn("Forbidden error during entitlement call, switch to invalid credentials state");
          setLoginState(
              LoginState.LOGGED_IN_INVALID_CREDENTIALS,
              reason
          );
        } else if (loginStateSubject.getValue().getState() == LoginState.LOGGING_IN) {
          setLoginState(
              LoginState.LOGGED_OUT,
              reason
          );
        }

        // Retrofit's converter for EntitlementException parses the error body, so subscribers
        // receive the server's error rather than the raw HttpException.
        final Converter<ResponseBody, EntitlementException> converter = retrofit.responseBodyConverter(
                EntitlementException.class,
                NO_ANNOTATIONS
        );
        try {
          return Single.error(converter.convert(httpException.response().errorBody()));
        } catch (IOException e) {
          // If the body cannot be read or parsed, the IOException is wrapped with code 1 and an
          // empty message.
          return Single.error(new EntitlementException(1, "", e));
        }
      } else {
        if (loginStateSubject.getValue().getState() == LoginState.LOGGING_IN) {
          setLoginState(
              LoginState.LOGGED_OUT,
              reason
          );
        }
      }
      // Errors that are not HTTP errors, such as network failures, are wrapped the same way with
      // code 1.
      return Single.error(new EntitlementException(1, "", throwable));
    }
  }

  static final Logger                       LOG                  = LoggerFactory.getLogger(PurpleEntitlementManager.class);
  static final Annotation[]                 NO_ANNOTATIONS       = new Annotation[0];
  private final EntitlementAPI              api;
  final         AccountStore                accountStore;
  private final KioskAppConfig              settings;
  /**
   * Assigned last in the constructor and seeded from preferences; it replays the latest change to
   * each new subscriber.
   */
  final         io.reactivex.subjects.BehaviorSubject<LoginStateChange> loginStateSubject;
  private final KioskEventBus               kioskPreferences;
  private final PersistentDataService       preferences;
  final         Retrofit                    retrofit;

  PurpleEntitlementManager(final KioskAppConfig settings, final PersistentDataService preferences, final Retrofit retrofit, final  EntitlementAPI api, final KioskEventBus kioskPreferences, final AccountStore accountStore,
                           final MetadataManager metadataManager) {
    this.settings = settings;
    this.preferences = preferences;
    this.retrofit = retrofit;
    this.api = api;
    this.kioskPreferences = kioskPreferences;
    this.accountStore = accountStore;
    // isLoggedIn is final and reads only preferences, so it can run here before loginStateSubject
    // is assigned.
    kioskPreferences.store("HAS_ENTITLEMENT_LOGIN", isLoggedIn());

    metadataManager.addListener(this);

    // loadLoginState writes a derived state back to preferences when none is stored, so later
    // launches read it directly.
    this.loginStateSubject = io.reactivex.subjects.BehaviorSubject.createDefault(new LoginStateChange(
        loadLoginState(),
        loadLoginStateChangeReason()
    ));
  }

  @Override
  public Single<EntitlementSession> login(final String username) {
    // Deferring means LOGGING_IN is set, and the request made, once per subscription rather than
    // when login is called.
    return Single.defer(() -> loginWithUsername(username));
  }

  private SingleSource loginWithUsername(final String username) throws Exception {
    setLoginState(LoginState.LOGGING_IN, LoginStateChangeReason.USER);
    return api.login(username)
            .doOnSuccess(entitlementSession -> onUsernameLoginSuccess(username, entitlementSession))
            .onErrorResumeNext(new EntitlementErrorHandler<>(LoginStateChangeReason.USER));
  }

  /**
   * Tokens, name, roles and the HAS_ENTITLEMENT_LOGIN flag are all written before LOGGED_IN is
   * emitted, so observers reacting to the state find the session data already stored.
   */
  private void onUsernameLoginSuccess(String username, LoginResponse entitlementSession) throws Exception {
    saveAccessToken(entitlementSession.getAccessToken());
    updateRefreshToken(entitlementSession.getRefreshToken());
    updateLoginName(username);
    accountStore.setRoles(entitlementSession.getRoles());

    kioskPreferences.store("HAS_ENTITLEMENT_LOGIN", true);
    setLoginState(LoginState.LOGGED_IN, LoginStateChangeReason.USER);
  }

  @Override
  public Single<EntitlementSession> loginWithPassword(final String username, final String password) {
    return Single.defer(() -> loginWithPasswordRequest(username, password));
  }

  private SingleSource loginWithPasswordRequest(final String username, final String password) throws Exception {
    setLoginState(LoginState.LOGGING_IN, LoginStateChangeReason.USER);
    return api.login(username, password)
            .doOnSuccess(entitlementSession -> onPasswordLoginSuccess(username, entitlementSession))
            .onErrorResumeNext(new EntitlementErrorHandler<>(LoginStateChangeReason.USER));
  }

  /**
   * Same steps as onUsernameLoginSuccess; an empty refresh token in the response clears the stored
   * one through updateRefreshToken.
   */
  private void onPasswordLoginSuccess(String username, LoginResponse entitlementSession) throws Exception {
    saveAccessToken(entitlementSession.getAccessToken());
    updateRefreshToken(entitlementSession.getRefreshToken());
    updateLoginName(username);
    accountStore.setRoles(entitlementSession.getRoles());

    kioskPreferences.store("HAS_ENTITLEMENT_LOGIN", true);
    setLoginState(LoginState.LOGGED_IN, LoginStateChangeReason.USER);
  }

  @Override
  public Single<EntitlementSession> loginWithCredentials(final String accessToken, final String refreshToken, final String loginName, final List<String> roles) {
    return Single.defer(() -> loginWithCredentialsRequest(accessToken, refreshToken, loginName, roles));
  }

  /**
   * Stores the given credentials first and then runs autoLogin to verify them with the server. If
   * the access token is empty, autoLogin skips the network and succeeds with a LoginResponse whose
   * fields are all null. autoLogin's own handler has already run with reason AUTOMATIC, so the
   * USER handler here receives an EntitlementException rather than an HttpException and wraps it
   * again with code 1.
   */
  private SingleSource loginWithCredentialsRequest(final String accessToken, final String refreshToken, final String loginName, final List roles) throws Exception {
    setLoginState(LoginState.LOGGING_IN, LoginStateChangeReason.USER);

    saveAccessToken(accessToken);
    updateRefreshToken(refreshToken);
    updateLoginName(loginName);
    accountStore.setRoles(roles);

    return autoLogin()
            .doOnSuccess(this::onEntitlementLoginSuccess)
            .onErrorResumeNext(new EntitlementErrorHandler<>(LoginStateChangeReason.USER));
  }

  /**
   * The refresh token and login name are not touched here because loginWithCredentialsRequest
   * saved them before verifying.
   */
  private void onEntitlementLoginSuccess(EntitlementSession entitlementSession) throws Exception {
    saveAccessToken(entitlementSession.getAccessToken());
    accountStore.setRoles(entitlementSession.getRoles());

    kioskPreferences.store("HAS_ENTITLEMENT_LOGIN", true);
    setLoginState(LoginState.LOGGED_IN, LoginStateChangeReason.USER);
  }

  @Override
  public Single<EntitlementSession> autoLogin() {
    // retryWhen passes each error to refreshOnForbidden. When that Single succeeds, the verify
    // Single is subscribed again and so reads the newly stored token; when it errors, retrying
    // stops with that error. Because a rejected refresh clears the refresh token, a later 403 can
    // no longer trigger another refresh.
    return Single.<EntitlementSession>defer(this::verifyLoginRequest)
            .retryWhen(this::verifyLoginWithRefresh)
            .onErrorResumeNext(new EntitlementErrorHandler<>(LoginStateChangeReason.AUTOMATIC));
  }

  private SingleSource<? extends EntitlementSession> verifyLoginRequest() throws Exception {
    // With no stored access token, this succeeds at once with an all-null LoginResponse, makes no
    // network call and leaves the state untouched.
    if (!isLoggedIn()) {
      return Single.just(new LoginResponse(null, null, null));
    }

    final String accessToken = getAccessToken();
    return api.verifyLogin(accessToken)
            .doOnSuccess(this::onVerifySuccess);
  }

  /**
   * Uses saveAccessToken rather than updateAccessToken, so the token from the response is stored
   * as given, even if it is empty.
   */
  private void onVerifySuccess(LoginResponse loginResponse) throws Exception {
    saveAccessToken(loginResponse.getAccessToken());
    accountStore.setRoles(loginResponse.getRoles());
  }

  // A failed verification is retried once with a refreshed access token when it was rejected with 403.
  private org.reactivestreams.Publisher verifyLoginWithRefresh(final Flowable<Throwable> source) throws Exception {
    return source.flatMapSingle(this::refreshOnForbidden);
  }


  /**
   * Only a 403 while a non-empty refresh token is stored leads to a refresh. Any other error is
   * passed on unchanged, which ends retryWhen with the original error.
   */
  private SingleSource refreshOnForbidden(final Throwable throwable) throws Exception {
    if (throwable instanceof HttpException) {
      final int responseCode = ((HttpException) throwable).response().code();
      if (responseCode == 403) {
        LOG.debug("Got '403 Forbidden' result on verifyLogin");

        final String refreshToken = getRefreshToken();
        if (!TextUtils.isEmpty(refreshToken)) {
          LOG.warn("Refresh token available, try to refresh accessToken");
          return refreshAccessToken();
        }
      }
    }
    return Single.error(throwable);
  }

  /**
   * Leaves the login state alone and has no error handler, so HTTP errors reach the caller as they
   * are. With no stored refresh token it succeeds with an all-null LoginResponse.
   */
  public Single<EntitlementSession> refreshAccessToken() {
    return Single.defer(this::refreshAccessTokenRequest);
  }

  private SingleSource refreshAccessTokenRequest() throws Exception {
    final String refreshToken = getRefreshToken();
    if (TextUtils.isEmpty(refreshToken)) {
      return Single.just(new LoginResponse(null, null, null));
    }
    return api.refreshAccessToken(refreshToken)
            .doOnSuccess(this::onRefreshSuccess)
            .doOnError(this::onRefreshError);
  }

  /**
   * updateAccessToken clears the access token if the response has an empty one. The refresh token
   * is replaced only when the response carries one; a null keeps the stored token.
   */
  private void onRefreshSuccess(LoginResponse entitlementSession) throws Exception {
    updateAccessToken(entitlementSession.getAccessToken());
    String refreshToken = entitlementSession.getRefreshToken();
    if (refreshToken != null) {
      updateRefreshToken(refreshToken);
    }
  }

  /**
   * Only a 403 drops the refresh token, so other failures, such as timeouts, keep it for a later
   * attempt. The error itself still reaches the caller because this runs inside doOnError.
   */
  private void onRefreshError(Throwable throwable) throws Exception {
    if (throwable instanceof HttpException) {
      int responseCode = ((HttpException) throwable).response().code();
      if (responseCode == 403) {
        LOG.warn("Refresh token invalid, removing refreshToken");
        clearRefreshToken();
      }
    }
  }

  @Override
  public Single<LogoutResult> logout() {
    return Single.defer(this::logoutRequest);
  }

  /**
   * A user who is not logged in gets Success at once, with no request and no state change. The
   * refresh token is sent when present, otherwise the access token; for example, an empty refresh
   * token and access token "abc" send "abc".
   */
  private SingleSource logoutRequest() throws Exception {
    if (!isLoggedIn()) {
      return Single.just(EntitlementOutcome.Success.INSTANCE);
    }

    setLoginState(LoginState.LOGGING_OUT, LoginStateChangeReason.USER);
    final String refreshToken = getRefreshToken();
    final String accessToken = getAccessToken();
    final String token = TextUtils.isEmpty(refreshToken) ? accessToken : refreshToken;

    // doOnTerminate clears local data and sets LOGGED_OUT on both success and error, before the
    // error reaches the handler. A 403 therefore ends in LOGGED_IN_INVALID_CREDENTIALS, while
    // other errors leave LOGGED_OUT. map runs only when a value is emitted.
    return api.logout(token)
            .doOnTerminate(this::onLogoutSuccess)
            .onErrorResumeNext(new EntitlementErrorHandler<>(LoginStateChangeReason.USER))
            .map(PurpleEntitlementManager::toLogoutResult);
  }

  private void onLogoutSuccess() throws Exception {
    clearAccessToken();
    clearRefreshToken();
    clearLoginName();
    accountStore.setRoles(null);

    setLoginState(LoginState.LOGGED_OUT, LoginStateChangeReason.USER);
  }

  /**
   * Builds the failure message in this order: error body text, then status line, then the
   * throwable's message, then the Result itself. For example, a 500 "Server Error" with no body
   * gives "Error with response: 500 Server Error".
   */
  private static EntitlementOutcome toLogoutResult(final Result result) throws Exception {
    if (result.isError()) {
      final Response response = result.response();
      if (response != null) {
        final ResponseBody errorBody = response.errorBody();
        if (errorBody != null) {
          return new EntitlementOutcome.Failure(errorBody.string());
        } else {
          return new EntitlementOutcome.Failure(String.format(Locale.ENGLISH, "Error with response: %d %s", response.code(), response.message()));
        }
      }
      final Throwable error = result.error();
      if (error != null) {
        return new EntitlementOutcome.Failure(error.getMessage());
      }
      return new EntitlementOutcome.Failure(String.format("Unknown error: %s", result));
    }
    return EntitlementOutcome.Success.INSTANCE;
  }

  @Override
  public Observable<LoginStateChange> observeLoginState() {
    // hide() keeps callers from casting back to the subject and pushing states of their own.
    return loginStateSubject.hide();
  }

  @Override
  public String getAccessToken() {
    // Returns null when no token is stored, which makes isLoggedIn false.
    return preferences.restore("PREF_ENTITLEMENT_ACCESS_TOKEN", null);
  }

  public String getRefreshToken() {
    return preferences.restore("PREF_ENTITLEMENT_REFRESH_TOKEN", null);
  }

  @Override
  public String getUsername() {
    return preferences.restore("PREF_ENTITLEMENT_USERNAME", null);
  }

  /**
   * A null or empty token clears the stored one, which also sets HAS_ENTITLEMENT_LOGIN to false.
   */
  @Override
  public void updateAccessToken(final String accessToken) {
    LOG.debug("updateAccessToken[accessToken={}]", maskToken(accessToken));
    if (TextUtils.isEmpty(accessToken)) {
      clearAccessToken();
    } else {
      saveAccessToken(accessToken);
    }
  }

  public void updateRefreshToken(final String accessToken) {
    LOG.debug("updateRefreshToken[accessToken={}]", maskToken(accessToken));
    if (TextUtils.isEmpty(accessToken)) {
      clearRefreshToken();
    } else {
      saveRefreshToken(accessToken);
    }
  }

  @Override
  public void updateLoginName(final String loginName) {
    LOG.debug("updateLoginName[loginName={}]", loginName);
    // Unlike the token setters, this also treats whitespace-only names as empty, so "  " clears
    // the stored name.
    if (loginName == null || loginName.trim().isEmpty()) {
      clearLoginName();
    } else {
      saveLoginName(loginName);
    }
  }

  /**
   * Depends only on whether a stored access token exists, not on LoginState. A session in
   * LOGGED_IN_INVALID_CREDENTIALS that still holds a token counts as logged in but, per
   * isEntitled, not entitled.
   */
  @Override
  public final boolean isLoggedIn() {
    return !TextUtils.isEmpty(getAccessToken());
  }

  @Override
  public boolean isEntitled() {
    LoginStateChange loginStateChange = loginStateSubject.getValue();
    if (loginStateChange != null) {
      return loginStateChange.getState() == LoginState.LOGGED_IN;
    }
    return false;
  }

  @Override
  public String resolve(String type) {
    // Returns null for unknown types, and for the login and token keys when nobody is logged in.
    return getEntitlementMap().get(type);
  }

  /**
   * Builds a new map on each call, with capacity for the five possible entries. checkNotNull
   * throws a NullPointerException if the config settings are absent.
   */
  public Map<String, String> getEntitlementMap() {
    final Map<String, String> entitlementMap = new HashMap<>(5);

    entitlementMap.put("entitlement_forced_login_enabled", String.valueOf(settings.isEntitlementAppStartForcedLoginEnabled()));
    entitlementMap.put("entitlement_mode", com.google.common.base.Preconditions.checkNotNull(settings.getConfigSettings()).getAuthentication().getType());

    if (isLoggedIn()) {
      // Entries can hold null, for example when no refresh token is stored.
      entitlementMap.put("entitlement_login", getUsername());
      entitlementMap.put("entitlement_token", getAccessToken());
      entitlementMap.put("entitlement_refresh_token", getRefreshToken());
    }

    return entitlementMap;
  }

  private void saveAccessToken(String accessToken) {
    LOG.debug("saveAccessToken[accessToken={}]", maskToken(accessToken));
    preferences.store("PREF_ENTITLEMENT_ACCESS_TOKEN", accessToken);
  }

  private void saveRefreshToken(String refreshToken) {
    LOG.debug("saveRefreshToken[refreshToken={}]", maskToken(refreshToken));
    preferences.store("PREF_ENTITLEMENT_REFRESH_TOKEN", refreshToken);
  }

  // Keeps token values out of the log output.
  private static String maskToken(String token) {
    // Null and empty values are logged as they are; any other value, whatever its length, is
    // logged as "***".
    return TextUtils.isEmpty(token) ? token : "***";
  }

  private void saveLoginName(String loginName) {
    preferences.store("PREF_ENTITLEMENT_USERNAME", loginName);
  }

  /**
   * Keeps the HAS_ENTITLEMENT_LOGIN flag tied to whether an access token is stored.
   */
  void clearAccessToken() {
    preferences.remove("PREF_ENTITLEMENT_ACCESS_TOKEN");
    kioskPreferences.store("HAS_ENTITLEMENT_LOGIN", false);
  }

  private void clearRefreshToken() {
    preferences.remove("PREF_ENTITLEMENT_REFRESH_TOKEN");
  }

  void clearLoginName() {
    preferences.remove("PREF_ENTITLEMENT_USERNAME");
  }

  private void saveLoginState(final LoginState loginState) {
    preferences.store("PREF_ENTITLEMENT_LOGIN_STATE", loginState.name());
  }

  /**
   * With no stored state, the state is derived from whether an access token exists and is then
   * persisted; otherwise the stored name is parsed.
   */
  private LoginState loadLoginState() {
    final String state = preferences.restore("PREF_ENTITLEMENT_LOGIN_STATE", null);
    if (state == null) {
      final LoginState logoutState = isLoggedIn() ? LoginState.LOGGED_IN : LoginState.LOGGED_OUT;
      saveLoginState(logoutState);
      return logoutState;
    }
    return LoginState.parse(state);
  }

  private void saveLoginStateChangeReason(final LoginStateChangeReason loginState) {
    preferences.store("PREF_ENTITLEMENT_LOGIN_STATE_CHANGE_REASON", loginState.name());
  }

  /**
   * With no stored reason, NONE is saved and returned.
   */
  private LoginStateChangeReason loadLoginStateChangeReason() {
    final String state = preferences.restore("PREF_ENTITLEMENT_LOGIN_STATE_CHANGE_REASON", null);
    if (state == null) {
      saveLoginStateChangeReason(LoginStateChangeReason.NONE);
      return LoginStateChangeReason.NONE;
    }
    return LoginStateChangeReason.parse(state);
  }

  /**
   * Persists the state and reason before emitting them, so a subscriber that reads preferences
   * during onNext sees the new values.
   */
  void setLoginState(final LoginState loginState, final LoginStateChangeReason reason) {
    saveLoginState(loginState);
    saveLoginStateChangeReason(reason);
    loginStateSubject.onNext(new LoginStateChange(loginState, reason));
  }
}
