package model;

/** A point in a subtitle's timeline, in milliseconds from the start of the media. */
public class Time {

    /**
     * Milliseconds from the media start. toString prints the bare number.
     */
    public long millis;

    public Time(long millis) {
        this.millis = millis;
    }

    @Override
    public String toString() {
        return String.valueOf(millis);
    }
}
