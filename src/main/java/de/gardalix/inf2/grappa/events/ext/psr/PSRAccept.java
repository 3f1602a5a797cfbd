/*
 * Holds the data of the reduction that leads to acceptance, as an immutable event that JAXB can
 * write to XML and read back. Listeners receive it through processedBy, which forwards it only to
 * a PSRExtEventListener. The created nodes are stored as ID references, while the start edge and
 * the accepting state are nested in full.
 */
package de.gardalix.inf2.grappa.events.ext.psr;

import de.gardalix.inf2.grappa.events.Event;
import de.gardalix.inf2.grappa.events.EventListener;
import de.gardalix.inf2.grappa.events.ext.Edge;
import de.gardalix.inf2.grappa.events.ext.Node;

import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlType;

/*
 * Event of the final reduction that leads the parser into an accepting state.
 */
@XmlType(namespace = "https://www.university.example/inf2/grappa/psr/v1.3")
public class PSRAccept implements Event
{
   @XmlAttribute
   private int step;
   @XmlAttribute
   private String rule;
   @XmlAttribute
   private int reduceLen;
   /**
    * Unlike createdNodes, the start edge is written out as a complete nested element.
    */
   @XmlElement
   private Edge startEdge;
   /**
    * Written as one attribute holding a list of node IDs; it may be null, which getCreatedNodes
    * hides from callers.
    */
   @XmlAttribute(name = "created")
   @XmlIDREF
   private List<Node> createdNodes;
   @XmlElement
   private State acceptingState;

   /**
    * JAXB needs a no-argument constructor to unmarshal; keeping it private stops other code from
    * building an empty event.
    */
   private PSRAccept() {
   }

   public PSRAccept(int step, String rule, int reduceLen, Edge startEdge,
      State acceptingState, List<Node> createdNodes)
   {
      this.step = step;
      this.rule = rule;
      this.reduceLen = reduceLen;
      this.startEdge = startEdge;
      this.acceptingState = acceptingState;
      this.createdNodes = createdNodes;
   }

   public int getStep() {
      return step;
   }

   public String getRule() {
      return rule;
   }

   public int getReduceLength() {
      return reduceLen;
   }

   public Edge getStartEdge() {
      return startEdge;
   }

   public State getAcceptingState() {
      return acceptingState;
   }

   /**
    * A null list, as PSRTest passes, comes back as an empty immutable list, so callers need no
    * null check.
    */
   public List<Node> getCreatedNodes() {
      return (createdNodes == null) ? Collections.<Node> emptyList()
         : createdNodes;
   }

   @Override
   public void processedBy(EventListener listener) {
      if (listener instanceof PSRExtEventListener)
         ((PSRExtEventListener) listener).processEvent(this);
   }

   @Override
   public String toString() {
      final StringBuffer sb = new StringBuffer("PSRAccept{");
      sb.append("step=").append(step);
      sb.append(", rule='").append(rule).append('\'');
      sb.append(", reduceLen=").append(reduceLen);
      sb.append(", startEdge=").append(startEdge);
      sb.append(", acceptingState=").append(acceptingState);
      // The created part is left out when the list is empty, so the test's accept event ends with
      // acceptingState=q2(p1)}.
      if (!getCreatedNodes().isEmpty())
         sb.append(", created=").append(getCreatedNodes());
      sb.append('}');
      return sb.toString();
   }
}
