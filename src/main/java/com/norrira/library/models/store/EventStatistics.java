/*
 * Holds one stored statistics record as public fields for JSON round-tripping through
 * BaseJsonModel: a count per foreground range, plus background and terminate counts, with every
 * field left at its default by the empty constructor.
 */
package com.norrira.library.models.store;

public class EventStatistics extends BaseJsonModel {
    public String primaryId;
    public String createAt;
    public String foregroundBeginAt;
    public int foregroundDuration;
    public int foreground13Count;
    public int foreground310Count;
    public int foreground1030Count;
    public int foreground3060Count;
    public int foreground60180Count;
    public int foreground180600Count;
    public int foreground6001800Count;
    public int foreground1800ForeverCount;
    public int backgroundCount;
    public int terminateCount;

    public EventStatistics() {
    }
}
