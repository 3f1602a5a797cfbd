/*
 * Marker subtype of ICodeModelObject with no members of its own.
 */
package de.gardalix.inf2.grappa.generator.ptd.model;

public interface INodeDefiner extends ICodeModelObject {
}
