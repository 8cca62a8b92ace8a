/*
 * Holds client-side copies of boss combat states and turns them into model poses and world-space
 * effects. receive stores a copy of each incoming state tag in VISUALS, keyed by UUID, and shifts
 * its "Start" tick onto the local clock. The tick handler drops entries that have expired or no
 * longer match their entity, and rewrites a copy of each live state into the boss's persistent
 * data under "ConvergenceCombat". animate and lift read the boss's state through CombatState to
 * bend the humanoid model and lower its pose. render draws each stored visual twice, once into
 * BODY and once into a glow render type, building every shape from four-vertex quads.
 */
package cn.ixvemex.generated.bossboss5f6f;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "convergence_transition", value = Dist.CLIENT)
public final class CombatClient {
    /**
     * Shared by receive, tick and render. Keys are the UUIDs from the messages. Once the map holds
     * 128 entries, states for new UUIDs are dropped, but entries already present can still be
     * updated.
     */
    private static final Map<UUID, Visual> VISUALS = new HashMap<>();
    /**
     * id is the entity id that is looked up again on every tick. uuid is compared with that
     * entity's UUID so the visual is not tied to a different entity that now has the same id.
     * state carries "Start" already shifted to local time.
     */
    private record Visual(int id, UUID uuid, ClientLevel level, CompoundTag state) {}

    /**
     * Extends RenderStateShard so that BODY can use the protected shard constants it inherits.
     */
    private static final class Layers extends RenderStateShard {
        private Layers() { super("convergence_combat", () -> {}, () -> {}); }
        /**
         * Uses QUADS mode, so every four vertex() calls form one quad, which matches how rod, ring
         * and orb emit vertices.
         */
        static final RenderType BODY = RenderType.m_173215_("convergence_combat_body",
                DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 8192, false, true,
                RenderType.CompositeState.m_110628_().m_173292_(f_173104_).m_110685_(f_110139_)
                        .m_110661_(f_110110_).m_110663_(f_110113_).m_110687_(f_110114_).m_110691_(false));
    }

