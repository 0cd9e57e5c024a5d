/*
 * Checks that starting a Spring context with IdWorkerConfiguration copies spring.workerId into the
 * static IdWorkerConfiguration.workerId, but only while that field still holds -1.
 */
package com.cyvonix.idworker;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

class IdWorkerConfigurationTest {

    @AfterEach
    void resetWorkerId() {
        // The field is static and outlives each context, so it is put back to -1 to keep the tests
        // independent of their order.
        IdWorkerConfiguration.workerId = -1L;
    }

    private static void startContext(Map<String, Object> properties) {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
            // addFirst puts the test map ahead of system properties and environment variables, so
            // a spring.workerId set outside the test can't leak in.
            context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", properties));
            context.register(IdWorkerConfiguration.class);
            context.refresh();
        }
    }

    @Test
    void springHandsTheWorkerIdFromTheEnvironment() {
        startContext(Map.of("spring.workerId", "7"));
        assertEquals(7L, IdWorkerConfiguration.workerId);
    }

    @Test
    void workerIdSetEarlierIsKeptAndMissingPropertyLeavesMinusOne() {
        startContext(Map.of());
        assertEquals(-1L, IdWorkerConfiguration.workerId);

        IdWorkerConfiguration.workerId = 3L;
        startContext(Map.of("spring.workerId", "7"));
        assertEquals(3L, IdWorkerConfiguration.workerId);
    }
}
