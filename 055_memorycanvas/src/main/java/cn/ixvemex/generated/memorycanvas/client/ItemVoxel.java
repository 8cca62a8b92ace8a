package cn.ixvemex.generated.memorycanvas.client;

import cn.ixvemex.generated.memorycanvas.client.mixin.ItemRenderStateAccessor;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import net.minecraft.class_10444;
import net.minecraft.class_1058;
import net.minecraft.class_7764;
import net.minecraft.class_777;
import net.minecraft.class_811;

/**
 * Replaces an item's flat layer quads with a voxel slab (or a reskin) built from painted pixels.
 *
 * Two routes:
 *
 * - Items carrying their own pixels and sprite through {@link ItemStatePixels}: their first item
 *   layer is rebuilt as a voxel slab when painted, or reskinned onto the sprite otherwise.
 *
 * - Anything else: the first layer whose sprite is an {@code item/} texture with drawn pixels in
 *   {@link MemoryCanvasClient} is rebuilt as a voxel slab.
 */
public final class ItemVoxel {

    private ItemVoxel() {}

    /** States already handled on the current frame; cleared by {@link #beginFrame}. */
    private static final Set<class_10444> DONE =
            Collections.newSetFromMap(new IdentityHashMap<class_10444, Boolean>());

    /** Forgets last frame's handled states. */
    public static void beginFrame() {
        DONE.clear();
    }

    /**
     * Give {@code state} a voxel face, if it has a texture worth showing. Idempotent per frame.
     * Otherwise the stock flat quads stand untouched.
     */
    public static void ensure(class_10444 state) {
        try {
            if (state == null) return;
            // Set.add returns false for a state already seen this frame, so each state is rebuilt
            // at most once until beginFrame; the set compares by identity, not equals.
            if (!DONE.add(state)) return;
            class_811 ctx = ((ItemRenderStateAccessor) state).memoryCanvas$getDisplayContext();
            // A null context or field_4315 leaves the stock quads untouched.
            if (ctx == null || ctx == class_811.field_4315) return;
            // Flat display contexts get a much thinner slab.
            boolean flatCtx = ctx == class_811.field_4317 || ctx == class_811.field_4319;
            // The slab in field_4317 and field_4319 is 0.0648, an eighth of the 0.54 used
            // elsewhere.
            float amt = flatCtx ? 0.0648F : 0.54F;

            // Items carrying their own pixels and sprite.
            int[] ownPixels = ((ItemStatePixels) state).memoryCanvas$getItemPixels();
            class_1058 ownSprite = ((ItemStatePixels) state).memoryCanvas$getItemSprite();
            if (ownPixels != null && ownSprite != null) {
                // Only the first layer whose first quad samples an item/ sprite is rebuilt; later
                // layers keep their stock quads.
                class_10444.class_10446 ownLayer = firstItemLayer(state);
                if (ownLayer == null) return;
                boolean painted = ((ItemStatePixels) state).memoryCanvas$isItemPainted();
                List<class_777> replaced = painted
                        ? ItemSlab.buildVoxel(ownLayer.method_67997(), ownPixels, amt, ownSprite)
                        : ItemSlab.reskin(ownLayer.method_67997(), ownSprite);
                // A null result from ItemSlab means no usable rebuild, so the layer keeps its
                // original quads.
                if (replaced == null) return;
                replaceLayerQuads(ownLayer, replaced);
                return;
            }
            // Other items keep their stock quads in flat contexts.
            if (flatCtx) return;
            // Not ours: wear the drawn replacement, if there is one.
            class_10444.class_10446[] layers = ((ItemRenderStateAccessor) state).memoryCanvas$getLayers();
            if (layers == null) return;
            class_10444.class_10446 target = null;
            String key = null;
            String path = null;
            for (class_10444.class_10446 layer : layers) {
                if (layer == null) continue;
                List<class_777> q = layer.method_67997();
                // Empty layers and layers above 600 quads are skipped, so only small flat-looking
                // item layers are considered.
                if (q == null || q.isEmpty() || q.size() > 600) continue;
                // The sprite is read from the first quad only; the whole layer is assumed to share
                // it.
                class_7764 sc = q.get(0).comp_3724() == null ? null : q.get(0).comp_3724().method_45851();
                if (sc == null) continue;
                path = sc.method_45816().method_12832();
                if (!path.startsWith("item/")) continue; // item textures only
                // For a path such as item/apple this builds minecraft:textures/item/apple.png, the
                // key the canvas stores drawings under.
                key = "minecraft:textures/" + path + ".png";

                // Exact texture first, then its family.
                int[] px = MemoryCanvasClient.drawnPixels(key);
                if (px == null) px = MemoryCanvasClient.drawnFamilyPixels(key);
                if (px != null) {
                    target = layer;
                    break;
                }
            }
            if (target == null) return;
            // The lookup runs again because px is scoped to the loop; key still holds the matched
            // layer's value because the loop broke right after setting it.
            int[] pixels = MemoryCanvasClient.drawnPixels(key);
            if (pixels == null) pixels = MemoryCanvasClient.drawnFamilyPixels(key);
            if (pixels == null) return;
            // This route passes no sprite, unlike the own-pixels route.
            List<class_777> voxel = ItemSlab.buildVoxel(target.method_67997(), pixels, amt);
            if (voxel == null) return;
            if (!replaceLayerQuads(target, voxel)) return;
        } catch (Throwable ignored) {
            // A failure here must not break item rendering.
        }
    }

    /**
     * Applies the same filters as the search in ensure, but picks the first item layer whether or
     * not anything is drawn for it.
     */
    private static class_10444.class_10446 firstItemLayer(class_10444 state) {
        class_10444.class_10446[] layers = ((ItemRenderStateAccessor) state).memoryCanvas$getLayers();
        if (layers == null) return null;
        for (class_10444.class_10446 layer : layers) {
            if (layer == null) continue;
            List<class_777> q = layer.method_67997();
            if (q == null || q.isEmpty() || q.size() > 600) continue;
            class_7764 sc = q.get(0).comp_3724() == null ? null : q.get(0).comp_3724().method_45851();
            if (sc != null && sc.method_45816().method_12832().startsWith("item/")) return layer;
        }
        return null;
    }

    /**
     * Swaps the layer's quad list by reflection: the first List-typed field declared on
     * {@link class_10444.class_10446} is set to {@code replacement}. Returns false when no such
     * field exists or the write fails.
     */
    private static boolean replaceLayerQuads(class_10444.class_10446 layer, List<class_777> replacement) {
        try {
            // Depends on the quad list being the first List-typed field declared;
            // getDeclaredFields order is not specified, so a second List field could be written
            // instead.
            for (Field f : class_10444.class_10446.class.getDeclaredFields()) {
                if (List.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    f.set(layer, replacement);
                    return true;
                }
            }
        } catch (Throwable ignored) {}
        return false;
    }
}