    /**
     * Clears or stores one combat visual. A message whose state tests true for m_128456_ cancels
     * the visual. Any other state must have a Kind from 1 to 5 and fit under the map cap.
     */
    public static void receive(TransitionNetwork.Combat msg) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null || msg.state() == null) return;
        Entity boss = level.m_6815_(msg.bossId());
        if (msg.state().m_128456_()) {
            VISUALS.remove(msg.uuid());
            // The UUID check stops the tag from being removed from an unrelated entity that has
            // the same id.
            if (boss != null && boss.m_20148_().equals(msg.uuid())) {
                boss.getPersistentData().m_128473_("ConvergenceCombat");
            }
            return;
        }

        int kind = msg.state().m_128451_("Kind");
        if (kind < 1 || kind > 5) return;
        // A full map still accepts a state for a UUID it already holds, so a running visual can be
        // updated.
        if (VISUALS.size() >= 128 && !VISUALS.containsKey(msg.uuid())) return;

        // The state is copied so that rewriting "Start" below leaves the message's own tag
        // unchanged.
        CompoundTag state = msg.state().m_6426_();
        // mapa el tiempo del servidor
        state.m_128356_("Start", level.m_46467_() - (msg.serverTime() - state.m_128454_("Start")));
        // Example: with serverTime 1000, a stored Start of 960 and a local time of 5000, Start
        // becomes 5000 - (1000 - 960) = 4960. The local age then equals the 40 ticks the server
        // has counted.
        VISUALS.put(msg.uuid(), new Visual(msg.bossId(), msg.uuid(), level, state));

        // The boss gets its own copy, separate from the one kept in VISUALS.
        if (boss != null && boss.m_20148_().equals(msg.uuid())) {
            boss.getPersistentData().m_128365_("ConvergenceCombat", state.m_6426_());
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        // When there is no level, every visual is discarded, so none carries over to the next
        // level.
        if (level == null) { VISUALS.clear(); return; }
        if (mc.m_91104_()) return;
        // removeIf on the values view removes the matching entries from VISUALS.
        VISUALS.values().removeIf(v -> {
            Entity boss = level.m_6815_(v.id());
            // A boss that cannot be found does not by itself invalidate the visual. The visual
            // then stays until its age reaches CombatMath.duration for its Kind.
            boolean invalid = v.level() != level
                    || level.m_46467_() - v.state().m_128454_("Start") >= CombatMath.duration(v.state().m_128451_("Kind"))
                    || (boss != null && (!boss.m_20148_().equals(v.uuid()) || !boss.m_6084_() || TransitionState.active(boss)));
            if (invalid) {
                if (boss != null && boss.m_20148_().equals(v.uuid())) {
                    boss.getPersistentData().m_128473_("ConvergenceCombat");
                }
                return true;
            }
            // Reaching this line with a non-null boss means its UUID matched. The tag is rewritten
            // every tick, which restores it if something else removed it.
            if (boss != null) {
                boss.getPersistentData().m_128365_("ConvergenceCombat", v.state().m_6426_());
            }
            return false;
        });
    }

    /**
     * Blends the boss model toward a target pose for its Kind, with a weight of 0 to 1. In the
     * fade-out term, the argument (age - duration + 12) / 12 is 0 at twelve ticks before the end
     * and 1 at the end. For example, with a duration of 60 it runs from age 48 to age 60. When
     * CombatState.active is false, the model is left as it is.
     */
    public static void animate(HumanoidModel<?> model, Entity boss, float partial) {
        if (!CombatState.active(boss)) return;
        CompoundTag t = CombatState.cast(boss);
        int kind = t.m_128451_("Kind");
        float age = CombatState.age(boss) + partial;
        // fades in over the first 5 ticks and out over the last 12
        float weight = TransitionPose.smooth(age / 5f)
                * (1f - TransitionPose.smooth((age - CombatMath.duration(kind) + 12f) / 12f));
        // These are the target angles. arm and side go to the two limbs, twist and lean go to
        // f_102810_, and lean is also split onto f_102813_ and f_102814_.
        float arm = 0f, side = 0f, twist = 0f, lean = 0f;
        switch (kind) {
            case 1 -> {
                // Kind 1 winds up, releases between ticks 20 and 25, then returns to neutral
                // between ticks 30 and 44.
                float release = TransitionPose.smooth((age - 20f) / 5f);
                float recover = 1f - TransitionPose.smooth((age - 30f) / 14f);
                arm = (-2.9f + 1.6f * release) * recover; side = .2f * recover;
                twist = (.5f - 1f * release) * recover; lean = .28f * release * recover;
            }
            // Kind 2 holds the arms out, and the sideways spread fades between ticks 90 and 110.
            case 2 -> { arm = -1.3f; side = .7f * (1f - TransitionPose.smooth((age - 90f) / 20f)); lean = .15f; }
            case 3 -> {
                float swing = TransitionPose.smooth((age - 20f) / 7f);
                arm = -1.5f; twist = .7f - 1.4f * swing; side = 1f - 1.8f * swing; lean = .18f;
            }
            // Kind 4 switches between fixed poses, the arm and twist at tick 44 and the lean at
            // tick 50.
            case 4 -> { arm = age < 44f ? -1.9f : -1.35f; lean = age < 50f ? .38f : .12f; twist = age < 44f ? .35f : -.2f; }
            case 5 -> {
                // For Kind 5, the "Interrupted" flag picks a separate set of targets.
                arm = t.m_128471_("Interrupted") ? -.25f : -1.65f;
                side = t.m_128471_("Interrupted") ? .15f : .7f;
                lean = t.m_128471_("Interrupted") ? .6f : -.12f;
            }
        }
        // With weight 0 the angles set before this method are kept, and with weight 1 they are
        // replaced. The second limb mirrors side as -side.
        model.f_102811_.f_104203_ = mix(model.f_102811_.f_104203_, arm, weight);
        model.f_102811_.f_104205_ = mix(model.f_102811_.f_104205_, side, weight);
        // For Kind 1 the second limb goes to a fixed -.5 instead of following the throwing arm.
        model.f_102812_.f_104203_ = mix(model.f_102812_.f_104203_, kind == 1 ? -.5f : arm, weight);
        model.f_102812_.f_104205_ = mix(model.f_102812_.f_104205_, -side, weight);
        model.f_102810_.f_104204_ = mix(model.f_102810_.f_104204_, twist, weight);
        model.f_102810_.f_104203_ = mix(model.f_102810_.f_104203_, lean, weight);
        model.f_102813_.f_104203_ = mix(model.f_102813_.f_104203_, -lean * .7f, weight);
        model.f_102814_.f_104203_ = mix(model.f_102814_.f_104203_, lean * .7f, weight);
        // The optional "mantle" and "halo" parts are set only if present, and they are scaled by
        // weight instead of blended.
        if (model.f_102810_.m_233562_("mantle"))
            model.f_102810_.m_171324_("mantle").f_104203_ = -.25f * weight;
        if (model.f_102810_.m_233562_("halo"))
            model.f_102810_.m_171324_("halo").f_104204_ = age * .07f * weight;
        model.f_102809_.m_104315_(model.f_102808_);
    }

    /**
     * Linear interpolation. For example, mix(0, -1.3, .5) gives -.65.
     */
    private static float mix(float a, float b, float weight) { return a + (b - a) * weight; }

    /**
     * Lowers the pose stack for Kind 5 only. The lift rises to .7 over the first 20 ticks and
     * falls away between ticks 130 and 140. If the cast is interrupted, it also fades over 8 ticks
     * starting at the stored "Break" tick. At full lift the stack moves by -.7 / 1.3, about -0.54,
     * on the y axis.
     */
    public static void lift(Entity boss, PoseStack stack, float partial) {
        if (!CombatState.active(boss)) return;
        CompoundTag t = CombatState.cast(boss);
        if (t.m_128451_("Kind") != 5) return;
        float age = CombatState.age(boss) + partial;
        float lift = .7f * TransitionPose.smooth(age / 20f)
                * (1f - TransitionPose.smooth((age - 130f) / 10f));
        if (t.m_128471_("Interrupted"))
            lift *= 1f - TransitionPose.smooth((age - t.m_128451_("Break")) / 8f);
        stack.m_85837_(0, -lift / 1.3, 0);
    }

    /**
     * Draws every visual in the current level once per frame, at the AFTER_PARTICLES stage only.
     */
    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        PoseStack stack = event.getPoseStack();
        Vec3 camera = event.getCamera().m_90583_();
        var buffers = mc.m_91269_().m_110104_();
        for (Visual visual : VISUALS.values()) {
            if (visual.level() != mc.f_91073_) continue;
            CompoundTag t = visual.state();
            Vec3 center = CombatState.point(t, "Origin");
            // Compares squared distances, so the limit of 128 blocks becomes 16384.
            if (center.m_82557_(camera) > 128.0 * 128.0) continue;
            // Age comes from the local clock minus the shifted Start, plus the partial tick, which
            // matches the rebasing done in receive.
            float age = mc.f_91073_.m_46467_() - t.m_128454_("Start") + event.getPartialTick();
            int kind = t.m_128451_("Kind");
            if (age < 0f || age >= CombatMath.duration(kind)) continue;
            // Fade stays at 1 until the last 12 ticks. For example, with a duration of 60 and an
            // age of 54, fade is 0.5.
            float fade = Math.min(1f, (CombatMath.duration(kind) - age) / 12f);

            // The camera translation sits between m_85836_ and m_85849_. Vertices are then given
            // in world coordinates and end up relative to the camera.
            stack.m_85836_();
            stack.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
            Matrix4f m = stack.m_85850_().m_252922_();

            // Each layer is flushed with m_109912_ straight after it is filled, with the body
            // first and the glow second.
            VertexConsumer body = buffers.m_6299_(Layers.BODY);
            draw(body, m, t, age, fade, false);
            buffers.m_109912_(Layers.BODY);
            VertexConsumer glow = buffers.m_6299_(RenderType.m_110502_());
            draw(glow, m, t, age, fade, true);
            buffers.m_109912_(RenderType.m_110502_());
            stack.m_85849_();
        }
    }

    /**
     * Fills one pass of a visual. glow selects the lighter colour with a .7 alpha factor, and the
     * dark pass uses .95.
     */
    private static void draw(VertexConsumer v, Matrix4f m, CompoundTag t, float age, float fade, boolean glow) {
        Vec3 origin = CombatState.point(t, "Origin"), center = CombatState.point(t, "Center");
        Vec3 dir = CombatState.point(t, "Dir");
        double angle = t.m_128459_("Angle");
        float r = glow ? .64f : .025f, g = glow ? .19f : .014f, b = glow ? .91f : .04f;
        float a = fade * (glow ? .7f : .95f);
        switch (t.m_128451_("Kind")) {
            case 1 -> {
                Vec3 hand = CombatState.point(t, "Hand");
                // Before tick 24 the tip sits 0.8 ahead of the hand. After that it either stays at
                // the stored "Tip" once "Stopped" is set, or it advances by spearDistance.
                Vec3 tip = age < 24f ? hand.m_82549_(dir.m_82490_(0.8))
                        : (t.m_128471_("Stopped") ? CombatState.point(t, "Tip")
                        : hand.m_82549_(dir.m_82490_(CombatMath.spearDistance(age + 1f))));
                // The shaft is 3.4 long behind the tip, and its last 0.85 is drawn as a
                // cone-shaped head.
                Vec3 back = tip.m_82546_(dir.m_82490_(3.4));
                Vec3 neck = tip.m_82546_(dir.m_82490_(0.85));
                // The spear fades in over 12 ticks, so at age 6 its opacity is half of a.
                float opacity = a * (age < 12f ? Math.max(0f, age / 12f) : 1f);
                if (glow) {
                    rod(v, m, back, tip, .023, .012, r, g, b, opacity);
                    // A flared trail is drawn only while the thrown spear is still moving.
                    if (age >= 24f && !t.m_128471_("Stopped"))
                        rod(v, m, back.m_82546_(dir.m_82490_(2.8)), back, .003, .11, r, g, b, a * .5f);
                    if (age < 24f)
                        ring(v, m, hand, 0.55, .035, age * .08, -10, 0, r, g, b, a);
                    if (t.m_128471_("Stopped"))
                        ring(v, m, tip, 0.35 + 0.04 * Math.sin(age * .3), .04, age * .05, -10, 0, r, g, b, a);
                } else {
                    rod(v, m, back, neck, .065, .075, r, g, b, opacity);
                    rod(v, m, neck, tip, .24, 0, r, g, b, opacity);
                }
            }
            case 2 -> {
                // The gapped ring is drawn until tick 100. The glow pass also adds 8 inward spokes
                // at 45 degree steps that turn slowly, and skips any spoke within .42 rad of the
                // gap.
                double radius = CombatMath.ringRadius(age);
                if (age < 100f) {
                    // ring with a gap around the stored angle
                    ring(v, m, center.m_82520_(0, 0.09, 0), radius,
                            glow ? .06 : .32, 0, angle, 0.42, r, g, b, a);
                    if (glow) {
                        for (int i = 0; i < 8; i++) {
                            double orbit = i * Math.PI / 4 + age * .012;
                            if (Math.abs(CombatMath.angleDifference(orbit, angle)) < 0.42) continue;
                            Vec3 p = center.m_82520_(Math.cos(orbit) * radius, .12, Math.sin(orbit) * radius);
                            rod(v, m, p, p.m_82520_(-Math.cos(orbit) * .7, .05, -Math.sin(orbit) * .7),
                                    .035, .005, r, g, b, a);
                        }
                    }
                }
                // This fixed ring of radius 2.8 overlaps the gapped ring between ticks 95 and 100.
                if (age >= 95f && age < 115f)
                    ring(v, m, center.m_82520_(0, .11, 0), 2.8, glow ? .1 : .3, 0, -10, 0, r, g, b, a);
                if (age >= 115f) {
                    // expanding impact wave
                    double p = (age - 115f) / 15f;
                    // Example: at age 122.5, p is .5, so the wave has radius 3.8 and half of a.
                    ring(v, m, center.m_82520_(0, .15, 0), 2.8 + p * 2.0, .18, 0, -10, 0, r, g, b, (float) (a * (1 - p)));
                }
            }
            case 3 -> {
                // Phase 1 or higher splits the beam into two, at plus and minus .38 rad around
                // Angle.
                int count = t.m_128451_("Phase") >= 1 ? 2 : 1;
                for (int i = 0; i < count; i++) {
                    double a2 = angle + (count == 2 ? (i == 0 ? -.38 : .38) : 0);
                    Vec3 d = new Vec3(Math.cos(a2), 0, Math.sin(a2));
                    // Before tick 25 a thin guide line lies just above the ground. After that the
                    // beam is raised to height 1, drawn thicker and tapered, and it is always 12
                    // long.
                    Vec3 start = origin.m_82520_(0, age < 25f ? .09 : 1.0, 0), end = start.m_82549_(d.m_82490_(12));
                    rod(v, m, start, end, age < 25f ? .04 : (glow ? .035 : .23),
                            age < 25f ? .04 : (glow ? .035 : .12), r, g, b, a * (age >= 53f ? .35f : 1f));
                    if (age >= 25f)
                        for (int j = 1; j < 10; j++) {
                            Vec3 p = start.m_82549_(d.m_82490_(j * 1.15));
                            double h = (j % 2 == 0 ? 1 : -1) * (.3 + (age >= 45f ? .5 : 0));
                            rod(v, m, p, p.m_82549_(d.m_82490_(.5)).m_82520_(0, h, 0),
                                    glow ? .022 : .08, .003, r, g, b, a);
                        }
                    if (glow && age < 45f) {
                        // (-dz, 0, dx) turns d a quarter turn in the horizontal plane, which gives
                        // the offset for the two side guides.
                        Vec3 side = new Vec3(-d.f_82481_, 0, d.f_82479_).m_82490_(age < 25f ? .65 : 1.0);
                        rod(v, m, origin.m_82549_(side).m_82520_(0, .07, 0), origin.m_82549_(side).m_82549_(d.m_82490_(12)).m_82520_(0, .07, 0), .025, .025, r, g, b, a);
                        rod(v, m, origin.m_82546_(side).m_82520_(0, .07, 0), origin.m_82546_(side).m_82549_(d.m_82490_(12)).m_82520_(0, .07, 0), .025, .025, r, g, b, a);
                    }
                }
            }
            case 4 -> {
                // Until tick 44 a column and its point stand at the origin. The ground ring grows
                // by .5 per tick after tick 40, so at age 43 its radius is 4.5.
                if (age < 44f) {
                    rod(v, m, origin.m_82520_(0, .3, 0), origin.m_82520_(0, 2.3, 0), glow ? .025 : .43, glow ? .018 : .28, r, g, b, a * .65f);
                    rod(v, m, origin.m_82520_(0, 2.3, 0), origin.m_82520_(0, 2.8, 0), glow ? .02 : .24, 0, r, g, b, a);
                    ring(v, m, origin.m_82520_(0, .1, 0), age < 40f ? 3.0 : 3.0 + (age - 40f) * .5, .08, age * .015, -10, 0, r, g, b, a);
                }
                // two parallel lines marking the path ahead
                if (age >= 16f && age < 50f) {
                    // The guides are .85 to each side of the direction and 7.3 long.
                    Vec3 side = new Vec3(-dir.f_82481_, 0, dir.f_82479_).m_82490_(.85);
                    rod(v, m, center.m_82549_(side).m_82520_(0, .08, 0), center.m_82549_(side).m_82549_(dir.m_82490_(7.3)).m_82520_(0, .08, 0), .04, .04, r, g, b, a);
                    rod(v, m, center.m_82546_(side).m_82520_(0, .08, 0), center.m_82546_(side).m_82549_(dir.m_82490_(7.3)).m_82520_(0, .08, 0), .04, .04, r, g, b, a);
                }
            }
            case 5 -> {
                boolean broken = t.m_128471_("Interrupted");
                int mask = t.m_128451_("Mask");
                // An interrupted cast fades over 12 ticks after its "Break" tick, and the effects
                // below stop once strength reaches 0.
                float strength = broken ? 1f - TransitionPose.smooth((age - t.m_128451_("Break")) / 12f) : 1f;
                if (age < 140f && strength > 0f) {
                    Vec3 core = center.m_82520_(0, 2.4, 0);
                    // The core radius grows from .25 to 1.0 over the first 100 ticks.
                    double radius = .25 + Math.min(1f, age / 100f) * .75;
                    orb(v, m, core, radius, glow, r, g, b, a * strength, age * .04);
                    for (int i = 0; i < 3; i++) {
                        // one bit of the mask per node still present
                        if ((mask & (1 << i)) == 0) continue;
                        // Nodes are read from "Node0", "Node1" and "Node2".
                        Vec3 node = CombatState.point(t, "Node" + i).m_82520_(0, .5, 0);
                        orb(v, m, node, .52, glow, r, g, b, a, age * .07 + i);
                        if (glow) {
                            rod(v, m, node, core, .02, .04, r, g, b, a * .6f);
                            ring(v, m, node.m_82520_(0, -.45, 0), .75, .06, age * .03, -10, 0, r, g, b, a);
                        }
                    }
                    if (!broken)
                        ring(v, m, center.m_82520_(0, .1, 0), CombatMath.novaRadius(mask), glow ? .1 : .28, 0, -10, 0, r, g, b, a);
                    if (glow && !broken)
                        for (int i = 0; i < 12; i++) {
                            double orbit = i * Math.PI / 6 + age * .025;
                            // Age stays under 140 here, so the value before % is positive and dist
                            // lies between 1 and 6. It shrinks as age grows and jumps back out
                            // when it wraps. With i = 0, age 0 gives 1 and age 1 gives about 5.86.
                            double dist = 1f + (140 - age + i * 9) % 35f / 7f;
                            Vec3 p = core.m_82520_(Math.cos(orbit) * dist, (i % 3 - 1) * .5, Math.sin(orbit) * dist);
                            rod(v, m, p, p.m_165921_(core, .16), .018, .04, r, g, b, a * .7f);
                        }
                }
                // After tick 140 an uninterrupted cast releases a wave. Over 40 ticks its radius
                // grows by up to 30% while it fades.
                if (age >= 140f && !broken) {
                    double f = (age - 140f) / 40f;
                    ring(v, m, center.m_82520_(0, .15, 0), CombatMath.novaRadius(mask) * (1 + f * .3),
                            .25, 0, -10, 0, r, g, b, (float) (a * (1 - f)));
                }
                if (broken && glow)
                    ring(v, m, center.m_82520_(0, .1, 0), 1.3, .05, age * .02, -10, 0, .3f, .85f, 1f, a * .5f);
            }
        }
    }

    /**
     * The glow pass is a single ring 8% wider than the orb. The dark pass is a sphere of 8
     * latitude bands by 16 longitude steps, which is 128 quads, and spin rotates it in longitude.
     */
    private static void orb(VertexConsumer v, Matrix4f m, Vec3 c, double radius,
                            boolean glow, float r, float g, float b, float a, double spin) {
        if (glow) { ring(v, m, c, radius * 1.08, .045, spin, -10, 0, r, g, b, a); return; }
        for (int j = 0; j < 8; j++) {
            double lat = -Math.PI / 2 + j * Math.PI / 8, lat2 = lat + Math.PI / 8;
            for (int i = 0; i < 16; i++) {
                double lon = i * Math.PI / 8 + spin, lon2 = lon + Math.PI / 8;
                vertex(v, m, c.m_82520_(Math.cos(lat) * Math.cos(lon) * radius, Math.sin(lat) * radius, Math.cos(lat) * Math.sin(lon) * radius), r, g, b, a);
                vertex(v, m, c.m_82520_(Math.cos(lat) * Math.cos(lon2) * radius, Math.sin(lat) * radius, Math.cos(lat) * Math.sin(lon2) * radius), r, g, b, a);
                vertex(v, m, c.m_82520_(Math.cos(lat2) * Math.cos(lon2) * radius, Math.sin(lat2) * radius, Math.cos(lat2) * Math.sin(lon2) * radius), r, g, b, a);
                vertex(v, m, c.m_82520_(Math.cos(lat2) * Math.cos(lon) * radius, Math.sin(lat2) * radius, Math.cos(lat2) * Math.sin(lon) * radius), r, g, b, a);
            }
        }
    }

    /**
     * Draws a four-sided tube from from to to, whose half-width goes from sr to er. An er of 0
     * closes the end to a point.
     */
    private static void rod(VertexConsumer v, Matrix4f m, Vec3 from, Vec3 to,
                            double sr, double er, float r, float g, float b, float alpha) {
        Vec3 axis = to.m_82546_(from).m_82541_();
        // Rods whose axis has a squared length below .1 are skipped before the cross products
        // below.
        if (axis.m_82556_() < .1) return;
        // The helper vector is z unless the axis is nearly parallel to z, in which case x is used,
        // so the cross product does not collapse.
        Vec3 u = axis.m_82537_(Math.abs(axis.f_82481_) < .9 ? new Vec3(0, 0, 1) : new Vec3(1, 0, 0)).m_82541_();
        Vec3 w = axis.m_82537_(u).m_82541_();
        // Each of the four faces spans a quarter turn. Its vertices go p and q at the start, then
        // q and p at the end, so the quad is not twisted.
        for (int i = 0; i < 4; i++) {
            double a = i * Math.PI / 2, a2 = (i + 1) * Math.PI / 2;
            Vec3 p = u.m_82490_(Math.cos(a)).m_82549_(w.m_82490_(Math.sin(a)));
            Vec3 q = u.m_82490_(Math.cos(a2)).m_82549_(w.m_82490_(Math.sin(a2)));
            vertex(v, m, from.m_82549_(p.m_82490_(sr)), r, g, b, alpha);
            vertex(v, m, from.m_82549_(q.m_82490_(sr)), r, g, b, alpha);
            vertex(v, m, to.m_82549_(q.m_82490_(er)), r, g, b, alpha);
            vertex(v, m, to.m_82549_(p.m_82490_(er)), r, g, b, alpha);
        }
    }

    /**
     * Draws a flat annulus in the XZ plane at c's height, using 96 segments of pi/48 each. width
     * is half the band, so the edges lie at radius ± width. Segments whose midpoint is within
     * gapWidth of gap are left out, and a gapWidth of 0 turns this off. For example, a gapWidth of
     * .42 drops about 13 segments.
     */
    private static void ring(VertexConsumer v, Matrix4f m, Vec3 c, double radius,
                             double width, double spin, double gap, double gapWidth,
                             float r, float g, float b, float a) {
        for (int i = 0; i < 96; i++) {
            double a1 = i * Math.PI / 48 + spin, a2 = (i + 1) * Math.PI / 48 + spin;
            if (gapWidth > 0 && Math.abs(CombatMath.angleDifference((a1 + a2) / 2, gap)) < gapWidth) continue;
            vertex(v, m, c.m_82520_(Math.cos(a1) * (radius - width), 0, Math.sin(a1) * (radius - width)), r, g, b, a);
            vertex(v, m, c.m_82520_(Math.cos(a2) * (radius - width), 0, Math.sin(a2) * (radius - width)), r, g, b, a);
            vertex(v, m, c.m_82520_(Math.cos(a2) * (radius + width), 0, Math.sin(a2) * (radius + width)), r, g, b, a);
            vertex(v, m, c.m_82520_(Math.cos(a1) * (radius + width), 0, Math.sin(a1) * (radius + width)), r, g, b, a);
        }
    }

    /**
     * Emits one vertex with a position and colour, transformed by m. Every caller emits vertices
     * in groups of four to fill a quad.
     */
    private static void vertex(VertexConsumer v, Matrix4f m, Vec3 p, float r, float g, float b, float a) {
        v.m_252986_(m, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_).m_85950_(r, g, b, a).m_5752_();
    }
}
