/*
 * Both d overloads have empty bodies, so calls here discard every message.
 */
package com.zalnetia.weile.view.calender;

final class Logr {
    public static void d(String message, Object... args) {
    }

    public static void d(String message) {
    }
}
