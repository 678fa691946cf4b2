package com.ps.perfectotc.Entities;

/**
 * Reply of matchOTP: data and msg when the OTP matches, error when it does not.
 */
public class OtpMatch {

    String data, msg, error;

    public String getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public String getError() {
        return error;
    }
}
