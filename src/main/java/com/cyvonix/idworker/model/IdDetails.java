/*
 * Read-only view of the fields decoded from one generated id.
 */
package com.cyvonix.idworker.model;

import java.util.Date;

public interface IdDetails {
    long getId();

    long getWorkerId();

    Date getTimestamp();

    long getSequence();
}
