/*
 * Looks up Service implementations through java.util.ServiceLoader, either by name or as a list of
 * all names. Each call starts a new iteration over the providers. A ServiceConfigurationError is
 * logged as severe and ends that iteration. getService then returns null, and allServices returns
 * the names collected up to that point.
 */
package de.gardalix.inf2.grappa.service;

import de.gardalix.inf2.grappa.service.spi.Service;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;
import java.util.logging.Logger;

/**
 * Adaptation of java.util.ServiceLoader that looks up services by name.
 */
public class ServiceLoader<S extends Service> {

    private static final Logger logger = Logger.getLogger(ServiceLoader.class.getName());

    private final java.util.ServiceLoader<S> loader;

    public ServiceLoader(Class<S> clazz, ClassLoader classLoader) {
        this.loader = getLoader(clazz, classLoader);
    }

    private static<S extends Service> java.util.ServiceLoader<S> getLoader(Class<S> clazz, ClassLoader classLoader) {
        // Without a class loader, java.util.ServiceLoader.load uses the thread context class
        // loader.
        if (classLoader == null) {
            return java.util.ServiceLoader.load(clazz);
        } else {
            return java.util.ServiceLoader.load(clazz, classLoader);
        }
    }


    public S getService(String name) {
        try {
            // java.util.ServiceLoader keeps the providers it has already created, so later lookups
            // reuse those instances.
            Iterator<S> serviceIt = loader.iterator();
            while (serviceIt.hasNext()) {
                S service = serviceIt.next();
                // The first provider whose name equals the argument wins. If none matches, the
                // loop ends and null is returned.
                if (service.getName().equals(name)) return service;
            }
        } catch (ServiceConfigurationError serviceError) {
            logger.severe(serviceError.getMessage());
        }
        return null;
    }

    public List<String> allServices() {
        List<String> list = new ArrayList<>();
        try {
            Iterator<S> serviceIt = loader.iterator();
            while (serviceIt.hasNext()) {
                S service = serviceIt.next();
                // Names are added in the order the loader finds the providers, and duplicates are
                // kept.
                list.add(service.getName());
            }
        } catch (ServiceConfigurationError serviceError) {
            logger.severe(serviceError.getMessage());
        }
        return list;
    }

}
