package com.ps.perfectotc.Entities;

/**
 * Reply of registration; msg is "registered" once the user is created.
 */
public class Registration {

    String msg;

    public String getMsg() {
        return msg;
    }
}
