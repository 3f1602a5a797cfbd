/*
 * Records one shift: the step number, the edge that was shifted and the state entered. It is bound
 * to XML and dispatched like the other PSR events.
 */
package de.gardalix.inf2.grappa.events.ext.psr;

import de.gardalix.inf2.grappa.events.Event;
import de.gardalix.inf2.grappa.events.EventListener;
import de.gardalix.inf2.grappa.events.ext.Edge;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlType;

/*
 * Event of shifting an edge, leading the parser into a new state.
 */
@XmlType(namespace = "https://www.university.example/inf2/grappa/psr/v1.3")
public class PSRShift implements Event
{
   @XmlAttribute
   private int step;
   /**
    * Only the edge's ID is written, so the edge must be marshalled elsewhere, as the test does by
    * adding e1 to the graph.
    */
   @XmlAttribute
   @XmlIDREF
   private Edge shiftedEdge;
   @XmlElement
   private State newState;

   /**
    * JAXB needs this constructor to create an instance before it fills the fields from XML.
    */
   private PSRShift() {
   }

   public PSRShift(int step, Edge shiftedEdge, State newState) {
      this.step = step;
      this.shiftedEdge = shiftedEdge;
      this.newState = newState;
   }

   public int getStep() {
      return step;
   }

   public Edge getShiftedEdge() {
      return shiftedEdge;
   }

   public State getNewState() {
      return newState;
   }

   @Override
   public void processedBy(EventListener listener) {
      if (listener instanceof PSRExtEventListener)
         ((PSRExtEventListener) listener).processEvent(this);
   }

   @Override
   public String toString() {
      // A State prints as its long name, so the test's shift event ends with newState=q0().
      final StringBuffer sb = new StringBuffer("PSRShift{");
      sb.append("step=").append(step);
      sb.append(", shiftedEdge=").append(shiftedEdge);
      sb.append(", newState=").append(newState);
      sb.append('}');
      return sb.toString();
   }
}
