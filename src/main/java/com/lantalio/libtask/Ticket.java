package com.lantalio.libtask;

/**
 * The features a task was queued with (ChiefGuard.addTask).
 */
public class Ticket {

    public enum RequestFeature {
        /**
         * Runs after the tasks queued earlier with this feature have finished, one at a time.
         */
        ADD_ONORDER
    }

    private final RequestFeature[] features;

    public Ticket(RequestFeature... features) {
        this.features = features == null ? new RequestFeature[0] : features;
    }

    public boolean has(RequestFeature feature) {
        for (RequestFeature f : features) {
            if (f == feature) {
                return true;
            }
        }
        return false;
    }
}
