/*
 * Read-only holder of a link, an image and an active flag; nothing in this class assigns them.
 */
package org.symetor.radioapp.model;

public class AnnualAwards {

    private String link;
    private String image;
    private boolean active;

    public String getLink() {
        return link;
    }

    public String getImage() {
        return image;
    }

    public boolean getActive() {
        return active;
    }
}
