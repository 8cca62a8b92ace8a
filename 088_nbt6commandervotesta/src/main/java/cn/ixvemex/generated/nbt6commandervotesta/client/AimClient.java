/*
 * Runs a client-side aiming mode for a wheel skill. start() stores the skill's parameters and
 * builds its HUD text, and the mode stays active while skill is non-empty. In each frame's
 * AFTER_PARTICLES stage it hit-tests the crosshair, records whether a block was hit, and draws
 * that skill's ground indicator as colored triangles around the target point. Attack input
 * confirms, sending skill and data through WheelClient only when valid(). Use-item, any open
 * screen, a missing or dead player, or an escape press cancels. All state is static and shared by
 * the event handlers, the renderer and renderOverlay; blockValid is refreshed only while
 * rendering, so it always reflects the last drawn frame.
 */
package cn.ixvemex.generated.nbt6commandervotesta.client;

import cn.ixvemex.generated.nbt6commandervotesta.core.S2CWheelData;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * 瞄准态预览：按技能在准心落点处画地面指示（炮击准星 / 烟幕幕墙 / 通用圆环），并在 HUD 显示提示；
 * 左键确认、右键或 ESC 取消。
 */
@Mod.EventBusSubscriber(modid = "nbt_6_commander_vote_sta", value = Dist.CLIENT)
public final class AimClient {
    private AimClient() {}
    /**
     * An empty skill means no aim is in progress; active() checks only this field.
     */
    private static String skill = "", data = "", name = "";
    /**
     * A radius of 0 makes the smoke preview fall back to a 1.5-block half width.
     */
    private static double maxRange = 32.0, upOffset = 3.0, radius = 0.0; private static boolean smokeWalls = true;
    // 通用落点圆环：中径、半环宽、中心点半径
    private static final double CIRCLE_RADIUS = 0.55, RING_THICKNESS = 0.05, DOT_RADIUS = 0.14;
    // 炮击参数（由服务端轮盘数据同步）：散布半径、是否同点、轮数
    private static double artScatter = 3.0; private static boolean artSameSpot = false; private static int artStrikes = 5;
    // 迫击模式：来袭俯角与偏航（偏航为 NaN 时按玩家朝向推算）
    private static boolean artMortar = false; private static double artMortarAngle = 45.0; private static float artMortarYaw = Float.NaN;
    // 烟幕预览的宽带、中心线与立柱尺寸
    private static final double SMOKE_WIDE = 0.16, SMOKE_CORE = 0.05, POST_HEIGHT = 0.9;
    /**
     * onKey sets suppressPause and onClientTick consumes it. blockValid stays false until a render
     * frame hit-tests the crosshair.
     */
    private static boolean suppressPause = false, blockValid;
    /**
     * All three are null while inactive; artInfoHint is non-null only for artillery.
     */
    private static Component hintBase, needBlockHint, artInfoHint;

    public static boolean active() { return !skill.isEmpty(); }
    /**
     * Smoke is always valid whether or not the crosshair touches a block.
     */
    public static boolean valid() { return requiresBlock() ? blockValid : true; }
    /** 除烟幕外的技能都需要准心命中方块才能确认。 */
    private static boolean requiresBlock() { return !"smoke".equals(skill); }

    /** @param r 烟幕预览的展开半宽 */
    public static void start(String sk, String displayName, String d, double range, double up, double r, boolean walls) {
        // A null d becomes "", and a negative r is raised to 0. Clearing suppressPause keeps an
        // escape press from an earlier aim from cancelling this one.
        skill = sk; data = d == null ? "" : d; name = displayName; maxRange = range; upOffset = up; radius = Math.max(0.0, r); smokeWalls = walls; suppressPause = false;
        // Resetting blockValid means a block-requiring skill cannot be confirmed until one frame
        // has rendered a hit. Artillery parameters are read only here, so wheel data that changes
        // during the aim is not picked up.
        blockValid = false; hintBase = Component.m_237110_("wheel.nbt_6_commander_vote_sta.aim.hint", new Object[]{displayName}); needBlockHint = Component.m_237115_("wheel.nbt_6_commander_vote_sta.aim.needblock"); artInfoHint = "artillery".equals(sk) ? applyArtilleryParams() : null;
    }

