/*
 * Checks name-based service lookup against META-INF/services registrations. One lookup finds a
 * provider registered on the test classpath. The other uses an isolated class loader whose only
 * registration names a class that does not exist, and expects empty results instead of an
 * exception.
 */
package de.gardalix.inf2.grappa.service;

import de.gardalix.inf2.grappa.service.spi.Service;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import static org.junit.jupiter.api.Assertions.*;

class ServiceLoaderTest {

    /** A service as a library's caller supplies it, registered in META-INF/services. */
    public static class Greeter implements Service {
        @Override
        public String getName() {
            return "greeter";
        }
    }

    @Test
    void findsRegisteredServiceByName() {
        // With null as the class loader, the Greeter registration on the test classpath is
        // expected to be found under its name "greeter".
        ServiceLoader<Service> loader = new ServiceLoader<>(Service.class, null);
        assertTrue(loader.getService("greeter") instanceof Greeter);
        assertNull(loader.getService("unknown"));
        assertEquals(Collections.singletonList("greeter"), loader.allServices());
    }

    @Test
    void brokenRegistrationIsReportedNotThrown(@TempDir Path dir) throws Exception {
        Path services = Files.createDirectories(dir.resolve("META-INF/services"));
        // The file is named after the interface's binary name, which is where service
        // registrations are read from, and it lists one provider class that cannot be loaded.
        Files.write(services.resolve(Service.class.getName()), "no.such.Provider\n".getBytes());
        // The null parent limits this loader to the temp directory and the bootstrap classes, so
        // the test classpath's Greeter registration is not visible either.
        try (URLClassLoader cl = new URLClassLoader(new URL[]{dir.toUri().toURL()}, null)) {
            ServiceLoader<Service> loader = new ServiceLoader<>(Service.class, cl);
            assertNull(loader.getService("greeter"));
            assertTrue(loader.allServices().isEmpty());
        }
    }
}
