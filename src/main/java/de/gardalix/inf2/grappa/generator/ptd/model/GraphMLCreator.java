/*
 * Entry point that renders one profile to GraphML. toGraphML picks the condensed or the detailed
 * visitor from the options and starts it at the stored profile. Both visitors fill the one GraphML
 * instance created with this object.
 */
package de.gardalix.inf2.grappa.generator.ptd.model;

import de.gardalix.inf2.grappa.graphml.GraphML;
import de.gardalix.inf2.grappa.graphml.GraphMLGraph;
import de.gardalix.inf2.grappa.graphml.GraphMLNode;
import de.gardalix.inf2.grappa.graphml.GraphMLProvider;

public class GraphMLCreator implements GraphMLProvider<ICodeModelObject> {
    private final IOptions options;
    private final CProfile profile;
    /**
     * Created once, so repeated toGraphML calls add to and return the same document.
     */
    private final GraphML<ICodeModelObject> xgml = new GraphML<>();

    private IVisitor<GraphMLNode> customizer;

    public GraphMLCreator(CProfile cProfile, IOptions options) {
        this.options = options;
        profile = cProfile;
    }

    /**
     * Only the detailed visitor uses the customizer, and only when it is set before toGraphML.
     */
    public void customize(IVisitor<GraphMLNode> customizer) {
        this.customizer = customizer;
    }

    public GraphML<ICodeModelObject> toGraphML() {
        IVisitor<GraphMLGraph<ICodeModelObject>> visitor;
        if (options.getSimpleProfiles()) {
            visitor = new SimpleGraphMLCreator(profile, xgml);
        } else {
            visitor = new FullGraphMLCreator(options, customizer, xgml);
        }
        profile.accept(visitor, xgml);
        return xgml;
    }

}
