/*
 * Draws a camera-facing panel above each teammate listed in ClientTeamHud.entries(), showing a
 * team badge disc with its number, the name (with a countdown when downed) and a health bar.
 * render checks the config switches and then hands the rows to renderInternal. renderInternal
 * places each panel in world space at its distance-based scale and calls drawRow, which builds the
 * panel from emitDisc, drawDigit and emitQuad in panel units. Every vertex goes into one shared
 * buffer source that is flushed once after all rows. The static broken flag is shared by both
 * entry points and turns the feature off after the first failure.
 */
package cn.ixvemex.generated.swarmdrones.client;

import cn.ixvemex.generated.swarmdrones.client.fx.FxRenderTypes;
import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.slf4j.Logger;

/**
 * 队友头顶 3D 标记: 每个队友头顶一块朝向相机的面板, 复用 {@link ClientTeamHud} 的缓存行。
 *
 * <p>面板内容: 队伍角标圆 + 编号, 名字 (倒地时附倒计时), 底部血条 (按比例变色; 倒地时整条显示脉冲色)。
 *
 * <p>距离渐变: 缩放 = 0.025 × max(dist/8, 0.5) × 用户缩放, 远处标记随距离变大; 名字额外以 {@code SEE_THROUGH} 透墙绘制。
 *
 * <p>一旦抛错即本局停用 (写日志)。
 */
@OnlyIn(Dist.CLIENT)
public final class TeamMarkerRenderer {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** 面板逻辑单位 → 世界缩放基准: 8 格参考距离下使用原版文字缩放 0.025。 */
    private static final float REF_DISTANCE = 8.0f;
    private static final float VANILLA_TEXT_SCALE = 0.025f;

    /**
     * Lower bound on dist / REF_DISTANCE, so panels closer than 4 blocks stop shrinking and keep a
     * scale of 0.0125 × user scale.
     */
    private static final float MIN_DIST_FACTOR = 0.5f;

    /** 有跟随实体时在包围盒顶上的抬高; 无实体时按缓存坐标加上的头顶高度 (倒地更低)。 */
    private static final double ANCHOR_GAP = 0.55;
    private static final double FALLBACK_TOP = 2.35;
    private static final double FALLBACK_TOP_DOWNED = 1.15;

    /** 队伍角标圆: 半径与圆和名字之间的间距。 */
    private static final float BADGE_R = 4.5f;
    private static final float BADGE_GAP = 2.0f;
    private static final float FONT_ASCENT = 7.0f;
    private static final float LINE_CY = -3.5f;
    private static final float DIGIT_SCALE = 0.75f;
    private static final float DIGIT_BASELINE_Y = -0.875f; // 缩小后的数字纵向居于圆心

    /** 角标圆分段: 20 等分逼近圆。 */
    private static final int BADGE_SEGMENTS = 20;

    /** 血条位于名字下方。 */
    private static final float BAR_Y = 10.0f;
    private static final float BAR_H = 3.0f;
    private static final float BAR_MIN_W = 40.0f;
    /** 血条底槽的 alpha 倍率。 */
    private static final float TRACK_ALPHA = 0.75f;

    /** 透墙绘制的名字颜色。 */
    private static final int SEE_THROUGH_COLOR = 0xFFFFFFFF;

    /** 队伍角标编号颜色。 */
    private static final int DIGIT_COLOR = 0xFFFFFFFF;

    /**
     * Set when rendering or batch submission throws. Nothing in this class clears it, so once it
     * is set, render returns at once for the rest of the session.
     */
    private static boolean broken;

    private TeamMarkerRenderer() {}

