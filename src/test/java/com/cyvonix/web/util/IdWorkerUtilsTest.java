/*
 * Drives the static IdWorkerUtils.nextId and parseId directly, setting
 * IdWorkerConfiguration.workerId by hand instead of starting Spring. nextId acts on whatever value
 * that field holds at the call and keeps its own static lastTimestamp, so both carry over between
 * tests.
 */
package com.cyvonix.web.util;

import com.cyvonix.idworker.IdWorkerConfiguration;
import com.cyvonix.idworker.model.IdDetails;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Field;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class IdWorkerUtilsTest {

    @AfterEach
    void resetWorkerId() {
        IdWorkerConfiguration.workerId = -1L;
    }

    @Test
    void nextIdGivesIncreasingIdsStampedWithTheWorkerId() {
        IdWorkerConfiguration.workerId = 5L;
        long previous = 0L;
        long highestSequence = 0L;
        // Ten thousand calls in a tight loop make several ids fall in one millisecond, so the
        // sequence must climb above 0.
        for (int i = 0; i < 10000; i++) {
            long id = IdWorkerUtils.nextId();
            assertTrue(id > previous);
            IdDetails details = IdWorkerUtils.parseId(id);
            assertEquals(5L, details.getWorkerId());
            highestSequence = Math.max(highestSequence, details.getSequence());
            previous = id;
        }
        assertTrue(highestSequence > 0);
    }

    @Test
    void nextIdRefusesWorkerIdOutsideRange() {
        // These values sit just outside the accepted range of 0 to 1023, one on each side.
        for (long workerId : new long[] {-1L, 1024L}) {
            IdWorkerConfiguration.workerId = workerId;
            RuntimeException e = assertThrows(RuntimeException.class, IdWorkerUtils::nextId);
            assertEquals("WorkerId can't be greater than 1023 or less than 0", e.getMessage());
        }
    }

    @Test
    void nextIdRefusesWhenClockMovedBackwards() throws Exception {
        IdWorkerConfiguration.workerId = 1L;
        Field lastTimestamp = IdWorkerUtils.class.getDeclaredField("lastTimestamp");
        lastTimestamp.setAccessible(true);
        long saved = lastTimestamp.getLong(null);
        // A lastTimestamp a minute ahead makes the current clock look earlier than the last id.
        // The saved value is restored in finally so that later nextId calls in this JVM still
        // work.
        lastTimestamp.setLong(null, System.currentTimeMillis() + 60_000L);
        try {
            RuntimeException e = assertThrows(RuntimeException.class, IdWorkerUtils::nextId);
            assertTrue(e.getMessage().startsWith("Clock moved backwards"));
        } finally {
            lastTimestamp.setLong(null, saved);
        }
    }

    @Test
    void parseIdDecodesTheClassCommentExample() {
        // The assertions match reading 4198400 as 2^22 + 2^12: a time offset of 1 above bit 22,
        // worker 1 from bit 12 and sequence 0 below that, so the timestamp is 1262275200000 + 1.
        IdDetails details = IdWorkerUtils.parseId(4198400L);
        assertEquals(4198400L, details.getId());
        assertEquals(1L, details.getWorkerId());
        assertEquals(0L, details.getSequence());
        assertEquals(1262275200001L, details.getTimestamp().getTime());
    }
}
