/*
 * Serializable contact record holding a name, a phone number, two email addresses and a Facebook
 * address. One helper cuts the Facebook address after its path marker and URL-decodes the rest.
 * Another reads the site URL from app resources and keeps its last path segment.
 */
package org.symetor.radioapp.model;

import android.content.Context;

import java.io.Serializable;
import java.net.URLDecoder;

import org.obteren.radioappcore.R;

public class Contacts implements Serializable {

    private String name;
    private String phone;
    private String email;
    private String marketingEmail;
    private String facebook;
    
	private static final long serialVersionUID = 1627311865472707813L;

    public Contacts(String name, String phone, String email, String marketingEmail, String facebook) {
        this.name = name;
        this.phone = phone;
        this.email = email;
        this.marketingEmail = marketingEmail;
        this.facebook = facebook;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getMarketingEmail() {
        return marketingEmail;
    }

    public String getFacebook() {
        return facebook;
    }

    /**
     * Any exception, including a null facebook field, is printed and "" is returned. If
     * "facebook.com/" is absent, indexOf gives -1, so the substring starts at index 12.
     */
    public String getFacebookName() {
        String fbName = "";
        try {
            // Example: for an address ending in "facebook.com/My%20Page", indexOf finds the
            // marker, +13 skips its 13 characters, and decoding yields "My Page".
            fbName = URLDecoder.decode(facebook.substring(facebook.indexOf("facebook.com/") + 13, facebook.length()), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fbName;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getSiteUrl(Context ctx) {
        return ctx.getResources().getString(R.string.SITE_URL);
    }

    public String getSiteName(Context ctx) {
        String url = getSiteUrl(ctx);
        // Keeps the text after the last slash, so a URL ending in "/radio" gives "radio", one
        // ending in a slash gives an empty string, and one with no slash is returned whole.
        return url.substring(url.lastIndexOf("/")+1, url.length());
    }
}
