package com.raltalor.purple.android.kiosk.purple.entitlement;

/**
 * Base view of the entitlement UI.
 */
public interface EntitlementView {

    /**
     * Defines, whether the register button is enabled.
     *
     * @param registerEnabled {@code true}, if the register button should be enabled, otherwise {@code false}
     */
    void setRegisterEnabled(boolean registerEnabled);

    /**
     * Defines, whether the login button is enabled.
     *
     * @param loginEnabled {@code true}, if the login button should be enabled, otherwise {@code false}
     */
    void setLoginEnabled(boolean loginEnabled);

    /**
     * initView passes the configured username field type here.
     */
    void setLoginTextType(KioskEntitlementTextType loginTextType);

    /**
     * Named as a resource id, but initView passes the username max length setting here.
     */
    void setLoginTextResId(int loginButtonTextResourceId);

    /**
     * initView passes the configured password field type here.
     */
    void setRegistrationTextType(KioskEntitlementTextType registrationTextType);

    /**
     * Named as a resource id, but initView passes the password max length setting here.
     */
    void setRegistrationTextResId(int registrationTextResourceId);

    /**
     * Sets the password field visible.
     * The password is only shown, when logging in with username and password.
     * It will be not be shown, when logging in with username only.
     *
     * @param visible {@code true}, if the password field is visible, otherwise {@code false}
     */
    void setPasswordFieldVisible(boolean visible);

    /**
     * Sets the username value.
     *
     * @param username the username
     */
    void setUsername(final String username);

    /**
     * Defines, whether the register link, the recovery link and the more link are visible.
     *
     * @param showRegisterButton  show the register link
     * @param showRecoveryButton  show the recovery link
     * @param showActionButton    show the more link
     */
    void setFieldVisibility(final boolean showRegisterButton, final boolean showRecoveryButton,
                            final boolean showActionButton);

    /**
     * Sets the logo visible.
     *
     * @param visible {@code true}, if the logo is visible, otherwise {@code false}
     */
    void setLogoVisible(boolean visible);

    /**
     * Sets the banner visible.
     *
     * @param visible {@code true}, if the banner is visible, otherwise {@code false}
     */
    void setBannerVisible(boolean visible);

    /**
     * Defines, whether the login/logout button can be used.
     *
     * @param enabled {@code true}, if the button should be enabled, otherwise {@code false}
     */
    void setLoginButtonEnabled(boolean enabled);

    /**
     * Displays the progress indicator.
     */
    void showProgress();

    /**
     * Hides the progress indicator.
     */
    void hideProgress();

    /**
     * Show the login form.
     */
    void showLoginForm();

    /**
     * Shows the state of a logged in user.
     */
    void showLoggedInState();

    /**
     * Shows a generic error message.
     */
    void showGenericError();

    /**
     * Sets the error message, depending on the thrown entitlement exception.
     *
     * @param ee the entitlement exception
     */
    void showError(final EntitlementException ee);

    /**
     * Checks, if the feature belonging to the feature key should be enabled.
     *
     * @param featureKey the key of the action that should be checked, if it is enabled
     * @return {@code true}, if the feature is enabled, otherwise {@code false}
     */
    boolean isActionEnabled(String featureKey);

    /**
     * Gets the username string of the username input field.
     *
     * @return the username
     */
    String getUsername();

    /**
     * Gets the password string of the password input field.
     *
     * @return the password
     */
    String getPassword();

    /**
     * Clears the password input field.
     */
    void clearPassword();
}
