package cn.ixvemex.generated.seobj28seseseses.client;

import cn.ixvemex.generated.seobj28seseseses.block.SwordCabinetBlock;
import cn.ixvemex.generated.seobj28seseseses.block.SwordCabinetBlockEntity;
import cn.ixvemex.generated.seobj28seseseses.data.CabinetData;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.IntPredicate;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/** Fixed eight-blade cabinet renderer. */
public final class SwordCabinetBlockEntityRenderer implements BlockEntityRenderer<SwordCabinetBlockEntity> {
    /**
     * Reflective lookups are cached per renderer class; a class with no matching method maps to
     * null, so computeIfAbsent records nothing and the lookup is retried on the next render.
     */
    private static final Map<Class<?>, Method> BLADE_RENDER_METHODS =
            new ConcurrentHashMap<>();

    /**
     * The eight slots come in left/right pairs: even slots sit at negative X, odd slots mirror
     * them at positive X with the same height, depth and opposite tilt.
     */
    private static final float[] X = {-0.2591f, 0.2591f, -0.4628f, 0.4628f,
                                      -0.6484f, 0.6484f, -0.8047f, 0.8047f};
    private static final float[] Y = {0.9083f, 0.9083f, 0.8596f, 0.8596f,
                                      0.7626f, 0.7626f, 0.6232f, 0.6232f};
    private static final float[] Z = {0.1281f, 0.1281f, 0.0537f, 0.0537f,
                                      -0.0246f, -0.0246f, -0.0961f, -0.0961f};
    /**
     * Tilt in degrees about Z, added to a base 90 degrees; slot 0 ends at 96.38 and slot 1 at
     * 83.62.
     */
    private static final float[] ROTATION = {6.38f, -6.38f, 20.52f, -20.52f,
                                             34.66f, -34.66f, 48.80f, -48.80f};

    private final ItemRenderer itemRenderer;

    /** Display blades cached per block entity until its cabinet stack changes. */
    private record DisplayCache(ItemStack source, NonNullList<ItemStack> blades) {}
    /**
     * Weak keys let a removed block entity drop its cached blades without explicit cleanup; this
     * map is not thread-safe and is touched only from the render path.
     */
    private final Map<SwordCabinetBlockEntity, DisplayCache> displays =
            new WeakHashMap<>();

    private NonNullList<ItemStack> displayBlades(SwordCabinetBlockEntity entity) {
        ItemStack source = entity.cabinet();
        DisplayCache cache = displays.get(entity);
        // The cache compares the stack by identity, so it rebuilds only when the entity hands out
        // a different ItemStack object; changing the same stack in place keeps the old blades.
        if (cache == null || cache.source() != source) {
            cache = new DisplayCache(source, CabinetData.loadDisplayBlades(source));
            displays.put(entity, cache);
        }
        return cache.blades();
    }

    public SwordCabinetBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        this.itemRenderer = context.getItemRenderer();
    }

    @Override
    public void render(SwordCabinetBlockEntity entity, float partialTick,
                        PoseStack pose, MultiBufferSource buffers,
                        int packedLight, int packedOverlay) {
        // Drawn before the pose is pushed and rotated, so the spirit uses the untransformed
        // block-entity pose.
        PlacedSpiritRenderer.render(entity, partialTick, pose, buffers);
        Direction facing = entity.getBlockState().getValue(SwordCabinetBlock.FACING);
        // NORTH and any non-horizontal value fall to 0 degrees.
        float facingRotation = switch (facing) {
            case EAST -> 90.0f;
            case SOUTH -> 180.0f;
            case WEST -> 270.0f;
            default -> 0.0f;
        };

        pose.pushPose();
        // Moves to the block centre on X and Z so the facing rotation pivots there and not around
        // a corner.
        pose.translate(0.5d, 0.0d, 0.5d);
        // Turn the blade layout around the block centre to match its facing.
        pose.mulPose(Axis.YP.rotationDegrees(-facingRotation));

        // A slot whose blade is currently summoned, as reported by SummonedBladeRenderer for this
        // block position, is skipped so it is not drawn twice.
        renderBlades(displayBlades(entity), pose, buffers,
                packedLight, packedOverlay, this.itemRenderer, entity.getLevel(),
                slot -> SummonedBladeRenderer.hidden(
                        null, entity.getBlockPos(), slot));
        // Must balance the push above, or every later block entity inherits this transform.
        pose.popPose();
    }

    /** Render up to eight display blades. */
    public static void renderBlades(NonNullList<ItemStack> blades,
                                    PoseStack pose,
                                    MultiBufferSource buffers,
                                    int packedLight,
                                    int packedOverlay,
                                    ItemRenderer itemRenderer,
                                    Level level) {
        // Overload for callers with no summon state: nothing is hidden.
        renderBlades(blades, pose, buffers, packedLight, packedOverlay,
                itemRenderer, level, slot -> false);
    }

    public static void renderBlades(NonNullList<ItemStack> blades,
                                    PoseStack pose,
                                    MultiBufferSource buffers,
                                    int packedLight,
                                    int packedOverlay,
                                    ItemRenderer itemRenderer,
                                    Level level,
                                    IntPredicate hidden) {
        // Only eight positions exist in the layout arrays; more blades are ignored rather than
        // indexing past them.
        int count = Math.min(8, blades.size());
        for (int slot = 0; slot < count; slot++) {
            ItemStack blade = blades.get(slot);
            if (blade.isEmpty() || hidden.test(slot)) continue;

            pose.pushPose();
            // The small extra -0.015 on Z is applied to every slot on top of its table depth.
            pose.translate(X[slot], Y[slot], Z[slot] - 0.015d);
            pose.mulPose(Axis.ZP.rotationDegrees(90.0f + ROTATION[slot]));
            pose.scale(0.82f, 0.82f, 0.82f);

            // Prefer the blade's custom renderer model; otherwise use the item renderer.
            if (!renderBladeGroup(blade, pose, buffers, packedLight, packedOverlay)) {
                itemRenderer.renderStatic(blade, ItemDisplayContext.FIXED,
                        packedLight, packedOverlay, pose, buffers, level, slot);
            }
            // Pops per slot so one blade's translation, rotation and scale never carry into the
            // next.
            pose.popPose();
        }
    }

    /**
     * Returns true only when a custom renderer exposing a public renderModel(ItemStack, PoseStack,
     * MultiBufferSource, int) ran; packedOverlay is not passed to it.
     */
    public static boolean renderBladeGroup(ItemStack blade, PoseStack pose,
                                           MultiBufferSource buffers,
                                           int packedLight,
                                           int packedOverlay) {
        try {
            BlockEntityWithoutLevelRenderer renderer =
                    IClientItemExtensions.of(blade).getCustomRenderer();
            if (renderer == null) return false;
            Method method = BLADE_RENDER_METHODS.computeIfAbsent(
                    renderer.getClass(), type -> {
                        try {
                            return type.getMethod("renderModel", ItemStack.class,
                                    PoseStack.class, MultiBufferSource.class, int.class);
                        } catch (ReflectiveOperationException ignored) {
                            return null;
                        }
                    });
            if (method == null) return false;
            method.invoke(renderer, blade, pose, buffers, packedLight);
            return true;
        } catch (Throwable ignored) {
            // Any failure falls back to the ordinary item renderer.
        }
        return false;
    }

    @Override
    public boolean shouldRenderOffScreen(SwordCabinetBlockEntity entity) {
        // Keeps rendering even when the block's bounds are off screen, since blades stick out past
        // the block.
        return true;
    }
}
