/*
 * Token and role data from a login, mapped by Gson from the JSON keys accessToken, refreshToken
 * and roles, and exposed through EntitlementSession.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementSession;

public class LoginResponse
  implements EntitlementSession
{
  @SerializedName("accessToken")
  private final String accessToken;
  @SerializedName("refreshToken")
  private final String refreshToken;
  @SerializedName("roles")
  private final List<String> roles;
  
  /**
   * Roles are copied, and null becomes an empty list, so an instance built through this
   * constructor never returns null from getRoles.
   */
  public LoginResponse(String accessToken, String refreshToken, List<String> roles)
  {
    this.accessToken = accessToken;
    this.refreshToken = refreshToken;
    if (roles != null) {
      this.roles = new ArrayList<>(roles);
    } else {
      this.roles = new ArrayList<>();
    }
  }
  
  @Override
  public String getAccessToken()
  {
    return accessToken;
  }
  
  public String getRefreshToken()
  {
    return refreshToken;
  }
  
  @Override
  public List<String> getRoles()
  {
    // Returns the internal list, so any change a caller makes is seen by every later reader.
    return roles;
  }
}
