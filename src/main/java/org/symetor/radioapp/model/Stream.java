/*
 * Serializable description of one audio stream: its title, URL, format text, a main flag and an
 * auto-metadata flag. The first constructor always marks the stream as main, and the second takes
 * that flag explicitly.
 */
package org.symetor.radioapp.model;

import java.io.Serializable;

public class Stream implements Serializable {

    private static final long serialVersionUID = 5428035512857747219L;

    private String title;
    private String url;
    private String format;
    private boolean isMain;
    /**
     * Stores the auto-metadata flag as 1 or 0; getMetaAuto maps it back to a boolean.
     */
    private int getMetaAuto;

    public Stream(String title, String url, String format, boolean autoMeta) {
        this.url = url;
        this.format = format;
        this.isMain = true;
        this.title = title;
        if (autoMeta) {
            this.getMetaAuto = 1;
        } else {
            this.getMetaAuto = 0;
        }
    }

    public Stream(String title, String url, String format, boolean autoMeta, boolean isMain) {
        this.url = url;
        this.format = format;
        this.title = title;
        this.isMain = isMain;
        if (autoMeta) {
            this.getMetaAuto = 1;
        } else {
            this.getMetaAuto = 0;
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFormat() {
        return format;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isOgg() {
        // Substring test on the format text, so a format such as "audio/ogg" matches; format must
        // not be null.
        return format.contains("ogg");
    }

    public boolean isMp3() {
        return format.contains("mpeg");
    }

    public boolean getMetaAuto() {
        return getMetaAuto == 1;
    }

    public boolean isMain() {
        return isMain;
    }

    public void setMain(boolean main) {
        isMain = main;
    }
}
