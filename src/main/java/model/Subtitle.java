package model;

/** One subtitle cue: shown from start to end, with its text (lines joined by '\n'). */
public class Subtitle {

    public Time start;
    public Time end;
    public String content;

    /**
     * Start, end and content are set field by field. Until then they are null.
     */
    public Subtitle() {
    }

    /**
     * Both times are milliseconds from the start of the media.
     */
    public Subtitle(long startMillis, long endMillis, String content) {
        this.start = new Time(startMillis);
        this.end = new Time(endMillis);
        this.content = content;
    }

    @Override
    public String toString() {
        return "Subtitle[" + start + "-" + end + " " + content + "]";
    }
}
