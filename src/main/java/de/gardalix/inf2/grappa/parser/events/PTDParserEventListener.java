/*
 * Receives PTD events through one processEvent overload per nested PTDParserEvent class, chosen by
 * each event's processedBy; PTDEventCollector implements it.
 */
package de.gardalix.inf2.grappa.parser.events;

import de.gardalix.inf2.grappa.events.EventListener;

public interface PTDParserEventListener extends EventListener {

    void processEvent(PTDParserEvent.InitEvent initEvent);

    void processEvent(PTDParserEvent.ReadTerminalEvent readTerminalEvent);

    void processEvent(PTDParserEvent.EndExpandEvent endExpandEvent);

    void processEvent(PTDParserEvent.BeginExpandEvent beginExpandEvent);

    void processEvent(PTDParserEvent.TerminationEvent terminationEvent);
}
