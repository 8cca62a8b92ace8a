/*
 * Client-side Forge subscriber that applies the server's phase-two boss effects on the local
 * client. installNetworkReceiver must run first, so that Phase2Network hands freeze, rain and
 * dimension-lock packets to these handlers. A freeze packet sets the TimeStopManager client fields
 * and a short lease. The client tick counts that lease down, and the render, camera and
 * render-tick hooks keep the local player's view pinned while it lasts. Separately, each frame
 * draws a HUD countdown and, for every boss in phase two, builds translucent tubes, rings and
 * model copies from its current cast.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import cn.ixvemex.generated.bossboss1pngbossbos.entity.DimensionSlashLock;
import cn.ixvemex.generated.bossboss1pngbossbos.entity.MoonRainbowWarden;
import cn.ixvemex.generated.bossboss1pngbossbos.entity.TimeStopManager;
import cn.ixvemex.generated.bossboss1pngbossbos.network.Phase2Network;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "boss_boss_1_png_boss_bos", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class Phase2ClientEffects {
    // Client ticks left before the time stop expires unless the server refreshes it.
    private static int timeStopLease;
    /**
     * Entity whose rotation was captured into lockYaw and lockPitch; setting it to null forces a
     * fresh capture the next time the view is locked.
     */
    private static Entity lockedPlayer;
    private static float lockYaw, lockPitch;

    /**
     * Replaces the three receiver fields on Phase2Network, so packets that arrive before this call
     * are not handled here.
     */
    public static void installNetworkReceiver() {
        Phase2Network.receiver = Phase2ClientEffects::receiveTimeStop;
        Phase2Network.rainReceiver = Phase2UltimateEffects::receive;
        Phase2Network.dimensionLockReceiver = packet -> {
            Minecraft minecraft = Minecraft.m_91087_();
            // Dimension-lock packets for another dimension, or arriving with no f_91073_, are
            // dropped; the entity is then looked up by packet.entity(), and an unknown id is
            // ignored rather than failing.
            if (minecraft.f_91073_ == null || !minecraft.f_91073_.m_46472_().m_135782_().toString().equals(packet.dimension())) {
                return;
            }
            var entity = minecraft.f_91073_.m_6815_(packet.entity());
            if (entity != null) {
                DimensionSlashLock.receive(entity, packet.source(), packet.ticks(), new Vec3(packet.x(), packet.y(), packet.z()), packet.yaw(), packet.pitch());
            }
        };
    }

    /**
     * Owner and dimension are stored even for an inactive packet, so the tick handler compares
     * against the latest dimension. The stop is active only when ticks is positive and the
     * dimension matches; an active packet grants a 10-tick lease and locks the view at once,
     * anything else clears the countdown and releases the lock.
     */
    private static void receiveTimeStop(Phase2Network.Freeze packet) {
        Minecraft minecraft = Minecraft.m_91087_();
        TimeStopManager.clientOwner = packet.owner();
        TimeStopManager.clientDimension = packet.dimension();
        boolean active = packet.ticks() > 0 && minecraft.f_91073_ != null
                && minecraft.f_91073_.m_46472_().m_135782_().toString().equals(packet.dimension());
        TimeStopManager.clientTicks = active ? packet.ticks() : 0;
        timeStopLease = active ? 10 : 0;
        if (!active) lockedPlayer = null; else lockPlayerView(minecraft);
    }

    /**
     * Runs once per client tick at END. Without a refresh, a lease of 10 falls to 1 after nine
     * ticks, and the tenth tick clears everything. A null or different clientDimension clears it
     * too, since equals on a null argument returns false.
     */
    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null
                || !minecraft.f_91073_.m_46472_().m_135782_().toString().equals(TimeStopManager.clientDimension)
                || timeStopLease <= 1) {
            TimeStopManager.clientTicks = 0;
            timeStopLease = 0;
            lockedPlayer = null;
            return;
        }
        timeStopLease--;
        // Counts down but never below 1, so only lease expiry or a zero-tick packet ends the stop.
        // For example, 3 becomes 2, then 1, then stays at 1.
        if (TimeStopManager.clientTicks > 0) TimeStopManager.clientTicks = Math.max(1, TimeStopManager.clientTicks - 1);
    }


    // Pins the local player's rotation while frozen; returns whether the view is locked.
    private static boolean lockPlayerView(Minecraft minecraft) {
        // The decision rests entirely on TimeStopManager.timeStopFrozen for the local player; when
        // that is false, the lock is released.
        if (minecraft.f_91074_ == null || !TimeStopManager.timeStopFrozen(minecraft.f_91074_)) {
            lockedPlayer = null;
            return false;
        }
        // Angles are captured only on the first locked call for this entity, so later calls keep
        // restoring the same view instead of following mouse movement.
        if (lockedPlayer != minecraft.f_91074_) {
            lockedPlayer = minecraft.f_91074_;
            lockYaw = minecraft.f_91074_.m_146908_();
            lockPitch = minecraft.f_91074_.m_146909_();
        }
        minecraft.f_91074_.m_146922_(lockYaw);
        minecraft.f_91074_.m_146926_(lockPitch);
        // The locked yaw and pitch are also written into f_19859_, f_19860_ and the four f_2088x_
        // fields, so every rotation field this code touches holds the same values.
        minecraft.f_91074_.f_19859_ = lockYaw;
        minecraft.f_91074_.f_19860_ = lockPitch;
        minecraft.f_91074_.f_20885_ = minecraft.f_91074_.f_20883_ = lockYaw;
        minecraft.f_91074_.f_20886_ = minecraft.f_91074_.f_20884_ = lockYaw;
        return true;
    }

    @SubscribeEvent
    public static void renderTick(TickEvent.RenderTickEvent event) {
        // Reapplies the lock before each frame, in addition to the per-tick and camera hooks.
        if (event.phase == TickEvent.Phase.START) lockPlayerView(Minecraft.m_91087_());
    }

    /**
     * Lowest priority makes this handler run after normal-priority listeners, so its angles are
     * the ones left on the event.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void cameraAngles(ViewportEvent.ComputeCameraAngles event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Only the camera attached to the local player is overridden, and only while
        // lockPlayerView reports a lock.
        if (event.getCamera().m_90592_() != minecraft.f_91074_ || !lockPlayerView(minecraft)) return;
        // When front is true, yaw is turned 180 and pitch negated. For example, a lock of 30 and
        // 10 becomes 210 and -10.
        boolean front = minecraft.f_91066_.m_92176_().m_90613_();
        event.setYaw(lockYaw + (front ? 180 : 0));
        event.setPitch(front ? -lockPitch : lockPitch);
        event.setRoll(0);
    }

    /**
     * Drawn only after the crosshair overlay and only while clientTicks is positive. It tints the
     * whole screen, draws a 16-pixel item icon scaled by 1.5 to 24 pixels, centered 36 pixels
     * above the middle, and writes the seconds below it. For example, 21 ticks shows 2 and 20
     * ticks shows 1.
     */
    @SubscribeEvent
    public static void gui(RenderGuiOverlayEvent.Post event) {
        if (TimeStopManager.clientTicks <= 0 || !event.getOverlay().id().equals(VanillaGuiOverlay.CROSSHAIR.id())) return;
        GuiGraphics graphics = event.getGuiGraphics();
        int width = event.getWindow().m_85445_(), height = event.getWindow().m_85446_();
        graphics.m_280509_(0, 0, width, height, 0x189A9A9A);
        int size = 24, left = width / 2 - size / 2, top = height / 2 - 36;
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(left, top, 0);
        graphics.m_280168_().m_85841_(size / 16.0F, size / 16.0F, 1);
        graphics.m_280203_(new ItemStack(Items.f_42524_), 0, 0);
        graphics.m_280168_().m_85849_();
        // Remaining seconds, rounded up.
        graphics.m_280137_(Minecraft.m_91087_().f_91062_,
                Integer.toString(Math.max(1, (TimeStopManager.clientTicks + 19) / 20)), width / 2, top + size + 3, 0xFFFF3030);
    }

    @SubscribeEvent
    public static void level(RenderLevelStageEvent event) {
        // Runs only at AFTER_PARTICLES. Shifting the pose by the negative camera position lets the
        // helpers below pass world coordinates directly.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) return;
        PoseStack pose = event.getPoseStack();
        Vec3 camera = minecraft.f_91063_.m_109153_().m_90583_();
        pose.m_85836_();
        pose.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        for (Entity entity : minecraft.f_91073_.m_104735_()) {
            // Skips anything that is not a MoonRainbowWarden, or one below phase 2, or one whose
            // phase-two timer is not positive. Casts other than 1 to 4 draw nothing.
            if (!(entity instanceof MoonRainbowWarden boss) || boss.getPhase() < 2 || boss.getPhase2Time() <= 0) continue;
            switch (boss.getPhase2Cast()) {
                case 1 -> {
                    for (int i = 0; i < 2; i++) image(boss, boss.getClonePosition(i), pose, buffers, 1.5F, 0.85F, 0.3F, 0.34F, 0.88F);
                    // Age counts up from the cast start. A timer of 16 with partial 0 gives age 0,
                    // and a timer of 1 with partial 0.5 gives 15.5. Timers above 16 give a
                    // negative age, which sonic partly skips.
                    float age = 16 - boss.getPhase2Time() + event.getPartialTick();
                    if (age < 16) {
                        Vec3 target = boss.getLaserEnd();
                        // i == -1 is the boss itself, 0 and 1 are its clones.
                        for (int i = -1; i < 2; i++) {
                            sonic(pose, buffers, (i < 0 ? boss.m_20182_() : boss.getClonePosition(i)).m_82520_(0, 3.5, 0), target, age);
                        }
                    }
                }
                case 2 -> laser(boss, pose, buffers);
                case 3 -> image(boss, boss.getAvatarPosition(), pose, buffers, 22.5F, 0.65F, 0.18F, 1.0F, 0.48F);
                case 4 -> nova(boss, pose, buffers);
            }
        }
        // Submits the quads that tube buffered for every boss this frame, before the camera shift
        // is popped.
        buffers.m_109912_(RenderType.m_110502_());
        pose.m_85849_();
    }

    /**
     * Draws a tinted copy of the boss model at p with the given scale and colour, flushing its own
     * textured batch before popping the pose.
     */
    private static void image(MoonRainbowWarden boss, Vec3 p, PoseStack pose, MultiBufferSource.BufferSource buffers, float scale, float r, float g, float b, float a) {
        float yaw = boss.f_20883_;
        // For cast 1, each copy faces the laser end. The heading is atan2(dz, dx) in degrees minus
        // 90, so a target straight along +z gives yaw 0 and one along +x gives -90.
        if (boss.getPhase2Cast() == 1) {
            Vec3 d = boss.getLaserEnd().m_82546_(p);
            yaw = (float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * 180 / Math.PI) - 90;
        }
        pose.m_85836_();
        pose.m_85837_(p.f_82479_, p.f_82480_, p.f_82481_);
        pose.m_252781_(Axis.f_252436_.m_252977_(180 - yaw));
        // The negative x and y scale mirrors the model, and the -1.501 shift is applied after
        // scaling, so it is in model units.
        pose.m_85841_(-scale, -scale, scale);
        pose.m_85837_(0, -1.501, 0);
        Phase2Model model = Phase2Model.visual();
        // Clones animate from the same cast age as the sonic rings; other images pose from the
        // boss's tick count.
        if (boss.getPhase2Cast() == 1) model.setupCloneAnim(16 - boss.getPhase2Time() + Minecraft.m_91087_().m_91296_());
        else model.m_6973_(boss, 0, 0, boss.f_19797_, 0, 0);
        model.m_7695_(pose, buffers.m_6299_(RenderType.m_234338_(Phase2Model.TEXTURE)),
                0xF000F0, OverlayTexture.f_118083_, r, g, b, a);
        buffers.m_109912_(RenderType.m_234338_(Phase2Model.TEXTURE));
        pose.m_85849_();
    }

    private static void laser(MoonRainbowWarden boss, PoseStack pose, MultiBufferSource.BufferSource buffers) {
        // Two parallel beams start 3.82 above the boss, 0.42 to each side of the aim line.
        Vec3 eyes = boss.m_20182_().m_82520_(0, 3.82, 0);
        Vec3 end = boss.getLaserEnd();
        Vec3 direction = end.m_82546_(eyes).m_82541_();
        // The side vector is horizontal and perpendicular to the beam. A straight-up or
        // straight-down aim makes it zero, so the x axis is used instead.
        Vec3 side = new Vec3(-direction.f_82481_, 0, direction.f_82479_);
        if (side.m_82556_() < 0.001) side = new Vec3(1, 0, 0);
        side = side.m_82541_().m_82490_(0.42);
        for (int sign : new int[]{-1, 1}) {
            Vec3 start = eyes.m_82549_(side.m_82490_(sign));
            // Charging glow first, then the full beam.
            if (boss.getPhase2Time() > 40) {
                // The 0.25-long stub pulses in radius between 0.13 and 0.23 as the tick count
                // advances.
                tube(pose, buffers, start, start.m_82549_(direction.m_82490_(0.25)), 0.18 + 0.05 * Math.sin(boss.f_19797_ * 0.5),
                        1.00f, 0.12f, 0.18f, 0.80f);
            } else {
                // Three nested tubes, widest and faintest first. Their ends are shifted by the
                // same side offset, so each beam stays parallel to the aim line.
                tube(pose, buffers, start, end.m_82549_(side.m_82490_(sign)), 0.42, 1.00f, 0.025f, 0.07f, 0.30f);
                tube(pose, buffers, start, end.m_82549_(side.m_82490_(sign)), 0.24, 1.00f, 0.15f, 0.20f, 0.80f);
                tube(pose, buffers, start, end.m_82549_(side.m_82490_(sign)), 0.10, 1.00f, 0.72f, 0.75f, 1.00f);
            }
        }
    }

    private static void nova(MoonRainbowWarden boss, PoseStack pose, MultiBufferSource.BufferSource buffers) {
        Vec3 p = boss.m_20182_();
        // Three vertical columns reach 100 blocks up, and the widest starts 5 below the boss.
        tube(pose, buffers, p.m_82520_(0, -5, 0), p.m_82520_(0, 100, 0), 10, 0.48f, 0.015f, 0.90f, 0.22f);
        tube(pose, buffers, p, p.m_82520_(0, 100, 0), 7, 0.66f, 0.03f, 1.00f, 0.25f);
        tube(pose, buffers, p, p.m_82520_(0, 100, 0), 2, 1.00f, 0.42f, 1.00f, 0.80f);
        for (int i = 0; i < 12; i++) {
            // Twelve pillars are spaced 30 degrees apart on a 9.8 radius, and the whole circle
            // turns 0.018 radians per tick.
            double angle = i * Math.PI / 6 + boss.f_19797_ * 0.018;
            Vec3 base = p.m_82520_(Math.cos(angle) * 9.8, 0, Math.sin(angle) * 9.8);
            tube(pose, buffers, base, base.m_82520_(0, 100, 0), 0.13, 0.80f, 0.18f, 1.00f, 0.80f);
        }
        for (int i = 0; i < 4; i++) {
            // Four rings sit 25 apart and climb 0.8 per tick, wrapping at 100. At tick 10 they are
            // at 8, 33, 58 and 83.
            double y = (boss.f_19797_ * 0.8 + i * 25) % 100;
            ring(pose, buffers, p.m_82520_(0, y, 0), new Vec3(0, 1, 0), 10, 0.09, 0.75f, 0.10f, 1.00f, 0.70f);
        }
    }

    private static void sonic(PoseStack pose, MultiBufferSource.BufferSource buffers, Vec3 from, Vec3 to, float age) {
        Vec3 delta = to.m_82546_(from);
        // Paths shorter than about 0.32 (squared length 0.1) draw nothing.
        if (delta.m_82556_() < 0.1) return;
        for (int i = 0; i < 7; i++) {
            // Ring i sits at fraction (age + 2i) / 32 along the path and widens from 0.4 toward
            // 1.6. Age -4 skips rings 0 and 1, and age 15.5 puts ring 6 at about 0.86.
            double progress = (age + i * 2) / 32.0;
            if (progress < 0 || progress > 1) continue;
            ring(pose, buffers, from.m_82549_(delta.m_82490_(progress)), delta.m_82541_(), 0.4 + progress * 1.2,
                    0.08, 1.00f, 0.025f, 0.07f, 0.90f);
        }
    }


    /**
     * Expects a unit normal. It crosses with the x axis when the normal is nearly vertical and
     * with the y axis otherwise, which avoids a zero cross product, and returns a unit vector.
     */
    private static Vec3 perpendicular(Vec3 normal) {
        Vec3 helper = Math.abs(normal.f_82480_) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        return normal.m_82537_(helper).m_82541_();
    }

    /**
     * Builds an open 24-sided prism from unit vectors u and v around the axis, one quad per side,
     * with no end caps.
     */
    private static void tube(PoseStack pose, MultiBufferSource.BufferSource buffers, Vec3 from, Vec3 to, double radius, float r, float g, float b, float a) {
        Vec3 normal = to.m_82546_(from).m_82541_();
        Vec3 u = perpendicular(normal), v = normal.m_82537_(u).m_82541_();
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110502_());
        int sides = 24;
        for (int i = 0; i < sides; i++) {
            double a1 = i * Math.PI * 2 / sides, a2 = (i + 1) * Math.PI * 2 / sides;
            Vec3 o1 = u.m_82490_(Math.cos(a1) * radius).m_82549_(v.m_82490_(Math.sin(a1) * radius));
            Vec3 o2 = u.m_82490_(Math.cos(a2) * radius).m_82549_(v.m_82490_(Math.sin(a2) * radius));
            quad(pose, consumer, from.m_82549_(o1), to.m_82549_(o1), to.m_82549_(o2), from.m_82549_(o2), r, g, b, a);
        }
    }

    /**
     * Approximates a circle with 32 short tubes. The thickness becomes each tube's radius.
     */
    private static void ring(PoseStack pose, MultiBufferSource.BufferSource buffers, Vec3 center, Vec3 axis,
                             double radius, double thickness, float r, float g, float b, float a) {
        Vec3 u = perpendicular(axis), v = axis.m_82537_(u).m_82541_();
        int segments = 32;
        for (int i = 0; i < segments; i++) {
            double a1 = i * Math.PI * 2 / segments, a2 = (i + 1) * Math.PI * 2 / segments;
            tube(pose, buffers,
                    center.m_82549_(u.m_82490_(Math.cos(a1) * radius)).m_82549_(v.m_82490_(Math.sin(a1) * radius)),
                    center.m_82549_(u.m_82490_(Math.cos(a2) * radius)).m_82549_(v.m_82490_(Math.sin(a2) * radius)),
                    thickness, r, g, b, a);
        }
    }

    /**
     * Each corner is written with the current pose matrix, its position and the colour, then ended
     * with m_5752_.
     */
    private static void quad(PoseStack pose, VertexConsumer consumer, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                             float r, float g, float blue, float alpha) {
        for (Vec3 point : new Vec3[]{a, b, c, d}) {
            consumer.m_252986_(pose.m_85850_().m_252922_(), (float) point.f_82479_, (float) point.f_82480_, (float) point.f_82481_)
                    .m_85950_(r, g, blue, alpha).m_5752_();
        }
    }
}
