/*
 * Records a shift inside a step. It is built with the shifted edge, and then filled in by
 * addNewTopState and addAddedEdge, which set the new top state and the added GSS edge. Before
 * those calls both getters return null and toString leaves the parts out.
 */
package de.gardalix.inf2.grappa.events.ext.gpsr;

import de.gardalix.inf2.grappa.events.EventListener;
import de.gardalix.inf2.grappa.events.ext.Edge;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlType;

/**
 * XmlAccessType.NONE maps only the annotated fields, so no getter is turned into an XML property.
 */
@XmlType(namespace = "https://www.university.example/inf2/grappa/gpsr/v1.10")
@XmlAccessorType(XmlAccessType.NONE)
public class Shift implements IStepSubEvent {
    /**
     * Written as the ID of the Edge, so the edge must be marshalled elsewhere with an XmlID.
     */
    @XmlAttribute(required = true)
    @XmlIDREF
    private Edge shiftedEdge;

    @XmlElement(name = "newTop")
    private State newTopState;

    @XmlElement(name = "addGSSEdge", required = true)
    private GSSEdge addedEdge;

    @SuppressWarnings("unused")
    private Shift() {
    }

    public Shift(Edge shiftedEdge) {
        // Rejects a null edge with a NullPointerException at construction.
        this.shiftedEdge = Objects.requireNonNull(shiftedEdge);
    }

    /**
     * Replaces any earlier value; calling it twice keeps only the last state.
     */
    public void addNewTopState(State newTopState) {
        this.newTopState = newTopState;
    }

    public void addAddedEdge(GSSEdge addedEdge) {
        this.addedEdge = addedEdge;
    }

    public State getNewTopState() {
        return this.newTopState;
    }

    public GSSEdge getAddedEdge() {
        return addedEdge;
    }

    public Edge getShiftedEdge() {
        return shiftedEdge;
    }

    @Override
    public void processedBy(EventListener listener) {
        if (listener instanceof GPSRActionListener)
            ((GPSRActionListener) listener).processEvent(this);
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("Shift{");
        // The null check covers instances created by the JAXB constructor, where the field may
        // never have been set.
        if (shiftedEdge != null)
            sb.append("shiftedEdge=").append(shiftedEdge.getId());
        if (newTopState != null)
            sb.append(",newTopState=").append(newTopState);
        if (addedEdge != null)
            sb.append(", addedEdge=").append(addedEdge);
        sb.append('}');
        return sb.toString();
    }
}
