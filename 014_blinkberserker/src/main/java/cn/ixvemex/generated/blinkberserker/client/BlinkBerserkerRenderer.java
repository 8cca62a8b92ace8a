package cn.ixvemex.generated.blinkberserker.client;

import cn.ixvemex.generated.blinkberserker.entity.BlinkBerserker;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Renderer for the Blink Berserker. The model is a humanoid rig with two-part
 * wings on the body and a separate, slightly inflated eye-head shell that only
 * the eye layers draw. Every frame each combat phase writes a pose target that
 * is blended into the entity's stored pose. Thought bubbles (text, a sword or a
 * drink icon) are drawn through the name tag.
 */
public class BlinkBerserkerRenderer
        extends MobRenderer<BlinkBerserker, BlinkBerserkerRenderer.BerserkerModel> {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("blink_berserker", "blink_berserker"), "main");
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("blink_berserker", "textures/entity/blink_berserker.png");
    private static final ResourceLocation EYES_TEX =
            ResourceLocation.fromNamespaceAndPath("blink_berserker", "textures/entity/blink_berserker_eyes.png");
    private static final ResourceLocation EYELID_TEX =
            ResourceLocation.fromNamespaceAndPath("blink_berserker", "textures/entity/blink_berserker_eyelid.png");

    // Thought-bubble payloads, drawn as text above his head.
    private static final Component QUESTION_MARK =
            Component.m_237113_("?").m_130944_(ChatFormatting.YELLOW, ChatFormatting.BOLD);
    private static final Component SMILEY =
            Component.m_237113_(":D").m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD);
    // Sword reveal icons, picked by the entity's weapon.
    private static final ItemStack STONE_SWORD_ICON = new ItemStack(Items.f_42425_);
    private static final ItemStack IRON_SWORD_ICON = new ItemStack(Items.f_42383_);
    // Drink reveal icon.
    private static final ItemStack DRINK_ICON = new ItemStack(Items.f_42787_);
    // The "~" bubble shown around the drink.
    private static final Component BUBBLE_DOT =
            Component.m_237113_("~").m_130940_(ChatFormatting.LIGHT_PURPLE);
    private static final float BUBBLE_SCALE = 6.5f;
    private static final int CLONE_COUNT = 3;
    private static final float CLONE_RADIUS = 1.35f;
    private static final float CLONE_ORBIT_SPEED = 0.55f;

    private final ItemRenderer itemRenderer;

    public BlinkBerserkerRenderer(EntityRendererProvider.Context context) {
        super(context, new BerserkerModel(context.m_174023_(LAYER)), 0.5f);
        this.itemRenderer = context.m_174025_();
        this.m_115326_(new SwordInHandLayer(this, context.m_174025_()));
        // EyeGlowLayer draws full-bright eyes while awake; EyelidLayer takes
        // over while he blinks.
        this.m_115326_(new EyeGlowLayer(this));
        this.m_115326_(new EyelidLayer(this));
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0.0f);
        PartDefinition root = mesh.m_171576_();
        PartDefinition body = root.m_171597_("body");
        PartDefinition head = root.m_171597_("head");

        // Slightly inflated copy of the head box, drawn only by the eye layers.
        head.m_171599_("eye_head",
                CubeListBuilder.m_171558_().m_171514_(0, 0)
                        .m_171488_(-4.0f, -8.0f, -4.0f, 8.0f, 8.0f, 8.0f, new CubeDeformation(0.25f)),
                PartPose.f_171404_);

        // Two-part wings, hidden unless a phase spreads them.
        PartDefinition wingR = body.m_171599_("wing_right",
                CubeListBuilder.m_171558_().m_171514_(0, 32)
                        .m_171481_(-10.0f, -0.5f, -3.0f, 10.0f, 1.0f, 6.0f), PartPose.m_171419_(-4.0f, 2.0f, 1.0f));
        wingR.m_171599_("wing_right_tip",
                CubeListBuilder.m_171558_().m_171514_(0, 40)
                        .m_171481_(-10.0f, -0.5f, -3.0f, 10.0f, 1.0f, 6.0f), PartPose.m_171419_(-10.0f, 0.0f, 0.0f));

        PartDefinition wingL = body.m_171599_("wing_left",
                CubeListBuilder.m_171558_().m_171480_().m_171514_(0, 32)
                        .m_171481_(0.0f, -0.5f, -3.0f, 10.0f, 1.0f, 6.0f), PartPose.m_171419_(4.0f, 2.0f, 1.0f));
        wingL.m_171599_("wing_left_tip",
                CubeListBuilder.m_171558_().m_171480_().m_171514_(0, 40)
                        .m_171481_(0.0f, -0.5f, -3.0f, 10.0f, 1.0f, 6.0f), PartPose.m_171419_(10.0f, 0.0f, 0.0f));

        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public ResourceLocation m_5478_(BlinkBerserker entity) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(BlinkBerserker entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Age in ticks including the partial tick. Every phase timing below is read from this
        // value, so clones, flips and bubbles move smoothly between ticks.
        float age = entity.f_19797_ + partialTick;
        BlinkBerserker.Phase phase = entity.combatPhase();
        // FLIP and SKY_FLIP share one somersault. The model pose for both comes from targetFlip,
        // and animateWings folds the wings for both.
        if (phase == BlinkBerserker.Phase.FLIP
                || phase == BlinkBerserker.Phase.SKY_FLIP) {
            // Somersault: pitch the whole body one full turn about a mid-torso
            // pivot (in body-yaw space) that rises and falls along the arc.
            float fp = entity.phaseProgress(age);
            // Smoothstep of the phase progress, so the turn starts and ends slowly. At fp = 0.5,
            // ee = 0.5 and the body is half way round at 180°.
            float ee = fp * fp * (3f - 2f * fp);
            float yaw = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
            float pivotY = 0.95f;  // rough mid-torso height
            poseStack.m_85836_();
            // The pivot rises by up to 0.18 blocks, peaking at mid-flip: sin(π·0.5) = 1. It is
            // back to 0.95 at both ends, so the first and last frames match the normal render.
            poseStack.m_85837_(0.0, pivotY + 0.18 * Mth.m_14031_(fp * 3.1415927f), 0.0);
            // Turning by the body yaw, pitching, then turning back makes the somersault run along
            // his facing direction, not along world X.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(-yaw));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-360f * ee));
            poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw));
            // Undo the pivot lift so the parent renderer places the model exactly as it would
            // without the flip.
            poseStack.m_85837_(0.0, -pivotY, 0.0);
            super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
            // This pop must pair with the push above. Rendering the clones afterwards relies on
            // the stack being back at the entity origin.
            poseStack.m_85849_();
        } else if (phase == BlinkBerserker.Phase.KICK) {
            // Dash kick: a corkscrew roll about chest height that spins up over
            // the first few ticks.
            float kp = entity.phaseProgress(age) * BlinkBerserker.Phase.KICK.duration;
            // The roll speed ramps from 0 to 72° per tick over the first 4 ticks. For example, kp
            // = 2 gives 2·72·smooth(0.5) = 72°, and kp = 4 gives 288°. After that the angle keeps
            // growing linearly with no wrap, which is harmless for a rotation.
            float roll = kp * 72.0f * smooth(Mth.m_14036_(kp / 4.0f, 0f, 1f));
            float yaw = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
            // Chest-height pivot, lower than the flip's, so the corkscrew spins around the torso
            // and not the hips.
            float pivotY = 0.78f;  // chest height
            poseStack.m_85836_();
            poseStack.m_85837_(0.0, pivotY, 0.0);
            poseStack.m_252781_(Axis.f_252436_.m_252977_(-yaw));
            // The same yaw sandwich as the flip, so the roll axis points along his facing
            // direction.
            poseStack.m_252781_(Axis.f_252403_.m_252977_(roll));
            poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw));
            poseStack.m_85837_(0.0, -pivotY, 0.0);
            super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
            poseStack.m_85849_();
        } else {
            super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        }
        // Ghost clones circle him during the clap taunt.
        if (phase == BlinkBerserker.Phase.CLAP) {
            renderTauntClones(entity, partialTick, age, poseStack, buffer);
        }
    }

    /** Three translucent red copies of his model circling him, rising in and
     *  sinking out across the taunt. */
    private void renderTauntClones(BlinkBerserker entity, float partialTick, float age,
            PoseStack pose, MultiBufferSource buffer) {
        // Converted to ticks below so the fade-in and fade-out last a fixed 10 ticks whatever
        // CLAP.duration is.
        float p = entity.phaseProgress(age);
        float elapsed = p * BlinkBerserker.Phase.CLAP.duration;
        float rise = smooth(Mth.m_14036_(elapsed / 10.0f, 0f, 1f));
        // The sink starts 10 ticks before the phase ends. With a 40-tick clap, elapsed = 35 gives
        // (35 - 40 + 10)/10 = 0.5, so sink = 0.5.
        float sink = 1.0f - smooth(Mth.m_14036_((elapsed - BlinkBerserker.Phase.CLAP.duration + 10.0f) / 10.0f, 0f, 1f));
        // pop is 1 in the middle of the taunt. It is 0 at both ends, and shorter than 10 ticks in
        // total if the phase lasts under 20.
        float pop = rise * sink;
        // Skip the whole pass when the clones would be invisible, which also avoids fetching a
        // buffer for nothing.
        if (pop <= 0.01f) return;
        float bodyYaw = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
        // The clones reuse the model as already posed for this frame, so they copy his current
        // clap pose.
        BerserkerModel model = this.m_7200_();
        // A single translucent buffer is shared by all clones. They are drawn in a loop with no
        // per-clone state beyond the pose.
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110473_(TEXTURE));
        for (int i = 0; i < CLONE_COUNT; i++) {
            // Clones are spaced evenly: with CLONE_COUNT = 3 each is 120° apart, and all of them
            // orbit at CLONE_ORBIT_SPEED radians per tick.
            float ang = age * CLONE_ORBIT_SPEED + i * 3.1415927f * 2.0f / CLONE_COUNT;
            // Each clone gets a different bob phase (i·2.1), so they don't bob in unison. The bob
            // is also scaled by pop below.
            float bob = 0.06f * Mth.m_14031_(age * 0.45f + i * 2.1f);
            pose.m_85836_();
            // Rise from 1.8 below into place as they fade in.
            pose.m_85837_(
                Mth.m_14089_(ang) * CLONE_RADIUS,
                (double) ((pop - 1f) * 1.8f) + bob * pop,
                Mth.m_14031_(ang) * CLONE_RADIUS);
            pose.m_252781_(Axis.f_252436_.m_252977_(180f - bodyYaw));  // face along his body yaw
            // The model is drawn mirrored on X and Y and shifted down about 1.5 blocks. This
            // matches how the main model is placed, so a clone stands upright with its feet on the
            // ground.
            pose.m_85841_(-1f, -1f, 1f);
            pose.m_252880_(0.0f, -1.501f, 0.0f);
            // The clone alpha peaks at 0.42 and flickers between 82% and 100% of that, each clone
            // at its own phase.
            float ca = 0.42f * pop * (0.82f + 0.18f * Mth.m_14031_(age * 0.9f + i * 2.6f));
            // The red tint (1, 0.18, 0.18) and full-bright light keep the clones reading as ghosts
            // in any light level.
            model.m_7695_(pose, vc, 0xF000F0, OverlayTexture.f_118083_, 1f, 0.18f, 0.18f, ca);
            pose.m_85849_();
        }
    }

    @Override
    protected boolean m_6512_(BlinkBerserker entity) {
        // While a bubble is showing, show it within range even without a
        // custom name.
        if (entity.bubbleState() != BlinkBerserker.Bubble.NONE) {
            // d is a squared distance, so it is compared against cap² below.
            double d = this.f_114476_.m_114471_(entity);
            // Sneaking shortens the range: 32² = 1024 against 64² = 4096.
            float cap = entity.m_20163_() ? 32f : 64f;
            if (d >= cap * cap) return false;
            Minecraft mc = Minecraft.m_91087_();
            // No bubble for the local player's own vehicle passenger case, for the camera entity
            // itself, or while he carries passengers.
            return !entity.m_20177_(mc.f_91074_) && entity != mc.m_91288_()
                    && !entity.m_20160_();
        }
        return super.m_6512_(entity);
    }

    @Override
    protected void m_7649_(BlinkBerserker entity, Component name, PoseStack poseStack,
                                 MultiBufferSource buffer, int light) {
        // Name-tag rendering is reused as the bubble hook. A real name is only drawn when no
        // bubble is active.
        BlinkBerserker.Bubble bubble = entity.bubbleState();
        if (bubble == BlinkBerserker.Bubble.NONE) {
            super.m_7649_(entity, name, poseStack, buffer, light);
            return;
        }
        // This hook has no partial-tick argument, so it is read from the client to keep the bubble
        // timing in step with the model.
        float partial = Minecraft.m_91087_().m_91296_();
        float p = entity.phaseProgress(entity.f_19797_ + partial);
        switch (bubble) {
            case QUESTION -> drawBubbleText(poseStack, buffer, light, entity, QUESTION_MARK, BUBBLE_SCALE, p);
            case SMILE -> drawBubbleText(poseStack, buffer, light, entity, SMILEY, 6.0f, p);
            case SWORD -> drawSwordReveal(entity, poseStack, buffer, light, p, partial);
            case DRINK -> drawDrinkReveal(entity, poseStack, buffer, light, p);
            default -> {}
        }
    }

    /** Draws text as a name tag, scaled up about the bubble centre above his head. */
    private void drawBubbleText(PoseStack pose, MultiBufferSource buffer, int light,
            BlinkBerserker entity, Component text, float scale, float p) {
        // top is the name-tag attachment height used as the bubble's anchor.
        float top = entity.m_278726_();
        pose.m_85836_();
        // Scaling happens about the entity origin, which would push the tag up to scale·top. This
        // offset cancels that and leaves the scaled tag anchored at top + 0.2. For example, with
        // top = 2.0 and scale 6.5, the translation is 2.2 - 13 = -10.8, and the tag then lands at
        // 13 - 10.8 = 2.2.
        pose.m_85837_(0.0, top + 0.2f - scale * top, 0.0);
        pose.m_85841_(scale, scale, scale);
        // Goes through the parent's name-tag drawing, so the text is billboarded and
        // distance-culled exactly like a name.
        super.m_7649_(entity, text, pose, buffer, light);
        pose.m_85849_();
    }

    /** Sword reveal: the '?' shrinks away while the sword icon grows in, tilts
     *  and sinks, billboarded to the camera and trailing particles. */
    private void drawSwordReveal(BlinkBerserker entity, PoseStack pose, MultiBufferSource buffer,
            int light, float p, float partialTick) {
        // The '?' shrinks away first.
        if (p < 0.34f) {
            // b runs 0→1 over the first 34% of the phase.
            float b = p / 0.34f;
            // The '?' shrinks quadratically from BUBBLE_SCALE down to 1.2. It overlaps the sword
            // from p = 0.18 to 0.34, so the two cross-fade.
            float s = Mth.m_14179_(b * b, BUBBLE_SCALE, 1.2f);
            drawBubbleText(pose, buffer, light, entity, QUESTION_MARK, s, p);
        }
        // The sword only exists from p = 0.18 onward.
        if (p < 0.18f) return;
        // Item reveal beat.
        float r = Mth.m_14036_((p - 0.18f) / 0.82f, 0f, 1f);
        // The icon reaches full size at r = 0.45.
        float grow = smooth(Mth.m_14036_(r / 0.45f, 0f, 1f));
        // lift starts at r = 0.42, just before grow finishes, so growth and sinking blend instead
        // of pausing between them.
        float lift = smooth(Mth.m_14036_((r - 0.42f) / 0.58f, 0f, 1f));
        float top = entity.m_278726_();
        pose.m_85836_();
        // This is the same bubble-centre placement as drawBubbleText, so the sword appears where
        // the '?' was.
        pose.m_85837_(0.0, top + 0.2f - BUBBLE_SCALE * top, 0.0); // bubble center
        pose.m_85841_(BUBBLE_SCALE, BUBBLE_SCALE, BUBBLE_SCALE);
        // Divided by BUBBLE_SCALE because it is applied after the scale. The sword sinks by 0.85
        // blocks in world units at lift = 1.
        pose.m_85837_(0.0, -0.85 * lift / BUBBLE_SCALE, 0.0);
        // Face the camera.
        pose.m_252781_(Axis.f_252436_.m_252977_(-f_114476_.f_114358_.m_90590_()));
        pose.m_252781_(Axis.f_252529_.m_252977_(f_114476_.f_114358_.m_90589_()));
        // 0.08461539 = 0.55 / 6.5. After the bubble scale the full-size icon is 0.55 blocks, and
        // it starts at 35% of that.
        float iconScale = 0.08461539f * (0.35f + 0.65f * grow);
        pose.m_85841_(iconScale, iconScale, iconScale);
        // Tilt the sword over as it sinks.
        pose.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14179_(lift, -28f, 18f)));
        // Centres the unit-sized GUI item on the pivot, so scaling and tilting happen about its
        // middle.
        pose.m_85837_(-0.5, -0.5, 0.0);
        ItemStack icon = entity.weapon() == BlinkBerserker.Weapon.IRON
                ? IRON_SWORD_ICON : STONE_SWORD_ICON;
        // Drawn full-bright so the icon reads in the dark, like the bubble text.
        itemRenderer.m_269128_(icon, ItemDisplayContext.GUI,
                15728880, OverlayTexture.f_118083_,
                pose, buffer, entity.m_9236_(), 0);
        pose.m_85849_();
        // Particles trail the sword while it moves.
        if (r > 0.05f && r < 0.98f && entity.m_9236_() instanceof ClientLevel cl) {
            // The particle height tracks the icon's sink: 2.55 blocks above his feet, down to 1.70
            // at lift = 1.
            float py = (float) entity.m_20186_() + 2.55f - 0.85f * lift;
            for (int i = 0; i < 2; i++) {
                double rx = entity.m_20185_() + (cl.m_213780_().m_188500_() - 0.5) * 0.45;
                double rz = entity.m_20189_() + (cl.m_213780_().m_188500_() - 0.5) * 0.45;
                cl.m_7106_(ParticleTypes.f_123799_, rx, py + (cl.m_213780_().m_188500_() - 0.5) * 0.3, rz,
                        0.0, -0.03, 0.0);
                cl.m_7106_(ParticleTypes.f_123771_, rx, py + (cl.m_213780_().m_188500_() - 0.5) * 0.3, rz,
                        0.0, -0.02, 0.0);
            }
        }
    }

    /**
     * Smoothstep. Callers clamp t to [0,1] first, because outside that range the curve overshoots.
     */
    private static float smooth(float t) {
        return t * t * (3f - 2f * t);
    }

    /** Drink reveal: a "~" bubble, then the drink icon grows in above his head,
     *  comes down toward his mouth, tips up through the gulps and is put back,
     *  billboarded to the camera the whole time. */
    private void drawDrinkReveal(BlinkBerserker entity, PoseStack pose, MultiBufferSource buffer,
            int light, float p) {
        // t is in ticks. The timings below assume the drink beats line up with targetDrink, which
        // uses the same duration and beat list.
        float t = p * BlinkBerserker.Phase.DRINK.duration; // in ticks
        // (0) '~' on the thought-bubble.
        float openU = Mth.m_14036_((t - 2.5f) / 2.5f, 0f, 1f);
        // The '~' closes between ticks 55 and 60. The 0.06 threshold below hides it while it is
        // nearly shut.
        float openK = smooth(openU) * (1f - smooth(Mth.m_14036_((t - 55f) / 5f, 0f, 1f)));
        if (openK > 0.06f) {
            drawBubbleText(pose, buffer, light, entity, BUBBLE_DOT,
                    BUBBLE_SCALE * (0.32f + 0.28f * openK), t);
        }
        // The drink icon only exists from tick 7 to tick 60.5. The shrink below reaches zero right
        // at 60.5.
        if (t < 7f || t > 60.5f) return;
        // (1) Bring the drink down, then put it back up.
        float takeDown = smooth(Mth.m_14036_((t - 8f) / 10f, 0f, 1f));
        float putBack = smooth(Mth.m_14036_((t - 51f) / 9f, 0f, 1f));
        // down is 1 from tick 18 to tick 51, ramping in over 10 ticks and out over 9.
        float down = takeDown * (1f - putBack);
        // The drinking tilt holds from tick 25 to tick 49, inside the down window.
        float drinking = smooth(Mth.m_14036_((t - 20f) / 5f, 0f, 1f))
                * (1f - smooth(Mth.m_14036_((t - 49f) / 4f, 0f, 1f)));
        // Gulp pulses on the drink beats.
        float gulp = 0f;
        // These must match the beats in targetDrink so the icon tips on the same ticks that the
        // head and arm gulp.
        int[] beats = {22, 30, 40, 48};
        for (int b : beats) {
            float d = Mth.m_14154_(t - b);
            // Each beat is a triangular pulse 5 ticks wide with a peak of 0.55. Pulses 8 or more
            // ticks apart never overlap, so the clamp only matters if the beats move closer
            // together.
            if (d < 2.5f) gulp += (1f - d / 2.5f) * 0.55f;
        }
        gulp = Mth.m_14036_(gulp, 0f, 1f);
        float rise = smooth(Mth.m_14036_((t - 7f) / 3f, 0f, 1f));
        float shrink = 1f - smooth(Mth.m_14036_((t - 57.5f) / 3f, 0f, 1f));
        float top = entity.m_278726_();
        pose.m_85836_();
        pose.m_85837_(0.0, top + 0.2f - BUBBLE_SCALE * top, 0.0);
        pose.m_85841_(BUBBLE_SCALE, BUBBLE_SCALE, BUBBLE_SCALE);
        // Dividing by 6.5 (BUBBLE_SCALE) turns this into a world-space descent of up to 0.92
        // blocks, with a small wobble while it is held down.
        double descent = (0.92 * down + 0.012 * down * Mth.m_14031_(t * 0.7f)) / 6.5;
        pose.m_85837_(0.08 * down / 6.5, -descent, 0.0);
        pose.m_252781_(Axis.f_252436_.m_252977_(-f_114476_.f_114358_.m_90590_()));
        pose.m_252781_(Axis.f_252529_.m_252977_(f_114476_.f_114358_.m_90589_()));
        // 0.07692308 = 0.5 / 6.5, a full-size icon of 0.5 blocks. It grows in from 45% and shrinks
        // away to 35%, and it is hidden at tick 60.5.
        float iconScale = 0.07692308f * (0.45f + 0.55f * rise) * (0.35f + 0.65f * shrink);
        pose.m_85841_(iconScale, iconScale, iconScale);
        // (2) Tip it up while drinking, a little further on each gulp.
        float tilt = Mth.m_14179_(down, -14f, 24f) + drinking * (128f + 16.0f * gulp);
        pose.m_252781_(Axis.f_252403_.m_252977_(tilt));
        pose.m_85837_(-0.5, -0.5, 0.0);
        itemRenderer.m_269128_(DRINK_ICON, ItemDisplayContext.GUI,
                15728880, OverlayTexture.f_118083_,
                pose, buffer, entity.m_9236_(), 0);
        pose.m_85849_();
        // Particles while it is taken down and put back.
        if (entity.m_9236_() instanceof ClientLevel cl && (t > 8f && t < 18f || t > 51f && t < 60f)) {
            float py = (float) entity.m_20186_() + 2.35f - 0.92f * down;
            cl.m_7106_(ParticleTypes.f_123771_,
                    entity.m_20185_() + (cl.m_213780_().m_188500_() - 0.5) * 0.4,
                    py + (cl.m_213780_().m_188500_() - 0.5) * 0.25,
                    entity.m_20189_() + (cl.m_213780_().m_188500_() - 0.5) * 0.4,
                    0.0, -0.02, 0.0);
        }
    }

    /** Eyes shut for 4 ticks out of every 150, with a per-mob stagger so a
     *  crowd doesn't blink in unison. Shared by both eye layers. */
    static boolean isBlinking(BlinkBerserker entity, float partialTick) {
        // The per-mob offset is id mod 97 times 1.37, which is up to about 131 ticks. This spreads
        // blinks across most of the 150-tick cycle. floorMod keeps the offset non-negative for any
        // id.
        float cycle = (entity.f_19797_ + partialTick + Math.floorMod(entity.m_19879_(), 97) * 1.37f) % 150f;
        // The eyes are shut for 4 of every 150 ticks. The two eye layers test opposite results of
        // this, so exactly one of them draws each frame.
        return cycle < 4f;
    }

    /** Full-bright, gently pulsing eye overlay drawn on the eye shell while he
     *  isn't blinking, so the eyes read regardless of light level. */
    static class EyeGlowLayer
            extends RenderLayer<BlinkBerserker, BerserkerModel> {
        EyeGlowLayer(RenderLayerParent<BlinkBerserker, BerserkerModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffer, int light,
                           BlinkBerserker entity, float limbSwing, float limbSwingAmount,
                           float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            if (isBlinking(entity, partialTick)) return;
            // Slow, gentle pulse (~2.2 s cycle) — a steady "alive" glow, not a strobe.
            float pulse = 0.24f + 0.18f * Mth.m_14031_(ageInTicks * 0.14f);
            VertexConsumer consumer = buffer.m_6299_(RenderType.m_110488_(EYES_TEX));
            BerserkerModel model = this.m_117386_();
            ModelPart eyeHead = model.getEyeHead();
            // The shell is only made visible for this draw and hidden again right after, so the
            // main body pass never renders it.
            eyeHead.f_104207_ = true;
            pose.m_85836_();
            // The shell is a child of the head, so the head's transform is applied first.
            // Otherwise the shell would sit at the model origin and ignore the head's turn.
            model.m_5585_().m_104299_(pose);
            // Full-bright light, so the eyes glow whatever the real light level is.
            eyeHead.m_104306_(pose, consumer, 0xF000F0, OverlayTexture.f_118083_, 1f, pulse, pulse, 1f);
            pose.m_85849_();
            eyeHead.f_104207_ = false;
        }
    }

    /** Eyelid overlay drawn on the eye shell while he is blinking. */
    static class EyelidLayer
            extends RenderLayer<BlinkBerserker, BerserkerModel> {
        EyelidLayer(RenderLayerParent<BlinkBerserker, BerserkerModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffer, int light,
                           BlinkBerserker entity, float limbSwing, float limbSwingAmount,
                           float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            // This layer is the complement of EyeGlowLayer: it draws only during a blink.
            if (!isBlinking(entity, partialTick)) return;
            VertexConsumer consumer = buffer.m_6299_(RenderType.m_110458_(EYELID_TEX));
            BerserkerModel model = this.m_117386_();
            ModelPart eyeHead = model.getEyeHead();
            eyeHead.f_104207_ = true;
            pose.m_85836_();
            model.m_5585_().m_104299_(pose);
            // Unlike the glow, the eyelid uses the real light value, so it shades with the rest of
            // the body.
            eyeHead.m_104306_(pose, consumer, light, OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);
            pose.m_85849_();
            eyeHead.f_104207_ = false;
        }
    }

    /** Draws the main-hand item in the model's right hand. */
    static class SwordInHandLayer
            extends RenderLayer<BlinkBerserker, BerserkerModel> {
        private final ItemRenderer itemRenderer;

        SwordInHandLayer(RenderLayerParent<BlinkBerserker, BerserkerModel> parent, ItemRenderer itemRenderer) {
            super(parent);
            this.itemRenderer = itemRenderer;
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffer, int light,
                           BlinkBerserker entity, float limbSwing, float limbSwingAmount,
                           float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            ItemStack held = entity.m_21205_();
            // An empty hand draws nothing.
            if (held.m_41619_()) return;
            pose.m_85836_();
            // Start from the right-arm transform, so the item follows every posed arm angle,
            // including the blended attack poses.
            this.m_117386_().m_6002_(HumanoidArm.RIGHT, pose);
            // Turns the hand space so the item points out along the arm, then shifts it to sit in
            // the fist.
            pose.m_252781_(Axis.f_252529_.m_252977_(-90f));
            pose.m_252781_(Axis.f_252436_.m_252977_(180f));
            pose.m_85837_(0.0625, 0.125, -0.625);
            itemRenderer.m_269128_(held, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                    light, OverlayTexture.f_118083_, pose, buffer, entity.m_9236_(), 0);
            pose.m_85849_();
        }
    }

    static class BerserkerModel extends HumanoidModel<BlinkBerserker> {

        /**
         * The per-frame pose target. Slots 0–17 are head, body, right arm, left arm, right leg,
         * left leg (each x, y, z). Slot 18 is the body drop, and 19 and 20 are the right and left
         * leg crouch. The blended state lives on the entity in the same layout.
         */
        private final float[] target = new float[21];

        private final ModelPart wingR, wingR2, wingL, wingL2;
        private final ModelPart eyeHead;
        private final float baseBodyY, baseHeadY;
        private final float rarmOffX, rarmOffY, larmOffX, larmOffY;
        private final float rlegOffX, rlegOffY, llegOffX, llegOffY;
        private final Quaternionf bodyQ = new Quaternionf();
        private final Vector3f scratch = new Vector3f();

        BerserkerModel(ModelPart root) {
            super(root);
            ModelPart body = root.m_171324_("body");
            this.wingR = body.m_171324_("wing_right");
            this.wingR2 = wingR.m_171324_("wing_right_tip");
            this.wingL = body.m_171324_("wing_left");
            this.wingL2 = wingL.m_171324_("wing_left_tip");
            // The shell is a child of the head, which is why the eye layers apply the head
            // transform before drawing it.
            this.eyeHead = this.f_102808_.m_171324_("eye_head");

            // The resting pivot heights are saved once, because apply() recomputes Y from them
            // every frame. Without them, the drop in slot 18 would accumulate frame after frame.
            this.baseBodyY = this.f_102810_.f_104201_;
            this.baseHeadY = this.f_102808_.f_104201_;
            // Limb offsets keep the rig's natural body-relative layout while
            // remaining independently pose-able.
            this.rarmOffX = f_102811_.f_104200_ - body.f_104200_; this.rarmOffY = f_102811_.f_104201_ - body.f_104201_;
            this.larmOffX = f_102812_.f_104200_ - body.f_104200_;  this.larmOffY = f_102812_.f_104201_ - body.f_104201_;
            this.rlegOffX = f_102813_.f_104200_ - body.f_104200_; this.rlegOffY = f_102813_.f_104201_ - body.f_104201_;
            this.llegOffX = f_102814_.f_104200_ - body.f_104200_;  this.llegOffY = f_102814_.f_104201_ - body.f_104201_;

            // Wings stay hidden until a flip or glide phase spreads them
            // (see animateWings).
            this.wingR.f_104207_ = false;
            this.wingR2.f_104207_ = false;
            this.wingL.f_104207_ = false;
            this.wingL2.f_104207_ = false;
            // The shell starts hidden. Only the eye layers switch it on, and only briefly.
            this.eyeHead.f_104207_ = false; // drawn only by the eye layers
        }

        /** Eye-shell exposed for the eye overlays; rests hidden so it never
         *  doubles the diffuse body during normal rendering. */
        ModelPart getEyeHead() {
            return eyeHead;
        }

        @Override
        public void m_6973_(BlinkBerserker entity, float limbSwing, float limbSwingAmount,
                           float ageInTicks, float netHeadYaw, float headPitch) {
            // The parent setup runs first so that yd and pr pick up its head look angles.
            // Everything else it sets is overwritten by apply() below.
            super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
            // Vanilla head look angles, for the phases that keep tracking the target.
            float yd = this.f_102808_.f_104203_;
            float pr = this.f_102808_.f_104204_;

            BlinkBerserker.Phase phase = entity.combatPhase();
            // The phase progress, read at the same age the renderer uses, so the model pose and
            // the renderer's whole-body rolls stay in step.
            float p = entity.phaseProgress(ageInTicks);
            // Slots 18–20 are reset every frame because many poses never write them. Without the
            // reset, a drop or crouch from an earlier phase would stick.
            target[18] = 0f; target[19] = 0f; target[20] = 0f; // body drop + leg crouch unless a pose sets them

            switch (phase) {
                case BACKSTEP    -> targetBackstep(ageInTicks);
                case DRAW        -> targetDraw(p, ageInTicks);
                case WARP        -> targetWarp(p, ageInTicks);
                case SLAM        -> targetAttack(entity.attackStyle(), p, ageInTicks);
                case HOLD_HEAD   -> targetHoldHead(p, ageInTicks);
                case SUMMON      -> targetSummon(p, ageInTicks);
                case TAUNT_IN    -> targetTauntIn(p, ageInTicks, yd, pr);
                case CLAP        -> targetClap(p, ageInTicks, yd, pr);
                case FLIP        -> targetFlip(p, ageInTicks);
                case KICK        -> targetDashKick(p, ageInTicks);
                case DRINK       -> targetDrink(p, ageInTicks);
                case GUARD       -> targetGuard(p, ageInTicks, yd, pr);
                case SKY_FLIP    -> targetFlip(p, ageInTicks);
                case SKY_HOLD    -> targetSkyHold(p, ageInTicks, yd, pr);
                case SKY_SLASH   -> targetSkySlash(p, ageInTicks);
                case SKY_FALL    -> targetSkyFall(p, ageInTicks);
                default          -> targetDrunkWalk(limbSwing, limbSwingAmount, ageInTicks, yd, pr);
            }

            // The order matters. The targets are blended into the stored pose, then written to the
            // parts, and only then are the wings set, because the wings are not part of the 21
            // blended slots.
            blend(entity, phase);
            apply(entity);
            animateWings(phase, p, ageInTicks);
        }

        /** Eases the stored pose toward the targets (with angle wrapping) at a
         *  per-phase rate: 0.26 by default, up to 0.88 right around a hit. The
         *  very first frame snaps so he never lerps in from T-pose. */
        private void blend(BlinkBerserker entity, BlinkBerserker.Phase phase) {
            float[] s = entity.animPose;
            // On the first frame the pose is copied outright. Otherwise it would ease in from the
            // zeroed array, a T-pose.
            if (!entity.animPoseReady) {
                System.arraycopy(target, 0, s, 0, 21);
                entity.animPoseReady = true;
                return;
            }
            float k = switch (phase) {
                case BACKSTEP, WARP, TAUNT_IN -> 0.55f;
                // Outside the strike window the pose crawls along (0.45); the
                // few frames around impact it snaps (0.88) so strikes read as
                // committed hits.
                case SLAM -> {
                    var st = entity.attackStyle();
                    // The timing here uses the whole tick with no partial tick, so the snap window
                    // starts and ends on tick boundaries.
                    float tt = entity.phaseProgress(entity.f_19797_)
                            * st.duration;
                    // The pose snaps at 0.88 within ±2.2 ticks of the style's hit tick, about four
                    // to five ticks in all, and eases at 0.45 otherwise.
                    yield Mth.m_14154_(tt - st.hitTick) < 2.2f ? 0.88f : 0.45f;
                }
                case SUMMON, CLAP -> 0.32f;
                case FLIP -> 0.7f;
                case KICK -> 0.5f;
                case DRINK -> 0.35f;
                case GUARD -> 0.6f;
                case SKY_FLIP -> 0.7f;
                case SKY_HOLD -> 0.3f;
                case SKY_SLASH -> 0.92f;
                case SKY_FALL -> 0.4f;
                case IDLE -> 0.42f;
                default -> 0.26f;
            };
            // Each frame closes the fraction k of the remaining gap. With k = 0.26, a 1.0 rad gap
            // becomes 0.74, then 0.55, then 0.41. Because this runs per frame, the ease is faster
            // at higher frame rates.
            for (int i = 0; i < 21; i++) s[i] = Mth.m_14189_(k, s[i], target[i]);
        }

        private void apply(BlinkBerserker entity) {
            float[] s = entity.animPose;
            this.f_102808_.f_104203_ = s[0];  this.f_102808_.f_104204_ = s[1];  this.f_102808_.f_104205_ = s[2];
            this.f_102810_.f_104203_ = s[3];  this.f_102810_.f_104204_ = s[4];  this.f_102810_.f_104205_ = s[5];
            this.f_102811_.f_104203_ = s[6];  this.f_102811_.f_104204_ = s[7];  this.f_102811_.f_104205_ = s[8];
            this.f_102812_.f_104203_ = s[9];  this.f_102812_.f_104204_ = s[10]; this.f_102812_.f_104205_ = s[11];
            this.f_102813_.f_104203_ = s[12]; this.f_102813_.f_104204_ = s[13]; this.f_102813_.f_104205_ = s[14];
            this.f_102814_.f_104203_ = s[15]; this.f_102814_.f_104204_ = s[16]; this.f_102814_.f_104205_ = s[17];

            // Lower body and head together, and carry the limbs' attach points
            // around with the torso rotation so they stay on the body.
            this.f_102810_.f_104201_ = baseBodyY - s[18];
            this.f_102808_.f_104201_ = baseHeadY - s[18];
            // The torso rotation is built from the body's z, y and x angles. The limb offsets are
            // turned by it so the shoulders and hips follow the torso as it twists and leans.
            bodyQ.rotationZYX(f_102810_.f_104205_, f_102810_.f_104204_, f_102810_.f_104203_);
            attachLimb(f_102811_, rarmOffX, rarmOffY, 0f);
            attachLimb(f_102812_, larmOffX, larmOffY, 0f);
            // The crouch is added to the hip offset before rotation, so a crouched leg's pivot
            // moves along the torso's own axis.
            attachLimb(f_102813_, rlegOffX, rlegOffY, -s[19]); // crouch pulls the leg up
            attachLimb(f_102814_, llegOffX, llegOffY, -s[20]);
            // The second head part copies the head's position and rotation, including the drop, so
            // it stays on the head.
            this.f_102809_.f_104200_ = this.f_102808_.f_104200_;
            this.f_102809_.f_104201_ = this.f_102808_.f_104201_;
            this.f_102809_.f_104202_ = this.f_102808_.f_104202_;
            this.f_102809_.f_104203_ = this.f_102808_.f_104203_;
            this.f_102809_.f_104204_ = this.f_102808_.f_104204_;
            this.f_102809_.f_104205_ = this.f_102808_.f_104205_;
        }

        private void attachLimb(ModelPart limb, float offX, float offY, float extraY) {
            // The scratch vector is reused every call, so there is no per-frame allocation. This
            // means the method is not reentrant.
            scratch.set(offX, offY + extraY, 0f);
            bodyQ.transform(scratch);
            limb.f_104200_ = f_102810_.f_104200_ + scratch.x;
            limb.f_104201_ = f_102810_.f_104201_ + scratch.y;
            limb.f_104202_ = f_102810_.f_104202_ + scratch.z;
        }

        /** Folds the wings in during FLIP / SKY_FLIP and spreads and flaps them
         *  through KICK, SKY_HOLD, SKY_SLASH and SKY_FALL; hidden otherwise. */
        private void animateWings(BlinkBerserker.Phase phase, float p, float ageInTicks) {
            boolean flip = phase == BlinkBerserker.Phase.FLIP
                    || phase == BlinkBerserker.Phase.SKY_FLIP;
            boolean glide = phase == BlinkBerserker.Phase.KICK
                    || phase == BlinkBerserker.Phase.SKY_HOLD
                    || phase == BlinkBerserker.Phase.SKY_SLASH
                    || phase == BlinkBerserker.Phase.SKY_FALL;
            // The wings are hidden in every other phase. Visibility is set every frame because the
            // model instance is shared by all of these mobs.
            boolean show = flip || glide;
            this.wingR.f_104207_ = show; this.wingR2.f_104207_ = show;
            this.wingL.f_104207_ = show; this.wingL2.f_104207_ = show;
            if (!show) return;
            if (glide) {
                // Spread wide, flapping.
                float e = smooth(Mth.m_14036_(p * 2.4f, 0f, 1f));
                float flap = Mth.m_14031_(ageInTicks * 0.95f);
                // The flap swings the base from -0.25 to 0.95 rad of roll at full spread, with the
                // left wing mirrored by its sign.
                float amt = e * (0.35f + 0.6f * flap);
                this.wingR.f_104205_ = amt;   this.wingL.f_104205_ = -amt;
                this.wingR.f_104204_ = e * 0.5f;  this.wingL.f_104204_ = -e * 0.5f;
                this.wingR.f_104203_ = -e * 0.12f; this.wingL.f_104203_ = -e * 0.12f;
                // The tip flaps opposite to the base (-0.55·flap), so the wing bends instead of
                // moving as one rigid slab.
                float tip = e * (0.2f - 0.55f * flap);
                this.wingR2.f_104205_ = tip;  this.wingL2.f_104205_ = -tip;
                this.wingR2.f_104204_ = e * 0.45f; this.wingL2.f_104204_ = -e * 0.45f;
            } else {
                // The wings are fully folded by p ≈ 0.33. They tuck back along the body by rolling
                // and yawing toward the spine.
                float e = smooth(Mth.m_14036_(p * 3f, 0f, 1f)); // folding in
                this.wingR.f_104205_ = -0.45f * e;  this.wingL.f_104205_ = 0.45f * e;
                this.wingR.f_104204_ = 1.15f * e;   this.wingL.f_104204_ = -1.15f * e;
                this.wingR2.f_104205_ = -0.5f * e;  this.wingL2.f_104205_ = 0.5f * e;
                this.wingR2.f_104204_ = 0.85f * e;  this.wingL2.f_104204_ = -0.85f * e;
            }
        }

        // --- pose helpers (t in [0,1)) ---------------------------------------
        // All targets are (head{x,y,z}, body{x,y,z}, rarm{x,y,z}, larm{x,y,z},
        // rleg{x,y,z}, lleg{x,y,z}) packed into indices 0..17, then body drop
        // (18, subtracted from the base height), rleg crouch (19), lleg crouch (20).

        private void legs(float rx, float rz, float lx, float lz) {
            // Leg yaw is always zeroed, so the legs only pitch and splay.
            target[12] = rx; target[13] = 0f; target[14] = rz;
            target[15] = lx; target[16] = 0f; target[17] = lz;
        }
        /** Legs with a fixed slight outward splay. */
        private void plantLegs(float rx, float lx) {
            legs(rx, 0.12f, lx, -0.12f);
        }

        private void arm(boolean right, float x, float y, float z) {
            // The right arm starts at slot 6 and the left at slot 9, each with three consecutive
            // angles.
            int b = right ? 6 : 9; target[b] = x; target[b + 1] = y; target[b + 2] = z;
        }
        private void torso(float x, float y, float z) { target[3] = x; target[4] = y; target[5] = z; }
        private void head(float x, float y, float z) { target[0] = x; target[1] = y; target[2] = z; }

        /** Default drunken walk: torso and head sway on two slow waves, the arms
         *  hang out for balance and rock with the stride, and the legs stumble. */
        private void targetDrunkWalk(float ls, float la, float age, float yd, float pr) {
            // speed saturates at limbSwingAmount ≈ 0.31 (0.31·3.2 ≈ 1). Normal walking already
            // gives the full lean and stumble.
            float speed = Mth.m_14036_(Mth.m_14154_(la) * 3.2f, 0f, 1f);
            // Two slow, non-harmonic sways so the lean wanders instead of
            // metronoming in step with the legs.
            float sA = Mth.m_14031_(age * 0.085f);
            float sB = Mth.m_14031_(age * 0.052f + 1.7f);
            float lean = 0.45f + 0.55f * speed;
            torso(0.14f * lean + sB * 0.05f, sB * 0.14f * lean, sA * 0.26f * lean);
            head(yd - 0.16f * lean + sB * 0.12f, pr + Mth.m_14031_(age * 0.031f) * 0.3f * lean,
                    -sA * 0.4f * lean);
            // Arms held out from the sides, rocking fore/aft with the stride and
            // spreading further on the back swing.
            float fs = Mth.m_14031_(ls + 3.1415927f) * 0.34f * la;
            float bs = Mth.m_14031_(ls) * 0.38f * la;
            arm(true, -0.3f * lean + fs, 0.16f * sB,
                    0.3f + 0.42f * lean + 0.30f * Math.max(0f, -fs) - sA * 0.1f);
            arm(false, 0.10f * lean + bs, -0.14f * sB,
                    -(0.26f + 0.34f * lean + 0.30f * Math.max(0f, -bs)) - sA * 0.1f);
            // A second harmonic at twice the stride rate adds a hitch to each step.
            float leg = Mth.m_14031_(ls) * 0.6f * la
                    + Mth.m_14031_(ls * 2f + 0.7f) * 0.1f * la;
            float legOpp = Mth.m_14031_(ls + 3.1415927f) * 0.6f * la
                    + Mth.m_14031_(ls * 2f + 0.7f + 3.1415927f) * 0.1f * la;
            // A slow stumble that grows with how fast he's going.
            float stumble = Mth.m_14031_(age * 0.17f) * 0.14f * speed;
            legs(leg + stumble, 0.16f * lean, legOpp - stumble, -0.14f * lean);
            // The crouches alternate: the right leg lifts while sin(ls) < 0 and the left while it
            // is > 0, so only one knee comes up at a time, by up to 1.1 at full speed.
            target[19] = Math.max(0f, -Mth.m_14031_(ls)) * 1.1f * speed;
            target[20] = Math.max(0f, Mth.m_14031_(ls)) * 1.1f * speed;
            // Stride bob plus a slow idle bob.
            target[18] = (0.3f - 0.3f * Mth.m_14089_(ls * 2f)) * Mth.m_14154_(la) * 0.5f
                    + 0.05f * Mth.m_14031_(age * 0.085f + 1.3f);
        }

        private void targetBackstep(float age) {
            float bob = Mth.m_14031_(age * 1.6f) * 0.04f;
            plantLegs(-0.55f, 0.35f); // staggered stance
            torso(-0.12f + bob, 0.25f, 0.06f);
            head(0.25f, 0f, bob * 2f);
            arm(true, 0.55f, -0.35f, 0.35f);
            arm(false, -0.45f, 0.30f, -0.50f);
        }

        private void targetDraw(float t, float age) {
            float e = smooth(t);
            float bob = Mth.m_14031_(age * 1.1f) * 0.05f;
            plantLegs(-0.75f, 0.55f); // wide, braced stance
            torso(Mth.m_14179_(e, -0.12f, 0.30f) + bob, Mth.m_14179_(e, 0.25f, 0.62f),
                    Mth.m_14179_(e, 0.06f, -0.10f));
            head(Mth.m_14179_(e, 0.25f, 0.55f), Mth.m_14179_(e, 0f, -0.35f), bob * 2f);
            // Off-hand FORWARD to aim, weapon hand REACHES BACK to the hilt.
            arm(true, Mth.m_14179_(e, 0.55f, 0.20f), Mth.m_14179_(e, -0.35f, -1.05f), Mth.m_14179_(e, 0.35f, 0.62f));
            arm(false, Mth.m_14179_(e, -0.45f, -1.10f), Mth.m_14179_(e, 0.30f, 0.55f), Mth.m_14179_(e, -0.50f, -0.75f));
        }

        private void targetWarp(float t, float age) {
            float e = smooth(t);
            float bob = Mth.m_14031_(age * 1.4f) * 0.06f;
            plantLegs(-0.85f, 0.65f); // digs in for the launch
            torso(Mth.m_14179_(e, 0.30f, 0.16f), Mth.m_14179_(e, 0.62f, -0.30f), Mth.m_14179_(e, -0.10f, 0.08f));
            head(Mth.m_14179_(e, 0.55f, -0.30f), Mth.m_14179_(e, -0.35f, 0.10f), bob * 2f);
            arm(true, Mth.m_14179_(e, 0.20f, 0.65f), Mth.m_14179_(e, -1.05f, -0.75f), Mth.m_14179_(e, 0.62f, 0.80f));
            arm(false, Mth.m_14179_(e, -1.10f, -0.85f), 0.45f, -0.70f);
        }

        /** Dispatch to the chosen attack's swing choreography. */
        private void targetAttack(BlinkBerserker.AttackStyle style, float t, float age) {
            // Any style not listed falls through to the ripper.
            switch (style) {
                case THRUST -> targetThrust(t, age);
                case LAUNCH -> targetLaunch(t, age);
                case SMASH -> targetSmash(t, age);
                case CLEAVE -> targetCleave(t, age);
                case HORIZON -> targetHorizon(t, age);
                case DIVE -> targetDive(t, age);
                case RUSH_R -> targetRush(true, t, age);
                case RUSH_L -> targetRush(false, t, age);
                default -> targetRipper(t, age);
            }
        }
        /**
         * Maps t from [a, b] to [0, 1] with clamping. a must differ from b, or the result is NaN.
         */
        private static float ramp(float t, float a, float b) { return Mth.m_14036_((t - a) / (b - a), 0f, 1f); }
        /**
         * A cubic ease-in, used for the strike stages so they start slow and snap through.
         */
        private static float cubic(float k) { return k * k * k; }

        /** Thrust: draw the blade back, drive it forward and down, then settle. */
        private void targetThrust(float t, float age) {
            float shake = Mth.m_14031_(age * 1.5f) * 0.03f;
            // Eased wind-up so every joint drifts into its anticipation pose
            // instead of arriving via a kink.
            float w = smooth(ramp(t, 0f, 0.30f));
            float lx = Mth.m_14179_(w, 0.16f, 0.52f + shake), rx = Mth.m_14179_(w, -0.30f, 0.90f);
            float rrx = Mth.m_14179_(w, 0.65f, 1.35f), rry = Mth.m_14179_(w, -0.75f, -1.25f), rrz = Mth.m_14179_(w, 0.80f, 0.55f);
            float lrx = Mth.m_14179_(w, -0.85f, -0.55f); // off-hand drifts to counter-balance
            float hbx = Mth.m_14179_(w, -0.30f, 0.42f), lrlx = Mth.m_14179_(w, -0.85f, -0.70f), lllx = Mth.m_14179_(w, 0.65f, 0.80f);
            // the thrust itself, snapping in.
            float s = cubic(ramp(t, 0.30f, 0.50f));
            lx = Mth.m_14179_(s, lx, 0.85f); rx = Mth.m_14179_(s, rx, -0.30f);
            rrx = Mth.m_14179_(s, rrx, -1.62f); rry = Mth.m_14179_(s, rry, 0.18f); rrz = Mth.m_14179_(s, rrz, 0.08f);
            lrx = Mth.m_14179_(s, lrx, 1.00f);
            hbx = Mth.m_14179_(s, hbx, 0.30f); lrlx = Mth.m_14179_(s, lrlx, -1.35f); lllx = Mth.m_14179_(s, lllx, 1.10f);
            // settle into the rooted follow-through.
            float r = smooth(ramp(t, 0.50f, 1.00f));
            // The torso z is only the shake. The thrust never rolls the torso.
            torso(Mth.m_14179_(r, lx, 0.28f), Mth.m_14179_(r, rx, 0.12f), shake);
            arm(true, Mth.m_14179_(r, rrx, -0.45f), Mth.m_14179_(r, rry, 0.30f), Mth.m_14179_(r, rrz, 0.45f));
            arm(false, Mth.m_14179_(r, lrx, -0.20f), -0.30f, Mth.m_14179_(r, -0.70f, -0.45f));
            head(Mth.m_14179_(r, hbx, 0.10f), Mth.m_14179_(r, 0.10f, 0.0f), shake * 2f);
            legs(Mth.m_14179_(r, lrlx, -0.35f), 0.12f, Mth.m_14179_(r, lllx, 0.35f), -0.12f);
            // The drop is -0.5 times the strike progress at the hit, then it settles back to 0.
            target[18] = Mth.m_14179_(r, -0.50f * s, 0f);
        }

        /** Launch: crouch, then spring up with the blade flung overhead. */
        private void targetLaunch(float t, float age) {
            float shake = Mth.m_14031_(age * 1.3f) * 0.03f;
            // Eased wind-up, then a snapped release.
            float w = smooth(ramp(t, 0f, 0.32f));
            float lx = Mth.m_14179_(w, 0.16f, 0.95f + shake), rx = Mth.m_14179_(w, -0.30f, 0.18f);
            float rrx = Mth.m_14179_(w, 0.65f, 1.75f), rrz = Mth.m_14179_(w, 0.80f, 0.75f);
            float lrx = Mth.m_14179_(w, -0.85f, -0.45f), hbx = Mth.m_14179_(w, -0.30f, 0.75f);
            float lrlx = Mth.m_14179_(w, -0.85f, -0.45f), lllx = Mth.m_14179_(w, 0.65f, 0.70f);
            float tb = Mth.m_14179_(w, 0f, -2.30f);
            // the launch — huge arm fling + vertical hop, snapped out.
            float air = cubic(ramp(t, 0.32f, 0.50f));
            lx = Mth.m_14179_(air, lx, -0.62f); rx = Mth.m_14179_(air, rx, -0.14f);
            rrx = Mth.m_14179_(air, rrx, -2.90f); rrz = Mth.m_14179_(air, rrz, 0.30f);
            lrx = Mth.m_14179_(air, lrx, -1.50f); hbx = Mth.m_14179_(air, hbx, -0.80f);
            lrlx = Mth.m_14179_(air, lrlx, 0.45f); lllx = Mth.m_14179_(air, lllx, -0.28f);
            tb = Mth.m_14179_(air, tb, 1.80f);
            float r = smooth(ramp(t, 0.50f, 0.88f));
            torso(Mth.m_14179_(r, lx, -0.25f), Mth.m_14179_(r, rx, 0.0f), shake);
            arm(true, Mth.m_14179_(r, rrx, -1.20f), Mth.m_14179_(r, 0.10f, 0.20f), Mth.m_14179_(r, rrz, 0.55f));
            arm(false, Mth.m_14179_(r, lrx, -0.60f), 0.25f, -0.55f);
            head(Mth.m_14179_(r, hbx, -0.35f), 0.05f, shake * 2f);
            legs(Mth.m_14179_(r, lrlx, -0.45f), 0.10f, Mth.m_14179_(r, lllx, 0.40f), -0.10f);
            // The launch ends with the drop at 0.20 instead of 0, so he stays slightly raised
            // after the hop.
            target[18] = Mth.m_14179_(r, tb, 0.20f);
        }

        /** Overhead smash: raise the blade high overhead, then SMASH STRAIGHT
         *  DOWN on a planted stance. */
        private void targetSmash(float t, float age) {
            float shake = Mth.m_14031_(age * 1.25f) * 0.05f;
            // Eased wind-up, then a hard snapped smash.
            float w = smooth(ramp(t, 0f, 0.30f));
            float lx = Mth.m_14179_(w, 0.16f, -0.60f + shake), rx = Mth.m_14179_(w, -0.30f, 0.15f);
            float rrx = Mth.m_14179_(w, 0.65f, -3.05f), rry = Mth.m_14179_(w, -0.75f, -0.15f), rrz = Mth.m_14179_(w, 0.80f, 0.25f);
            float lrx = Mth.m_14179_(w, -0.85f, -1.60f), hbx = Mth.m_14179_(w, -0.30f, -0.85f);
            float lrlx = Mth.m_14179_(w, -0.85f, -0.65f), lllx = Mth.m_14179_(w, 0.65f, 0.55f);
            float tb = Mth.m_14179_(w, 0f, 1.15f); // hop up as the weapon rears
            float sm = cubic(ramp(t, 0.30f, 0.56f));
            lx = Mth.m_14179_(sm, lx, 1.00f); rx = Mth.m_14179_(sm, rx, -0.25f);
            rrx = Mth.m_14179_(sm, rrx, 1.65f); rry = Mth.m_14179_(sm, rry, 0.20f); rrz = Mth.m_14179_(sm, rrz, 0.05f);
            lrx = Mth.m_14179_(sm, lrx, 1.05f); hbx = Mth.m_14179_(sm, hbx, 0.65f);
            lrlx = Mth.m_14179_(sm, lrlx, -1.35f); lllx = Mth.m_14179_(sm, lllx, 1.05f);
            // The drop swings from +1.15 at the rear-up to -1.45 at the smash, the widest swing of
            // the attacks.
            tb = Mth.m_14179_(sm, tb, -1.45f); // slam DOWN
            float r = smooth(ramp(t, 0.56f, 0.90f));
            torso(Mth.m_14179_(r, lx, 0.40f), Mth.m_14179_(r, rx, -0.10f), shake);
            arm(true, Mth.m_14179_(r, rrx, 0.90f), Mth.m_14179_(r, rry, 0.10f), Mth.m_14179_(r, rrz, 0.30f));
            arm(false, Mth.m_14179_(r, lrx, 0.55f), Mth.m_14179_(r, 0.45f, -0.10f), Mth.m_14179_(r, -0.95f, 0.35f));
            head(Mth.m_14179_(r, hbx, 0.30f), Mth.m_14179_(r, -0.10f, 0.05f), shake * 2.5f);
            legs(Mth.m_14179_(r, lrlx, -0.95f), 0.12f, Mth.m_14179_(r, lllx, 0.70f), -0.12f);
            target[18] = Mth.m_14179_(r, tb, -0.15f);
        }

        /** Cleave: wind the blade around HIGH on the weapon (right) side, then
         *  drive it DOWN and ACROSS. */
        private void targetCleave(float t, float age) {
            float shake = Mth.m_14031_(age * 1.45f) * 0.04f;
            // Eased wind-up.
            float w = smooth(ramp(t, 0f, 0.30f));
            float lx = Mth.m_14179_(w, 0.16f, 0.10f + shake), rx = Mth.m_14179_(w, -0.30f, -1.20f);
            float rrx = Mth.m_14179_(w, 0.65f, -2.75f), rry = Mth.m_14179_(w, -0.75f, -0.25f), rrz = Mth.m_14179_(w, 0.80f, 1.25f);
            float lrx = Mth.m_14179_(w, -0.85f, -0.75f), hbx = Mth.m_14179_(w, -0.30f, -0.50f), hby = Mth.m_14179_(w, 0.10f, -0.70f);
            float lrlx = Mth.m_14179_(w, -0.85f, -0.55f), lllx = Mth.m_14179_(w, 0.65f, 0.55f);
            float tb = Mth.m_14179_(w, 0f, -1.00f);
            // the cleave — drives down across in a quick committed arc.
            float c = cubic(ramp(t, 0.30f, 0.46f));
            lx = Mth.m_14179_(c, lx, 0.78f); rx = Mth.m_14179_(c, rx, 0.95f);
            rrx = Mth.m_14179_(c, rrx, 0.70f); rry = Mth.m_14179_(c, rry, 1.05f); rrz = Mth.m_14179_(c, rrz, -0.75f);
            lrx = Mth.m_14179_(c, lrx, 1.20f); hbx = Mth.m_14179_(c, hbx, 0.65f); hby = Mth.m_14179_(c, hby, 0.45f);
            lrlx = Mth.m_14179_(c, lrlx, -1.25f); lllx = Mth.m_14179_(c, lllx, 1.10f);
            tb = Mth.m_14179_(c, tb, 0.60f);
            float r = smooth(ramp(t, 0.46f, 0.85f));
            torso(Mth.m_14179_(r, lx, 0.30f), Mth.m_14179_(r, rx, 0.25f), shake);
            arm(true, Mth.m_14179_(r, rrx, 0.15f), Mth.m_14179_(r, rry, 0.50f), Mth.m_14179_(r, rrz, -0.15f));
            arm(false, Mth.m_14179_(r, lrx, 0.35f), -0.20f, Mth.m_14179_(r, 0.55f, 0.20f));
            head(Mth.m_14179_(r, hbx, 0.25f), Mth.m_14179_(r, hby, 0.10f), shake * 2f);
            legs(Mth.m_14179_(r, lrlx, -0.55f), 0.12f, Mth.m_14179_(r, lllx, 0.55f), -0.12f);
            target[18] = Mth.m_14179_(r, tb, -0.05f);
        }

        /** Horizontal sweep: coil the torso and blade round to one side, then
         *  SWEEP across and finish over to the other. */
        private void targetHorizon(float t, float age) {
            float shake = Mth.m_14031_(age * 1.35f) * 0.04f;
            float w = smooth(ramp(t, 0f, 0.30f)); // eased wind-up like the others
            float lx = Mth.m_14179_(w, 0.16f, 0.10f + shake), rx = Mth.m_14179_(w, -0.30f, -1.95f);
            float rrx = Mth.m_14179_(w, 0.65f, -1.55f), rry = Mth.m_14179_(w, -0.75f, -1.65f), rrz = Mth.m_14179_(w, 0.80f, 0.35f);
            float lrx = Mth.m_14179_(w, -0.85f, -1.05f), lry = Mth.m_14179_(w, 0.45f, 0.70f);
            float hbx = Mth.m_14179_(w, -0.30f, 0.15f), hby = Mth.m_14179_(w, 0.10f, -1.10f);
            float lrlx = Mth.m_14179_(w, -0.85f, -0.45f), lllx = Mth.m_14179_(w, 0.65f, 0.60f);
            float tb = Mth.m_14179_(w, 0f, -1.35f);
            float c = cubic(ramp(t, 0.30f, 0.46f));
            lx = Mth.m_14179_(c, lx, 0.25f); rx = Mth.m_14179_(c, rx, 1.70f);
            rrx = Mth.m_14179_(c, rrx, -1.65f); rry = Mth.m_14179_(c, rry, 1.50f); rrz = Mth.m_14179_(c, rrz, 0.15f);
            lrx = Mth.m_14179_(c, lrx, 0.75f); lry = Mth.m_14179_(c, lry, -0.70f);
            hbx = Mth.m_14179_(c, hbx, 0.45f); hby = Mth.m_14179_(c, hby, 0.80f);
            lrlx = Mth.m_14179_(c, lrlx, 1.05f); lllx = Mth.m_14179_(c, lllx, -0.88f);
            tb = Mth.m_14179_(c, tb, -0.45f);
            float r = smooth(ramp(t, 0.46f, 0.82f));
            torso(Mth.m_14179_(r, lx, 0.05f), Mth.m_14179_(r, rx, 0.35f), shake);
            arm(true, Mth.m_14179_(r, rrx, -0.70f), Mth.m_14179_(r, rry, -0.35f), Mth.m_14179_(r, rrz, 0.45f));
            arm(false, Mth.m_14179_(r, lrx, -0.25f), Mth.m_14179_(r, lry, 0.25f), -0.50f);
            head(Mth.m_14179_(r, hbx, 0.05f), Mth.m_14179_(r, hby, 0.0f), shake * 2f);
            legs(Mth.m_14179_(r, lrlx, -0.45f), 0.12f, Mth.m_14179_(r, lllx, 0.50f), -0.12f);
            target[18] = Mth.m_14179_(r, tb, -0.60f);
        }

        /** Ripper: coil the blade high across the body, rip it back down the
         *  other way, then settle centred and planted. */
        private void targetRipper(float t, float age) {
            float shake = Mth.m_14031_(age * 1.4f) * 0.035f;
            float w = smooth(ramp(t, 0f, 0.34f));
            float lx = Mth.m_14179_(w, 0.16f, 1.10f + shake), rx = Mth.m_14179_(w, -0.30f, 1.00f);
            float tz = Mth.m_14179_(w, 0.08f, -0.20f);
            float rrx = Mth.m_14179_(w, 0.65f, 2.10f), rry = Mth.m_14179_(w, -0.75f, 1.55f), rrz = Mth.m_14179_(w, 0.80f, 0.75f);
            float lrx = Mth.m_14179_(w, -0.85f, 0.35f), hbx = Mth.m_14179_(w, -0.30f, 0.85f), hby = Mth.m_14179_(w, 0.10f, -0.45f);
            float lrlx = Mth.m_14179_(w, -0.85f, -0.75f), lllx = Mth.m_14179_(w, 0.65f, 0.55f);
            float tb = Mth.m_14179_(w, 0f, -1.90f);
            float c = cubic(ramp(t, 0.34f, 0.50f));
            lx = Mth.m_14179_(c, lx, -0.68f); rx = Mth.m_14179_(c, rx, -0.30f); tz = Mth.m_14179_(c, tz, 0.08f);
            rrx = Mth.m_14179_(c, rrx, -2.55f); rry = Mth.m_14179_(c, rry, -0.30f); rrz = Mth.m_14179_(c, rrz, 0.30f);
            lrx = Mth.m_14179_(c, lrx, -1.45f); hbx = Mth.m_14179_(c, hbx, -0.75f); hby = Mth.m_14179_(c, hby, 0.15f);
            lrlx = Mth.m_14179_(c, lrlx, -0.25f); lllx = Mth.m_14179_(c, lllx, -0.20f);
            tb = Mth.m_14179_(c, tb, 1.50f);
            float n = smooth(ramp(t, 0.50f, 0.88f));
            torso(Mth.m_14179_(n, lx, -0.05f), Mth.m_14179_(n, rx, 0.10f), Mth.m_14179_(n, tz, -0.06f));
            arm(true, Mth.m_14179_(n, rrx, -0.95f), Mth.m_14179_(n, rry, -0.45f), Mth.m_14179_(n, rrz, 0.45f));
            arm(false, Mth.m_14179_(n, lrx, -0.55f), 0.25f, -0.50f);
            head(Mth.m_14179_(n, hbx, -0.25f), Mth.m_14179_(n, hby, 0.0f), shake * 2f);
            legs(Mth.m_14179_(n, lrlx, -0.50f), 0.10f, Mth.m_14179_(n, lllx, 0.45f), -0.10f);
            target[18] = Mth.m_14179_(n, tb, 0.15f);
        }

        /** Dive: crouch and lean in, spring up with the blade raised overhead,
         *  drive it down hard, then settle. */
        private void targetDive(float t, float age) {
            float shake = Mth.m_14031_(age * 1.60f) * 0.03f;
            // Crouch and lean in.
            float w = smooth(ramp(t, 0f, 0.25f));
            float lx = Mth.m_14179_(w, 0.16f, 0.85f + shake), rx = Mth.m_14179_(w, -0.30f, 0.25f);
            float rrx = Mth.m_14179_(w, 0.65f, 1.55f), rry = Mth.m_14179_(w, -0.75f, -0.90f), rrz = Mth.m_14179_(w, 0.80f, 0.55f);
            float lrx = Mth.m_14179_(w, -0.85f, -0.35f), hbx = Mth.m_14179_(w, -0.30f, 0.85f);
            float lrlx = Mth.m_14179_(w, -0.85f, -1.05f), lllx = Mth.m_14179_(w, 0.65f, 1.05f);
            float tb = Mth.m_14179_(w, 0f, -2.60f);
            // Spring up, blade overhead.
            float u = smooth(ramp(t, 0.25f, 0.44f));
            lx = Mth.m_14179_(u, lx, -0.35f); rx = Mth.m_14179_(u, rx, 0.0f);
            rrx = Mth.m_14179_(u, rrx, -3.00f); rry = Mth.m_14179_(u, rry, -0.20f); rrz = Mth.m_14179_(u, rrz, 0.15f);
            lrx = Mth.m_14179_(u, lrx, -1.60f); hbx = Mth.m_14179_(u, hbx, -0.55f);
            lrlx = Mth.m_14179_(u, lrlx, 0.55f); lllx = Mth.m_14179_(u, lllx, 0.75f);
            tb = Mth.m_14179_(u, tb, 1.90f);
            // Drive it down, snapped.
            float b = cubic(ramp(t, 0.44f, 0.5625f));
            lx = Mth.m_14179_(b, lx, 1.65f);
            rrx = Mth.m_14179_(b, rrx, 1.55f); rry = Mth.m_14179_(b, rry, 0.10f);
            lrx = Mth.m_14179_(b, lrx, 0.30f); hbx = Mth.m_14179_(b, hbx, 0.55f);
            lrlx = Mth.m_14179_(b, lrlx, -1.30f); lllx = Mth.m_14179_(b, lllx, -0.55f);
            tb = Mth.m_14179_(b, tb, -0.90f);
            float r = smooth(ramp(t, 0.5625f, 0.92f));
            torso(Mth.m_14179_(r, lx, 0.35f), Mth.m_14179_(r, rx, 0.0f), shake);
            arm(true, Mth.m_14179_(r, rrx, 0.55f), Mth.m_14179_(r, rry, 0.25f), Mth.m_14179_(r, rrz, 0.40f));
            arm(false, Mth.m_14179_(r, lrx, -0.35f), -0.10f, Mth.m_14179_(r, -0.55f, -0.30f));
            head(Mth.m_14179_(r, hbx, 0.15f), 0f, shake * 2f);
            legs(Mth.m_14179_(r, lrlx, -0.60f), 0.14f, Mth.m_14179_(r, lllx, 0.45f), -0.14f);
            target[18] = Mth.m_14179_(r, tb, 0f);
        }

        /** Rush: a crouched wind-up twisted to one side, a fast cut across to
         *  the other, then a bounce back upright. fromRight mirrors the sweep. */
        private void targetRush(boolean fromRight, float t, float age) {
            // m flips the sign of every side-dependent angle, so RUSH_R and RUSH_L share one
            // choreography.
            float m = fromRight ? 1f : -1f;
            float shake = Mth.m_14031_(age * 2.3f) * 0.025f;
            float w = smooth(ramp(t, 0f, 0.22f));        // crouched wind-up
            float c = cubic(ramp(t, 0.22f, 0.50f));      // the cut, fast
            float r = smooth(ramp(t, 0.50f, 1.00f));     // recover
            float lx = Mth.m_14179_(w, 0.10f, -0.35f + shake);
            lx = Mth.m_14179_(c, lx, 0.95f); lx = Mth.m_14179_(r, lx, 0.28f);
            float ty = Mth.m_14179_(w, 0f, -m * 1.35f);
            ty = Mth.m_14179_(c, ty, m * 1.10f); ty = Mth.m_14179_(r, ty, m * 0.35f);
            float rz = Mth.m_14179_(w, 0f, -m * 0.26f);
            // rz has no recover stage, so the torso keeps the cut's roll through the settle.
            rz = Mth.m_14179_(c, rz, m * 0.30f);
            torso(lx, ty, rz + shake * 0.5f);
            // Blade arm.
            float rrx = Mth.m_14179_(w, -0.45f, -2.90f);
            rrx = Mth.m_14179_(c, rrx, 0.75f); rrx = Mth.m_14179_(r, rrx, 0.10f);
            float rry = Mth.m_14179_(w, 0f, -m * 0.60f);
            // rry has no recover stage either, so the blade arm stays turned after the cut.
            rry = Mth.m_14179_(c, rry, m * 1.05f);
            float rrz = Mth.m_14179_(w, 0.40f, m * 1.20f);
            rrz = Mth.m_14179_(c, rrz, -m * 0.85f); rrz = Mth.m_14179_(r, rrz, m * 0.20f);
            arm(true, rrx, rry, rrz);
            float lrx = Mth.m_14179_(w, 0.10f, -1.00f);
            lrx = Mth.m_14179_(c, lrx, 1.10f); lrx = Mth.m_14179_(r, lrx, 0.35f);
            arm(false, lrx, -m * 0.30f, m * 0.60f);
            float hx = Mth.m_14179_(w, -0.10f, -0.50f);
            hx = Mth.m_14179_(c, hx, 0.75f); hx = Mth.m_14179_(r, hx, 0.15f);
            // Both lerp endpoints evaluate to -0.55·m and -0.50·m, so the head yaw barely changes
            // during the wind-up.
            float hy = Mth.m_14179_(w, m * -0.55f, -m * 0.50f);
            head(hx, Mth.m_14179_(r, hy, m * 0.12f), shake * 2f);
            float stepX = Mth.m_14179_(w, -0.20f, -m * 0.50f);
            stepX = Mth.m_14179_(c, stepX, -0.95f);
            float planted = Mth.m_14179_(w, 0.20f, m * 0.45f);
            planted = Mth.m_14179_(c, planted, 0.80f);
            legs(Mth.m_14179_(r, stepX, -0.40f), 0.12f,
                    Mth.m_14179_(r, planted, 0.35f), -0.12f);
            float bob = Mth.m_14179_(w, 0f, -0.80f);
            bob = Mth.m_14179_(c, bob, 0.65f);
            target[18] = Mth.m_14179_(r, bob, -0.10f);
        }

        /** Guard: brace with the blade raised across the body, hold it
         *  trembling, then cut down out of the guard and settle. */
        private void targetGuard(float t, float age, float yd, float pr) {
            // Ease into the guard.
            float w = smooth(ramp(t, 0f, 0.20f));
            float lx = Mth.m_14179_(w, 0.14f, 0.42f), ly = Mth.m_14179_(w, 0f, 0.55f);
            float rx = Mth.m_14179_(w, -0.34f, -1.35f), ry = Mth.m_14179_(w, 0f, 0.55f), rz = Mth.m_14179_(w, 0.72f, -0.75f);
            float llx = Mth.m_14179_(w, 0.12f, -1.15f), llz = Mth.m_14179_(w, -0.60f, 0.60f);
            float hbx = Mth.m_14179_(w, -0.16f, 0.20f);
            float rlx = Mth.m_14179_(w, 0.10f, -0.60f), llxLeg = Mth.m_14179_(w, -0.05f, 0.45f);
            float tb = Mth.m_14179_(w, 0f, -1.15f);
            // Hold, trembling with the strain.
            float hold = ramp(t, 0.20f, 0.52f);
            // The tremble and drift grow with hold, which ramps linearly from 0.20 to 0.52, and
            // they keep their full size after that.
            float tremble = Mth.m_14031_(age * 2.6f) * 0.035f * hold;
            ry -= 0.20f * hold; llz += 0.18f * hold;
            tb += Mth.m_14031_(age * 0.75f) * 0.10f * hold;
            // The counter-cut, snapped.
            float b = cubic(ramp(t, 0.52f, 0.72f));
            lx = Mth.m_14179_(b, lx, -0.05f); ly = Mth.m_14179_(b, ly, -0.45f);
            rx = Mth.m_14179_(b, rx, -1.80f); ry = Mth.m_14179_(b, ry, -0.60f); rz = Mth.m_14179_(b, rz, -0.20f);
            llx = Mth.m_14179_(b, llx, -0.40f); hbx = Mth.m_14179_(b, hbx, -0.25f);
            rlx = Mth.m_14179_(b, rlx, -1.00f); llxLeg = Mth.m_14179_(b, llxLeg, 0.80f);
            tb = Mth.m_14179_(b, tb, 0.30f);
            // Settle.
            float r = smooth(ramp(t, 0.72f, 1.00f));
            torso(Mth.m_14179_(r, lx, -0.08f), Mth.m_14179_(r, ly, -0.20f), Mth.m_14179_(r, 0f, -0.05f));
            arm(true, Mth.m_14179_(r, rx, -0.90f), Mth.m_14179_(r, ry, -0.25f), Mth.m_14179_(r, rz, 0.25f));
            arm(false, Mth.m_14179_(r, llx, -0.30f), 0.15f, Mth.m_14179_(r, llz, -0.35f));
            // The head adds to the look angles, so he keeps facing the target through the guard.
            // Its yaw offset uses w, not r, and is not reversed in the settle.
            head(yd + Mth.m_14179_(r, hbx, -0.10f) + tremble, pr + Mth.m_14179_(w, 0f, -0.35f), tremble * 0.6f);
            legs(Mth.m_14179_(r, rlx, -0.30f), 0.12f, Mth.m_14179_(r, llxLeg, 0.30f), -0.12f);
            target[18] = Mth.m_14179_(r, tb, 0f);
        }

        /** Hold head: both hands clutched to his head, rocking and trembling. */
        private void targetHoldHead(float t, float age) {
            // The panic pose is fully reached by t ≈ 0.22.
            float panic = smooth(Mth.m_14036_(t * 4.5f, 0f, 1f));
            float tremble = Mth.m_14031_(age * 2.1f) * 0.028f + Mth.m_14031_(age * 3.3f) * 0.014f;
            legs(0.10f, 0.12f, -0.05f, -0.12f);
            torso(-0.12f * panic, Mth.m_14031_(age * 0.55f) * 0.22f * panic, tremble);
            head(-0.55f * panic, Mth.m_14031_(age * 0.55f) * 0.50f * panic, tremble * 1.6f + 0.05f * panic);
            arm(true, Mth.m_14179_(panic, -0.34f, -2.15f) + tremble, 0.15f * panic, Mth.m_14179_(panic, 0f, 0.62f));
            arm(false, Mth.m_14179_(panic, 0.12f, -2.05f) - tremble, -0.15f * panic, Mth.m_14179_(panic, 0f, -0.62f));
        }

        /** Summon: out of the head-clutch, the right arm thrusts high while the
         *  left lowers, then the whole body eases back down at the end. */
        private void targetSummon(float t, float age) {
            float bob = Mth.m_14031_(age * 0.9f) * 0.05f;
            // The gather runs over the first 40% of the phase and the ease-out over the last 28%.
            // Between them the pose holds.
            float e = smooth(Mth.m_14036_(t / 0.40f, 0f, 1f)); // gather
            float b = smooth(Mth.m_14036_((t - 0.72f) / 0.28f, 0f, 1f)); // ease out
            plantLegs(Mth.m_14179_(e, 0.10f, -0.35f), Mth.m_14179_(e, -0.05f, 0.30f));
            torso(Mth.m_14179_(b, Mth.m_14179_(e, -0.12f, -0.10f), 0.14f),
                    Mth.m_14179_(e, Mth.m_14031_(age * 0.23f) * 0.10f, 0.10f),
                    Mth.m_14179_(e, 0f, -0.08f) + bob * 0.4f);
            // Head tips up, then back down.
            head(Mth.m_14179_(b, Mth.m_14179_(e, -0.55f, -0.80f) + bob, 0.30f),
                    Mth.m_14179_(e, Mth.m_14031_(age * 0.55f) * 0.25f, 0.15f),
                    Mth.m_14179_(e, 0.05f, 0.0f) + bob * 0.5f);
            // Right arm reaches high from the head-clutch; the left lowers.
            arm(true, Mth.m_14179_(b, Mth.m_14179_(e, -2.15f, -2.80f) + bob, -0.55f),
                    Mth.m_14179_(e, 0.15f, 0.0f),
                    Mth.m_14179_(b, Mth.m_14179_(e, 0.62f, 0.10f), 0.42f));
            // The left arm has no ease-out stage, so it stays lowered at the end.
            arm(false, Mth.m_14179_(e, -2.05f, -0.95f) - bob,
                    -0.15f, Mth.m_14179_(e, -0.62f, -0.25f));
        }

        /** Taunt opener: wide stance, chest out, right arm thrust forward and
         *  left arm swung back, wobbling in place. */
        private void targetTauntIn(float t, float age, float yd, float pr) {
            float wob = Mth.m_14031_(age * 0.7f) * 0.05f;
            // Braced stance wide.
            legs(-0.45f, 0.18f, 0.50f, -0.18f);
            torso(0.42f + wob, 0f, wob * 0.6f);
            // Keeps looking at the target.
            head(yd + 0.10f, pr, wob * 1.5f);
            arm(true, -1.50f, 0.0f, 0.1f);
            arm(false, 0.60f, -0.20f, -0.40f);
        }

        /** Clap: both arms come up in front and clap to a steady beat while he
         *  bobs and sways. */
        private void targetClap(float t, float age, float yd, float pr) {
            // g is 0 → 1 → 0 on each clap, with a period of about 4.3 ticks.
            float g = 0.5f * (1f + Mth.m_14031_(age * 1.45f)); // 0..1..0 clap beat
            // A fast pop from neutral up into the clap, not a slow drift.
            float rise = smooth(Mth.m_14036_(t * 5f, 0f, 1f));
            float bounce = Mth.m_14031_(age * 2.9f) * 0.04f * rise;
            legs(0.05f + bounce, 0.10f, -0.05f + bounce, -0.10f);
            torso(0.12f * rise, Mth.m_14031_(age * 0.24f) * 0.30f * rise, Mth.m_14031_(age * 0.24f + 1.1f) * 0.05f);
            head(yd + (-0.20f + g * 0.1f) * rise, pr + Mth.m_14031_(age * 0.19f) * 0.25f * rise,           // nods in time
                    Mth.m_14031_(age * 0.38f) * 0.08f * rise);
            float near = -1.05f - 0.1f * g;
            // clap goes from 0.55 (apart) down to 0.10 (together). The arms' z angles use opposite
            // signs so the hands meet.
            float clap = 0.55f - 0.45f * g;           // apart ↔ together
            arm(true, near * rise - (1f - rise) * 0.34f, 0.25f * rise, Mth.m_14179_(rise, 0.72f, -clap));
            arm(false, near * rise + (1f - rise) * 0.12f, -0.25f * rise, Mth.m_14179_(rise, -0.60f, clap));
        }

        /** Flip: curl into a tuck — knees up, chin down, arms wrapped — while
         *  the renderer rolls the whole body. */
        private void targetFlip(float t, float age) {
            // The tuck is complete by 40% of the flip. The renderer's full turn is still under way
            // at that point.
            float e = smooth(Mth.m_14036_(t * 2.5f, 0f, 1f));
            float wob = Mth.m_14031_(age * 1.30f) * 0.05f;
            legs(Mth.m_14179_(e, 0.10f, -1.50f), 0.10f, Mth.m_14179_(e, -0.05f, -1.40f), -0.10f);   // knees up into the tuck
            // TUCKED: the body pitches forward (~0.95 rad ≈ 54°).
            torso(Mth.m_14179_(e, 0.14f, 0.95f) + wob, 0f, Mth.m_14179_(e, 0f, 0.10f) + wob * 0.5f);
            head(Mth.m_14179_(e, -0.16f, -0.85f), 0f, wob);
            arm(true, Mth.m_14179_(e, -0.34f, -1.30f), 0f, Mth.m_14179_(e, 0.72f, 0.55f));
            arm(false, Mth.m_14179_(e, 0.12f, -1.25f), 0f, Mth.m_14179_(e, -0.60f, -0.55f));
        }

        /** Dash kick: body pitched hard, arms flung wide, both legs kicked out,
         *  shaking with the effort. */
        private void targetDashKick(float t, float age) {
            // The kick pose is reached by t = 0.2, which is quicker than the 4-tick spin-up of the
            // renderer's roll on a short phase.
            float e = smooth(Mth.m_14036_(t * 5f, 0f, 1f));
            float wob = Mth.m_14031_(age * 1.90f) * 0.06f;
            torso(Mth.m_14179_(e, 0.14f, 0.95f + wob * 0.3f), 0f, Mth.m_14179_(e, 0f, wob * 0.4f));
            head(Mth.m_14179_(e, -0.16f, -1.05f), Mth.m_14179_(e, 0f, wob * 0.6f), 0f);
            arm(true, Mth.m_14179_(e, -0.34f, -0.42f), Mth.m_14179_(e, 0f, -0.22f), Mth.m_14179_(e, 0.72f, 1.66f));
            arm(false, Mth.m_14179_(e, 0.12f, -0.42f), Mth.m_14179_(e, 0f, 0.22f), Mth.m_14179_(e, -0.60f, -1.66f));
            legs(Mth.m_14179_(e, 0.10f, 1.72f - wob * 0.18f), 0.10f,
                    Mth.m_14179_(e, -0.05f, 1.84f + wob * 0.18f), -0.10f);
            // Slot 18 goes to 0.45 during the kick.
            target[18] = Mth.m_14179_(e, 0f, 0.45f);
        }

        /** Sky hold: hovering with the blade raised overhead, drifting gently. */
        private void targetSkyHold(float t, float age, float yd, float pr) {
            float e = smooth(Mth.m_14036_(t * 3f, 0f, 1f));
            float drift = Mth.m_14031_(age * 0.35f);
            legs(Mth.m_14179_(e, 0.10f, 0.34f + drift * 0.10f), 0.06f,
                    Mth.m_14179_(e, -0.05f, -0.18f - drift * 0.08f), -0.06f);
            torso(Mth.m_14179_(e, 0.14f, -0.08f), drift * 0.05f, drift * 0.03f);
            head(yd + Mth.m_14179_(e, 0f, 0.30f), pr - drift * 0.10f, 0f);
            arm(true, Mth.m_14179_(e, -0.34f, -2.55f), Mth.m_14179_(e, 0f, -0.30f), Mth.m_14179_(e, 0.72f, 0.34f));
            arm(false, Mth.m_14179_(e, 0.12f, -0.45f), 0f, Mth.m_14179_(e, -0.60f, -1.05f));
            // Lift the body while hovering.
            target[18] = Mth.m_14179_(e, 0f, 0.55f + drift * 0.18f);
        }

        /** Sky slash: a fast repeating swing, the torso twisting with the blade
         *  and the legs scissoring. */
        private void targetSkySlash(float t, float age) {
            float e = smooth(Mth.m_14036_(t * 4f, 0f, 1f));
            // About a 3-tick swing period. The blend rate of 0.92 for this phase lets the pose
            // actually follow swings this fast.
            float cycle = age * 2.1f;
            float s = Mth.m_14031_(cycle);
            float c = Mth.m_14089_(cycle);
            torso(Mth.m_14179_(e, 0.14f, -0.05f + c * 0.07f), s * 0.56f, s * 0.10f);
            head(-0.10f + c * 0.18f, -s * 0.42f, s * 0.06f);
            float tuck = -1.15f - s * 0.12f;
            arm(true, Mth.m_14179_(e, -0.34f, -2.30f + s * 1.10f), c * 0.95f, 0.34f);       // blade arm swinging
            arm(false, Mth.m_14179_(e, 0.12f, -0.60f), 0f, tuck);
            legs(Mth.m_14179_(e, 0.10f, 0.55f + c * 0.10f), 0.05f,
                    Mth.m_14179_(e, -0.05f, 0.72f - c * 0.10f), -0.05f);
            target[18] = Mth.m_14179_(e, 0f, 0.35f + s * 0.28f);
        }

        /** Sky fall: drooping forward, limbs loose, a slow sway. */
        private void targetSkyFall(float t, float age) {
            float s = Mth.m_14031_(age * 0.50f) * 0.05f;
            legs(0.30f + s, 0.08f, -0.15f - s, -0.08f);
            torso(0.26f, s * 1.5f, s * 0.6f);      // drooping forward as he falls
            head(-0.24f, -s, 0f);
            arm(true, -0.90f, 0.10f, 0.50f);
            arm(false, -0.35f, -0.10f, -0.70f);
            target[18] = 0.45f + 0.10f * Mth.m_14031_(age * 0.8f);
        }

        /** Drink: look up, reach overhead for the drink, bring it to his mouth
         *  and gulp on four beats, put it back up, let go, then a sudden jolt
         *  as it kicks in. */
        private void targetDrink(float t, float age) {
            // These tick timings must match drawDrinkReveal: grab at 8–18, beats at 22/30/40/48,
            // put back at 51–60. They line up as long as both read the same DRINK.duration.
            float ticks = t * BlinkBerserker.Phase.DRINK.duration;
            float sway = Mth.m_14031_(age * 0.10f);
            float look = smooth(ramp(ticks, 0f, 6f));           // look up
            float grab = smooth(ramp(ticks, 8f, 18f));          // reach up for it
            float toMouth = smooth(ramp(ticks, 18f, 24f));      // bring it to his mouth
            float backUp = smooth(ramp(ticks, 51f, 60f));       // put it back up
            float drop = smooth(ramp(ticks, 60f, 66f));         // let go
            // Gulp pulses on the drink beats.
            float munch = 0f; int[] nb = {22, 30, 40, 48};
            for (int b : nb) { float d = Mth.m_14154_(ticks - b);
                if (d < 2.5f) munch += (1f - d / 2.5f) * 0.55f; } munch = Mth.m_14036_(munch, 0f, 1f);
            // hold is 1 from tick 24 to tick 51.
            float hold = toMouth * (1f - backUp);               // he is holding it to his mouth
            // The jolt after letting go, decaying over a few ticks.
            float gone = (1f - drop) * smooth(ramp(ticks, 61f, 63f)) * (float) Math.exp(-Mth.m_14036_(ticks - 62f, 0f, 9f) * 0.45f);
            legs(-0.16f - gone * 0.25f, 0.14f, 0.12f + gone * 0.20f, -0.16f);
            float lean = hold * (0.22f + 0.20f * munch);        // leans back while drinking, more on each gulp
            torso(-lean + gone * 0.55f + (1f - hold) * 0.06f, sway * 0.10f * (1f - hold * 0.6f), sway * 0.06f);
            float chin = -0.42f * look - hold * (0.55f + 0.22f * munch);   // head tipped back to drink
            head(chin + gone * 0.35f, gone * Mth.m_14031_((ticks - 61f) * 1.6f) * 0.45f, -sway * 0.10f * (1f - gone));
            // Right arm: up overhead, down to the mouth, back up, then down.
            float rX = -0.34f;
            // Each stage lerps from the previous result, so the arm passes overhead, mouth,
            // overhead and rest without jumps even where stages meet.
            rX = Mth.m_14179_(grab, rX, -2.62f);
            rX = Mth.m_14179_(toMouth, rX, -1.30f - munch * 0.10f);
            rX = Mth.m_14179_(backUp, rX, -2.55f);
            rX = Mth.m_14179_(drop, rX, -0.34f);
            float rZ = 0.30f;
            rZ = Mth.m_14179_(grab, rZ, 0.16f);
            rZ = Mth.m_14179_(toMouth, rZ, 0.46f);
            rZ = Mth.m_14179_(backUp, rZ, 0.16f);
            rZ = Mth.m_14179_(drop, rZ, 0.30f);
            arm(true, rX, -0.12f * (1f - drop), rZ);
            // Off hand comes in while he drinks, rubbing back and forth.
            float rub = hold * Mth.m_14031_((ticks - 20f) * 0.9f) * 0.12f;
            float lX = 0.12f;
            lX = Mth.m_14179_(toMouth, lX, -0.48f);
            // Squaring backUp delays the off-hand's retreat until the drink is well on its way
            // back up.
            lX = Mth.m_14179_(backUp * backUp, lX, 0.02f);
            lX = Mth.m_14179_(drop, lX, 0.12f);
            arm(false, lX, 0.10f, Mth.m_14179_(hold, -0.30f, -0.62f) + rub);
            // Slot 18 dips slightly while drinking, then jumps with the jolt.
            target[18] = -hold * 0.12f + gone * 0.45f;
        }
    }
}
