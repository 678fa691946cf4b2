/*
 * Holds ten string fields of one registered user, read and written through plain getters and
 * setters. UsersDao fills it from a users row, mapping the columns name, email, mobile, division,
 * dealer, branch and device to userName, userEmail, userMobile, divisionCode, dealerCode,
 * branchCode and deviceId; WelcomeActivity also receives one from its server call.
 */
package com.ps.perfectotc.Entities;

public class User {

    /**
     * Package-private, so classes in this package can read the fields without the getters.
     */
    String userName, userEmail, userMobile, divisionCode, dealerCode, branchCode, deviceId, validity, regDate, fullDate;

    /**
     * Takes dealerCode before branchCode, while UsersDao.insertUser and updateUser take branch
     * before dealer, so positional callers must swap the two.
     */
    public User(String userName, String userEmail, String userMobile, String divisionCode, String dealerCode, String branchCode,
                String deviceId, String validity, String regDate, String fullDate) {
        this.userName = userName;
        this.userEmail = userEmail;
        this.userMobile = userMobile;
        this.divisionCode = divisionCode;
        this.dealerCode = dealerCode;
        this.branchCode = branchCode;
        this.deviceId = deviceId;
        this.validity = validity;
        this.regDate = regDate;
        this.fullDate = fullDate;
    }

    /**
     * Leaves every field null until the setters fill it.
     */
    public User() {
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserMobile() {
        return userMobile;
    }

    public void setUserMobile(String userMobile) {
        this.userMobile = userMobile;
    }

    public String getDivisionCode() {
        return divisionCode;
    }

    public void setDivisionCode(String divisionCode) {
        this.divisionCode = divisionCode;
    }

    public String getDealerCode() {
        return dealerCode;
    }

    public void setDealerCode(String dealerCode) {
        this.dealerCode = dealerCode;
    }

    public String getBranchCode() {
        return branchCode;
    }

    public void setBranchCode(String branchCode) {
        this.branchCode = branchCode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public String getRegDate() {
        return regDate;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public String getFullDate() {
        return fullDate;
    }

    public void setFullDate(String fullDate) {
        this.fullDate = fullDate;
    }
}
