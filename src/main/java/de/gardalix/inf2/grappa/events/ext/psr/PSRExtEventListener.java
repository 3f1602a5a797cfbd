/*
 * Declares one callback per PSR event type, and each event's processedBy selects its callback
 * through overloading.
 */
package de.gardalix.inf2.grappa.events.ext.psr;

import de.gardalix.inf2.grappa.events.EventListener;

public interface PSRExtEventListener extends EventListener
{
   void processEvent(PSRAccept event);
   void processEvent(PSRInit event);
   void processEvent(PSRReduce event);
   void processEvent(PSRShift event);
   void processEvent(PSRTerminate event);
}
