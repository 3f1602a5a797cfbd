/*
 * Records the start of a parse as an XML-bindable event that carries the start node indicator edge
 * and the initial state. It is dispatched only to PSRExtEventListener instances.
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
 * Event that starts a parse with the start node indicator and the initial state.
 */
@XmlType(namespace = "https://www.university.example/inf2/grappa/psr/v1.3")
public class PSRInit implements Event
{
   /**
    * Stored as a reference to the edge's ID, so the edge itself must be marshalled elsewhere in
    * the document, as the test does by adding it to the graph.
    */
   @XmlAttribute
   @XmlIDREF
   private Edge startNodeIndicator;
   @XmlElement
   private State startState;

   /**
    * Private no-argument constructor for JAXB unmarshalling.
    */
   private PSRInit() {
   }

   public PSRInit(Edge startNodeIndicator, State startState) {
      this.startNodeIndicator = startNodeIndicator;
      this.startState = startState;
   }

   public Edge getStartNodeIndicator() {
      return startNodeIndicator;
   }

   public State getStartState() {
      return startState;
   }

   @Override
   public void processedBy(EventListener listener) {
      // Listeners of any other type ignore the event silently.
      if(listener instanceof PSRExtEventListener)
         ((PSRExtEventListener)listener).processEvent(this);
   }

   @Override
   public String toString() {
      final StringBuffer sb = new StringBuffer("PSRInit{");
      sb.append("startNodeIndicator=").append(startNodeIndicator);
      sb.append(", startState=").append(startState);
      sb.append('}');
      return sb.toString();
   }
}
