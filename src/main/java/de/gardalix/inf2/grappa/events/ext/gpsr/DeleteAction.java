/*
 * Base for step actions that can remove GSS states and parse forest nodes, collecting them in two
 * lists that stay null until the first deletion. Overriding the default deletion methods of
 * IStepSubEvent, which throw, is what lets these actions accept deletions. Both lists are written
 * as XML ID references, so the XML holds only the ids of the deleted objects.
 */
package de.gardalix.inf2.grappa.events.ext.gpsr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlType;

@XmlType
@XmlAccessorType(XmlAccessType.NONE)
public abstract class DeleteAction implements IStepSubEvent {
	@XmlAttribute
	@XmlIDREF
	private List<State> deleteStates;

	@XmlAttribute
	@XmlIDREF
	private List<ParseForestNode> deletePFNodes;
	
	public List<State> getDeleteStates() {
		return deleteStates == null ? Collections.emptyList() : deleteStates;
	}

	public List<ParseForestNode> getDeletePFNodes() {
		return deletePFNodes == null ? Collections.emptyList() : deletePFNodes;
	}
	
	@Override
	public void deletePFNode(ParseForestNode del) {
		if (deletePFNodes == null) {
			deletePFNodes = new ArrayList<>();
		}
		deletePFNodes.add(del);
	}

	@Override
	public void deleteState(State del) {
		if (deleteStates == null) {
			deleteStates = new ArrayList<>();
		}
		deleteStates.add(del);
	}
	
	/**
	 * Appends only non-empty lists, each preceded by a comma so subclasses can chain it after
	 * their own fields.
	 */
	protected void parentToString(StringBuffer sb) {
		if (!getDeleteStates().isEmpty()) {
			sb.append(", deleteStates=").append(deleteStates);
		}
		if (!getDeletePFNodes().isEmpty()) {
			sb.append(", deletePFNodes=").append(deletePFNodes);
		}
	}

}
