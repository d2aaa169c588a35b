/*
 * Mutable text piece with an int start; the constructor leaves isNumber false.
 */
package speech.search;

public final class Segment {

    public int start;
    public String text;
    public boolean isNumber = false;

    public Segment(int start, String text) {
        this.text = text;
        this.start = start;
    }
}
