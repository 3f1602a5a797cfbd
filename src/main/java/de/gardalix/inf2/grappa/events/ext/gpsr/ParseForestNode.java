/*
 * Describes one node of a parse forest as an event, tagged by a ParseForestNodeKind and linked by
 * ID references to a host-graph edge, created and context nodes, and child forest nodes. Because
 * children are stored as ID references, the forest is written flat, with each node carrying its
 * own XmlID and pointing to its children by ID. A GPSRParseForestEventListener receives these
 * events through processedBy.
 */
package de.gardalix.inf2.grappa.events.ext.gpsr;

import de.gardalix.inf2.grappa.events.Event;
import de.gardalix.inf2.grappa.events.EventListener;
import de.gardalix.inf2.grappa.events.ext.Edge;
import de.gardalix.inf2.grappa.events.ext.Node;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlType;

@XmlType(namespace = "https://www.university.example/inf2/grappa/gpsr/v1.10")
public class ParseForestNode implements Event {
    /**
     * Other elements refer to this node by this string, so it must be unique within one marshalled
     * document.
     */
    @XmlAttribute
    @XmlID
    private String id;

    @XmlAttribute
    private ParseForestNodeKind kind;

    @XmlAttribute
    @XmlIDREF
    private Edge edge;

    @XmlAttribute
    String rule;

    @XmlAttribute
    @XmlIDREF
    private List<Node> createdNodes;

    @XmlAttribute
    @XmlIDREF
    private List<Node> contextNodes;

    /**
     * Only child IDs are written, so every child must also be marshalled as its own element.
     */
    @XmlAttribute
    @XmlIDREF
    List<ParseForestNode> children;

    protected ParseForestNode() {
    }

    public ParseForestNode(String id, ParseForestNodeKind kind, Edge edge,
                           String rule,
                           List<Node> created,
                           List<Node> context,
                           List<ParseForestNode> children) {
        this.id = id;
        this.kind = kind;
        this.edge = edge;
        this.rule = rule;
        this.children = children;
        this.createdNodes = created;
        this.contextNodes = context;
    }

    /**
     * Arrays.asList returns a fixed-size list backed by the argument array, so calling add or
     * remove on getChildren later throws UnsupportedOperationException.
     */
    public ParseForestNode(String id, ParseForestNodeKind kind, Edge edge,
                           String rule,
                           List<Node> created,
                           List<Node> context,
                           ParseForestNode... children) {
        this(id, kind, edge, rule, created, context,Arrays.asList(children));
    }

    public String getId() {
        return id;
    }

    public ParseForestNodeKind getKind() {
        return kind;
    }

    public Edge getEdge() {
        return edge;
    }

    public String getRule() {
        return rule;
    }

    /**
     * Returns an immutable empty list when the field is null, for example after unmarshalling a
     * node with no children.
     */
    public List<ParseForestNode> getChildren() {
        return children == null ? Collections.emptyList() : children;
    }

    public List<Node> getCreatedNodes() {
        return createdNodes == null ? Collections.emptyList() : createdNodes;
    }

    public List<Node> getContextNodes() {
        return contextNodes == null ? Collections.emptyList() : contextNodes;
    }


    /**
     * Double dispatch: only a GPSRParseForestEventListener receives the node, and any other
     * listener skips it.
     */
    @Override
    public void processedBy(EventListener listener) {
        if (listener instanceof GPSRParseForestEventListener)
            ((GPSRParseForestEventListener) listener).processEvent(this);
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("ParseForestNode{");
        sb.append("id='").append(id).append('\'');
        sb.append(", kind=").append(kind);
        if (edge != null)
            sb.append(", edge=").append(edge.simpleRep());
        if (rule != null)
            sb.append(", rule='").append(rule).append('\'');
        if (!getChildren().isEmpty()) {
            // Only child IDs are printed. For children c1 and c2 this gives "children=[c1, c2]"
            // instead of expanding each whole sub-forest.
            sb.append(", children=").append(getChildren().stream().map(ParseForestNode::getId).collect(Collectors.toList()));
        }
        if (!getCreatedNodes().isEmpty()) {
            sb.append(", created=").append(getCreatedNodes());
        }
        if (!getContextNodes().isEmpty()) {
            sb.append(", context=").append(getContextNodes());
        }
        sb.append('}');
        return sb.toString();
    }
}
