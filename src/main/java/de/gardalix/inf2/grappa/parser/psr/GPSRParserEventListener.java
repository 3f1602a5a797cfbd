/*
 * Declares one empty default processEvent for each GPSRParserEvent class, so an implementation
 * overrides only the events it needs, as GPSRDerivTreeListener does with InitEvent and
 * AcceptEvent. Which overload runs is fixed by each event's processedBy, which casts the event to
 * its own class before the call.
 */
package de.gardalix.inf2.grappa.parser.psr;

import de.gardalix.inf2.grappa.events.EventListener;

/**
 * Receives the events of a GPSR parse; it ignores those it does not override.
 */
public interface GPSRParserEventListener extends EventListener {
    default void processEvent(GPSRParserEvent.BeginStepEvent e) {
    }

    default void processEvent(GPSRParserEvent.EndStepEvent e) {
    }

    default void processEvent(GPSRParserEvent.ShiftEvent e) {
    }

    default void processEvent(GPSRParserEvent.ReduceEvent e) {
    }

    default void processEvent(GPSRParserEvent.MemoEvent e) {
    }

    default void processEvent(GPSRParserEvent.GotoEvent e) {
    }

    default void processEvent(GPSRParserEvent.NewTopStateEvent e) {
    }

    default void processEvent(GPSRParserEvent.RepeatedGotoEvent e) {
    }

    default void processEvent(GPSRParserEvent.InitEvent e) {
    }

    default void processEvent(GPSRParserEvent.AcceptEvent e) {
    }

    default void processEvent(GPSRParserEvent.TerminationEvent e) {
    }

    /**
     * A new event class needs a matching overload here; without one, its processedBy call would
     * not compile.
     */
    default void processEvent(GPSRParserEvent.OverlapEvent e) {
    }
}