    /**
     * 读取服务端同步的炮击参数，并生成 HUD 上显示的炮击信息行。
     */
    private static Component applyArtilleryParams() {
        // With no synced state each value takes a default: scatter 3.0, not same spot, 5 strikes,
        // no mortar, 45 degrees, NaN yaw.
        S2CWheelData st = WheelClient.state();
        artScatter = st == null ? 3.0 : Math.max(0.0, st.artilleryScatter());
        artSameSpot = st != null && st.artillerySameSpot();
        artStrikes = st == null ? 5 : Math.max(0, st.artilleryStrikes());
        artMortar = st != null && st.artilleryMortar();
        // Clamps the angle to 15 to 80 degrees (90 becomes 80, 10 becomes 15), so the tangent in
        // drawIncomingBand stays positive and finite.
        artMortarAngle = st == null ? 45.0 : Math.max(15.0, Math.min(80.0, st.artilleryMortarAngle()));
        artMortarYaw = st == null ? Float.NaN : st.artilleryMortarYaw();
        // Locale.ROOT keeps the decimal point fixed, and one decimal is shown, e.g. scatter 3.25
        // gives "3.3".
        Component area = artSameSpot ? Component.m_237115_("wheel.nbt_6_commander_vote_sta.aim.samespot") : Component.m_237110_("wheel.nbt_6_commander_vote_sta.aim.scatter", new Object[]{String.format(Locale.ROOT, "%.1f", artScatter)});
        // The mortar angle is rounded to a whole degree for display, e.g. 62.6 shows as 63.
        Component approach = artMortar ? Component.m_237110_("wheel.nbt_6_commander_vote_sta.aim.mortar", new Object[]{Integer.valueOf((int)Math.round(artMortarAngle))}) : Component.m_237115_("wheel.nbt_6_commander_vote_sta.aim.vertical");
        return Component.m_237110_("wheel.nbt_6_commander_vote_sta.aim.artinfo", new Object[]{artStrikes, area, approach});
    }

    /**
     * Only skill, data, the escape flag and the HUD components are reset; name, ranges and
     * artillery values stay until the next start().
     */
    public static void cancel() { skill = ""; data = ""; suppressPause = false; hintBase = needBlockHint = artInfoHint = null; }

    public static void confirm() {
        // An invalid confirm does nothing and leaves the aim active. cancel() runs only after the
        // use packet has been sent.
        if (active() && valid()) {
            WheelClient.sendUse(skill, data);
            cancel();
        }
    }

    // ---------- 准心命中探测 ----------

    /**
     * 准心探测距离：炮击 128、补给 64，其余取施放范围（至少 2）。
     */
    private static double probeRange() {
        // For other skills a maxRange below 2 is raised to 2, e.g. 0.5 probes 2 blocks.
        switch (skill) { case "artillery": return 128.0; case "airdrop": return 64.0; default: return Math.max(2.0, maxRange); }
    }

    /** 准心命中点；命中方块时非烟幕技能对齐到该方块顶面中心。 */
    public static Vec3 currentTarget(Minecraft mc) {
        // A null return makes onRenderLevelStage skip drawing for that frame.
        if (mc.f_91074_ == null) return null;
        HitResult hit = mc.f_91074_.m_19907_(probeRange(), 1.0F, false);
        Vec3 pos = hit.m_82450_();
        // Updates blockValid as a side effect on every call, which valid(), the colors and the HUD
        // read.
        if (hit instanceof BlockHitResult bh && bh.m_6662_() == HitResult.Type.BLOCK) {
            blockValid = true;
            // Snaps to the block's top face, raised 0.02 to avoid z-fighting, e.g. a block at (10,
            // 64, -3) gives (10.5, 65.02, -2.5). Smoke keeps the raw hit point.
            if (!"smoke".equals(skill)) { BlockPos bp = bh.m_82425_(); pos = new Vec3(bp.m_123341_() + 0.5, bp.m_123342_() + 1.02, bp.m_123343_() + 0.5); }
        } else blockValid = false; return pos;
    }

    // ---------- 交互：左键确认 / 右键取消 / ESC 取消 ----------

