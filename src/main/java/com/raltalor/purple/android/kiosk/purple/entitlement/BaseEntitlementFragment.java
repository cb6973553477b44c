/*
 * Base fragment for a login and logout entitlement screen. When the view is created it finds and
 * wires its widgets, and the presenter then drives the screen through the EntitlementView methods,
 * which switch texts, visibility, input types and length limits between the logged-out and
 * logged-in layouts. User actions flow the other way: the button, the three underlined links, the
 * IME send action in either field and the logout dialog's result are passed to the presenter, cast
 * to EntitlementPresenter. Widget fields are set only between onInitView and onViewDetached, so
 * most view-updating methods must be called inside that window.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.commons.DialogResultListener;
import com.raltalor.purple.android.commons.util.ColorUtils2;
import com.raltalor.purple.android.commons.ui.ActivityUtils;
import com.raltalor.purple.android.commons.view.ViewUtils;
import com.raltalor.purple.android.kiosk.KioskEventBus;
import com.raltalor.purple.android.kiosk.purple.BaseMvpFragment;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextActivityComponent;
import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseEntitlementFragment<V extends EntitlementView, T extends AbstractEntitlementPresenter<V>>
  extends BaseMvpFragment<V, T>
  implements View.OnClickListener, DialogResultListener, EntitlementView
{
  /**
   * Shared zero-length array, so removing a length limit allocates nothing and drops any earlier
   * LengthFilter.
   */
  private static final InputFilter[] EMPTY_FILTERS = new InputFilter[0];
  private static final Logger LOG = LoggerFactory.getLogger(BaseEntitlementFragment.class);
  protected KioskAppConfig dependency;
  protected TextView descriptionView;
  protected ImageView iconView;
  protected View linksContainer;
  protected View loadingOverlay;
  protected Button loginButton;
  protected KioskEventBus issueManager;
  protected EditText passwordInput;
  protected TextView moreLinkView;
  protected TextView recoveryLinkView;
  protected TextView registerLinkView;
  protected EditText usernameInput;
  protected TextView usernameLabelView;
  
  public BaseEntitlementFragment() {}
  
  public BaseEntitlementFragment(boolean retainInstance)
  {
    super(retainInstance);
  }
  
  @Override
  protected void performInjection(PurpleKioskContextActivityComponent component)
  {
    dependency = component.getKioskAppConfig();
    issueManager = component.getKioskEventBus();
  }
  
  @Override
  public void onInitView(View view, Bundle bundle)
  {
    super.onInitView(view, bundle);
    
    // Every lookup is cast without a check, so the layout must provide each of these ids with a
    // matching widget type.
    linksContainer = ViewUtils.findView(view, AppResources.ViewIds.container_entitlement_links);
    descriptionView = ((TextView)ViewUtils.findView(view, AppResources.ViewIds.txt_entitlement_description));
    usernameInput = ((EditText)ViewUtils.findView(view, AppResources.ViewIds.edit_username));
    passwordInput = ((EditText)ViewUtils.findView(view, AppResources.ViewIds.edit_password));
    registerLinkView = ((TextView)ViewUtils.findView(view, AppResources.ViewIds.txt_entitlement_link_register));
    // 0x8 = Paint.UNDERLINE_TEXT_FLAG
    registerLinkView.setPaintFlags(registerLinkView.getPaintFlags() | 0x8);
    // All four clickable widgets share this fragment as their listener, and onClick tells them
    // apart by view id.
    registerLinkView.setOnClickListener(this);
    recoveryLinkView = ((TextView)ViewUtils.findView(view, AppResources.ViewIds.txt_entitlement_link_recovery));
    recoveryLinkView.setPaintFlags(recoveryLinkView.getPaintFlags() | 0x8);
    recoveryLinkView.setOnClickListener(this);
    moreLinkView = ((TextView)ViewUtils.findView(view, AppResources.ViewIds.txt_entitlement_link_more));
    moreLinkView.setPaintFlags(moreLinkView.getPaintFlags() | 0x8);
    moreLinkView.setOnClickListener(this);
    usernameLabelView = ((TextView)ViewUtils.findView(view, AppResources.ViewIds.txt_entitlement_username));
    loadingOverlay = ViewUtils.findView(view, AppResources.ViewIds.overlay_loading);
    iconView = ((ImageView)ViewUtils.findView(view, AppResources.ViewIds.img_entitlement_icon));
    // The icon drawable from the layout is tinted with the kiosk foreground colour, and the tinted
    // copy is put back on the same view.
    Drawable drawable = ColorUtils2.tintDrawable(getContext(), iconView.getDrawable(), AppResources.ColorIds.kiosk_entitlement_icon_foreground_color);
    iconView.setImageDrawable(drawable);
    loginButton = ((Button)ViewUtils.findView(view, AppResources.ViewIds.btn_entitlement_login_logout));
    loginButton.setOnClickListener(this);
  }
  
  @Override
  protected void onViewDetached()
  {
    // Every widget reference is dropped so the old view hierarchy is not held, and the four
    // widgets with listeners lose them so they stop calling back into this fragment. Until
    // onInitView runs again, methods that use widgets without a null check, such as
    // setLoginEnabled, setUsername or getUsername, throw NullPointerException.
    super.onViewDetached();
    linksContainer = null;
    descriptionView = null;
    usernameInput = null;
    passwordInput = null;
    if (registerLinkView != null)
    {
      registerLinkView.setOnClickListener(null);
      registerLinkView = null;
    }
    if (recoveryLinkView != null)
    {
      recoveryLinkView.setOnClickListener(null);
      recoveryLinkView = null;
    }
    if (moreLinkView != null)
    {
      moreLinkView.setOnClickListener(null);
      moreLinkView = null;
    }
    usernameLabelView = null;
    loadingOverlay = null;
    iconView = null;
    if (loginButton != null)
    {
      loginButton.setOnClickListener(null);
      loginButton = null;
    }
  }
  
  @Override
  public void setPasswordFieldVisible(boolean passwordVisible)
  {
    // Logged-out layout: login description, no username label, login caption and a visible
    // username field, with the password field shown only when passwordVisible is true.
    setDescriptionToLogin();
    if (usernameLabelView != null) {
      usernameLabelView.setVisibility(View.GONE);
    }
    loginButton.setText(AppResources.StringResources.entitlement_login);
    setLoginEnabled(true);
    setRegisterEnabled(passwordVisible);
  }
  
  @Override
  public void setUsername(String username)
  {
    // Logged-in layout: the label shows the name only when it is neither null nor empty, and both
    // input fields are hidden.
    loginButton.setText(AppResources.StringResources.entitlement_logout);
    descriptionView.setText(AppResources.StringResources.entitlement_logged_in_description);
    if (usernameLabelView != null)
    {
      if (!TextUtils.isEmpty(username))
      {
        usernameLabelView.setText(username);
        usernameLabelView.setVisibility(View.VISIBLE);
      }
      else
      {
        usernameLabelView.setVisibility(View.GONE);
      }
    }
    setLoginEnabled(false);
    setRegisterEnabled(false);
  }
  
  @Override
  public void setLoginEnabled(boolean visible)
  {
    // 0 and 8 are View.VISIBLE and View.GONE; this toggles the username input field.
    usernameInput.setVisibility(visible ? 0 : 8);
  }
  
  @Override
  public void setRegisterEnabled(boolean visible)
  {
    // Toggles the password input field with the same 0/8 visibility values.
    passwordInput.setVisibility(visible ? 0 : 8);
  }
  
  @Override
  public void showProgress()
  {
    // The null check lets the presenter call this and hideProgress after the view is detached
    // without a crash.
    if (loadingOverlay != null) {
      loadingOverlay.setVisibility(View.VISIBLE);
    }
  }
  
  @Override
  public void hideProgress()
  {
    if (loadingOverlay != null) {
      loadingOverlay.setVisibility(View.GONE);
    }
  }
  
  @Override
  public void setLoginButtonEnabled(boolean enabled)
  {
    loginButton.setEnabled(enabled);
  }
  
  @Override
  public void showLoginForm()
  {
    // Only hides the soft keyboard, and only while both an activity and a view are present.
    FragmentActivity activity = getActivity();
    View view = getView();
    if ((activity != null) && (view != null)) {
      ActivityUtils.hideKeyboard(activity, view);
    }
  }
  
  @Override
  public void showLoggedInState()
  {
    // The user's choice in this dialog is handled in onDialogResult, which checks for
    // LogoutDialogFragment.
    LogoutDialogFragment.newInstance().show(getChildFragmentManager(), LogoutDialogFragment.TAG);
  }
  
  @Override
  public void showError(EntitlementException exception)
  {
    // The message text is taken from the exception and resolved against the current context.
    showErrorDialog(exception.getErrorText(getContext()));
  }
  
  @Override
  public void showGenericError()
  {
    showErrorDialog(getString(AppResources.StringResources.entitlement_error_dialog_message_connection));
  }
  
  @Override
  public String getUsername()
  {
    // Returns the raw field text without trimming, so it is empty when nothing was typed.
    return usernameInput.getText().toString();
  }
  
  @Override
  public String getPassword()
  {
    return passwordInput.getText().toString();
  }
  
  // 129 = text password, 524289 = plain text without suggestions
  @Override
  public void setLoginTextType(KioskEntitlementTextType textType)
  {
    // Any constant without its own case, such as DISABLED, leaves the input type unchanged; a null
    // textType throws NullPointerException at the switch.
    switch (textType)
    {
    default: 
      break;
    case PASSWORD: 
      usernameInput.setInputType(129);
      break;
    case TEXT: 
      usernameInput.setInputType(524289);
    }
  }
  
  @Override
  public void setRegistrationTextType(KioskEntitlementTextType textType)
  {
    // DISABLED hides the password field and sets the username field's IME action to send, so the
    // form can be submitted from the username field alone. PASSWORD and TEXT only change the
    // password field's input type.
    switch (textType)
    {
    case PASSWORD: 
      passwordInput.setInputType(129);
      break;
    case DISABLED: 
      passwordInput.setVisibility(8);
      // 4 = EditorInfo.IME_ACTION_SEND
      usernameInput.setImeOptions(4);
      usernameInput.setOnEditorActionListener((textView, actionId, event) -> onUsernameEditorAction(textView, actionId, event));
      break;
    case TEXT: 
      passwordInput.setInputType(524289);
    }
    // Attached for every textType, even when DISABLED has just hidden the password field.
    passwordInput.setOnEditorActionListener((textView, actionId, event) -> onPasswordEditorAction(textView, actionId, event));
  }
  
  private boolean onUsernameEditorAction(TextView textView, int actionId, KeyEvent event)
  {
    // IME_ACTION_SEND returns true even when the username is empty, so the action is consumed and
    // nothing is sent.
    if (actionId == 4)
    {
      if (!usernameInput.getText().toString().isEmpty()) {
        ((EntitlementPresenter)getPresenter()).login();
      }
      return true;
    }
    return false;
  }
  
  private boolean onPasswordEditorAction(TextView textView, int actionId, KeyEvent event)
  {
    // There is no emptiness check here: the presenter's login runs with whatever the fields hold.
    if (actionId == 4)
    {
      ((EntitlementPresenter)getPresenter()).login();
      return true;
    }
    return false;
  }
  
  @Override
  public void setBannerVisible(boolean visible)
  {
    descriptionView.setVisibility(visible ? 0 : 8);
  }
  
  @Override
  public void setLogoVisible(boolean visible)
  {
    iconView.setVisibility(visible ? 0 : 8);
  }
  
  @Override
  public void setLoginTextResId(int maxLength)
  {
    InputFilter[] filters;
    // A non-positive maxLength removes every filter, so 0 means no limit, while 20 installs a
    // LengthFilter that stops input at 20 characters. setFilters replaces any earlier filters.
    if (maxLength > 0) {
      filters = new InputFilter[] { new InputFilter.LengthFilter(maxLength) };
    } else {
      filters = EMPTY_FILTERS;
    }
    usernameInput.setFilters(filters);
  }
  
  @Override
  public void setRegistrationTextResId(int maxLength)
  {
    InputFilter[] filters;
    // Same rule as the username limit, applied to the password field.
    if (maxLength > 0) {
      filters = new InputFilter[] { new InputFilter.LengthFilter(maxLength) };
    } else {
      filters = EMPTY_FILTERS;
    }
    passwordInput.setFilters(filters);
  }
  
  @Override
  public void setFieldVisibility(boolean registerVisible, boolean recoveryVisible, boolean moreVisible)
  {
    // When all three flags are false, the whole container is hidden and the links keep their own
    // visibility. Otherwise each link follows its flag and the container's visibility is left
    // untouched, so (true, false, false) shows only the register link.
    if ((!registerVisible) && (!recoveryVisible) && (!moreVisible))
    {
      linksContainer.setVisibility(8);
    }
    else
    {
      registerLinkView.setVisibility(registerVisible ? 0 : 8);
      recoveryLinkView.setVisibility(recoveryVisible ? 0 : 8);
      moreLinkView.setVisibility(moreVisible ? 0 : 8);
    }
  }
  
  @Override
  public void clearPassword()
  {
    // Empties both fields, the username as well as the password.
    usernameInput.setText("");
    passwordInput.setText("");
  }
  
  @Override
  public boolean isActionEnabled(String url)
  {
    // The result is whatever ActivityUtils.openUrl returns for the current activity, the url and
    // an empty int array.
    return ActivityUtils.openUrl(getActivity(), url, new int[0]);
  }
  
  @Override
  public void onClick(View view)
  {
    // Ignore clicks while loading
    if (loadingOverlay.getVisibility() == View.VISIBLE) {
      return;
    }
    // The overlay above is read without a null check; clicks arrive only while the listeners set
    // in onInitView are attached. The button goes to handleLoginRequest, and each link passes its
    // current visible text to a presenter tracking method.
    int id = view.getId();
    if (id == AppResources.ViewIds.btn_entitlement_login_logout)
    {
      ((EntitlementPresenter)getPresenter()).handleLoginRequest();
    }
    else if (id == AppResources.ViewIds.txt_entitlement_link_register)
    {
      String text = registerLinkView.getText().toString();
      ((EntitlementPresenter)getPresenter()).trackLoginEvent(text);
    }
    else if (id == AppResources.ViewIds.txt_entitlement_link_recovery)
    {
      String text = recoveryLinkView.getText().toString();
      ((EntitlementPresenter)getPresenter()).trackLogoutEvent(text);
    }
    else if (id == AppResources.ViewIds.txt_entitlement_link_more)
    {
      String text = moreLinkView.getText().toString();
      ((EntitlementPresenter)getPresenter()).trackRegisterEvent(text);
    }
  }
  
  @Override
  public void onDialogResult(DialogFragment dialog, int result)
  {
    // Only result -1 from the logout dialog triggers logout. Closing an error dialog hides the
    // progress overlay whatever its result, and other dialogs are ignored.
    if ((dialog instanceof LogoutDialogFragment))
    {
      if (result == -1) {
        ((EntitlementPresenter)getPresenter()).logout();
      }
    }
    else if ((dialog instanceof ErrorDialogFragment)) {
      hideProgress();
    }
  }
  
  protected void setDescriptionToLogin()
  {
    descriptionView.setText(AppResources.StringResources.entitlement_login_description);
  }
  
  private void showErrorDialog(String message)
  {
    // The title is fixed, and the dialog is added to the child fragment manager under
    // ErrorDialogFragment.TAG.
    ErrorDialogFragment.newInstance(getString(AppResources.StringResources.entitlement_error_dialog_title), message).show(getChildFragmentManager(), ErrorDialogFragment.TAG);
  }
}
