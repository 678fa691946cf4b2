package com.ps.perfectotc;

/**
 * The topic that PlayerActivity plays: its title, day, month and greeting image.
 */
public class SessionObject {

    private String title, day, month;
    private byte[] greeting;

    public SessionObject(String title, String day, String month, byte[] greeting) {
        this.title = title;
        this.day = day;
        this.month = month;
        this.greeting = greeting;
    }

    public String getTitle() {
        return title;
    }

    public String getDay() {
        return day;
    }
}
