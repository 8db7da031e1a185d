package com.torlevio.happyholiwallpaper2017;

/**
 * One entry of a served list: an SMS message, or a song (or ringtone) title with its address.
 * Gson writes and reads lists of it.
 */
public class ModelClass {

    String message;
    String song;
    String urllist;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSong() {
        return song;
    }

    public void setSong(String song) {
        this.song = song;
    }

    public String getUrllist() {
        return urllist;
    }

    public void setUrllist(String urllist) {
        this.urllist = urllist;
    }
}
