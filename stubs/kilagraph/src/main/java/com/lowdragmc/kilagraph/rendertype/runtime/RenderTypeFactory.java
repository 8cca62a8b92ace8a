// Stand-in for KilaGraph's RenderTypeFactory (com.lowdragmc.kilagraph.rendertype.runtime.RenderTypeFactory):
// compiles a graph into a material.
package com.lowdragmc.kilagraph.rendertype.runtime;

import com.lowdragmc.kilagraph.rendertype.RenderTypeGraph;

public class RenderTypeFactory {
    public static RenderTypeGraphMaterial createMaterial(RenderTypeGraph graph) {
        return graph == null ? null : new RenderTypeGraphMaterial(graph);
    }
}
