/*
 * Marks the end of a parse with a success flag, which is bound to XML as a single attribute and
 * passed only to a PSRExtEventListener.
 */
package de.gardalix.inf2.grappa.events.ext.psr;

import de.gardalix.inf2.grappa.events.Event;
import de.gardalix.inf2.grappa.events.EventListener;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/*
 * Event that ends a parse, telling whether it succeeded.
 */
@XmlType(namespace = "https://www.university.example/inf2/grappa/psr/v1.3")
public class PSRTerminate implements Event
{
   @XmlAttribute
   private boolean success;

   /**
    * If the success attribute is missing, the field keeps its default of false.
    */
   private PSRTerminate() {
   }

   public PSRTerminate(boolean success) {
      this.success = success;
   }

   public boolean isSuccess() {
      return success;
   }

   @Override
   public void processedBy(EventListener listener) {
      // Other listener types receive nothing.
      if (listener instanceof PSRExtEventListener)
         ((PSRExtEventListener) listener).processEvent(this);
   }

   @Override
   public String toString() {
      final StringBuffer sb = new StringBuffer("PSRTerminate{");
      sb.append("success=").append(success);
      sb.append('}');
      return sb.toString();
   }
}
