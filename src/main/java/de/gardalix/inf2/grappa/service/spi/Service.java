package de.gardalix.inf2.grappa.service.spi;

/**
 * A service that {@link de.gardalix.inf2.grappa.service.ServiceLoader} looks up by its name.
 */
public interface Service {
    String getName();
}
