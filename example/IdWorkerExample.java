/*
 * Starts a Spring context from IdWorkerConfiguration, then makes three ids and decodes each one to
 * print its worker, sequence and timestamp.
 */
import com.cyvonix.idworker.IdWorkerConfiguration;
import com.cyvonix.idworker.model.IdDetails;
import com.cyvonix.web.util.IdWorkerUtils;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Example caller: Spring hands IdWorkerConfiguration the environment (spring.workerId, e.g. from
 * -Dspring.workerId=7), then ids are made and decoded.
 */
public class IdWorkerExample {
    public static void main(String[] args) {
        // The context is started before any id is made, so the configuration has already read
        // spring.workerId.
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(IdWorkerConfiguration.class)) {
            for (int i = 0; i < 3; i++) {
                long id = IdWorkerUtils.nextId();
                IdDetails details = IdWorkerUtils.parseId(id);
                System.out.printf("id %d: worker %d, sequence %d, timestamp %s%n",
                        id, details.getWorkerId(), details.getSequence(), details.getTimestamp().toInstant());
            }
        } catch (RuntimeException e) {
            // Without spring.workerId the worker id stays -1, which nextId refuses with a
            // RuntimeException.
            System.out.println(e.getMessage());
        }
    }
}
