/*
 * Successor object viewed as CEdge or CRuleEnd; isEdge tells which view applies.
 */
package de.gardalix.inf2.grappa.generator.ptd.model;

public interface IEdge extends ICodeModelObject {
    boolean isEdge();

    CEdge asEdge();

    CRuleEnd asRuleEnd();
}
