/*
 * Supplies the worker id for id generation, taken from the Spring property spring.workerId when
 * Spring passes in the environment.
 */
package com.cyvonix.idworker;

import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.Environment;

public class IdWorkerConfiguration  implements EnvironmentAware {
    public static long workerId = -1L;

    /**
     * Set {@link org.springframework.core.env.Environment Environment} field.
     * @param environment the desired environment
     */
    @Override
    public void setEnvironment(Environment environment) {
        // A worker id that is already set (not -1) is kept, and a missing property leaves -1,
        // which nextId rejects.
        if (workerId == -1) workerId =  environment.getProperty("spring.workerId", Long.class, -1L);
    }
}
