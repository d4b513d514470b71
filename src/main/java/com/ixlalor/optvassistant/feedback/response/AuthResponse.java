/*
 * Gson-mapped reply from an OAuth-style token endpoint with snake_case keys. A successful reply
 * fills accessToken, and a failed one fills error and errorDescription.
 */
package com.ixlalor.optvassistant.feedback.response;

import com.google.gson.annotations.SerializedName;

public class AuthResponse {
  @SerializedName("access_token")
  private String accessToken;

  /**
   * Kept as a string, so a numeric JSON value is read as text; no getter exposes it.
   */
  @SerializedName("expires_in")
  private String expiresIn;

  @SerializedName("scope")
  private String scope;

  /**
   * When set, the reply describes a failure and accessToken is normally absent.
   */
  @SerializedName("error")
  private String error;

  @SerializedName("error_description")
  private String errorDescription;

  public String getAccessToken() {
    return accessToken;
  }

  public String getError() {
    return error;
  }

  public String getErrorDescription() {
    return errorDescription;
  }

  @Override
  public String toString() {
    return "AuthResponse{" +
      "accessToken='" + accessToken + '\'' +
      ", expire='" + expiresIn + '\'' +
      ", scope='" + scope + '\'' +
      ", error='" + error + '\'' +
      ", errorMsg='" + errorDescription + '\'' +
      '}';
  }
}
