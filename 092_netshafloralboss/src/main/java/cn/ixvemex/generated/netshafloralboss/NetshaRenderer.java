/*
 * Draws the boss on the client by building an animation name from the entity's phase, action id,
 * action age and flags, then drawing either the twisted creature with a sword item or the knight
 * with a bloom growing beneath it, and finally timed effect models. The models are fields shared
 * by every entity this renderer draws. For that reason, hidden bones and extra or override
 * rotations are set again right before each render call. One outer pose push covers the body and
 * most effects. It is popped before the slam waves, which are placed from world positions relative
 * to the entity and so ignore body yaw and echo scale.
 */
package cn.ixvemex.generated.netshafloralboss;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.resources.ResourceLocation;

public final class NetshaRenderer extends EntityRenderer<NetshaEntity> {
    private final FloralGeometry knight = new FloralGeometry("netsha_knight_r26");
    private final FloralGeometry bloom = new FloralGeometry("bloom_r24");
    private final FloralGeometry horror = new FloralGeometry("horror_combat_r36");
    private final FloralGeometry awakenedModel = new FloralGeometry("awakened_netsha");
    private final FloralGeometry wave = new FloralGeometry("slam_wave_r24");
    private final FloralGeometry arc = new FloralGeometry("slash_arc_r22");
    private final FloralGeometry sigil = new FloralGeometry("cast_sigil_r22");
    private final FloralGeometry crown = new FloralGeometry("thorn_crown_r22");
    private final ItemRenderer items;
    private final net.minecraft.client.renderer.block.BlockRenderDispatcher blocks;

    /** Smoothstepped bloom growth: none outside phase 2, growing in during action 1, full otherwise. */
    static float bloomGrowth(NetshaEntity e, float partial) {
        // Growth only rises during action 1 in phase 2, over 40 ticks; for example actionAge 20
        // with partial 0 gives 0.5.
        float growth = e.phase() != 2 ? 0f
                : e.action() == 1 ? net.minecraft.util.Mth.m_14036_(
                (e.actionAge() + partial) / 40f, 0f, 1f)
                : 1f;
        // The smoothstep 3t²−2t³ eases both ends: t 0.5 stays 0.5, t 0.25 becomes 0.15625.
        return growth * growth * (3f - 2f * growth);
    }

    public NetshaRenderer(EntityRendererProvider.Context context) {
        super(context);
        f_114477_ = 0.8f;
        items = context.m_174025_();
        blocks = context.m_234597_();
    }

    private void heldStone(FloralGeometry model, String animation, float animationTime,
                           NetshaEntity e, PoseStack p, MultiBufferSource buffers, int light,
                           boolean twisted) {
        p.m_85836_();
        model.attach(p, "hand_l", animation, animationTime);
        // The twisted creature's hand needs a different offset from the knight's, so the stone
        // sits in its grip.
        p.m_85837_(twisted ? -5.70 / 16 : -4.44 / 16, twisted ? 15.44 / 16
                : 13.80 / 16, -0.12);
        p.m_85841_(0.95f, 0.95f, 0.95f);
        // After the 0.95 scale, shifting by half a unit centres the unit-sized block model on the
        // hand point instead of hanging it off one corner.
        p.m_85837_(-0.5, -0.5, -0.5);
        blocks.m_110912_(e.heldStoneState(), p, buffers, light,
                net.minecraft.client.renderer.texture.OverlayTexture.f_118083_);
        p.m_85849_();
    }

    private static ResourceLocation location(String path) {
        return new ResourceLocation("netsha_floral_boss", path);
    }

    @Override
    public ResourceLocation m_5478_(NetshaEntity e) {
        return location("textures/entity/netsha_knight_r23.png");
    }

    @Override
    public boolean m_5523_(NetshaEntity e, net.minecraft.client.renderer.culling.Frustum f,
                           double x, double y, double z) {
        // Keep rendering while an action runs so its effects stay visible around the entity.
        return super.m_5523_(e, f, x, y, z)
                || e.action() != 0
                && f.m_113029_(e.m_20191_().m_82377_(e.waveReach() + 3,
                5, e.waveReach() + 3));
    }

    private void effect(FloralGeometry model, String name, PoseStack p,
                        MultiBufferSource buffers, float animationTime) {
        // Effects always use full-bright light 0xF000F0 and the knight texture, and play the
        // model's "idle" animation.
        model.render(p, buffers.m_6299_(RenderType.m_110488_(location(
                        "textures/entity/netsha_knight_r23.png"))), 0xF000F0,
                "animation." + name + ".idle", animationTime, true, 1f, true);
    }

