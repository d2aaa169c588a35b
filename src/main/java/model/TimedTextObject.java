package model;

import java.util.TreeMap;

/** A parsed subtitle file: its cues keyed by start time (ms), in time order. */
public class TimedTextObject {

    public String fileName;
    /**
     * Cues sharing a start time keep only the last one put.
     */
    public TreeMap<Long, Subtitle> captions = new TreeMap<>();
}
