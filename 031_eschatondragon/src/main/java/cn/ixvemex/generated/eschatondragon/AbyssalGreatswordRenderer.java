/*
 * Client-only mod-bus subscriber that registers two extra item models and attaches a custom
 * renderer and hand transform to the greatsword. The renderer draws the body model unchanged, then
 * draws the core model rotated about a fixed pivot by an angle taken from wall-clock time, making
 * one full turn every 6 seconds. The renderer instance is created on first request and cached in a
 * static field. The hand transform replaces the default pose only while the player is using the
 * greatsword.
 */
package cn.ixvemex.generated.eschatondragon;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@EventBusSubscriber(modid = "eschaton_dragon", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class AbyssalGreatswordRenderer {
    /**
     * The rotation axis leans mostly along X and Z with a small Y component, normalised to unit
     * length.
     */
    private static final Vector3f AXIS = new Vector3f(1f, 0.35f, 1f).normalize();
    /**
     * One full core revolution every 6000 ms of wall-clock time.
     */
    private static final long TURN_MILLIS = 6_000L;
    /**
     * Pivot given in model pixels and converted to block units, so 8.5/16 = 0.53125.
     */
    private static final float PIVOT_X = 8.5f / 16.0f;
    private static final float PIVOT_Y = -0.275f / 16.0f;
    private static final float PIVOT_Z = 8.2f / 16.0f;
    /**
     * Standalone model ids; registerAdditional must register them so the model manager bakes them
     * for model() to look up.
     */
    private static final ModelResourceLocation BODY = standalone("item/abyssal_greatsword_body");
    private static final ModelResourceLocation CORE = standalone("item/abyssal_greatsword_core");
    /**
     * Created lazily by Extensions and reused for every render.
     */
    private static BlockEntityWithoutLevelRenderer renderer;

    private AbyssalGreatswordRenderer() {}

    @SubscribeEvent
    public static void registerAdditional(ModelEvent.RegisterAdditional event) {
        event.register(BODY);
        event.register(CORE);
    }

    @SubscribeEvent
    public static void registerExtensions(RegisterClientExtensionsEvent event) {
        event.registerItem(new Extensions(), GeneratedMod.ABYSSAL_GREATSWORD.get());
    }

    private static ModelResourceLocation standalone(String path) {
        return ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath(
                "eschaton_dragon", path));
    }

    private static final class Extensions implements IClientItemExtensions {
        /**
         * Builds the renderer on first call. There is no locking, so concurrent first calls could
         * each create one.
         */
        @Override
        public BlockEntityWithoutLevelRenderer getCustomRenderer() {
            BlockEntityWithoutLevelRenderer current = renderer;
            if (current == null) {
                current = new Renderer();
                renderer = current;
            }
            return current;
        }

        /**
         * Returning false keeps the default hand transform; returning true applies the pose below
         * in its place.
         */
        @Override
        public boolean applyForgeHandTransform(PoseStack poseStack, LocalPlayer player, HumanoidArm arm,
                ItemStack stack, float partialTick, float equipProcess, float swingProcess) {
            if (!player.isUsingItem() || !player.getUseItem().is(GeneratedMod.ABYSSAL_GREATSWORD.get())) {
                return false;
            }
            // Positive for the right arm and negative for the left, mirroring both rotations.
            int side = arm == HumanoidArm.RIGHT ? 1 : -1;
            // While the greatsword is in use, move and turn the hand into a blocking pose in
            // front of the view, mirrored for the left arm.
            poseStack.translate(0.0f, -0.34f - 0.60f * equipProcess, -0.55f);
            poseStack.mulPose(Axis.YP.rotationDegrees(18.0f * side));
            poseStack.mulPose(Axis.ZP.rotationDegrees(-10.0f * side));
            return true;
        }
    }

    /**
     * Passes the client's block-entity dispatcher and entity models to the base constructor.
     */
    private static final class Renderer extends BlockEntityWithoutLevelRenderer {
        Renderer() {
            super(Minecraft.getInstance().getBlockEntityRenderDispatcher(),
                    Minecraft.getInstance().getEntityModels());
        }

        @Override
        public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack poseStack,
                MultiBufferSource buffers, int light, int overlay) {
            // The body is drawn before pushPose, so only the core receives the rotation.
            renderModel(model(BODY), stack, context, poseStack, buffers, light, overlay);
            poseStack.pushPose();
            // The core model spins as a whole around its pivot.
            poseStack.rotateAround(rotation(), PIVOT_X, PIVOT_Y, PIVOT_Z);
            renderModel(model(CORE), stack, context, poseStack, buffers, light, overlay);
            poseStack.popPose();
        }
    }

    private static BakedModel model(ModelResourceLocation id) {
        return Minecraft.getInstance().getModelManager().getModel(id);
    }

    /**
     * When the clock modulo 6000 is 1500, turns is 0.25 and the angle is π/2 radians.
     */
    private static Quaternionf rotation() {
        float turns = (Util.getMillis() % TURN_MILLIS) / (float) TURN_MILLIS;
        return new Quaternionf().rotationAxis(turns * (float) (Math.PI * 2.0d), AXIS.x, AXIS.y, AXIS.z);
    }

    /**
     * Both models go to the translucent item sheet. GUI and first-person contexts use the direct
     * foil buffer, and every other context uses the regular foil buffer, with glint added when the
     * stack has foil.
     */
    private static void renderModel(BakedModel model, ItemStack stack, ItemDisplayContext context,
            PoseStack poseStack, MultiBufferSource buffers, int light, int overlay) {
        RenderType type = Sheets.translucentItemSheet();
        boolean direct = context == ItemDisplayContext.GUI || context.firstPerson();
        VertexConsumer consumer = direct
                ? ItemRenderer.getFoilBufferDirect(buffers, type, true, stack.hasFoil())
                : ItemRenderer.getFoilBuffer(buffers, type, true, stack.hasFoil());
        Minecraft.getInstance().getItemRenderer().renderModelLists(
                model, stack, light, overlay, poseStack, consumer);
    }
}
