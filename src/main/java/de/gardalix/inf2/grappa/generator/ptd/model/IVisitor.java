/*
 * Visitor with one overload per model type; B is the extra data each visit receives, such as the
 * graph to fill.
 */
package de.gardalix.inf2.grappa.generator.ptd.model;

public interface IVisitor<B> {
    void visit(CCase self, B data);

    void visit(CProfile self, B data);

    void visit(CRule self, B data);

    void visit(CEdge self, B data);

    void visit(CRuleEnd self, B data);

    void visit(CNode self, B data);

    void visit(CStart self, B data);
}
