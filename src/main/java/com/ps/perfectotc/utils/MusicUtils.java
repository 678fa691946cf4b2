/*
 * Converts between millisecond positions, a seek bar scale from 0 to MAX_PROGRESS, and a display
 * string of minutes and seconds, with hours added in front when present.
 */
package com.ps.perfectotc.utils;

public class MusicUtils {
    public static final int MAX_PROGRESS = 10000;
    public String milliSecondsToTimer(long milliseconds) {
        String finalTimerString = "";

        // Convert total duration into time
        int hours = (int) ( milliseconds / (1000*60*60));
        // For example, 3725000 ms gives 1 hour, 2 minutes and 5 seconds, shown as 1:2:05. Minutes
        // are not zero-padded.
        int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
        int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
        // Add hours if there
        if(hours > 0){
            finalTimerString = hours + ":";
        }

        // Prepending 0 to seconds if it is one digit
        if(seconds < 10){
            finalTimerString = finalTimerString + minutes + ":" + "0" + seconds;
        }else{
            finalTimerString = finalTimerString + minutes + ":" + seconds;
        }

        return finalTimerString;
    }

    public int getProgressSeekBar(long currentPosition, long totalDuration) {
        // Calculate percentage
        Double percentage = (((double) currentPosition) / totalDuration) * MAX_PROGRESS;

        // Return percentage
        return percentage.intValue();
    }

    public int progressToTimer(int progress, int totalDuration) {
        // Duration is cut to whole seconds first. For example, progress 5000 of 65500 ms uses 65
        // s, gives 32.5, and returns 32000.
        totalDuration = totalDuration / 1000;

        // Calculating percentage
        double percent = ((double) progress / MAX_PROGRESS) * totalDuration;

        return ((int)percent) * 1000;
    }
}