    @SubscribeEvent public static void onClientTick(TickEvent.ClientTickEvent e) {
        // Acts once per tick, in the END phase, and only while aiming.
        if (e.phase != TickEvent.Phase.END || !active()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91074_.m_21224_() || mc.f_91073_ == null) { cancel(); return; }
        // The pause-screen check runs first so an escape-triggered pause screen is closed. Any
        // other open screen, or a pause screen opened without the flag, only cancels the aim.
        if (mc.f_91080_ instanceof PauseScreen && suppressPause) { mc.m_91152_(null); cancel(); return; } if (mc.f_91080_ != null) cancel();
    }

    // ESC：瞄准中按下 ESC 记一票"抑制暂停"——tick 末关掉随之弹出的暂停屏并取消瞄准。
    @SubscribeEvent public static void onKey(InputEvent.Key e) {
        Minecraft mc = Minecraft.m_91087_();
        // Keys are ignored while a screen is open, so escape in menus does not set the flag.
        if (!active() || mc.f_91080_ != null) return;
        // A non-zero GLFW action is press or repeat, so releasing the key does not set the flag.
        if (e.getKey() == 256 && e.getAction() != 0) suppressPause = true;
    }

    @SubscribeEvent public static void onInteract(InputEvent.InteractionKeyMappingTriggered e) {
        if (!active()) return;
        // Cancelling the event and suppressing the swing stops the normal attack or item use while
        // aiming.
        if (e.isAttack()) { e.setCanceled(true); e.setSwingHand(false); confirm(); }
        else if (e.isUseItem()) { e.setCanceled(true); e.setSwingHand(false); cancel(); }
    }

    // ---------- 世界内渲染：各技能一种指示器（无文字） ----------

