/*
 * Keeps a backoff state per slot id: a registry hands out one shared throttle per id, and ids that
 * are empty fall back to "default_slot". recordFailure grows the delay and records the time,
 * isBackoffExpired compares the time since then with the delay, and reset clears both. A new or
 * reset throttle has zero backoff and an epoch timestamp.
 */
package com.norrira.library.ad;

import com.norrira.library.util.StringUtils;
import com.norrira.library.util.TimeUtils;

import java.util.Date;
import java.util.HashMap;

public class ImpressionThrottle {
    public static class ThrottleRegistry {
        private static ThrottleRegistry instance = null;

        public static synchronized ThrottleRegistry getInstance() {
            if (instance == null) {
                instance = new ThrottleRegistry();
            }
            return instance;
        }

        private HashMap<String, ImpressionThrottle> slots = new HashMap<>();

        private ThrottleRegistry() {
        }

        /**
         * Synchronized, so concurrent callers with the same id share one instance.
         */
        public synchronized ImpressionThrottle getSlot(String slotId) {
            if (StringUtils.isEmpty(slotId)) {
                slotId = "default_slot";
            }
            ImpressionThrottle slot = this.slots.get(slotId);
            if (slot != null) {
                return slot;
            }
            slot = new ImpressionThrottle();
            this.slots.put(slotId, slot);
            return slot;
        }
    }

    private int backoffSeconds = 0;
    private Date lastAttempt = new Date(0);

    // Backoff starts at 10 and doubles on each failure, capped at 3600
    public synchronized void recordFailure() {
        if (this.backoffSeconds == 0) {
            this.backoffSeconds = 10;
        } else {
            // Successive failures give 10, 20, 40, 80, 160, 320, 640, 1280 and 2560, and then 3600
            // from the tenth failure on.
            this.backoffSeconds = Math.min(this.backoffSeconds * 2, 3600);
        }
        this.lastAttempt = TimeUtils.now();
    }

    public synchronized void reset() {
        this.lastAttempt = new Date(0);
        this.backoffSeconds = 0;
    }

    public synchronized boolean isBackoffExpired() {
        // With zero backoff, as after reset or on a new throttle, this holds for any non-negative
        // elapsed value.
        return TimeUtils.elapsedSince(this.lastAttempt, 1000) >= this.backoffSeconds;
    }
}
