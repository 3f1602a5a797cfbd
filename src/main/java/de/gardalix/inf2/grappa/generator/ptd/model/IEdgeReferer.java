/*
 * Object between an incoming CEdge and a settable outgoing IEdge.
 */
package de.gardalix.inf2.grappa.generator.ptd.model;

public interface IEdgeReferer extends ICodeModelObject {
    IEdge getNextEdge();
    CEdge getPrevEdge();

    void setNextEdge(IEdge iEdge);
}
