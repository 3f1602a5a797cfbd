/*
 * Display switches: selector labels, and condensed instead of detailed profile drawing.
 */
package de.gardalix.inf2.grappa.generator.ptd.model;

public interface IOptions {
    boolean getProfileSelectorOption();

    boolean getSimpleProfiles();
}