    @SubscribeEvent public static void onRenderLevelStage(RenderLevelStageEvent e) {
        // Draws once per frame at this stage only, so the indicator is not drawn twice.
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || !active()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        // Called before drawing so blockValid and the chosen colors match this frame's hit.
        Vec3 target = currentTarget(mc);
        if (target == null) return;
        Vec3 cam = e.getCamera().m_90583_();
        PoseStack pose = e.getPoseStack();
        pose.m_85836_();
        // Moves the origin to the target relative to the camera. Every draw helper then works in
        // local offsets where y = 0 is the target height.
        pose.m_85837_(target.f_82479_ - cam.f_82479_, target.f_82480_ - cam.f_82480_, target.f_82481_ - cam.f_82481_);
        Matrix4f m = pose.m_85850_().m_252922_();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableDepthTest();
        // Culling is off so triangles show from both sides, since the helpers do not keep one
        // winding order.
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::m_172811_);
        BufferBuilder buf = Tesselator.m_85913_().m_85915_();
        // Every helper emits vertices in groups of three into this single triangle buffer.
        buf.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);
        if ("smoke".equals(skill)) drawSmokeInWorld(m, mc, target, cam.m_82554_(target));
        else if ("artillery".equals(skill)) drawArtilleryReticle(m, mc, target, cam.m_82554_(target), cam);
        else drawCircleInWorld(m);
        // Draws the batch, then restores culling and pops the pose pushed above.
        Tesselator.m_85913_().m_85914_();
        RenderSystem.enableCull();
        pose.m_85849_();
    }

    private static void drawCircleInWorld(Matrix4f m) {
        // Green when a block was hit and red otherwise, with alpha 0xC8.
        int ring = blockValid ? 0xC87EE87E : 0xC8E86A6A;
        int dot = blockValid ? 0xE0B8FFC4 : 0xE0FFB0B0;
        int seg = 28;
        // With a radius of 0.55 and a half width of 0.05, the ring spans 0.50 to 0.60.
        double rIn = CIRCLE_RADIUS - RING_THICKNESS, rOut = CIRCLE_RADIUS + RING_THICKNESS;
        for (int i = 0; i < seg; i++) {
            double a0 = 2 * Math.PI * i / seg, a1 = 2 * Math.PI * (i + 1) / seg;
            // Each of the 28 segments becomes two triangles, slightly above the target.
            v(m, Math.cos(a0) * rIn, 0.02, Math.sin(a0) * rIn, ring); v(m, Math.cos(a0) * rOut, 0.02, Math.sin(a0) * rOut, ring);
            v(m, Math.cos(a1) * rOut, 0.02, Math.sin(a1) * rOut, ring); v(m, Math.cos(a0) * rIn, 0.02, Math.sin(a0) * rIn, ring);
            v(m, Math.cos(a1) * rOut, 0.02, Math.sin(a1) * rOut, ring); v(m, Math.cos(a1) * rIn, 0.02, Math.sin(a1) * rIn, ring);
        }
        fillDot(m, 0.14, 0.05, dot);
    }

    // ----- 炮击准星：散布方框 + 四角标 + 刻度盘 + 十字延长线 + 中心圆环与点；迫击模式另画来袭带 -----

    /** 炮击准心预览：尺寸随距离放大，透明度随游戏时间呼吸。 */
    private static void drawArtilleryReticle(Matrix4f m, Minecraft mc, Vec3 target, double dist, Vec3 cam) {
        // Scale grows with distance, clamped to 1..6: 7 blocks gives 1, 42 gives 3, 140 gives 6.
        double s = Math.min(6.0, Math.max(1.0, dist / 14.0));
        // pulse swings between 0.56 and 1.0, one cycle roughly every 7 seconds.
        double pulse = 0.78 + 0.22 * Math.sin(gameSeconds(mc) * 0.9);
        int rgb = blockValid ? 0xFFA54F : 0xFF5A5A;
        // At pulse 1 the alphas are 180, 112 and 42; at the lowest point they are about 100, 62
        // and 23.
        int core = argb(232, rgb), mid = argb((int)(180 * pulse), rgb), soft = argb((int)(112 * pulse), rgb), fill = argb((int)(42 * pulse), rgb);
        int white = argb(240, blockValid ? 0xFFE3A8 : 0xFFC4C4);
        // Line half width grows with scale, e.g. s = 3 gives 0.078.
        double y = 0.03, thin = 0.022 * s + 0.012;
        // A scatter of 3 gives a box spanning 6 blocks; scatter below 0.8 is shown as 0.8.
        double half = artSameSpot ? 0.6 : Math.max(0.8, artScatter);   // 方框半边长 = 散布半径
        double dial = half * 0.62;
        if (artMortar) drawIncomingBand(m, mc, s, cam.m_82546_(target), core, soft);
        squareFill(m, half, y, fill);
        squareLine(m, half, y + 0.004, thin * 1.2, mid);
        // 四角标
        double bl = half * 0.26;
        // Sign pairs select the four corners (+,+), (-,+), (-,-), (+,-).
        int[] sx = {1, -1, -1, 1}, sz = {1, 1, -1, -1};
        for (int i = 0; i < 4; i++) {
            double cx = sx[i] * half, cz = sz[i] * half;
            // Each corner mark runs inward from the corner by bl along x and then along z.
            lineXZ(m, cx, cz, cx - sx[i] * bl, cz, thin * 2.2, y + 0.006, core);
            lineXZ(m, cx, cz, cx, cz - sz[i] * bl, thin * 2.2, y + 0.006, core);
        }
        // 刻度盘：12 道刻度，正方向加长加粗
        ringXZ(m, dial - thin, dial + thin, y + 0.008, soft, 40);
        for (int i = 0; i < 12; i++) {
            double a = 2 * Math.PI * i / 12.0;
            // Every third tick (0, 90, 180 and 270 degrees) counts as cardinal.
            boolean cardinal = i % 3 == 0;
            double len = cardinal ? 0.2 * s + 0.1 : 0.1 * s + 0.05;
            double wx = Math.cos(a), wz = Math.sin(a);
            // Ticks run from inside the dial ring out to its outer edge.
            lineXZ(m, wx * (dial - len), wz * (dial - len), wx * (dial + thin), wz * (dial + thin), cardinal ? thin * 1.7 : thin, y + 0.01, cardinal ? core : soft);
        }
        // 刻度盘到方框边之间的十字延长线
        double cIn = dial + thin + 0.06, cOut = half - thin;
        // The cross arms are skipped when the dial ring already reaches the box edge and no gap is
        // left.
        if (cOut > cIn) {
            lineXZ(m, cIn, 0.0, cOut, 0.0, thin, y + 0.012, soft);
            lineXZ(m, -cIn, 0.0, -cOut, 0.0, thin, y + 0.012, soft);
            lineXZ(m, 0.0, cIn, 0.0, cOut, thin, y + 0.012, soft);
            lineXZ(m, 0.0, -cIn, 0.0, -cOut, thin, y + 0.012, soft);
        }
        ringXZ(m, CIRCLE_RADIUS - RING_THICKNESS, CIRCLE_RADIUS + RING_THICKNESS, y + 0.014, core, 28);
        // Dot radius is capped at 0.22, e.g. s = 3 would give 0.23 and is cut to 0.22.
        fillDot(m, Math.min(0.22, 0.06 * s + 0.05), y + 0.018, white);
    }

    /** XZ 平面正方形填充（半边长 h）。 */
    private static void squareFill(Matrix4f m, double h, double y, int argb) {
        v(m, -h, y, -h, argb); v(m, h, y, -h, argb); v(m, h, y, h, argb);
        v(m, -h, y, -h, argb); v(m, h, y, h, argb); v(m, -h, y, h, argb);
    }

    /** XZ 平面正方形 4 条边框线。 */
    private static void squareLine(Matrix4f m, double h, double y, double w, int argb) {
        // The edges are centered on the border, so each extends w to both sides of it.
        lineXZ(m, -h, -h, h, -h, w, y, argb); lineXZ(m, h, -h, h, h, w, y, argb);
        lineXZ(m, h, h, -h, h, w, y, argb); lineXZ(m, -h, h, -h, -h, w, y, argb);
    }

    /** XZ 平面圆环。 */
    private static void ringXZ(Matrix4f m, double rIn, double rOut, double y, int argb, int seg) {
        for (int i = 0; i < seg; i++) {
            double a0 = 2 * Math.PI * i / seg, a1 = 2 * Math.PI * (i + 1) / seg;
            double c0 = Math.cos(a0), s0 = Math.sin(a0), c1 = Math.cos(a1), s1 = Math.sin(a1);
            v(m, c0 * rIn, y, s0 * rIn, argb); v(m, c0 * rOut, y, s0 * rOut, argb); v(m, c1 * rOut, y, s1 * rOut, argb);
            v(m, c0 * rIn, y, s0 * rIn, argb); v(m, c1 * rOut, y, s1 * rOut, argb); v(m, c1 * rIn, y, s1 * rIn, argb);
        }
    }

    /** XZ 平面线段（两侧各外扩 w 的细长四边形）。 */
    private static void lineXZ(Matrix4f m, double x0, double z0, double x1, double z1, double w, double y, int argb) {
        double dx = x1 - x0, dz = z1 - z0, len = Math.hypot(dx, dz);
        if (len < 1e-6) return;
        // (-dz, dx) is the unit perpendicular scaled by w, so the quad is 2w wide.
        double px = -dz / len * w, pz = dx / len * w;
        v(m, x0 + px, y, z0 + pz, argb); v(m, x0 - px, y, z0 - pz, argb); v(m, x1 - px, y, z1 - pz, argb);
        v(m, x0 + px, y, z0 + pz, argb); v(m, x1 - px, y, z1 - pz, argb); v(m, x1 + px, y, z1 + pz, argb);
    }

    /** 面向视线的条带（两端半宽独立）。侧向 = 线段 × 视线。 */
    private static void ribbon(Matrix4f m, double ax, double ay, double az, double bx, double by, double bz, double wa, double wb, int colA, int colB, Vec3 view) {
        Vec3 a = new Vec3(ax, ay, az), b = new Vec3(bx, by, bz), seg = b.m_82546_(a);
        if (seg.m_82556_() < 1e-8) return;
        // Falls back to the x axis when the segment runs along the view, where the cross product
        // vanishes.
        Vec3 side = seg.m_82537_(view); if (side.m_82556_() < 1e-8) side = new Vec3(1, 0, 0); side = side.m_82541_();
        // Separate half widths at a and b let the ribbon taper.
        Vec3 a0 = a.m_82546_(side.m_82490_(wa)), a1 = a.m_82549_(side.m_82490_(wa)), b0 = b.m_82546_(side.m_82490_(wb)), b1 = b.m_82549_(side.m_82490_(wb));
        v(m, a0.f_82479_, a0.f_82480_, a0.f_82481_, colA); v(m, a1.f_82479_, a1.f_82480_, a1.f_82481_, colA); v(m, b1.f_82479_, b1.f_82480_, b1.f_82481_, colB);
        v(m, a0.f_82479_, a0.f_82480_, a0.f_82481_, colA); v(m, b1.f_82479_, b1.f_82480_, b1.f_82481_, colB); v(m, b0.f_82479_, b0.f_82480_, b0.f_82481_, colB);
    }

    /**
     * 迫击模式预览：按来袭偏航与俯角，从空中画一条指向落点的来袭带，并沿带画四道横向刻痕。
     */
    private static void drawIncomingBand(Matrix4f m, Minecraft mc, double s, Vec3 camLocal, int core, int soft) {
        // 未同步偏航时，取玩家水平朝向最近正方向的反向
        float yaw = Float.isNaN(artMortarYaw) ? yawFromBehind(mc.f_91074_ == null ? new Vec3(0, 0, 1) : mc.f_91074_.m_20154_().m_82542_(1, 0, 1)) : artMortarYaw;
        // Height is min(14, 5 + 3.5s); horizontal offset is height / tan(angle). At s = 1 and 45
        // degrees both are 8.5; at 80 degrees the offset is about 1.5.
        double back = Math.min(14.0, 5.0 + 3.5 * s), horiz = back / Math.tan(Math.toRadians(artMortarAngle));
        // Yaw 0 points along +z and yaw 90 along -x.
        Vec3 dir = new Vec3(-Math.sin(Math.toRadians(yaw)), 0, Math.cos(Math.toRadians(yaw)));
        Vec3 top = dir.m_82490_(horiz).m_82520_(0, back, 0);
        // view runs from the camera toward the target, the negated camLocal, normalized.
        Vec3 view = top.m_82556_() < 1e-6 ? new Vec3(0, 0, -1) : new Vec3(-camLocal.f_82479_, -camLocal.f_82480_, -camLocal.f_82481_).m_82541_();
        Vec3 seg = top.m_82490_(-1).m_82541_();
        Vec3 side = seg.m_82537_(view); if (side.m_82556_() < 1e-6) side = new Vec3(1, 0, 0); side = side.m_82541_();
        // The main band tapers from the top point down to just above the target and shades from
        // soft to core.
        ribbon(m, top.f_82479_, top.f_82480_, top.f_82481_, 0, 0.02, 0, 0.16 * s + 0.05, 0.030 * s + 0.012, soft, core, view);
        // 横向刻痕：越靠近落点越窄
        for (int k = 1; k <= 4; k++) {
            // t runs 0.2 to 0.8, placing marks at 80, 60, 40 and 20 percent of the top offset.
            double t = k / 5.0; Vec3 pt = top.m_82490_(1 - t);
            // The width factor falls from 1.13 at t = 0.2 to 0.62 at t = 0.8.
            double wdt = (0.16 * s + 0.06) * (0.45 + 0.85 * (1 - t));
            ribbon(m, pt.f_82479_ - side.f_82479_ * wdt, pt.f_82480_ - side.f_82480_ * wdt, pt.f_82481_ - side.f_82481_ * wdt, pt.f_82479_ + side.f_82479_ * wdt, pt.f_82480_ + side.f_82480_ * wdt, pt.f_82481_ + side.f_82481_ * wdt, 0.012 * s + 0.006, 0.012 * s + 0.006, core, core, view);
        }
    }
    /** 水平朝向对应的最近正方向偏航。 */
    private static float yawFromLook(Vec3 look) {
        // Ties between x and z resolve to the z axis.
        if (Math.abs(look.f_82481_) >= Math.abs(look.f_82479_)) return look.f_82481_ >= 0 ? 0f : 180f;
        return look.f_82479_ >= 0 ? -90f : 90f;
    }
    /** 最近正方向偏航的反向，归一到 (-180, 180]。 */
    private static float yawFromBehind(Vec3 dir) { float y = yawFromLook(dir) + 180f; return y > 180f ? y - 360f : y; }

    private static double gameSeconds(Minecraft mc) {
        if (mc.f_91073_ == null) return 0;
        // Dividing by 20 ticks per second turns the time into seconds for the pulse.
        return mc.f_91073_.m_46467_() / 20.0 + mc.m_91296_() / 20.0;
    }

    private static int argb(int a, int rgb) {
        // Alpha is clamped to 0..255 and the top byte of rgb is dropped, e.g. argb(300, 0xFFA54F)
        // gives 0xFFFFA54F.
        return (Math.max(0, Math.min(255, a)) << 24) | (rgb & 0x00FFFFFF);
    }

    // ---------- 烟幕：沿视线横向展开（可被墙截断）的地带 + 竖幕 + 两端立柱 ----------

    private static void drawSmokeInWorld(Matrix4f m, Minecraft mc, Vec3 target, double dist) {
        // Not normalized, so this vector shortens as the view pitches, which thins strips and post
        // arms.
        Vec3 look = mc.f_91074_.m_20154_().m_82542_(1, 0, 1);
        // Rotates the horizontal look a quarter turn to get the side axis, falling back to x when
        // looking straight up or down.
        Vec3 sp = look.m_82556_() < 1.0E-4 ? new Vec3(1, 0, 0) : new Vec3(-look.f_82481_, 0, look.f_82479_).m_82541_();
        double half = radius > 0 ? radius : 1.5;
        // Each side is clipped on its own, so a wall on one side leaves the other at full width.
        double halfR = smokeWalls ? clipSide(mc, target, sp, half) : half;
        double halfL = smokeWalls ? clipSide(mc, target, sp.m_82490_(-1), half) : half;
        double s = Math.min(6.0, Math.max(1.0, dist / 16.0));
        // Every size is capped and the curtain height is kept between 1.6 and 4 blocks.
        double wide = Math.min(0.6, SMOKE_WIDE * s), core = Math.min(0.18, SMOKE_CORE * s * 1.6), postH = Math.min(5.0, POST_HEIGHT * s), curtain = Math.min(4.0, Math.max(1.6, 1.4 * s));
        // Draw order: faint wide strip 0.10 past each end, translucent curtain, bright top band,
        // bright core strip, end posts, center dot.
        strip(m, sp, look, halfL + 0.10, halfR + 0.10, wide, 0.01, 0x387EE87E);
        curtain(m, sp, halfL, halfR, 0.01, curtain, 0x3379E079);
        // The top band's thickness is min(0.14, 8% of the curtain), e.g. 1.6 gives 0.128.
        curtain(m, sp, halfL, halfR, curtain - Math.min(0.14, curtain * 0.08), curtain, 0xC8B8FFC4);
        strip(m, sp, look, halfL, halfR, core, 0.02, 0xE87EE87E);
        post(m, sp.m_82490_(-halfL), sp, look, postH);
        post(m, sp.m_82490_(halfR), sp, look, postH);
        fillDot(m, Math.min(0.5, 0.10 * s), 0.03, 0xF0B8FFC4);
    }

    /** 从中心沿 dir 探测方块碰撞，命中则把展开半宽收到碰撞点前 0.35 格。 */
    private static double clipSide(Minecraft mc, Vec3 t, Vec3 dir, double half) {
        if (mc.f_91073_ == null || half <= 0) return half;
        Vec3 to = t.m_82549_(dir.m_82490_(half));
        // The ray tests block collision shapes only and ignores fluids.
        HitResult r = mc.f_91073_.m_45547_(new ClipContext(t, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null));
        // A wall 1.0 block away gives a half width of 0.65; a wall closer than 0.35 gives 0.
        return (r != null && r.m_6662_() != HitResult.Type.MISS) ? Math.max(0.0, t.m_82554_(r.m_82450_()) - 0.35) : half;
    }

    private static void curtain(Matrix4f m, Vec3 sp, double halfL, double halfR, double y0, double y1, int argb) {
        Vec3 a = sp.m_82490_(-halfL), b = sp.m_82490_(halfR);
        v(m, a.f_82479_, y0, a.f_82481_, argb); v(m, b.f_82479_, y0, b.f_82481_, argb); v(m, b.f_82479_, y1, b.f_82481_, argb);
        v(m, a.f_82479_, y0, a.f_82481_, argb); v(m, b.f_82479_, y1, b.f_82481_, argb); v(m, a.f_82479_, y1, a.f_82481_, argb);
    }

    private static void strip(Matrix4f m, Vec3 sp, Vec3 look, double halfL, double halfR, double w, double y, int argb) {
        // A rectangle from -halfL to +halfR along sp and 2w thick along look.
        Vec3 a = sp.m_82490_(-halfL).m_82549_(look.m_82490_(-w)), b = sp.m_82490_(-halfL).m_82549_(look.m_82490_(w));
        Vec3 c = sp.m_82490_(halfR).m_82549_(look.m_82490_(w)), d = sp.m_82490_(halfR).m_82549_(look.m_82490_(-w));
        v(m, a.f_82479_, y, a.f_82481_, argb); v(m, b.f_82479_, y, b.f_82481_, argb); v(m, c.f_82479_, y, c.f_82481_, argb);
        v(m, a.f_82479_, y, a.f_82481_, argb); v(m, c.f_82479_, y, c.f_82481_, argb); v(m, d.f_82479_, y, d.f_82481_, argb);
    }

    /**
     * Two crossed vertical quads through o, one along sp and one along fw, each 0.1 wide and
     * reaching from y = 0 to h.
     */
    private static void post(Matrix4f m, Vec3 o, Vec3 sp, Vec3 fw, double h) {
        double w = 0.05; int c = 0xC87EE87E;
        v(m, o.f_82479_ - sp.f_82479_ * w, 0, o.f_82481_ - sp.f_82481_ * w, c); v(m, o.f_82479_ + sp.f_82479_ * w, 0, o.f_82481_ + sp.f_82481_ * w, c);
        v(m, o.f_82479_ + sp.f_82479_ * w, h, o.f_82481_ + sp.f_82481_ * w, c); v(m, o.f_82479_ - sp.f_82479_ * w, 0, o.f_82481_ - sp.f_82481_ * w, c);
        v(m, o.f_82479_ + sp.f_82479_ * w, h, o.f_82481_ + sp.f_82481_ * w, c); v(m, o.f_82479_ - sp.f_82479_ * w, h, o.f_82481_ - sp.f_82481_ * w, c);
        v(m, o.f_82479_ - fw.f_82479_ * w, 0, o.f_82481_ - fw.f_82481_ * w, c); v(m, o.f_82479_ + fw.f_82479_ * w, 0, o.f_82481_ + fw.f_82481_ * w, c);
        v(m, o.f_82479_ + fw.f_82479_ * w, h, o.f_82481_ + fw.f_82481_ * w, c); v(m, o.f_82479_ - fw.f_82479_ * w, 0, o.f_82481_ - fw.f_82481_ * w, c);
        v(m, o.f_82479_ + fw.f_82479_ * w, h, o.f_82481_ + fw.f_82481_ * w, c); v(m, o.f_82479_ - fw.f_82479_ * w, h, o.f_82481_ - fw.f_82481_ * w, c);
    }

    private static void fillDot(Matrix4f m, double r, double yOff, int argb) {
        // A fan of 16 triangles, all sharing the center vertex.
        int seg = 16;
        for (int i = 0; i < seg; i++) {
            double a0 = 2 * Math.PI * i / seg, a1 = 2 * Math.PI * (i + 1) / seg;
            v(m, 0, yOff, 0, argb); v(m, Math.cos(a0) * r, yOff, Math.sin(a0) * r, argb); v(m, Math.cos(a1) * r, yOff, Math.sin(a1) * r, argb);
        }
    }

    private static void v(Matrix4f m, double x, double y, double z, int argb) {
        // Unpacks ARGB because the vertex color call takes red, green, blue, alpha.
        int a = argb >>> 24 & 0xFF, r = argb >>> 16 & 0xFF, g = argb >>> 8 & 0xFF, b = argb & 0xFF;
        // Writes into the buffer begun in onRenderLevelStage, so it only belongs inside that draw.
        Tesselator.m_85913_().m_85915_().m_252986_(m, (float)x, (float)y, (float)z).m_6122_(r, g, b, a).m_5752_();
    }

    // ---------- HUD 文字 ----------

    public static void renderOverlay(GuiGraphics g, int width, int height) {
        if (!active()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91066_.f_92062_) return;
        // The rows stack upward from the bottom: the hint at 46, artillery info at 62, and the
        // needs-a-block warning at 76 pixels.
        g.m_280653_(mc.f_91062_, hintBase, width / 2, height - 46, 0xFF9FE89F);
        if (artInfoHint != null) g.m_280653_(mc.f_91062_, artInfoHint, width / 2, height - 62, blockValid ? 0xFFFFC470 : 0xFFFF8080);
        // blockValid here comes from the last rendered frame's hit test.
        if (!"smoke".equals(skill) && !blockValid) g.m_280653_(mc.f_91062_, needBlockHint, width / 2, height - 76, 0xFFFF6A6A);
    }
}
