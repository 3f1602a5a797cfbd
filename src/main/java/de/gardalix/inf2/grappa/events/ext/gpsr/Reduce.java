/*
 * A reduction event that names the rule applied, how many symbols it reduced and the resulting
 * nonterminal edge. It is dispatched to a GPSRActionListener like Shift and Memo.
 */
package de.gardalix.inf2.grappa.events.ext.gpsr;

import de.gardalix.inf2.grappa.events.EventListener;
import de.gardalix.inf2.grappa.events.ext.Edge;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(namespace = "https://www.university.example/inf2/grappa/gpsr/v1.10")
public class Reduce extends AbstractReduce {
    @XmlAttribute
    private String rule;

    /**
     * An int, so a document that lacks this attribute unmarshals it as 0.
     */
    @XmlAttribute
    private int reduceLen;

    /**
     * Unlike Memo's IDREF attribute, this is an XmlElement, so the whole Edge is written inline as
     * a child element and not by reference.
     */
    @XmlElement
    private Edge nonterm;

    @SuppressWarnings("unused")
    private Reduce() {
    }

    public Reduce(String rule, int reduceLen, Edge nonterm) {
        this.rule = rule;
        this.reduceLen = reduceLen;
        this.nonterm = nonterm;
    }

    public String getRule() {
        return this.rule;
    }

    public int getReduceLen() {
        return this.reduceLen;
    }

    @Override
    public Edge getNonterm() {
        return this.nonterm;
    }

    @Override
    public void processedBy(EventListener listener) {
        if (listener instanceof GPSRActionListener)
            ((GPSRActionListener) listener).processEvent(this);

    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("Reduce{");
        sb.append("rule='").append(rule).append('\'');
        sb.append(", reduceLen=").append(reduceLen);
        // Needs nonterm to be non-null, otherwise this throws a NullPointerException; the parent's
        // fields follow through parentToString.
        sb.append(", nonterm=").append(nonterm.simpleRep());
        parentToString(sb);
        sb.append('}');
        return sb.toString();
    }
}
