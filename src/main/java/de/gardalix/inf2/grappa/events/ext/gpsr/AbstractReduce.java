/*
 * Base for reduce-like step actions that record the states pushed as new stack tops, the GSS edges
 * added and whether the goto was canceled, on top of the deletions inherited from DeleteAction.
 * Both lists stay null until their first add, and the getters return an immutable empty list in
 * that case. Callers should therefore read through the getters and add only through the add
 * methods. Subclasses supply the nonterminal edge and reuse parentToString, which appends these
 * fields before the inherited deletion lists.
 */
package de.gardalix.inf2.grappa.events.ext.gpsr;

import de.gardalix.inf2.grappa.events.ext.Edge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType
@XmlAccessorType(XmlAccessType.NONE)
public abstract class AbstractReduce extends DeleteAction {

	@XmlElement(name="newTop")
	private List<State> newTopStates;
	@XmlElement(name = "addGSSEdge")
	private List<GSSEdge> addedEdges;
	/**
	 * Written as an XML attribute; toString shows it only when true.
	 */
	@XmlAttribute
	private boolean gotoCanceled;

	public abstract Edge getNonterm();

	public void addNewTopState(State newTopState) {
		if (newTopStates == null) {
			newTopStates = new ArrayList<>();
		}
		newTopStates.add(newTopState);
	}

	public void addAddedEdge(GSSEdge addedEdge) {
		if (addedEdges == null) {
			addedEdges = new ArrayList<>();
		}
		addedEdges.add(addedEdge);
	}

	public List<State> getNewTopStates() {
		return newTopStates == null ? Collections.emptyList() : newTopStates;
	}

	public List<GSSEdge> getAddedEdges() {
		return addedEdges == null ? Collections.emptyList() : addedEdges;
	}

	public boolean isGotoCanceled() {
		return gotoCanceled;
	}

	public void setGotoCanceled(boolean gotoCanceled) {
		this.gotoCanceled = gotoCanceled;
	}

	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer("AbstractReduce{");
		parentToString(sb);
		sb.append('}');
		return sb.toString();
	}

	@Override
	protected void parentToString(StringBuffer sb) {
		// Each part is appended only when it holds something, and the deletion lists of
		// DeleteAction follow last.
		if (!getNewTopStates().isEmpty()) {
			sb.append(", newTopState=").append(newTopStates);
		}
		if (!getAddedEdges().isEmpty()) {
			sb.append(", addedEdge=").append(addedEdges);
		}
		if (gotoCanceled) {
			sb.append(", gotoCanceled=").append(gotoCanceled);
		}
		super.parentToString(sb);
	}

}
