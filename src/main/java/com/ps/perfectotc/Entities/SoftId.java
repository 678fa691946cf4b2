/*
 * Holds a data string given by constructor or setter; dealer and phone have only getters and no
 * assignment in this class.
 */
package com.ps.perfectotc.Entities;

public class SoftId {

    private String data, dealer, phone;

    public SoftId(String data) {
        this.data = data;
    }

    public SoftId() {
    }

    public String getData() {
        return data;
    }

    public String getDealer() {
        return dealer;
    }

    public String getPhone() {

        return phone;
    }

    public void setData(String data) {
        this.data = data;
    }
}
