package cn.ixvemex.generated.seobj28seseseses.client;

import cn.ixvemex.generated.seobj28seseseses.logic.SlashBladeBridge;
import cn.ixvemex.generated.seobj28seseseses.logic.SummonedBladeAdapter;

import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/** 通过反射读取 SlashBlade 的 OBJ 模型分组并缓存，按分组绘制刀鞘与刀身。 */
final class SummonedBladeModel {
    /**
     * Reflection handles are looked up once; after a failed lookup probed stays true and available
     * stays false, so grouped drawing stays off for the session.
     */
    private static boolean probed;
    private static boolean available;
    private static Method managerInstance;
    private static Method getModel;
    private static Method render;
    private static Method luminous;
    private static Method modelPath;
    private static Method texturePath;
    private static Method defaultModel;
    private static Method defaultTexture;
    private static Field groups;
    private static Field groupName;
    private static Field faces;
    private static Field vertices;
    private static Field vertexX;
    /**
     * Keyed weakly by model object so cached group data goes away along with a model that is no
     * longer referenced.
     */
    private static final Map<Object, Parts> PARTS = new WeakHashMap<>();

    /**
     * extraction is the signed draw distance in blocks; its sign shows which way along x the blade
     * tip points.
     */
    private record Parts(Set<String> names, double extraction) {}

    record Prepared(Object model, ResourceLocation texture, Parts parts) {
        boolean hasSheath() { return parts.names.contains("sheath"); }
        double extraction() { return parts.extraction; }
    }

    private static boolean available() {
        if (probed) return available;
        probed = true;
        try {
            String base = "mods.flammpfeil.slashblade.";
            Class<?> manager = Class.forName(base + "client.renderer.model.BladeModelManager");
            Class<?> model = Class.forName(base + "client.renderer.model.obj.WavefrontObject");
            Class<?> state = Class.forName(base + "capability.slashblade.ISlashBladeState");
            Class<?> renderer = Class.forName(base + "client.renderer.SlashBladeTEISR");
            Class<?> draw = Class.forName(base + "client.renderer.util.BladeRenderState");
            managerInstance = manager.getMethod("getInstance");
            getModel = manager.getMethod("getModel", ResourceLocation.class);
            modelPath = state.getMethod("getModel");
            texturePath = state.getMethod("getTexture");
            defaultModel = renderer.getMethod("stackDefaultModel", ItemStack.class);
            defaultTexture = renderer.getMethod("stackDefaultTexture", ItemStack.class);
            Class<?>[] signature = {ItemStack.class, model, String.class, ResourceLocation.class,
                    PoseStack.class, MultiBufferSource.class, int.class};
            render = draw.getMethod("renderOverrided", signature);
            luminous = draw.getMethod("renderOverridedLuminous", signature);
            groups = model.getField("groupObjects");
            Class<?> group = Class.forName(base + "client.renderer.model.obj.GroupObject");
            groupName = group.getField("name");
            faces = group.getField("faces");
            Class<?> face = Class.forName(base + "client.renderer.model.obj.Face");
            vertices = face.getField("vertices");
            vertexX = Class.forName(base + "client.renderer.model.obj.Vertex").getField("x");
            available = true;
        } catch (ReflectiveOperationException | LinkageError ex) {
            SummonedBladeAdapter.warn("召剑分组渲染", ex);
        }
        return available;
    }

    static Prepared prepare(ItemStack stack) {
        if (!available()) return null;
        try {
            Object state = SlashBladeBridge.stateObject(stack);
            if (state == null) return null;
            Object renderer = IClientItemExtensions.of(stack).getCustomRenderer();
            ResourceLocation modelId = resource(modelPath, defaultModel, state, renderer, stack);
            ResourceLocation texture = resource(texturePath, defaultTexture, state, renderer, stack);
            // Resolves the model through SlashBlade's shared manager; the static getInstance needs
            // no receiver.
            Object model = getModel.invoke(managerInstance.invoke(null), modelId);
            Parts parts = PARTS.get(model);
            if (parts == null) {
                Set<String> names = new HashSet<>();
                // Both bounds start at 0, so the origin always lies in the measured span even when
                // every vertex is on one side.
                double min = 0.0, max = 0.0;
                for (Object group : (Iterable<?>) groups.get(model)) {
                    String name = (String) groupName.get(group);
                    names.add(name);
                    // Only the group named "blade" sets the length, but every group name is
                    // recorded for the later group checks.
                    if (!"blade".equals(name)) continue;
                    for (Object face : (Iterable<?>) faces.get(group)) {
                        for (Object vertex : (Object[]) vertices.get(face)) {
                            double x = vertexX.getFloat(vertex);
                            min = Math.min(min, x);
                            max = Math.max(max, x);
                        }
                    }
                }
                // 刀身沿 x 轴的长度按绘制缩放换算为拔出距离，限制在 0.6~4.0；刀尖朝向决定正负。
                double distance = Math.max(0.6, Math.min(4.0, (max - min) * (1.0 / 320.0)));
                parts = new Parts(Set.copyOf(names),
                        Math.abs(min) > Math.abs(max) ? distance : -distance);
                PARTS.put(model, parts);
            }
            // A model without a "blade" group yields null, so the caller falls back to plain item
            // rendering; the parsed parts stay cached anyway.
            return parts.names.contains("blade") ? new Prepared(model, texture, parts) : null;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ex) {
            SummonedBladeAdapter.warn("召剑模型读取", ex);
            return null;
        }
    }

    private static ResourceLocation resource(Method explicit, Method fallback, Object state,
                                             Object renderer, ItemStack stack)
            throws ReflectiveOperationException {
        // The state's own model or texture wins if it returns a present Optional of a
        // ResourceLocation; anything else falls back to the renderer's stack default.
        Object value = explicit.invoke(state);
        if (value instanceof Optional<?> optional && optional.orElse(null) instanceof ResourceLocation id) {
            return id;
        }
        return (ResourceLocation) fallback.invoke(renderer, stack);
    }

    static void draw(Prepared asset, ItemStack stack, String group, PoseStack pose,
                     MultiBufferSource buffers, int light) {
        // Groups the model lacks are skipped quietly, e.g. "sheath" on a model that has no sheath.
        if (!asset.parts.names.contains(group)) return;
        pose.pushPose();
        try {
            // Scale first, then shift: the 130-unit offset is in model units, which is about 0.4
            // blocks once scaled.
            pose.scale(1.0F / 320.0F, 1.0F / 320.0F, 1.0F / 320.0F);
            pose.translate(130.0F, 0.0F, 0.0F);
            render.invoke(null, stack, asset.model, group, asset.texture, pose, buffers, light);
            // A matching "_luminous" group is drawn in a second pass with the same pose.
            String glow = group + "_luminous";
            if (asset.parts.names.contains(glow)) {
                luminous.invoke(null, stack, asset.model, glow, asset.texture, pose, buffers, light);
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ex) {
            SummonedBladeAdapter.warn("召剑分组绘制", ex);
        } finally {
            // The pose is popped in finally, so a failed reflective call cannot leave the stack
            // unbalanced.
            pose.popPose();
        }
    }

    static void clear() { PARTS.clear(); }

    private SummonedBladeModel() {}
}
