/*
 * Turns a blade stack into a drawable model for summoned blades, by reading its model and texture
 * ids from the blade state or the blade renderer's defaults. prepare loads the Wavefront model and
 * caches, per model, its group names and a signed draw distance from the extent of the blade
 * group, yielding null for stacks that cannot be drawn. draw then renders one named group (and its
 * luminous twin) using a Prepared result, and clear empties the caches and the warning list.
 */
package cn.ixvemex.generated.slashbladecasket.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import mods.flammpfeil.slashblade.capability.slashblade.BladeStateAccess;
import mods.flammpfeil.slashblade.capability.slashblade.BladeStateData;
import mods.flammpfeil.slashblade.client.renderer.SlashBladeTEISR;
import mods.flammpfeil.slashblade.client.renderer.model.BladeModelManager;
import mods.flammpfeil.slashblade.client.renderer.model.obj.Face;
import mods.flammpfeil.slashblade.client.renderer.model.obj.GroupObject;
import mods.flammpfeil.slashblade.client.renderer.model.obj.Vertex;
import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;
import mods.flammpfeil.slashblade.client.renderer.util.BladeRenderState;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

final class SummonedBladeModel {
    /**
     * Weak keys let a model's cached parts go away once nothing else holds that model object.
     */
    private static final Map<WavefrontObject, Parts> PARTS = new WeakHashMap<>();
    /**
     * Ids already warned about, so each bad model is logged once, up to 32 distinct ids until
     * clear runs.
     */
    private static final Set<ResourceLocation> WARNED = new HashSet<>();

    private SummonedBladeModel() {
    }

    static Prepared prepare(ItemStack stack) {
        BladeStateData data = BladeStateAccess.getData(stack).orElse(null);
        if (data == null) return null;
        // Only stacks whose custom item renderer is the blade renderer are handled; its default
        // model and texture fill in absent ids.
        if (!(IClientItemExtensions.of(stack).getCustomRenderer() instanceof SlashBladeTEISR renderer)) return null;
        ResourceLocation id = data.model().orElseGet(() -> renderer.stackDefaultModel(stack));
        try {
            ResourceLocation texture = data.texture().orElseGet(() -> renderer.stackDefaultTexture(stack));
            WavefrontObject model = BladeModelManager.getInstance().getModel(id);
            Parts parts = PARTS.get(model);
            if (parts == null) {
                Set<String> names = new HashSet<>();
                // Bounds start at 0, so the measured span always includes the model origin.
                double minX = 0;
                double maxX = 0;
                for (GroupObject group : model.groupObjects) {
                    names.add(group.name);
                    if (!"blade".equals(group.name)) continue;
                    for (Face face : group.faces) for (Vertex vertex : face.vertices) {
                        minX = Math.min(minX, vertex.x);
                        maxX = Math.max(maxX, vertex.x);
                    }
                }
                // Draw distance follows the blade's length, signed towards the side the blade extends to.
                double extraction = Math.max(0.6D, Math.min(4.0D, (maxX - minX) * 0.003125D));
                // Positive when the blade reaches further towards negative x; the example above
                // gives +0.9375, while minX = 0, maxX = 500 gives -1.5625.
                parts = new Parts(Set.copyOf(names), Math.abs(minX) > Math.abs(maxX) ? extraction : -extraction);
                PARTS.put(model, parts);
            }
            // Models without a group named "blade" are cached but never prepared.
            return parts.names.contains("blade") ? new Prepared(model, texture, parts) : null;
        } catch (RuntimeException error) {
            // The size check runs first, so once 32 ids are recorded no further id is added or
            // logged.
            if (WARNED.size() < 32 && WARNED.add(id)) LogUtils.getLogger().warn(
                    "剑匣无法读取刀模型 {}，战斗回退物品显示，御剑跳过此刀", id, error);
            return null;
        }
    }

    /**
     * Draws one named group of a prepared model; groups the model lacks are skipped silently, and
     * the pose is always popped and the colour reset, even if rendering throws.
     */
    static void draw(Prepared asset, ItemStack stack, String group, PoseStack pose,
            MultiBufferSource buffers, int light) {
        if (!asset.parts.names.contains(group)) return;
        pose.pushPose();
        try {
            // Model units are shrunk by 1/320, then shifted 130 model units along x before
            // drawing.
            pose.scale(0.003125F, 0.003125F, 0.003125F);
            pose.translate(130.0F, 0.0F, 0.0F);
            BladeRenderState.resetCol();
            BladeRenderState.renderOverrided(
                    stack, asset.model, group, asset.texture, pose, buffers, light);
            // A group named with the "_luminous" suffix, when present, is drawn as a glowing
            // overlay on top of the base group.
            String glow = group + "_luminous";
            if (asset.parts.names.contains(glow)) {
                BladeRenderState.renderOverridedLuminous(
                        stack, asset.model, glow, asset.texture, pose, buffers, light);
            }
        } finally {
            BladeRenderState.resetCol();
            pose.popPose();
        }
    }

    /**
     * Afterwards the next prepare rebuilds parts and may log warnings again.
     */
    static void clear() {
        PARTS.clear();
        WARNED.clear();
    }

    private record Parts(Set<String> names, double extraction) {
    }

    /**
     * hasSheath and extraction expose the cached group names and draw distance without exposing
     * Parts itself.
     */
    record Prepared(WavefrontObject model, ResourceLocation texture, Parts parts) {
        boolean hasSheath() {
            return parts.names.contains("sheath");
        }

        double extraction() {
            return parts.extraction;
        }
    }
}
