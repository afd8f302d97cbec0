/*
 * Formats millisecond durations, and the time left until a deadline, as short readable countdown
 * strings. Each formatter breaks a duration into days, hours, minutes and seconds with integer
 * division and modulo, then picks a layout from the day count. Seconds appear only when less than
 * a day remains. timeAllCount and allTime build identical strings, twoDigitString zero-pads the
 * minute and second fields, and getDHMTime measures against the current clock and shows zeros once
 * the end has passed.
 */
package com.cydator.aviator.common;

public class TimeLeft {

    public static String timeAllCount(long duration) {
        // Worked example: 90,061,000 ms is 90,061 s, so seconds 1, minutes 1501 % 60 = 1, hours 25
        // % 24 = 1 and day 1, giving "1 day 1h 01m left".
        int seconds = (int) (duration / 1000) % 60;
        int minutes = (int) ((duration / 1000 / 60) % 60);
        int hours = (int) (((duration / 1000 / 60) / 60) % 24);
        int day = (int) (((duration / 1000 / 60) / 60) / 24);

        if(day >= 1){

            if(day == 1){
                return day + " day "+hours+"h "+twoDigitString(minutes)+"m left";
            }else {
                return day + " days "+hours+"h "+twoDigitString(minutes)+"m left";
            }

        }else {
            return hours+"h "+twoDigitString(minutes)+"m "+twoDigitString(seconds)+"s left";
        }
    }

    public static String timeDayCount(long duration) {
        int seconds = (int) (duration / 1000) % 60;
        int minutes = (int) ((duration / 1000 / 60) % 60);
        int hours = (int) (((duration / 1000 / 60) / 60) % 24);
        int day = (int) (((duration / 1000 / 60) / 60) / 24);

        // More than one day uses "days" and exactly one uses "day". Under a day, minutes are shown
        // but seconds are dropped.
        if(day > 1){
            return day + " days "+hours+"h left";
        }else if(day == 1){
            return day + " day "+hours+"h left";
        }else {
            return hours+"h "+twoDigitString(minutes)+"m left";
        }
    }

    /**
     * Pads a single digit to two, for example 7 becomes "07" and 0 becomes "00". Values of 10 or
     * more are returned unchanged.
     */
    public static String twoDigitString(long number) {
        if (number == 0) {
            return "00";
        }
        if (number / 10 == 0) {
            return "0" + number;
        }
        return String.valueOf(number);
    }

    public static String allTime(long duration) {

        int seconds = (int) (duration / 1000) % 60;
        int minutes = (int) ((duration / 1000 / 60) % 60);
        int hours = (int) (((duration / 1000 / 60) / 60) % 24);
        int day = (int) (((duration / 1000 / 60) / 60) / 24);

        if(day >= 1){

            if(day == 1){
                return day + " day "+hours+"h "+twoDigitString(minutes)+"m left";
            }else {
                return day + " days "+hours+"h "+twoDigitString(minutes)+"m left";
            }

        }else {
            return hours+"h "+twoDigitString(minutes)+"m "+twoDigitString(seconds)+"s left";
        }
    }

    public static String getDHMTime(final long endTime) {
        // endTime must be on the same epoch-millisecond clock as System.currentTimeMillis. For
        // example, 93,780,000 ms remaining gives 1563 minutes and 26 hours, which becomes "1d 2h
        // 3m".
        final long remaining = endTime - System.currentTimeMillis();
        if (remaining > 0) {

            long minutes = (remaining / 1000) / 60;
            long hours = minutes / 60;
            long days = hours / 24;
            hours = hours % 24;
            minutes = minutes % 60;

            return String.format("%dd %dh %dm", days, hours, minutes);
        }
        // Reached when the deadline is now or already past, so the result never goes negative.
        return String.format("%dd %dh %dm", 0, 0, 0);
    }
}
