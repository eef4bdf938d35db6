package org.symetor.radioapp.model;

/**
 * The banner shown on the player: its image, the page a tap opens and the impression URL.
 */
public class Banner {

    private String imageUrl;
    private String clickURL;
    private String impURL;

    public Banner(String imageUrl, String clickURL, String impURL) {
        this.imageUrl = imageUrl;
        this.clickURL = clickURL;
        this.impURL = impURL;
    }

    public String getClickURL() {
        return clickURL;
    }

    public String getImpURL() {
        return impURL;
    }
}
