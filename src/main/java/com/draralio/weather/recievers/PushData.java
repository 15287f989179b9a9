/*
 * Plain field holder for a push message: title, content, and an extra carrying a URL.
 */
package com.draralio.weather.recievers;

public class PushData {

    public String title;
    public String content;
    public Extra extra;

    public static class Extra {
        public String url;
    }
}
