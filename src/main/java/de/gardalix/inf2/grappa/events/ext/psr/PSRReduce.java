/*
 * Describes one reduction step: the rule that was applied, a reduce length, the nonterminal edge
 * that was produced and the state reached afterwards. The created and context node lists are
 * stored as ID references in attributes and are exposed as lists that are never null. The event is
 * handed to a listener only if that listener implements PSRExtEventListener.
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
 * Event of a reduction by a rule, yielding a nonterminal edge and a new state.
 */
@XmlType(namespace = "https://www.university.example/inf2/grappa/psr/v1.3")
public class PSRReduce implements Event
{
   @XmlAttribute
   private int step;
   @XmlAttribute
   private String rule;
   @XmlAttribute
   private int reduceLength;
   @XmlElement
   private Edge nonterm;
   /**
    * Both node lists become space-separated ID lists in XML attributes named created and context.
    */
   @XmlAttribute(name = "created")
   @XmlIDREF
   private List<Node> createdNodes;
   @XmlAttribute(name = "context")
   @XmlIDREF
   private List<Node> contextNodes;
   @XmlElement
   private State newState;

   private PSRReduce() {
   }

   /**
    * The argument order differs from the field order: newState comes before the two node lists,
    * and either list may be null.
    */
   public PSRReduce(int step, String rule, int reduceLength, Edge nonterm,
      State newState, List<Node> createdNodes, List<Node> contextNodes)
   {
      this.step = step;
      this.rule = rule;
      this.reduceLength = reduceLength;
      this.nonterm = nonterm;
      this.createdNodes = createdNodes;
      this.contextNodes = contextNodes;
      this.newState = newState;
   }

   public int getStep() {
      return step;
   }

   public String getRule() {
      return rule;
   }

   public int getReduceLength() {
      return reduceLength;
   }

   public Edge getNonterm() {
      return nonterm;
   }

   public State getNewState() {
      return newState;
   }

   public List<Node> getCreatedNodes() {
      return (createdNodes == null) ? Collections.<Node> emptyList()
         : createdNodes;
   }

   /**
    * Uses the same null-to-empty rule as getCreatedNodes, so toString and other callers can call
    * isEmpty directly.
    */
   public List<Node> getContextNodes() {
      return (contextNodes == null) ? Collections.<Node> emptyList()
         : contextNodes;
   }

   @Override
   public void processedBy(EventListener listener) {
      if (listener instanceof PSRExtEventListener)
         ((PSRExtEventListener) listener).processEvent(this);
   }

   @Override
   public String toString() {
      final StringBuffer sb = new StringBuffer("PSRReduce{");
      sb.append("step=").append(step);
      sb.append(", rule='").append(rule).append('\'');
      sb.append(", reduceLength=").append(reduceLength);
      sb.append(", nonterm=").append(nonterm);
      sb.append(", newState=").append(newState);
      // Each list part is printed only when it is non-empty; the test's reduce event prints both
      // parts, with two created nodes and three context nodes.
      if (!getCreatedNodes().isEmpty())
         sb.append(", created=").append(getCreatedNodes());
      if (!getContextNodes().isEmpty())
         sb.append(", context=").append(getContextNodes());
      sb.append('}');
      return sb.toString();
   }
}