    /** 检查开关与缩放配置后逐个画队友面板。 */
    public static void render(RenderLevelStageEvent event) {
        if (broken) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            return;
        }
        if (!SwarmConfig.teamMarkerEnabled()) {
            return;
        }
        float userScale = SwarmConfig.teamMarkerScale();
        // A zero or negative user scale turns the markers off rather than drawing mirrored or
        // collapsed panels.
        if (userScale <= 0.0f) {
            return;
        }
        List<ClientTeamHud.Entry> rows = ClientTeamHud.entries();
        if (rows.isEmpty()) {
            return;
        }
        try {
            renderInternal(event, mc, rows, userScale);
        } catch (Throwable t) {
            // Virtual machine errors such as running out of memory are rethrown. Every other
            // throwable only disables the markers, so the rest of the frame still renders.
            if (t instanceof VirtualMachineError vme) {
                throw vme;
            }
            broken = true;
            LOGGER.warn("[swarm_drones] 队友头顶标记渲染失败，本局已停用", t);
        }
    }

    private static void renderInternal(RenderLevelStageEvent event,
            Minecraft mc, List<ClientTeamHud.Entry> rows, float userScale) {
        Camera camera = event.getCamera();
        Vec3 cam = camera.m_90583_();
        float partialTick = event.getPartialTick();
        PoseStack pose = event.getPoseStack();
        net.minecraft.client.gui.Font font = mc.f_91062_;
        MultiBufferSource.BufferSource buffer =
                mc.m_91269_().m_110104_();
        int maxDist = SwarmConfig.teamMarkerMaxDistance();
        // Packed light with both block and sky channels at full brightness, so panels look the
        // same in dark places.
        int light = 0xF000F0;
        // Turns a background opacity fraction into the alpha byte of an ARGB colour with no RGB.
        // For example, 0.25 × 255 = 63.75, truncated to 63, gives 0x3F000000.
        int bg = ((int) (mc.f_91066_.m_92141_(0.25f) * 255.0f) & 0xFF) << 24;

        pose.m_85836_();
        // Shifts world coordinates to be relative to the camera, so the per-row translation by the
        // anchor's absolute position lands each panel correctly.
        pose.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
        // ModelView 置为单位阵, 相机变换全部由 pose 承担。
        PoseStack modelView = RenderSystem.getModelViewStack();
        modelView.m_85836_();
        modelView.m_85850_().m_252922_().identity();
        RenderSystem.applyModelViewMatrix();
        try {
            for (int i = 0; i < rows.size(); i++) {
                ClientTeamHud.Entry e = rows.get(i);
                // Rows with a negative distance are skipped.
                if (e.row.distance < 0) {
                } else {
                    Player p = mc.f_91073_.m_46003_(e.row.uuid);
                    double ax;
                    double ay;
                    double az;
                    // When the teammate is loaded as a player, the anchor is the interpolated
                    // position plus the entity height plus ANCHOR_GAP. Otherwise it is the cached
                    // row position plus a fixed head height, which is lower for a downed teammate.
                    if (p != null) {
                        Vec3 pp = p.m_20318_(partialTick);
                        ax = pp.f_82479_;
                        ay = pp.f_82480_ + p.m_20206_() + ANCHOR_GAP;
                        az = pp.f_82481_;
                    } else {
                        ax = e.row.x;
                        ay = e.row.y + (e.row.downed ? FALLBACK_TOP_DOWNED : FALLBACK_TOP);
                        az = e.row.z;
                    }
                    double dx = cam.f_82479_ - ax;
                    double dy = cam.f_82480_ - ay;
                    double dz = cam.f_82481_ - az;
                    double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    // A max distance of zero or less means no distance limit.
                    if (maxDist > 0 && dist > maxDist) {
                    } else {
                        // Panels grow with distance. At 16 blocks the factor is 16/8 = 2, giving
                        // 0.05 × user scale. At 2 blocks it is clamped to 0.5, giving 0.0125 ×
                        // user scale.
                        float s = VANILLA_TEXT_SCALE * Math.max(
                                (float) dist / REF_DISTANCE, MIN_DIST_FACTOR)
                                * userScale;
                        if (s <= 0.0f) {
                        } else {
                            pose.m_85836_();
                            try {
                                pose.m_85837_(ax, ay, az);
                                // Rotating by the camera orientation makes the panel face the
                                // viewer.
                                pose.m_252781_(camera.m_253121_());
                                // Negating x and y flips the y-down text and panel coordinates so
                                // the panel reads upright and not mirrored in world space.
                                pose.m_85841_(-s, -s, s);
                                drawRow(font, buffer, pose, e, bg, light);
                            } finally {
                                pose.m_85849_();
                            }
                        }
                    }
                }
            }
        } finally {
            try {
                // Flushes every batched quad and glyph in one submission. A failure here also
                // disables the markers, while the inner finally still restores the model-view and
                // pose matrices.
                buffer.m_109911_();
            } catch (Throwable t) {
                broken = true;
                LOGGER.warn("[swarm_drones] 队友头顶标记批次提交失败，本局已停用", t);
            } finally {
                modelView.m_85849_();
                RenderSystem.applyModelViewMatrix();
                pose.m_85849_();
            }
        }
    }

    /** 一个队友面板: 角标圆 → 编号 → 名字 → 血条。原点: 面板水平居中, 名字基线 y=0。 */
    private static void drawRow(net.minecraft.client.gui.Font font,
            MultiBufferSource.BufferSource buffer, PoseStack pose,
            ClientTeamHud.Entry e, int bg, int light) {
        int idx = e.row.teamIndex;
        boolean dead = e.row.spectating;
        // Example layout for a 20-unit-wide name with a badge: badgeW = 4.5 × 2 + 2 = 11 and
        // blockW = 31. totalW is raised to the 40-unit minimum, so the bar spans -20 to 20, the
        // block starts at -15.5 and the disc centre sits at -11.
        int badgeColor = TeamBadges.color(idx); // 无/空槽 -> 0 不画
        boolean badge = badgeColor != 0;
        if (badge && dead) {
            badgeColor = 0xFF6E6E6E; // 阵亡队友的角标改为灰色
        }
        Component text = displayText(e);
        float nameW = font.m_92852_(text);
        float badgeW = badge ? BADGE_R * 2.0f + BADGE_GAP : 0.0f; // [圆][间距]
        float blockW = badgeW + nameW;
        float totalW = Math.max(blockW, BAR_MIN_W);
        float left = -totalW / 2; // 血条居中
        float blockLeft = -blockW / 2; // 角标+名字居中
        if (badge) {
            emitDisc(buffer, pose.m_85850_().m_252922_(), blockLeft + BADGE_R, LINE_CY, BADGE_R, badgeColor);
            drawDigit(font, buffer, pose, idx, blockLeft + BADGE_R, light);
        }
        float nameX = blockLeft + badgeW;
        // A spectating teammate uses the sub colour, a downed one the downed colour, and anyone
        // else the normal name colour.
        int color = dead ? SwarmConfig.teamHudColorSub()
                : e.row.downed ? SwarmConfig.teamHudColorDowned() : SwarmConfig.teamHudColorName();
        // The name is drawn twice. A white see-through pass with the background shows through
        // walls, then a normal pass in the state colour without background draws over it where the
        // panel is visible.
        font.m_272077_(text, nameX, 0.0f, SEE_THROUGH_COLOR, false, pose.m_85850_().m_252922_(),
                buffer, Font.DisplayMode.SEE_THROUGH, bg, light);
        font.m_272077_(text, nameX, 0.0f, color, false, pose.m_85850_().m_252922_(),
                buffer, Font.DisplayMode.NORMAL, 0, light);
        // The track is always drawn at the full bar width. A downed teammate gets a full-width
        // pulse on top, a spectating one gets only the track, and anyone else gets a fill
        // proportional to health.
        emitQuad(buffer, pose.m_85850_().m_252922_(), left, BAR_Y, totalW, BAR_H,
                SwarmConfig.teamHudColorTrack(), TRACK_ALPHA);
        if (e.row.downed) {
            emitQuad(buffer, pose.m_85850_().m_252922_(),
                    left, BAR_Y, totalW, BAR_H, TeamBadges.downedPulse(), 1.0f);
        } else if (!dead) {
            float frac = e.healthFraction();
            if (frac > 0) {
                // For example, a fraction of 0.6 uses the ok colour, 0.3 the warn colour and 0.2
                // the low colour. Exactly 0.5 falls to warn, and exactly 0.25 falls to low.
                int fill = frac > 0.5f ? SwarmConfig.teamHudColorHpOk()
                        : frac > 0.25f ? SwarmConfig.teamHudColorHpWarn() : SwarmConfig.teamHudColorHpLow();
                emitQuad(buffer, pose.m_85850_().m_252922_(),
                        left, BAR_Y, totalW * frac, BAR_H, fill, 1.0f);
            }
        }
    }

    /** 名字; 倒地时后接倒计时。 */
    private static Component displayText(ClientTeamHud.Entry e) {
        if (!e.row.downed) {
            return Component.m_237113_(e.row.name);
        }
        // The two spaces separate the name from the translated countdown, which receives the
        // remaining seconds as its argument.
        return Component.m_237113_(e.row.name + "  ")
                .m_7220_(Component.m_237110_("gui.swarm_drones.team_hud.downed",
                        new Object[] { e.remainingSeconds() }));
    }

    /** 角标编号, 缩小后以圆心为中心绘制 (SEE_THROUGH + NORMAL 各画一遍)。 */
    private static void drawDigit(net.minecraft.client.gui.Font font,
            MultiBufferSource.BufferSource buffer, PoseStack pose,
            int idx, float cx, int light) {
        String digit = String.valueOf(idx);
        pose.m_85836_();
        try {
            // Moves the origin to the disc centre before scaling, so the 0.75 scale does not shift
            // the digit away from the badge.
            pose.m_252880_(cx, DIGIT_BASELINE_Y, 0.0f);
            pose.m_85841_(DIGIT_SCALE, DIGIT_SCALE, 1.0f);
            // The half width is measured in scaled units, so drawing at -half centres the digit
            // horizontally on the disc.
            float half = font.m_92895_(digit) / 2.0f;
            Matrix4f matrix = pose.m_85850_().m_252922_();
            font.m_271703_(digit, -half, 0.0f, DIGIT_COLOR, false, matrix,
                    buffer, Font.DisplayMode.SEE_THROUGH, 0, light);
            font.m_271703_(digit, -half, 0.0f, DIGIT_COLOR, false, matrix,
                    buffer, Font.DisplayMode.NORMAL, 0, light);
        } finally {
            pose.m_85849_();
        }
    }

    /**
     * 实心圆盘: 以圆心与相邻两个边缘点组成的三角形拼出扇形。
     */
    private static void emitDisc(MultiBufferSource.BufferSource buffer,
            Matrix4f matrix, float cx, float cy, float radius, int argb) {
        float r = ((argb >> 16) & 0xFF) / 255.0f;
        float g = ((argb >> 8) & 0xFF) / 255.0f;
        float b = (argb & 0xFF) / 255.0f;
        // The unsigned shift keeps the alpha positive even when the top bit of the ARGB value is
        // set.
        float a = ((argb >>> 24) & 0xFF) / 255.0f;
        VertexConsumer vc = buffer.m_6299_(FxRenderTypes.SMOKE);
        // Each of the 20 segments spans 2π/20 radians (18°). The loop starts at the point at angle
        // 0 and ends at angle 2π, which closes the disc on its first edge point.
        float step = (float) (Math.PI * 2) / BADGE_SEGMENTS;
        float prevX = cx + radius;
        float prevY = cy;
        for (int i = 1; i <= BADGE_SEGMENTS; i++) {
            float angle = step * i;
            float x = cx + radius * (float) Math.cos(angle);
            float y = cy + radius * (float) Math.sin(angle);
            // Each segment is emitted as a separate triangle of centre, previous edge point and
            // current edge point. The render type therefore receives three vertices per triangle
            // and no shared-vertex fan.
            vc.m_252986_(matrix, cx, cy, 0.0f).m_85950_(r, g, b, a).m_5752_();
            vc.m_252986_(matrix, prevX, prevY, 0.0f)
                    .m_85950_(r, g, b, a).m_5752_();
            vc.m_252986_(matrix, x, y, 0.0f).m_85950_(r, g, b, a).m_5752_();
            prevX = x;
            prevY = y;
        }
    }

    /** 矩形色块, 由两个三角形组成。 */
    private static void emitQuad(MultiBufferSource.BufferSource buffer,
            Matrix4f matrix, float x, float y, float w, float h, int argb, float alphaMul) {
        // Zero or negative sizes emit nothing. This is how an empty health fill is dropped.
        if (w <= 0 || h <= 0) {
            return;
        }
        float r = ((argb >> 16) & 0xFF) / 255.0f;
        float g = ((argb >> 8) & 0xFF) / 255.0f;
        float b = (argb & 0xFF) / 255.0f;
        // alphaMul scales only the alpha. With the track multiplier of 0.75, an opaque track
        // colour becomes alpha 0.75.
        float a = ((argb >>> 24) & 0xFF) / 255.0f * alphaMul;
        float x1 = x;
        float x2 = x + w;
        float y1 = y;
        float y2 = y + h;
        VertexConsumer vc = buffer.m_6299_(FxRenderTypes.SMOKE);
        // The six vertices form the triangles (x1,y1)(x1,y2)(x2,y2) and (x2,y2)(x2,y1)(x1,y1),
        // which together cover the rectangle.
        vc.m_252986_(matrix, x1, y1, 0.0f).m_85950_(r, g, b, a).m_5752_();
        vc.m_252986_(matrix, x1, y2, 0.0f).m_85950_(r, g, b, a).m_5752_();
        vc.m_252986_(matrix, x2, y2, 0.0f).m_85950_(r, g, b, a).m_5752_();
        vc.m_252986_(matrix, x2, y2, 0.0f).m_85950_(r, g, b, a).m_5752_();
        vc.m_252986_(matrix, x2, y1, 0.0f).m_85950_(r, g, b, a).m_5752_();
        vc.m_252986_(matrix, x1, y1, 0.0f).m_85950_(r, g, b, a).m_5752_();
    }
}
