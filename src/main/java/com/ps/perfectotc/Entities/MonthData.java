package com.ps.perfectotc.Entities;

/**
 * One topic of a month: its heading, its image (base64 or "default") and its day number.
 * globalImage hands the chosen topic's image from the topic list to PlayerActivity.
 */
public class MonthData {

    public static String globalImage;

    String heading, image, days;

    public MonthData(String heading, String image, String days) {
        this.heading = heading;
        this.image = image;
        this.days = days;
    }

    public String getHeading() {
        return heading;
    }

    public String getImage() {
        return image;
    }

    public String getDays() {
        return days;
    }
}
