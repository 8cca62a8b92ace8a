// Stand-in for KilaGraph's RenderTypeGraph (com.lowdragmc.kilagraph.rendertype.RenderTypeGraph): a node graph that
// compiles to a render type; only its name is kept here.
package com.lowdragmc.kilagraph.rendertype;

public class RenderTypeGraph {
    public final String name;

    public RenderTypeGraph(String name) {
        this.name = name;
    }
}
