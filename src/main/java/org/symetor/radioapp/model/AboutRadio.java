package org.symetor.radioapp.model;

import java.io.Serializable;

/**
 * The station's about text, an HTML fragment.
 */
public class AboutRadio implements Serializable {

    private static final long serialVersionUID = 4611927130563180475L;

    private String body;

    public String getBody() {
        return body;
    }
}
