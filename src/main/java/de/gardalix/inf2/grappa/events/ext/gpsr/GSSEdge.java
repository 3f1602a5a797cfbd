/*
 * Event creating one GSS edge from a source state to a target state, labelled with the root of a
 * parse forest fragment. The states and the root are serialized as XML ID references, while
 * pfNodes are forest nodes written out in full as child elements. A listener receives it only if
 * it implements GPSRCreateEventListener, and InstructionCreator emits an edge's pfNodes before the
 * edge itself.
 */
package de.gardalix.inf2.grappa.events.ext.gpsr;

import de.gardalix.inf2.grappa.events.Event;
import de.gardalix.inf2.grappa.events.EventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlType;

@XmlType(namespace="https://www.unibw.de/inf2/grappa/gpsr/v1.10")
@XmlAccessorType(XmlAccessType.NONE)
public class GSSEdge implements Event {

	@XmlAttribute
	@XmlIDREF
	private State source;
	
	@XmlAttribute
	@XmlIDREF
	private State target;

	@XmlAttribute
	@XmlIDREF
	private ParseForestNode pfRoot;

	@XmlElement(name="pfNode")
	private List<ParseForestNode> pfNodes;

	/**
	 * JAXB needs a no-arg constructor to create instances while reading; only reflection calls it,
	 * hence the suppression.
	 */
	@SuppressWarnings("unused")
	private GSSEdge() {
	}

	public GSSEdge(State source, State target, ParseForestNode pfRoot, List<ParseForestNode> pfNodes) {
		this.source = source;
		this.target = target;
		this.pfRoot = pfRoot;
		this.pfNodes = pfNodes;
	}

	/**
	 * pfNodes starts null; getPfNodes then returns an empty immutable list until addPFNode creates
	 * a real one.
	 */
	public GSSEdge(State source, State target, ParseForestNode pfRoot) {
		this(source, target, pfRoot, null);
	}

	public State getSource() {
		return source;
	}

	public State getTarget() {
		return target;
	}

	public ParseForestNode getPfRoot() {
		return pfRoot;
	}

	public List<ParseForestNode> getPfNodes() {
		return pfNodes == null ? Collections.emptyList() : pfNodes;
	}

	public void addPFNode(ParseForestNode n) {
		if (pfNodes == null) {
			pfNodes = new ArrayList<>();
		}
		pfNodes.add(n);
	}

	@Override
	public void processedBy(EventListener listener) {
		if (listener instanceof GPSRCreateEventListener) {
			((GPSRCreateEventListener) listener).processEvent(this);
		}
	}

	@Override
	public String toString() {
		// Only ids of the referenced objects are printed, and pfNodes are left out.
		final StringBuffer sb = new StringBuffer("CreateGSSEdge{");
		if (source != null) {
			sb.append("source=").append(source.getId());
		}
		if (target != null) {
			sb.append(", target=").append(target.getId());
		}
		if (getPfRoot() != null) {
			sb.append(", pfRoot=").append(getPfRoot().getId());
		}
		sb.append('}');
		return sb.toString();
	}
}
