// Stand-in for Minecraft's CubeListBuilder: a part's cubes (their shapes are drawing's, kept by none).
package net.minecraft.client.model.geom.builders;

public class CubeListBuilder {
    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int u, int v) {
        // The offset is ignored here; Minecraft's sets where the next cubes' texture starts.
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d, CubeDeformation grow) {
        return this;
    }

    /** With the texture's scale on u and v (the stand-in keeps no cubes). */
    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d, CubeDeformation grow, float texScaleU, float texScaleV) {
        return addBox(x, y, z, w, h, d, grow);
    }

    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d) {
        return this;
    }

    /** The next cubes' textures mirrored. */
    public CubeListBuilder mirror() {
        return this;
    }
    // part 090 (nether army)
    /** A box that draws only the given faces (drawing is the engine's: the box). */
    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d, java.util.Set<net.minecraft.core.Direction> faces) {
        return addBox(x, y, z, w, h, d);
    }
}
