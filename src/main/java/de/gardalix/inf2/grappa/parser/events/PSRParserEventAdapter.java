/*
 * Gives an empty body for every PSRParserEventListener overload, so a subclass overrides only the
 * events it handles and the rest are ignored. A new listener overload needs an empty method here
 * too.
 */
package de.gardalix.inf2.grappa.parser.events;

public class PSRParserEventAdapter implements PSRParserEventListener {

    public void processEvent(PSRParserEvent.BeginStepEvent e) {

    }

    public void processEvent(PSRParserEvent.EndStepEvent e) {

    }

    public void processEvent(PSRParserEvent.AcceptEvent acceptEvent) {

    }

    public void processEvent(PSRParserEvent.ShiftEvent shiftEvent) {

    }

    public void processEvent(PSRParserEvent.ReduceEvent reduceEvent) {

    }

    public void processEvent(PSRParserEvent.TerminationEvent terminationEvent) {

    }

    public void processEvent(PSRParserEvent.InitEvent initEvent) {

    }

    public void processEvent(PSRParserEvent.GotoEvent gotoEvent) {

    }

}
