/*
 * One parser step as a top-level event. It holds the step number, the current state, the other top
 * states, and an ordered list of sub-events (accept, failed, shift, reduce or memo), each written
 * under its own element name chosen by its class. Deletions of parse-forest nodes and states are
 * not stored in the step; they are passed to the most recently added sub-event. So at least one
 * sub-event must be added before any deletion is reported.
 */
package de.gardalix.inf2.grappa.events.ext.gpsr;

import de.gardalix.inf2.grappa.events.Event;
import de.gardalix.inf2.grappa.events.EventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlType;

@XmlType(namespace = "https://www.university.example/inf2/grappa/gpsr/v1.10")
public class Step implements Event {
    @XmlAttribute
    private int step;

    @XmlAttribute
    @XmlIDREF
    private State state;

    @XmlAttribute
    @XmlIDREF
    private List<State> otherTops;

    /**
     * JAXB picks the element name from the runtime class of each list entry, for example a Reduce
     * is written as "reduce".
     */
    @XmlElements(
            {
                    @XmlElement(name = "accept", type = Accept.class),
                    @XmlElement(name = "failed", type = Failed.class),
                    @XmlElement(name = "shift", type = Shift.class),
                    @XmlElement(name = "reduce", type = Reduce.class),
                    @XmlElement(name = "memo", type = Memo.class),
            }
    )
    private List<IStepSubEvent> subElements;

    @SuppressWarnings("unused")
    private Step() {
    }

    public Step(int step, State state, List<State> otherTops) {
        this.step = step;
        this.state = state;
        this.otherTops = otherTops;
    }

    public int getStep() {
        return this.step;
    }

    public State getState() {
        return this.state;
    }

    /**
     * Unlike the other list getters, this returns the field as it is, which can be null.
     */
    public List<State> getOtherTops() {
        return this.otherTops;
    }

    public List<IStepSubEvent> getSubElements() {
        return this.subElements == null ? Collections.emptyList() : this.subElements;
    }

    /**
     * Appends in call order; that order decides which sub-event is last when a deletion is
     * reported.
     */
    public void add(IStepSubEvent subElement) {
        if (subElements == null)
            subElements = new ArrayList<>();
        this.subElements.add(subElement);
    }

    /**
     * Passes the deletion to the last sub-event. After add(shift) and then add(reduce), the reduce
     * receives it. Throws a RuntimeException if nothing has been added yet.
     */
    public void deletePFNode(ParseForestNode del) {
        if (getSubElements().isEmpty())
            throw new RuntimeException("Cannot add deletion event to empty step");

        IStepSubEvent last = getSubElements().get(getSubElements().size() -1);
        last.deletePFNode(del);
    }

    /**
     * Same rule as deletePFNode: the last added sub-event receives the deleted state, and an empty
     * step throws.
     */
    public void deleteState(State del) {
        if (getSubElements().isEmpty())
            throw new RuntimeException("Cannot add deletion event to empty step");

        IStepSubEvent last = getSubElements().get(getSubElements().size() -1);
        last.deleteState(del);

    }

    @Override
    public void processedBy(EventListener listener) {
        if (listener instanceof GPSRTopLevelEventListener)
            ((GPSRTopLevelEventListener) listener).processEvent(this);
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("Step{");
        sb.append("step=").append(step);
        if (state != null)
            sb.append(", state=").append(state.getId());
        // Prints the full toString of each other top state, while the current state shows only its
        // ID.
        sb.append(",otherTops=").append(otherTops);
        sb.append(", subElements=").append(getSubElements());
        sb.append('}');
        return sb.toString();
    }
}
