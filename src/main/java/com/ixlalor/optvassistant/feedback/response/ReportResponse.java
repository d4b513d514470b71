/*
 * Gson maps fields by their names; only ret is exposed to callers.
 */
package com.ixlalor.optvassistant.feedback.response;

public class ReportResponse {
  private int ret;
  private int notificationId;

  public int getRet() {
    return ret;
  }

  @Override
  public String toString() {
    return "ReportResponse{" +
      "ret=" + ret +
      ", notificationId=" + notificationId +
      '}';
  }
}
