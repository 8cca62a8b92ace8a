/*
 * Block entity holding up to six separately painted 16×16 faces, keyed by face index 0..5, plus an
 * origin block state. put normalises each pixel through PaletteTextures.canonical, ignores writes
 * that change nothing, and calls method_5431 on a real change. method_11007 writes each face under
 * the keys f0 to f5 along with origin, and method_11014 reads them back. method_38235 and
 * method_16887 return class_2622.method_38585 and method_38244 applied to this entity.
 */
package cn.ixvemex.generated.memorycanvas;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_7225;

/**
 * 方块 6 个面各自独立的 16×16 涂装存储；未涂的面没有条目。
 */
public class PaintedBlockEntity extends class_2586 {
    /** 单块 6 面。 */
    public static final int FACES = 6;
    /** 单面像素边长。 */
    public static final int SIZE = 16;
    /** 单面像素数。 */
    public static final int PIXELS = SIZE * SIZE;

    /** face 索引 0..5 ⇒ 16×16 像素。无 key = 未涂。 */
    private final Map<Integer, int[]> painted = new HashMap<>();
    /** 原方块状态。 */
    private class_2680 origin;

    public PaintedBlockEntity(class_2338 pos, class_2680 state) {
        super(GeneratedMod.PAINTED_BLOCK_ENTITY, pos, state);
    }

    public class_2680 origin() {
        return origin;
    }

    /**
     * Calls method_5431 every time, even for a null or unchanged state.
     */
    public void setOrigin(class_2680 state) {
        this.origin = state;
        this.method_5431();
    }

    /** face ⇒ 16×16 像素；无 key = 未涂。 */
    public Map<Integer, int[]> painted() {
        // Returns the live map. Edits made through it bypass put's size checks, its normalisation
        // and method_5431.
        return painted;
    }

    /** 是否涂过任一面。 */
    public boolean hasAny() {
        return !painted.isEmpty();
    }

    /** face 是否已涂。 */
    public boolean hasFace(int face) {
        return painted.containsKey(face);
    }

    /** face 的 16×16 像素（无则 null）。 */
    public int[] facePixels(int face) {
        return painted.get(face);
    }

    /** 写入某面的 16×16 像素；返回是否有变化。face 越界/尺寸不对返回 false 且不写。 */
    public boolean put(int face, int[] pixels) {
        // PIXELS is 16×16 = 256, so a 240-pixel array, for example, is refused.
        if (face < 0 || face >= FACES || pixels == null || pixels.length != PIXELS) {
            return false;
        }
        // 写入前逐像素规范化。
        int[] clean = new int[PIXELS];
        for (int i = 0; i < PIXELS; i++) {
            clean[i] = PaletteTextures.canonical(pixels[i]);
        }
        int[] old = painted.get(face);
        if (old != null && Arrays.equals(old, clean)) {
            return false;
        }
        painted.put(face, clean);
        this.method_5431();
        return true;
    }

    /** 该面的纹理键（以方块坐标与面索引区分）。 */
    public String faceKey(int face) {
        // The key combines the position's method_10063 long with the face index, for example ..._2
        // for face 2. It contains no world, so the same position in two worlds yields the same
        // key.
        return "memory_canvas:perblock/" + this.field_11867.method_10063() + "_" + face;
    }

    /** 已涂面数。 */
    public int paintedFaces() {
        return painted.size();
    }

    @Override
    protected void method_11014(class_11368 view) {
        super.method_11014(view);
        // Clearing first ensures that faces absent from the saved data do not linger from the
        // earlier in-memory state.
        painted.clear();
        for (int f = 0; f < FACES; f++) {
            // Faces are loaded without canonical normalisation. Normalisation happens again on the
            // way out in method_11007.
            int[] px = view.method_71442("f" + f).orElse(null);
            // 尺寸不对的面丢弃。
            if (px != null && px.length == PIXELS) {
                painted.put(f, px);
            }
        }
        // If no origin was saved, the field becomes null.
        this.origin = view.method_71426("origin", class_2680.field_24734)
                .orElse(null);
    }

    @Override
    protected void method_11007(class_11372 view) {
        super.method_11007(view);
        for (int f = 0; f < FACES; f++) {
            int[] px = painted.get(f);
            if (px != null && px.length == PIXELS) {
                // 写出前再规范化一次。
                int[] clean = new int[PIXELS];
                for (int i = 0; i < PIXELS; i++) {
                    clean[i] = PaletteTextures.canonical(px[i]);
                }
                view.method_71473("f" + f, clean);
            }
        }
        // A null origin writes nothing, so it reads back as null.
        if (this.origin != null) {
            view.method_71468("origin", class_2680.field_24734, this.origin);
        }
    }

    @Override
    public class_2596<class_2602> method_38235() {
        return class_2622.method_38585(this);
    }

    @Override
    public class_2487 method_16887(class_7225.class_7874 registries) {
        return this.method_38244(registries);
    }
}
