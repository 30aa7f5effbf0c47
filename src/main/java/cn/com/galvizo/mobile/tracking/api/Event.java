package cn.com.galvizo.mobile.tracking.api;

/**
 * One tracking event: its key and the time it happened, in seconds.
 */
class Event {

    public String key;
    /**
     * Fixed when the event is created, not when the record is sent.
     */
    private final int timestamp;

    public Event(String key) {
        this.key = key;
        // Seconds since the epoch, truncated to int.
        this.timestamp = (int) (System.currentTimeMillis() / 1000);
    }

    public int getTimestamp() {
        return timestamp;
    }
}
