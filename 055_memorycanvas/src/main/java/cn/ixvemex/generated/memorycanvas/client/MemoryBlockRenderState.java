package cn.ixvemex.generated.memorycanvas.client;

import cn.ixvemex.generated.memorycanvas.PaintedBlockEntity;
import cn.ixvemex.generated.memorycanvas.PaletteTextures;

import java.util.Arrays;

import net.minecraft.class_1058;
import net.minecraft.class_11954;
import net.minecraft.class_1920;
import net.minecraft.class_2680;
import net.minecraft.class_2960;

/**
 * Render state of one painted block: per-face atlas UVs and sprites or registered painted
 * textures, filled from the block entity by {@link #fillFrom}.
 */
public class MemoryBlockRenderState extends class_11954 {
    /** Registered painted texture id per face; null for unpainted or atlas faces. */
    public final class_2960[] faceTextures = new class_2960[6];
    /** Per-face atlas-rect UV override; null when the face is not on the atlas. */
    public final float[][] faceUv = new float[6][];
    /** The block-atlas sprite for a face; paired with {@link #faceUv}. */
    public final class_1058[] faceSprite = new class_1058[6];

    /** The world this block sits in. */
    public class_1920 world;
    /** Non-null when the block is wrapped; its faces without pixels are then painted white. */
    public class_2680 origin;

    /** Per-face light values. */
    public final int[] faceLight = new int[6];

    /** Per-face visibility flags. */
    public final boolean[] faceVisible = new boolean[6];

    /** Shared array of opaque-white pixels for faces of a wrapped block that have none. */
    private static final int[] EMPTY_PIXELS = new int[256];
    static {
        // Every pixel is opaque white (alpha 0xFF), so flattening over white gives a plain white
        // face.
        Arrays.fill(EMPTY_PIXELS, 0xFFFFFFFF);
    }

    /** The registered painted texture of a face, or null. */
    public class_2960 textureFor(int face) {
        // Out-of-range face indices give null rather than throwing.
        return face >= 0 && face < faceTextures.length ? faceTextures[face] : null;
    }

    public boolean isAtlas(int face) {
        return face >= 0 && face < faceUv.length && faceUv[face] != null;
    }

    /** True when the face has an atlas cell or a registered painted texture. */
    public boolean isPainted(int face) {
        // Atlas faces keep faceTextures null, so both sources must be checked.
        return isAtlas(face) || face >= 0 && face < faceTextures.length && faceTextures[face] != null;
    }

    /** Number of painted faces. */
    public int paintedFaces() {
        int n = 0;
        // Faces are indexed 0 to 5, matching the six-slot arrays.
        for (int f = 0; f < 6; f++) if (isPainted(f)) n++;
        return n;
    }

    /**
     * Snapshot the entity's current paint into this state. Every face slot is overwritten.
     */
    public void fillFrom(PaintedBlockEntity be) {
        origin = be.origin();
        boolean wrapped = origin != null;
        for (int f = 0; f < 6; f++) {
            int[] px = be.facePixels(f);
            // A wrapped block paints faces without pixels white.
            if (wrapped && px == null) px = EMPTY_PIXELS;
            // Only 256-pixel faces (a 16 by 16 grid) are painted; any other length clears all
            // three slots so stale paint from a previous fill never shows.
            if (px == null || px.length != 256) {
                faceUv[f] = null;
                faceSprite[f] = null;
                faceTextures[f] = null;
                continue;
            }
            // Atlas path first; fall back to a per-texture registration when the atlas gives
            // no cell or no sprite.
            String key = be.faceKey(f);
            // The sprite is only looked up when the atlas returned a cell; both must be non-null
            // to use the atlas path.
            float[] uv = MemoryFaceAtlas.acquire(key, px);
            class_1058 sprite = uv == null ? null : MemoryFaceAtlas.blockSpriteFor(key);
            if (uv != null && sprite != null) {
                faceUv[f] = uv;
                faceSprite[f] = sprite;
                // Clearing the texture keeps each face on exactly one path, atlas or registered
                // texture.
                faceTextures[f] = null;
            } else {
                faceUv[f] = null;
                faceSprite[f] = null;
                // Registered textures receive pixels already composited over white.
                int[] flat = PaletteTextures.flattenOverWhite(px);
                // Reuse the registered texture when it is already current.
                if (PaintedTextureManager.isCurrent(key, flat)) faceTextures[f] = PaintedTextureManager.get(key);
                else faceTextures[f] = PaintedTextureManager.getOrRegister(key, flat);
            }
        }
    }
}
