package cn.ixvemex.generated.netherarmy;

/**
 * Hand-authored cube geometry for the meteorite block.
 */
final class SoulMeteoriteQuads {
    private SoulMeteoriteQuads() {
    }

    /** Six faces; each is four corner positions (x, y, z), then u0, v0, u1, v1, then the face normal. */
    static final float[] QUADS = {
            8.0F, -16.0F, -8.0F, -8.0F, -16.0F, -8.0F, -8.0F, 0.0F, -8.0F, 8.0F, 0.0F, -8.0F,
            0.0F, 0.0F, 16.0F, 16.0F, 0.0F, 0.0F, -1.0F,
            -8.0F, -16.0F, 8.0F, 8.0F, -16.0F, 8.0F, 8.0F, 0.0F, 8.0F, -8.0F, 0.0F, 8.0F,
            0.0F, 0.0F, 16.0F, 16.0F, 0.0F, 0.0F, 1.0F,
            8.0F, -16.0F, 8.0F, 8.0F, -16.0F, -8.0F, 8.0F, 0.0F, -8.0F, 8.0F, 0.0F, 8.0F,
            0.0F, 0.0F, 16.0F, 16.0F, 1.0F, 0.0F, 0.0F,
            -8.0F, -16.0F, -8.0F, -8.0F, -16.0F, 8.0F, -8.0F, 0.0F, 8.0F, -8.0F, 0.0F, -8.0F,
            0.0F, 0.0F, 16.0F, 16.0F, -1.0F, 0.0F, 0.0F,
            -8.0F, -16.0F, -8.0F, 8.0F, -16.0F, -8.0F, 8.0F, -16.0F, 8.0F, -8.0F, -16.0F, 8.0F,
            0.0F, 0.0F, 16.0F, 16.0F, 0.0F, -1.0F, 0.0F,
            -8.0F, 0.0F, 8.0F, 8.0F, 0.0F, 8.0F, 8.0F, 0.0F, -8.0F, -8.0F, 0.0F, -8.0F,
            0.0F, 0.0F, 16.0F, 16.0F, 0.0F, 1.0F, 0.0F,
    };
}
