/*
 * Receives PSR events through one processEvent overload per nested PSRParserEvent class. Each
 * event's processedBy picks the overload, so delivery needs no type switch.
 */
package de.gardalix.inf2.grappa.parser.events;

import de.gardalix.inf2.grappa.events.EventListener;

public interface PSRParserEventListener extends EventListener {

    void processEvent(PSRParserEvent.BeginStepEvent e);

    void processEvent(PSRParserEvent.EndStepEvent e);

    void processEvent(PSRParserEvent.AcceptEvent acceptEvent);

    void processEvent(PSRParserEvent.ShiftEvent shiftEvent);

    void processEvent(PSRParserEvent.ReduceEvent reduceEvent);

    void processEvent(PSRParserEvent.TerminationEvent terminationEvent);

    void processEvent(PSRParserEvent.InitEvent initEvent);

    void processEvent(PSRParserEvent.GotoEvent gotoEvent);

}
