/*
 * Draws the Netsha boss on the client from several FloralGeometry models chosen by entity state:
 * the twisted horror model with a greatsword item, or the knight model with a bloom that grows
 * beneath it in phase 2. Animation names and times are derived from the action id, phase and
 * action age. They are reused by attach(), so the held stone and sigils follow the animated hands.
 * Action effects (sigils, thorn crowns, slash arc) are drawn afterwards in the same yaw-rotated
 * frame. Slam waves come after that frame is popped, since their offsets are in world axes.
 */
package cn.ixvemex.generated.netshafloralboss;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class NetshaRenderer extends EntityRenderer<NetshaEntity> {
    private final FloralGeometry knight = new FloralGeometry("netsha_knight_r26");
    private final FloralGeometry bloom = new FloralGeometry("bloom_r24");
    private final FloralGeometry horror = new FloralGeometry("horror_combat_r36");
    private final FloralGeometry wave = new FloralGeometry("slam_wave_r24");
    private final FloralGeometry arc = new FloralGeometry("slash_arc_r22");
    private final FloralGeometry sigil = new FloralGeometry("cast_sigil_r22");
    private final FloralGeometry crown = new FloralGeometry("thorn_crown_r22");
    private final ItemRenderer items;
    private final net.minecraft.client.renderer.block.BlockRenderDispatcher blocks;

    /**
     * raw stays 0 outside phase 2, grows over 40 ticks during action 1 and is otherwise 1. With
     * smoothstep, age 10 gives raw 0.25 and growth 0.15625, while age 20 gives raw 0.5 and growth
     * 0.5.
     */
    static float bloomGrowth(NetshaEntity entity, float partial) {
        float raw = entity.phase() != 2 ? 0.0f : entity.action() == 1
                ? Mth.m_14036_((entity.actionAge() + partial) / 40.0f, 0.0f, 1.0f)
                : 1.0f;
        // Smoothstep easing of the phase-2 bloom growth.
        return raw * raw * (3.0f - 2.0f * raw);
    }

    public NetshaRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.8f;
        items = context.m_174025_();
        blocks = context.m_234597_();
    }

    /** Renders the held stone block attached to the model's left hand bone. */
    private void heldStone(
            FloralGeometry model,
            String animation,
            float time,
            NetshaEntity entity,
            PoseStack pose,
            MultiBufferSource buffers,
            int packedLight,
            boolean twisted) {
        // Push/pop keeps the stone's hand offset and scale from leaking into later draws.
        pose.m_85836_();
        model.attach(pose, "hand_l", animation, time);
        // Offsets are given in sixteenths of a block.
        double x = twisted ? -5.70 / 16.0 : -4.44 / 16.0;
        double y = twisted ? 15.44 / 16.0 : 13.80 / 16.0;
        pose.m_85837_(x, y, -0.12);
        pose.m_85841_(0.95f, 0.95f, 0.95f);
        // The block model spans 0 to 1 on each axis, so shifting by -0.5 after scaling centres the
        // stone on the hand point.
        pose.m_85837_(-0.5, -0.5, -0.5);
        blocks.m_110912_(
                entity.heldStoneState(),
                pose,
                buffers,
                packedLight,
                net.minecraft.client.renderer.texture.OverlayTexture.f_118083_);
        pose.m_85849_();
    }

    private static net.minecraft.resources.ResourceLocation location(String path) {
        return new net.minecraft.resources.ResourceLocation("netsha_floral_boss", path);
    }

    @Override
    public ResourceLocation m_5478_(NetshaEntity entity) {
        return location("textures/entity/netsha_knight_r23.png");
    }

    @Override
    public boolean m_5523_(
            NetshaEntity entity, net.minecraft.client.renderer.culling.Frustum camera,
            double x, double y, double z) {
        // While an action runs, the entity box is also passed through m_82377_ with waveReach()+3,
        // 5 and waveReach()+3 and tested, so effects reaching past the body are not culled with
        // it.
        return super.m_5523_(entity, camera, x, y, z) || entity.action() != 0
                && camera.m_113029_(entity.m_20191_().m_82377_(entity.waveReach() + 3.0,
                        5.0, entity.waveReach() + 3.0));
    }

    /**
     * Effects reuse the knight texture and a constant light value instead of the entity's
     * packedLight. They always play the model's "idle" animation.
     */
    private void effect(
            FloralGeometry model,
            String name,
            PoseStack matrices,
            net.minecraft.client.renderer.MultiBufferSource buffers,
            float time) {
        model.render(matrices,
                buffers.m_6299_(net.minecraft.client.renderer.RenderType.m_110488_(
                        location("textures/entity/netsha_knight_r23.png"))),
                15728880, "animation." + name + ".idle", time, true, 1.0f, true);
    }

    @Override
    public void m_7392_(
            NetshaEntity entity,
            float yaw,
            float partial,
            PoseStack pose,
            MultiBufferSource buffers,
            int packedLight) {
        // When entity.m_20145_() holds, only the base renderer runs and every model and effect is
        // skipped.
        if (entity.m_20145_()) {
            super.m_7392_(entity, yaw, partial, pose, buffers, packedLight);
            return;
        }
        float actionAge = entity.actionAge() + partial;
        float bloomGrowth = bloomGrowth(entity, partial);
        // Priority order: dormant, then walk or idle when there is no action (split at a 0.01
        // threshold), then the CombatAction's own name.
        String phase = entity.dormant() ? "dormant"
                : entity.action() == 0
                ? (entity.f_267362_.m_267731_() > 0.01f ? "walk" : "idle")
                : CombatAction.fromId(entity.action()).animationName();
        String phase2 = entity.phase() == 2 && entity.action() != 1
                && entity.active() ? "_phase2" : "";
        // For example, action 11 in phase 2 yields
        // "animation.netsha_knight_r26.sword_throw_phase2". Action 1 never receives the phase-2
        // suffix unless it is action 11.
        String animation = "animation.netsha_knight_r26."
                + (entity.action() == 11
                ? "sword_throw"
                : entity.arrayCast() ? "thorns" : phase)
                + (entity.action() == 11 && entity.phase() == 2 ? "_phase2"
                : phase2);
        // Animation time is in seconds: ticks divided by 20, so an action age of 30 gives 1.5.
        // Dormant bosses freeze at 0, and the slam (action 10) uses its own timing.
        float time = entity.dormant() ? 0.0f
                : (entity.action() == 10
                ? entity.slamAnimationTime(partial)
                : (entity.action() == 0 ? entity.f_19797_ + partial : actionAge) / 20.0f);

        // Inactive bosses keep their rest yaw; otherwise body yaw while idle, cast yaw during actions.
        float renderYaw = !entity.active()
                ? entity.restYaw()
                : entity.action() == 0
                ? Mth.m_14189_(partial, entity.f_20884_,
                entity.f_20883_)
                : entity.castYaw();
        // Outer frame for the body and in-place effects; it is popped before the slam waves are
        // drawn.
        pose.m_85836_();
        pose.m_252781_(com.mojang.math.Axis.f_252436_
                .m_252977_(180.0f - renderYaw));
        // While entity.f_20919_ is positive the body tips 1.5 degrees per tick, capped at 85. For
        // example, 40 ticks gives 60 degrees, and the cap is reached after about 57 ticks.
        if (entity.f_20919_ > 0) {
            pose.m_252781_(com.mojang.math.Axis.f_252403_
                    .m_252977_(Math.min(85.0f,
                            (entity.f_20919_ + partial) * 1.5f)));
        }
        if (entity.twisted()) {
            String horrorPhase = entity.action() == 0
                    ? (entity.f_267362_.m_267731_() > 0.01f ? "chase" : "idle")
                    : entity.arrayCast() ? "array" : phase;
            String horrorAnimation = "animation.horror_combat_r36."
                    + (entity.action() == 11 ? "sword_throw" : horrorPhase);
            horror.render(pose,
                    buffers.m_6299_(net.minecraft.client.renderer.RenderType
                            .m_110458_(location(
                                    "textures/entity/horror_netsha_r28_atlas.png"))),
                    packedLight, horrorAnimation, time, true, 1.0f, true);
            if (!entity.swordAway()) {
                pose.m_85836_();
                horror.attach(pose, "hand_r", horrorAnimation, time);
                // Positions the greatsword item in the right hand, then scales it by 1.35. Skipped
                // while swordAway() holds.
                pose.m_85837_(0.35625, 0.5975, 0.0);
                pose.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(-90.0f));
                pose.m_85841_(1.35f, 1.35f, 1.35f);
                pose.m_85837_(0.0, 0.1875, 0.0);
                items.m_269128_(
                        new net.minecraft.world.item.ItemStack(
                                GeneratedMod.TWISTED_GREATSWORD.get()),
                        net.minecraft.world.item.ItemDisplayContext.NONE,
                        packedLight,
                        net.minecraft.client.renderer.texture.OverlayTexture
                                .f_118083_,
                        pose, buffers, entity.m_9236_(), entity.m_19879_());
                pose.m_85849_();
            }
            // The stone shows only from tick 10 up to, but not including, tick 28 of action 9.
            if (entity.action() == 9
                    && actionAge >= 10.0f && actionAge < 28.0f) {
                heldStone(horror, horrorAnimation, time, entity,
                        pose, buffers, packedLight, true);
            }
        } else {
            // Once the bloom has nearly grown in, hide the knight's legs; the knight is
            // raised with the bloom's growth.
            Set<String> hiddenBones = new HashSet<>();
            if (bloomGrowth > 0.9f) {
                hiddenBones.add("leg_l");
                hiddenBones.add("leg_r");
            }
            if (entity.swordAway()) hiddenBones.add("sword");
            knight.setHiddenBones(hiddenBones);
            // The head follows the look direction only while active. Pitch is scaled by 0.2, and
            // the wrapped head-to-render yaw difference by 0.35, clamped to ±20. A 40-degree
            // difference gives 14, and 80 gives 20.
            knight.setExtraRotations(!entity.active() ? Map.of() : Map.of(
                    "head", new float[]{
                            entity.m_146909_() * 0.2f,
                            Mth.m_14036_(Mth.m_14177_(
                                    entity.f_20885_ - renderYaw) * 0.35f, -20.0f, 20.0f),
                            0.0f}));
            pose.m_85836_();
            // Lifts the knight up to 0.95 blocks as the bloom grows beneath it.
            pose.m_252880_(0.0f, 0.95f * bloomGrowth, 0.0f);
            knight.render(pose,
                    buffers.m_6299_(net.minecraft.client.renderer.RenderType.m_110458_(m_5478_(entity))),
                    packedLight, animation, time, true, 1.0f, true);
            if (entity.action() == 9
                    && actionAge >= 10.0f && actionAge < 28.0f) {
                heldStone(knight, animation, time, entity, pose,
                        buffers, packedLight, false);
            }
            // Cast sigil at the left hand during casting actions.
            if (((entity.action() == 4 || entity.action() == 1
                    || entity.action() == 6)
                    || entity.phase() == 2
                    && (entity.action() == 3 || entity.action() == 5))
                    && actionAge > 3.0f) {
                pose.m_85836_();
                knight.attach(pose, "hand_l", animation, time);
                pose.m_85837_(-0.2775, 0.8625, -0.09);
                float scale = Math.min(1.0f, (actionAge - 3.0f) / 6.0f)
                        * Math.min(1.0f, (CombatAction.fromId(entity.action())
                        .duration() - actionAge) / 5.0f);
                pose.m_85841_(scale, scale, scale);
                pose.m_252781_(com.mojang.math.Axis.f_252403_.m_252977_(actionAge * 9.0f));
                effect(sigil, "cast_sigil_r22", pose, buffers, time);
                pose.m_85849_();
            }
            // Pops the knight lift before the bloom, so the bloom stays on the ground.
            pose.m_85849_();
            if (bloomGrowth > 0.0f) {
                pose.m_85836_();
                pose.m_85841_(1.30f * bloomGrowth, 1.20f * bloomGrowth,
                        1.30f * bloomGrowth);
                float releaseAge = entity.devourReleaseAge();
                Map<String, float[]> extraRotations = Map.of();
                // A negative devourReleaseAge skips the override. Otherwise the jaws blend over 4
                // ticks from the authored angle at release time toward 22 degrees. Between ticks
                // 48 and 52 the multiplier falls from 1 to 0, closing them.
                if (entity.action() == 6 && releaseAge >= 0.0f) {
                    float openProgress = Mth.m_14036_(
                            (actionAge - releaseAge) / 4.0f, 0.0f, 1.0f);
                    float authoredOpen = bloom.rotationX("upper_jaw",
                            "animation.bloom_r24.devour",
                            releaseAge / 20.0f);
                    float open = Mth.m_14179_(
                            openProgress, authoredOpen, 22.0f)
                            * Mth.m_14036_((52.0f - actionAge) / 4.0f,
                            0.0f, 1.0f);
                    // After the devour release the jaws open symmetrically, then close near the end.
                    extraRotations = Map.of("upper_jaw", new float[]{open, 0.0f, 0.0f},
                            "lower_jaw", new float[]{-open, 0.0f, 0.0f});
                }
                bloom.setOverrideRotations(extraRotations);
                String bloomAction = entity.action() == 11
                        ? (entity.phase() == 2 ? "sword_throw_phase2"
                        : "sword_throw") : phase;
                bloom.render(pose,
                        buffers.m_6299_(net.minecraft.client.renderer.RenderType.m_110458_(
                                location("textures/entity/bloom_pale_r23.png"))),
                        packedLight, "animation.bloom_r24." + bloomAction, time,
                        true, 1.0f, true);
                pose.m_85849_();
            }
        }
        // Ground sigil under the boss during these actions.
        if ((entity.action() == 1 || entity.action() == 4
                || entity.action() == 6 || entity.action() == 8) && actionAge > 2.0f) {
            pose.m_85836_();
            pose.m_85837_(0.0, 0.09, 0.0);
            pose.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(90.0f));
            pose.m_252781_(com.mojang.math.Axis.f_252403_.m_252977_(-actionAge * 3.0f));
            float scale = Mth.m_14036_(
                    Math.min(actionAge / 8.0f,
                            (CombatAction.fromId(entity.action()).duration() - actionAge) / 6.0f),
                    0.0f, 1.0f);
            float size = (entity.phase() == 2 ? 2.10f : 1.25f) * scale;
            pose.m_85841_(size, size, 0.12f);
            effect(sigil, "cast_sigil_r22", pose, buffers, time);
            pose.m_85849_();
        }
        // Thorn crown expanding after the slam lands.
        if (entity.action() == 10 && entity.slamLandAge() >= 0
                && actionAge - entity.slamLandAge() < 16.0f) {
            float eruption = actionAge - entity.slamLandAge();
            pose.m_85836_();
            float size = (float) entity.slamRadius() * (0.25f + eruption / 16.0f);
            pose.m_85841_(size, Math.max(0.05f, 1.0f - eruption / 16.0f), size);
            effect(crown, "thorn_crown_r22", pose, buffers, time);
            pose.m_85849_();
        }
        // Slash arc scaled to the melee reach.
        if (entity.action() == 5
                && actionAge >= 9.0f && actionAge < 15.0f) {
            pose.m_85836_();
            pose.m_85837_(0.0, 1.05 + 0.35f * bloomGrowth, 0.0);
            float size = (float) (entity.meleeReach() / 1.56)
                    * (0.85f + (actionAge - 9.0f) * 0.035f);
            pose.m_85841_(size, 1.0f, size);
            pose.m_252781_(com.mojang.math.Axis.f_252436_
                    .m_252977_(-(actionAge - 10.0f) * 10.0f));
            effect(arc, "slash_arc_r22", pose, buffers, time);
            pose.m_85849_();
        }
        // Crown rings start at tick 16 of action 3 and tick 22 of action 1. The radius grows 0.38
        // per tick from 1, while the height shrinks over 17 ticks down to 0.04.
        if (((entity.action() == 3
                && actionAge >= 16.0f && actionAge < 27.0f)
                || (entity.action() == 1
                && actionAge >= 22.0f && actionAge < 39.0f))) {
            pose.m_85836_();
            float duration = entity.action() == 3 ? 16 : 22;
            float elapsed = actionAge - duration;
            float radius = 1.0f + elapsed * 0.38f;
            pose.m_85841_(radius, Math.max(0.04f, 1.0f - elapsed / 17.0f), radius);
            effect(crown, "thorn_crown_r22", pose, buffers, time);
            pose.m_85849_();
        }
        // Closes the yaw-rotated frame; wave offsets are world-axis differences from the boss
        // position, so they must not be rotated.
        pose.m_85849_();
        // Slam waves are drawn at their positions relative to the boss.
        if (entity.action() == 3
                && actionAge >= 16.0f && actionAge < 27.0f) {
            for (int index = 0; index < entity.waveCount(); index++) {
                // Clamping the age at 24 stops the waves advancing while fade brings them from
                // full height to zero between ticks 24 and 27.
                Vec3 offset = entity.wavePosition(Math.min(actionAge, 24.0f), index)
                        .m_82546_(entity.m_20182_());
                pose.m_85836_();
                pose.m_85837_(offset.f_82479_, offset.f_82480_ + 0.06,
                        offset.f_82481_);
                pose.m_252781_(com.mojang.math.Axis.f_252436_
                        .m_252977_(180.0f - entity.waveYaw(index)));
                float fade = Mth.m_14036_((27.0f - actionAge) / 3.0f, 0.0f, 1.0f);
                pose.m_85841_(2.90f, 1.60f * fade, 1.60f);
                effect(wave, "slam_wave_r24", pose, buffers, time);
                pose.m_85849_();
                // Two smaller trailing echoes behind each wave.
                for (int echo = 1; echo <= 2; echo++) {
                    // Each echo lags the wave by 0.65 ticks per step, clamped to ticks 15–24, and
                    // is narrower and flatter.
                    float echoAge = Math.max(15.0f, Math.min(actionAge - echo * 0.65f, 24.0f));
                    Vec3 echoOffset = entity.wavePosition(echoAge, index)
                            .m_82546_(entity.m_20182_());
                    pose.m_85836_();
                    pose.m_85837_(echoOffset.f_82479_, echoOffset.f_82480_ + 0.07,
                            echoOffset.f_82481_);
                    pose.m_252781_(com.mojang.math.Axis.f_252436_
                            .m_252977_(180.0f - entity.waveYaw(index)));
                    pose.m_85841_(2.90f * (1.0f - echo * 0.16f),
                            (0.75f - echo * 0.18f) * fade, 0.70f);
                    effect(wave, "slam_wave_r24", pose, buffers, time);
                    pose.m_85849_();
                }
            }
        }
        // The base renderer runs after every push has been popped, so it sees the pose stack as it
        // was passed in.
        super.m_7392_(entity, yaw, partial, pose, buffers, packedLight);
    }
}
