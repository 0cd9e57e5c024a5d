/*
 * Builds 64-bit ids from three packed parts: milliseconds since startTime in the high bits, the
 * configured worker id in the next 10 bits and a per-millisecond counter in the low 12 bits.
 * parseId reverses this layout. nextId keeps sequence and lastTimestamp between calls and is
 * synchronized on the class, so concurrent callers never share a counter value within one
 * millisecond.
 */
package com.cyvonix.web.util;

import com.cyvonix.idworker.IdWorkerConfiguration;
import com.cyvonix.idworker.model.IdDetails;

import java.util.Date;

public abstract class IdWorkerUtils {
   // 开始时间截 (2010-01-01)
    private final static long startTime = 1262275200000L;

    // worker id 的位长
    private final static int workerIdBits = 10;

    // 最大0~1023,采用二进制10位表示
    private final static long maxWorkerId = -1L ^ (-1L << workerIdBits);

    // sequence 的位长(同一毫秒内最多有4096个id)
    private final static int sequenceBits = 12;

    // 机器标识左移
    private final static int workerIdShift = sequenceBits;

    // 时间截左移
    private final static int timestampShift = sequenceBits + workerIdBits;

    // 生成序列的掩码（用来取出低12位）
    private final static long sequenceMask = (1 << sequenceBits) - 1;

    private static long sequence = 0L; // (0~4095)

    private static long lastTimestamp = -1L;

    /**
     * 获得下一个ID.
     *
     * @return SnowflakeId
     */
    public static synchronized long nextId() {
        long workerId = IdWorkerConfiguration.workerId;
        // The worker id is a mutable public static, so it is checked on every call.
        if (workerId < 0 || workerId > maxWorkerId) throw new RuntimeException(
                String.format("WorkerId can't be greater than %d or less than 0", maxWorkerId));
        long timestamp = timeGen();
        if (timestamp < lastTimestamp) {
            throw new RuntimeException(String.format(
                    "Clock moved backwards. Refusing to generate id for %d milliseconds", lastTimestamp - timestamp));
        }
        if (lastTimestamp == timestamp) {
            // Within one millisecond the counter rises, and after 4095 the mask wraps it to 0.
            sequence = (sequence + 1) & sequenceMask;
            if (sequence == 0) {
                // After the wrap, the timestamp moves to the next millisecond and the counter
                // stays 0 there.
                timestamp = tillNextMillis(lastTimestamp);
            }
        } else {
            // A new millisecond restarts the counter at 0.
            sequence = 0L;
        }

        lastTimestamp = timestamp;

        // For example, 5 ms after startTime, worker 3 and sequence 7 give (5 << 22) | (3 << 12) |
        // 7 = 20971520 + 12288 + 7 = 20983815.
        return ((timestamp - startTime) << timestampShift)
                | (workerId << workerIdShift) | sequence;
    }
    /**
     * 获取id信息.
     *
     * @return IdDetails
     */
    public static IdDetails parseId(long id) {
        return new InternalIdDetails(id);
    }

    private static long tillNextMillis(final long lastTimestamp) {
        long timestamp = timeGen();
        // Busy-waits until the clock passes the given millisecond.
        while (timestamp <= lastTimestamp) {
            timestamp = timeGen();
        }
        return timestamp;
    }

    private static long timeGen() {
        return System.currentTimeMillis();
    }

    private static class InternalIdDetails implements IdDetails {
        private long id;
        private long workerId;
        private Date timestamp;
        private long sequence;

        InternalIdDetails(long id) {
            this.id = id;
            // Padding to 64 characters puts each bit at a fixed position, so the substrings take
            // bits 0 to 11 for the sequence and bits 12 to 21 for the worker.
            String ids = String.format("%64s", Long.toBinaryString(id)).replace(' ', '0');
            int len = ids.length();
            this.sequence =   Long.parseLong(ids.substring(len - sequenceBits, len), 2);
            this.workerId = Long.parseLong(ids.substring(len - timestampShift, len - sequenceBits), 2);
            // Shifting right by 22 drops the worker and sequence bits, which leaves the elapsed
            // milliseconds to add to startTime.
            this.timestamp = new Date(startTime + (id >> timestampShift));
        }

        @Override
        public long getId() {
            return id;
        }

        @Override
        public long getWorkerId() {
            return workerId;
        }

        @Override
        public Date getTimestamp() {
            return timestamp;
        }

        @Override
        public long getSequence() {
            return sequence;
        }
    }
}
