package de.gardalix.inf2.grappa.events.ext.ptd;

import de.gardalix.inf2.grappa.events.Event;
import de.gardalix.inf2.grappa.events.EventListener;
import de.gardalix.inf2.grappa.events.ext.PartialEdge;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Top-down expansion.
 * This event documents the step when the parser expands the given edge.
 */
@XmlType(namespace="https://www.unibw.de/inf2/grappa/ptd/v1.1")
public class PTDBeginExpand implements Event {
	
	/**
	 * Nonterminal edge to be expanded.
	 */
	@XmlElement
	private PartialEdge nonterm;
	
	/**
	 * Reference to the applied grammar rule.
	 */
	@XmlAttribute
	private String rule;

	@SuppressWarnings("unused")
	private PTDBeginExpand() {
		// should not be used
	}

	public PTDBeginExpand(PartialEdge nonterm, String rule) {
		super();
		this.nonterm = nonterm;
		this.rule = rule;
	}

	/**
	 * Nonterminal edge to be expanded.
	 */
	public PartialEdge getNonterm() {
		return nonterm;
	}

	/**
	 * Reference to the applied grammar rule.
	 */
	public String getRule() {
		return rule;
	}

	@Override
	public void processedBy(EventListener listener) {
		if (listener instanceof PTDExtEventListener) {
			((PTDExtEventListener) listener).processEvent(this);
		}
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer("PTDBeginExpand{");
		sb.append("nonterm=").append(nonterm);
		sb.append(", rule='").append(rule).append('\'');
		sb.append('}');
		return sb.toString();
	}
}
