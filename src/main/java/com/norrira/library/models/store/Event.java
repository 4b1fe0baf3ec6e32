/*
 * Holds one stored event record as public fields that BaseJsonModel turns to and from JSON. The
 * STATUS_ and EventType_ constants are int codes for reportStatus and eventType, but nothing here
 * checks that those fields hold one of them.
 */
package com.norrira.library.models.store;

public class Event extends BaseJsonModel {
    public static final int STATUS_NOT_REPORTED = 1;
    public static final int STATUS_REPORTING = 2;

    public static final int EventType_FOREGROUND_1_3 = 1;
    public static final int EventType_FOREGROUND_3_10 = 2;
    public static final int EventType_FOREGROUND_10_30 = 3;
    public static final int EventType_FOREGROUND_30_60 = 4;
    public static final int EventType_FOREGROUND_60_180 = 5;
    public static final int EventType_FOREGROUND_180_600 = 6;
    public static final int EventType_FOREGROUND_600_1800 = 7;
    public static final int EventType_FOREGROUND_1800_FOREVER = 8;
    public static final int EventType_BACKGROUND = 9;
    public static final int EventType_TERMINATE = 10;

    public String primaryId;
    public String updateAt;
    public String foregroundBeginAt;
    public int foregroundDuration;
    public String userIdentifier;
    public String session;
    public String appid;
    public int eventType;
    public int count;
    public int reportStatus;

    /**
     * Only these five string fields are checked, so userIdentifier may be null and a record whose
     * eventType is 0 still passes.
     */
    public boolean isValid() {
        if (primaryId == null || updateAt == null || foregroundBeginAt == null || session == null || appid == null) {
            return false;
        }
        return true;
    }
}
