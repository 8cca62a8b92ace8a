// Stand-in for SlashBlade's obj Face: one face of a Wavefront model, by its vertices.
package mods.flammpfeil.slashblade.client.renderer.model.obj;

public class Face {
    public Vertex[] vertices = new Vertex[0];
}
