/*
 * Part of the replacement of the OTP input view library (com.mukesh otpview, not served by the
 * registry), written from the app's calls.
 */
package com.mukesh;

public interface OnOtpCompletionListener {
    void onOtpCompleted(String otp);
}
