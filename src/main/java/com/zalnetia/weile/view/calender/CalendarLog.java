/*
 * Accepts a log message or format string with arguments, but both methods do nothing.
 */
package com.zalnetia.weile.view.calender;

final class CalendarLog {

    public static void log(String cause){
    }
    public static void logFormatted(String format,Object... args){
    }
}
