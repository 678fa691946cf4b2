/*
 * Declares the app's asynchronous, form-encoded POST calls. Two endpoints are shared:
 * sendotpOTC.php serves both OTP methods, and send.php serves the rest, where the type field and
 * the other fields sent tell the requests apart. Each method returns void and hands the parsed
 * model, or the failure, to its Callback.
 */
package com.ps.perfectotc.Interface;

import com.ps.perfectotc.Entities.Division;
import com.ps.perfectotc.Entities.MonthData;
import com.ps.perfectotc.Entities.OtpMatch;
import com.ps.perfectotc.Entities.OtpSend;
import com.ps.perfectotc.Entities.Registration;
import com.ps.perfectotc.Entities.SoftId;
import com.ps.perfectotc.Entities.User;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * This class is Retrofit interface
 * It use to make a net call
 * It take a value in Field and do something and return data into model class.
 */
public interface Retrofit {

    @POST("/api/sendotpOTC.php")
    @FormUrlEncoded
    void sendOTP(
            @Field("mobile") String mobile, @Field("key") String key, @Field("action") String action,
            Callback<OtpSend> cb
                 );

    /**
     * Uses the same URL as sendOTP, so only the fields sent, including action, the otp and
     * deviceId, distinguish the two requests.
     */
    @POST("/api/sendotpOTC.php")
    @FormUrlEncoded
    void matchOTP(
            @Field("mobile") String mobile, @Field("key") String key,
            @Field("otp") String otp, @Field("action") String action, @Field("deviceId") String deviceId,
            Callback<OtpMatch> cb
                 );

    /**
     * Sends a branch code and parses the reply as a Division.
     */
    @POST("/api/send.php")
    @FormUrlEncoded
    void checkbranch(
            @Field("type") String type, @Field("branch_code") String branch_code,
            Callback<Division> cb
                    );

    /**
     * Field names here are snake_case (branch_code, device_id), while getData and getSoftId send
     * deviceId. Each key must match what the server expects exactly.
     */
    @POST("/api/send.php")
    @FormUrlEncoded
    void registration(
            @Field("name") String name, @Field("email") String email, @Field("mobile") String mobile,
            @Field("branch_code") String branch_code, @Field("dealer_code") String dealer_code, @Field("division") String division,
            @Field("soft_type") String softType, @Field("type") String type, @Field("device_id") String deviceId,
            Callback<Registration> cb
    );

    @POST("/api/send.php")
    @FormUrlEncoded
    void getData(
            @Field("deviceId") String deviceId, @Field("mobile") String mobile, @Field("type") String type,
            Callback<User> cb
    );

    @POST("/api/send.php")
    @FormUrlEncoded
    void getSoftId(
            @Field("deviceId") String deviceId, @Field("mobile") String mobile, @Field("type") String type,
            Callback<SoftId> cb
    );

    /**
     * The reply is parsed as a JSON array, with one MonthData per element, and month is sent as
     * plain text.
     */
    @POST("/api/send.php")
    @FormUrlEncoded
    void getMonthData(
            @Field("deviceId") String deviceId, @Field("mobile") String mobile, @Field("type") String type,
            @Field("month") String month,
            Callback<List<MonthData>> cb
    );
}