    @Override
    public void m_7392_(NetshaEntity e, float yaw, float a, PoseStack p,
                        MultiBufferSource buffers, int light) {
        // When m_20145_ is true, only the base renderer runs and no model is drawn.
        if (e.m_20145_()) {
            super.m_7392_(e, yaw, a, p, buffers, light);
            return;
        }
        float age = e.actionAge() + a;
        float growth = bloomGrowth(e, a);
        // Dormant overrides everything. Action 0 picks walk or idle from the m_267731_ speed
        // threshold of .01. Any other id takes its CombatAction animation name.
        String action = e.dormant() ? "dormant"
                : e.action() == 0
                ? e.f_267362_.m_267731_() > .01f ? "walk" : "idle"
                : CombatAction.fromId(e.action()).animationName();
        // The "_phase2" suffix applies only when active in phase 2, and not during action 1, which
        // is when the bloom grows in.
        String state = e.phase() == 2 && e.action() != 1
                && e.active() ? "_phase2" : "";
        boolean throwing = e.action() == 11;
        boolean thorns = e.arrayCast();
        // Throw and thorn-array casts replace the action name. A throw takes the phase-2 suffix
        // from the phase alone, so action 11 in phase 2 gives
        // "animation.netsha_knight_r26.sword_throw_phase2".
        String animation = "animation.netsha_knight_r26." + (throwing
                ? "sword_throw" : thorns ? "thorns" : action)
                + (throwing && e.phase() == 2 ? "_phase2" : state);
        // Times are in seconds. With no action, f_19797_ keeps looping animations continuous. An
        // action uses its own age, so it restarts at 0 (age 30 → 1.5s). The slam uses its own
        // timing.
        float animationTime = e.dormant() ? 0f
                : e.action() == 10 ? e.slamAnimationTime(a)
                : (e.action() == 0 ? e.f_19797_ + a : age) / 20f;
        // While an action runs, the body is locked to castYaw. Otherwise it is interpolated
        // between f_20884_ and f_20883_ by the partial tick.
        float bodyYaw = !e.active() ? e.restYaw()
                : e.action() == 0
                ? net.minecraft.util.Mth.m_14189_(a, e.f_20884_, e.f_20883_) : e.castYaw();
        // Popped just before the slam waves, so the body and every effect up to there inherit the
        // echo scale and body yaw.
        p.m_85836_();
        if (e.echo()) {
            p.m_85841_(.62f, .62f, .62f);
        }
        p.m_252781_(Axis.f_252436_.m_252977_(180f - bodyYaw));
        // The tilt grows 1.5 degrees per tick and caps at 85; f_20919_ 20 gives 30 degrees.
        if (e.f_20919_ > 0) {
            p.m_252781_(Axis.f_252403_.m_252977_(Math.min(85f,
                    (e.f_20919_ + a) * 1.5f)));
        }
        if (e.twisted()) {
            FloralGeometry creature = e.metaAppearance() ? awakenedModel : horror;
            // The creature model has its own names: "chase" for moving and "array" for the thorn
            // cast.
            String creatureAction = e.action() == 0
                    ? e.f_267362_.m_267731_() > .01f ? "chase" : "idle"
                    : thorns ? "array" : action;
            String prefix = e.metaAppearance() ? "awakened_netsha" : "horror_combat_r36";
            String pose = "animation." + prefix + "." + (throwing
                    ? "sword_throw" : creatureAction);
            creature.render(p, buffers.m_6299_(RenderType.m_110458_(location(
                    "textures/entity/horror_netsha_r28_atlas.png"))), light,
                    pose, animationTime, true, 1f, true);
            if (!e.swordAway()) {
                p.m_85836_();
                creature.attach(p, "hand_r", pose, animationTime);
                // Moves from the hand_r bone to the grip, turns the item 90 degrees and enlarges
                // it 1.35 times before drawing it with no display transform.
                p.m_85837_(.35625, .59750, 0.0);
                p.m_252781_(Axis.f_252529_.m_252977_(-90f));
                p.m_85841_(1.35f, 1.35f, 1.35f);
                p.m_85837_(0.0, .1875, 0.0);
                items.m_269128_(new net.minecraft.world.item.ItemStack(e.metaAppearance()
                                ? AwakeningEquipment.BOSS_SWORD.get() : GeneratedMod.TWISTED_GREATSWORD.get()),
                        net.minecraft.world.item.ItemDisplayContext.NONE, light,
                        net.minecraft.client.renderer.texture.OverlayTexture.f_118083_,
                        p, buffers, e.m_9236_(), e.m_19879_());
                p.m_85849_();
            }
            // The stone shows only for action 9 ages 10 up to 28; the knight branch uses the same
            // window.
            if (e.action() == 9 && age >= 10 && age < 28) {
                heldStone(creature, pose, animationTime, e, p, buffers, light, true);
            }
        } else {
            // Rebuilt every frame because the knight model is shared: legs hide once the bloom is
            // nearly grown (above .9), and the sword bone hides while the sword is away.
            java.util.Set<String> hidden = new java.util.HashSet<>();
            if (growth > .9f) {
                hidden.add("leg_l");
                hidden.add("leg_r");
            }
            if (e.swordAway()) {
                hidden.add("sword");
            }
            knight.setHiddenBones(hidden);
            // The head pitch follows m_146909_ at 20%. The head-to-body yaw gap is wrapped, scaled
            // by .35 and clamped to ±20: a 40 degree gap gives 14, a 60 degree gap gives 20.
            knight.setExtraRotations(!e.active() ? java.util.Map.of() : java.util
                    .Map.of("head", new float[]{e.m_146909_() * .2f,
                            net.minecraft.util.Mth.m_14036_(net.minecraft.util
                                    .Mth.m_14177_(e.f_20885_ - bodyYaw) * .35f,
                                    -20f, 20f), 0f}));
            // This inner push lifts only the knight and its hand sigil; it is popped before the
            // bloom is drawn, so the bloom stays on the ground.
            p.m_85836_();
            // Lift the knight as the bloom grows beneath it.
            p.m_252880_(0f, .95f * growth, 0f);
            knight.render(p, buffers.m_6299_(RenderType.m_110458_(m_5478_(e))),
                    light, animation, animationTime, true, 1f, true);
            if (e.action() == 9 && age >= 10 && age < 28) {
                heldStone(knight, animation, animationTime, e, p, buffers, light, false);
            }
            // Actions 4, 1 and 6 always show a hand sigil; actions 3 and 5 show one only in phase
            // 2.
            if (e.action() == 4 || e.action() == 1
                    || e.action() == 6
                    || e.phase() == 2 && (e.action() == 3
                    || e.action() == 5)) {
                if (age > 3) {
                    p.m_85836_();
                    knight.attach(p, "hand_l", animation, animationTime);
                    p.m_85837_(-4.44 / 16, 13.80 / 16, -.09);
                    float length = CombatAction.fromId(e.action()).duration();
                    // Ramps in over 6 ticks after age 3 and out over the last 5 ticks of the
                    // action; with duration 30, age 6 gives 0.5 and age 28 gives 0.4.
                    float pulse = Math.min(1f, (age - 3) / 6f)
                            * Math.min(1f, (length - age) / 5f);
                    p.m_85841_(pulse, pulse, pulse);
                    p.m_252781_(Axis.f_252403_.m_252977_(age * 9f));
                    effect(sigil, "cast_sigil_r22", p, buffers, animationTime);
                    p.m_85849_();
                }
            }
            p.m_85849_();
            if (growth > 0f) {
                p.m_85836_();
                // Bloom size follows growth, so it is drawn only in phase 2.
                p.m_85841_(1.3f * growth, 1.2f * growth, 1.3f * growth);
                float release = e.devourReleaseAge();
                java.util.Map<String, float[]> jaw = java.util.Map.of();
                // A jaw override applies only during action 6 once devourReleaseAge is
                // non-negative.
                if (e.action() == 6 && release >= 0) {
                    // open rises from 0 to 1 over 4 ticks after release. The angle then blends
                    // from the upper_jaw X rotation sampled at release time toward 22, and closes
                    // again over the 4 ticks before age 52.
                    float open = net.minecraft.util.Mth.m_14036_(
                            (age - release) / 4f, 0f, 1f);
                    float release0 = bloom.rotationX("upper_jaw",
                            "animation.bloom_r24.devour", release / 20f);
                            open = net.minecraft.util.Mth.m_14179_(open,
                            release0, 22f) * net.minecraft.util.Mth
                                    .m_14036_((52f - age) / 4f, 0f, 1f);
                    // The lower jaw takes the negated angle, so the two jaws open symmetrically.
                    jaw = java.util.Map.of("upper_jaw", new float[]{open, 0f, 0f},
                            "lower_jaw", new float[]{-open, 0f, 0f});
                }
                // Set every frame, as an empty map outside the devour window, so a jaw pose left
                // on the shared model from an earlier draw is replaced.
                bloom.setOverrideRotations(jaw);
                // The bloom reuses the throw names but never the "_phase2" state suffix used for
                // other actions.
                String pose = e.action() == 11
                        ? e.phase() == 2 ? "sword_throw_phase2" : "sword_throw"
                        : action;
                bloom.render(p, buffers.m_6299_(RenderType.m_110458_(location(
                        "textures/entity/bloom_pale_r23.png"))), light,
                        "animation.bloom_r24." + pose, animationTime, true, 1f, true);
                p.m_85849_();
            }
        }
        if (e.action() == 1 || e.action() == 4
                || e.action() == 6
                || e.action() == 8) {
            // Fade ramps in over 8 ticks and out over the last 6. With duration 40 at age 4, fade
            // is 0.5, so the size is 1.05 in phase 2.
            if (age > 2) {
                p.m_85836_();
                p.m_85837_(0, .09, 0);
                p.m_252781_(Axis.f_252529_.m_252977_(90f));
                p.m_252781_(Axis.f_252403_.m_252977_(-age * 3f));
                float fade = net.minecraft.util.Mth.m_14036_(Math.min(age / 8f,
                        (CombatAction.fromId(e.action()).duration() - age) / 6f), 0f, 1f);
                float size = (e.phase() == 2 ? 2.1f : 1.25f) * fade;
                // Local Z is squashed to .12, leaving a thin disc.
                p.m_85841_(size, size, .12f);
                effect(sigil, "cast_sigil_r22", p, buffers, animationTime);
                p.m_85849_();
            }
        }
        if (e.action() == 10 && e.slamLandAge() >= 0
                && age - e.slamLandAge() < 16) {
            float since = age - e.slamLandAge();
            p.m_85836_();
            float wave = (float) e.slamRadius() * (.25f + since / 16f);
            p.m_85841_(wave, Math.max(.05f, 1f - since / 16f), wave);
            effect(crown, "thorn_crown_r22", p, buffers, animationTime);
            p.m_85849_();
        }
        if (e.action() == 5 && age >= 9 && age < 15) {
            p.m_85836_();
            p.m_85837_(0, 1.050 + .35f * growth, 0);
            // Scale the arc model to the melee reach.
            float slash = (float) (e.meleeReach() / 1.56) * (.85f + (age - 9) * .035f);
            p.m_85841_(slash, 1f, slash);
            // The arc sweeps 10 degrees per tick, starting from zero at age 10.
            p.m_252781_(Axis.f_252436_.m_252977_(-(age - 10) * 10f));
            effect(arc, "slash_arc_r22", p, buffers, animationTime);
            p.m_85849_();
        }
        if (e.action() == 3 && age >= 16 && age < 27
                || e.action() == 1 && age >= 22 && age < 39) {
            p.m_85836_();
            // The ring grows .38 per tick from radius 1; 10 ticks in, it is 4.8 wide and about .41
            // tall.
            float since = age - (e.action() == 3 ? 16 : 22);
            float crownRadius = 1f + since * .38f;
            p.m_85841_(crownRadius, Math.max(.04f, 1f - since / 17f),
                    crownRadius);
            effect(crown, "thorn_crown_r22", p, buffers, animationTime);
            p.m_85849_();
        }

        // Popping here takes the waves out of the body yaw and echo scale. Their placement comes
        // from wavePosition minus the entity position, rotated by each branch's own yaw.
        p.m_85849_();
        if (e.action() == 3 && age >= 16 && age < 27) {
            for (int branch = 0; branch < e.waveCount(); branch++) {
                // The front stops advancing at age 24 while the fade runs out over ages 24 to 27.
                net.minecraft.world.phys.Vec3 front = e.wavePosition(
                        Math.min(age, 24), branch).m_82546_(e.m_20182_());
                p.m_85836_();
                p.m_85837_(front.f_82479_, front.f_82480_ + .06, front.f_82481_);
                p.m_252781_(Axis.f_252436_.m_252977_(180f -
                        e.waveYaw(branch)));
                float fade = net.minecraft.util.Mth.m_14036_((27f - age) / 3f,
                        0f, 1f);
                p.m_85841_(2.9f, 1.6f * fade, 1.6f);
                effect(wave, "slam_wave_r24", p, buffers, animationTime);
                p.m_85849_();
                for (int echo = 1; echo <= 2; echo++) {
                    // Two trailing copies sit .65 and 1.3 ticks behind, clamped to ages 15 to 24.
                    // Each is narrower and lower: widths 2.436 and 1.972, heights .57 and .39
                    // times fade.
                    float pastAge = Math.max(15f,
                            Math.min(age - echo * .65f, 24f));
                    net.minecraft.world.phys.Vec3 at = e.wavePosition(
                            pastAge, branch).m_82546_(e.m_20182_());
                    p.m_85836_();
                    p.m_85837_(at.f_82479_, at.f_82480_ + .07, at.f_82481_);
                    p.m_252781_(Axis.f_252436_.m_252977_(180f -
                            e.waveYaw(branch)));
                    p.m_85841_(2.9f * (1f - echo * .16f),
                            (.75f - echo * .18f) * fade, .7f);
                    effect(wave, "slam_wave_r24", p, buffers, animationTime);
                    p.m_85849_();
                }
            }
        }
        // The base renderer runs last, outside every pushed pose.
        super.m_7392_(e, yaw, a, p, buffers, light);
    }
}
