package org.symetor.radioapp.model;

import java.util.Comparator;

/**
 * Orders newest first.
 */
public class SongComparatorByUpdateDateDesc implements Comparator<Song> {

    @Override
    public int compare(Song l, Song r) {
        // Swapped arguments turn the ascending compareByLastUpdated into descending order.
        return r.compareByLastUpdated(l);
    }
}
