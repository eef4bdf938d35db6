package org.symetor.radioapp.model;

/**
 * A show of today's schedule; start is its "HH:mm" start time.
 */
public class Show {

    private String name;
    private String start;
    private boolean onAir;

    public Show(String name, String start, boolean onAir) {
        this.name = name;
        this.start = start;
        this.onAir = onAir;
    }

    public String getName() {
        return name;
    }

    public String getStart() {
        return start;
    }

    public boolean isOnAir() {
        return onAir;
    }
}
