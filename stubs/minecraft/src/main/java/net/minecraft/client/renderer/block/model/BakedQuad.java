// Stand-in for Minecraft's BakedQuad (1.21.11 form): one quad of a model, its four corners and packed
// texture coordinates, face, sprite, shading and light.
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import org.joml.Vector3fc;

public record BakedQuad(Vector3fc position0, Vector3fc position1, Vector3fc position2, Vector3fc position3,
        long packedUV0, long packedUV1, long packedUV2, long packedUV3, int tintIndex, Direction direction,
        TextureAtlasSprite sprite, boolean shade, int lightEmission) {
    public Vector3fc position(int vertex) {
        return switch (vertex) {
            case 0 -> position0;
            case 1 -> position1;
            case 2 -> position2;
            case 3 -> position3;
            default -> throw new IndexOutOfBoundsException(vertex);
        };
    }

    public long packedUV(int vertex) {
        return switch (vertex) {
            case 0 -> packedUV0;
            case 1 -> packedUV1;
            case 2 -> packedUV2;
            case 3 -> packedUV3;
            default -> throw new IndexOutOfBoundsException(vertex);
        };
    }

    // ---- 1.20 form: the quad as packed vertex data, 8 ints a corner (x, y, z, colour, u, v, light, normal) ----
    private static final int INTS_PER_VERTEX = 8;

    public BakedQuad(int[] vertices, int tintIndex, Direction direction, TextureAtlasSprite sprite, boolean shade) {
        this(position(vertices, 0), position(vertices, 1), position(vertices, 2), position(vertices, 3),
                uv(vertices, 0), uv(vertices, 1), uv(vertices, 2), uv(vertices, 3), tintIndex, direction, sprite, shade, 0);
    }

    /** Forge 1.20's constructor, with ambient occlusion (which the stand-in does not keep). */
    public BakedQuad(int[] vertices, int tintIndex, Direction direction, TextureAtlasSprite sprite, boolean shade, boolean hasAmbientOcclusion) {
        this(vertices, tintIndex, direction, sprite, shade);
    }

    private static org.joml.Vector3f position(int[] v, int corner) {
        int i = corner * INTS_PER_VERTEX;
        return new org.joml.Vector3f(Float.intBitsToFloat(v[i]), Float.intBitsToFloat(v[i + 1]), Float.intBitsToFloat(v[i + 2]));
    }

    private static long uv(int[] v, int corner) {
        int i = corner * INTS_PER_VERTEX;
        return ((long) v[i + 4] << 32) | (v[i + 5] & 0xFFFFFFFFL);
    }

    /** The corners as 1.20's packed data: white, no light, the face's normal. */
    public int[] getVertices() {
        int[] v = new int[4 * INTS_PER_VERTEX];
        for (int corner = 0; corner < 4; corner++) {
            int i = corner * INTS_PER_VERTEX;
            Vector3fc p = position(corner);
            v[i] = Float.floatToRawIntBits(p.x());
            v[i + 1] = Float.floatToRawIntBits(p.y());
            v[i + 2] = Float.floatToRawIntBits(p.z());
            v[i + 3] = -1;
            v[i + 4] = (int) (packedUV(corner) >>> 32);
            v[i + 5] = (int) packedUV(corner);
            v[i + 6] = 0;
            v[i + 7] = 0;
        }
        return v;
    }

    public int getTintIndex() {
        return tintIndex;
    }

    public Direction getDirection() {
        return direction;
    }

    public TextureAtlasSprite getSprite() {
        return sprite;
    }
}
