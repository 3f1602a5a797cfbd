/*
 * Step action that ends a parse successfully, carrying the rule name, the reduce length, the
 * nonterminal edge and the root of the parse forest, plus its own deletions from DeleteAction. The
 * forest root is stored as an XML ID reference, while pfNodes are the forest nodes written out in
 * full as child elements. pfNodes is either given to the constructor or created on the first
 * addPFNode, and getPfNodes hides a null list behind an empty one. A listener receives it only if
 * it is a GPSRActionListener.
 */
package de.gardalix.inf2.grappa.events.ext.gpsr;

import de.gardalix.inf2.grappa.events.EventListener;
import de.gardalix.inf2.grappa.events.ext.Edge;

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
public class Accept extends DeleteAction {

	@XmlAttribute
	private String rule;
	
	@XmlAttribute
	private int reduceLen;
	
	@XmlElement
	private Edge nonterm;
	
	@XmlAttribute
	@XmlIDREF
	private ParseForestNode pfRoot;
	
	@XmlElement(name="pfNode")
	private List<ParseForestNode> pfNodes;

	/**
	 * JAXB needs a no-arg constructor to create the object before filling its annotated fields
	 * while reading XML; only reflection calls it, hence the suppression.
	 */
	@SuppressWarnings("unused")
	private Accept() {
	}

	public Accept(String rule, int reduceLen, Edge nonterm, ParseForestNode pfRoot, List<ParseForestNode> pfNodes) {
		this.rule = rule;
		this.reduceLen = reduceLen;
		this.nonterm = nonterm;
		this.pfRoot = pfRoot;
		this.pfNodes = pfNodes;
	}

	/**
	 * Leaves pfNodes null, so the first addPFNode creates the list.
	 */
	public Accept(String rule, int reduceLen, Edge nonterm, ParseForestNode pfRoot) {
		this(rule, reduceLen, nonterm, pfRoot, null);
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

	public String getRule() {
		return rule;
	}

	public int getReduceLen() {
		return reduceLen;
	}

	public Edge getNonterm() {
		return nonterm;
	}
	
	@Override
	public void processedBy(EventListener listener) {
		if (listener instanceof GPSRActionListener) {
			((GPSRActionListener) listener).processEvent(this);
		}
	}

	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer("Accept{");
		sb.append("rule='").append(rule).append('\'');
		sb.append(", reduceLen=").append(reduceLen);
		// Referenced objects are printed briefly, the edge by simpleRep and the root by its id,
		// and null ones are skipped.
		if (nonterm != null) {
			sb.append(", nonterm=").append(nonterm.simpleRep());
		}
		if (getPfRoot() != null) {
			sb.append(", pfRoot=").append(getPfRoot().getId());
		}
		parentToString(sb);
		sb.append('}');
		return sb.toString();
	}
	
}
