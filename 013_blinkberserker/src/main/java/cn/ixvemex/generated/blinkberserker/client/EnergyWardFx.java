/*
 * Client-side visuals for the energy ward, driven by three event handlers that read ward state
 * through EnergyWardItem. onHudBar draws an energy bar, colour-coded by state, after the hotbar
 * overlay, with a right-aligned hint. onClientTick turns an active ward off once the player is no
 * longer using it, so the other two handlers see it inactive. onDomeRender draws a rotating
 * wireframe ellipsoid around each qualifying living entity. All domes go into one DOME_LINES
 * buffer, which is flushed once after the loop.
 */
package cn.ixvemex.generated.blinkberserker.client;

import cn.ixvemex.generated.blinkberserker.item.EnergyWardItem;
import cn.ixvemex.generated.blinkberserker.item.OverchargeCoreItem;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "blink_berserker", value = Dist.CLIENT)
public final class EnergyWardFx {

    /**
     * Bar size in GUI pixels; energy 0..100 maps linearly onto BAR_W.
     */
    private static final int BAR_W = 82;
    private static final int BAR_H = 5;
    private static final int ICON_GAP = 21; // 能量条左侧留给图标的间距

    private EnergyWardFx() {}

    // ---- HUD：能量条 + 超载倒计时 + 提示 ----

    @SubscribeEvent
    public static void onHudBar(RenderGuiOverlayEvent.Post event) {
        // Runs only after the hotbar overlay, so the bar is drawn once per frame on top of it.
        if (event.getOverlay() != VanillaGuiOverlay.HOTBAR.type()) return;
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        ClientLevel level = mc.f_91073_;
        if (player == null || level == null) return;
        if (mc.f_91066_.f_92062_ || player.m_5833_() || player.m_5803_()) return;
        // A ward worn on the body is enough for the bar; whether one is held (findWard) sets the
        // brightness and which hint shows.
        ItemStack ward = EnergyWardItem.findWardOnBody(player);
        if (ward == null) return;
        int energy = EnergyWardItem.energyOf(ward);
        boolean active = EnergyWardItem.isActive(ward);
        boolean held = EnergyWardItem.findWard(player) != null;
        // Resting only counts while energy is not yet full.
        boolean resting = EnergyWardItem.restOf(ward) > 0 && energy < 100;
        int boost = EnergyWardItem.boostOf(ward);
        boolean boosted = boost > 0;

        Window window = event.getWindow();
        GuiGraphics g = event.getGuiGraphics();
        int x0 = window.m_85445_() / 2 - BAR_W / 2;
        int y0 = window.m_85446_() - 52;
        long time = level.m_46467_();

        // A dark frame 2 px wider on each side, then the empty track inside it.
        g.m_280509_(x0 - 2, y0 - 2, x0 + BAR_W + 2, y0 + BAR_H + 2, 0xE60B1114);
        g.m_280509_(x0, y0, x0 + BAR_W, y0 + BAR_H, 0xFF17242B);
        // A ward that is not held is drawn at 55% brightness.
        float scale = held ? 1.0F : 0.55F;
        int fillColor;
        // The first matching state wins: boosted, empty, active, resting, idle. A boosted ward at
        // 0 energy therefore still shows gold.
        if (boosted) {
            float pulse = 0.8F + 0.2F * Mth.m_14031_(time * 0.3F);
            fillColor = rgb(1.0F, 0.78F, 0.26F, scale * pulse);
        } else if (energy <= 0) {
            fillColor = rgb(0.48F, 0.13F, 0.13F, scale);
        } else if (active) {
            float pulse = 0.86F + 0.14F * Mth.m_14031_(time * 0.11F);
            fillColor = rgb(0.31F, 0.86F, 1.0F, scale * pulse);
        } else if (resting) {
            float pulse = 0.55F + 0.45F * (0.5F + 0.5F * Mth.m_14031_(time * 0.35F));
            fillColor = rgb(1.0F, 0.69F, 0.13F, scale * pulse);
        } else {
            fillColor = rgb(0.2F, 0.52F, 0.6F, scale);
        }
        // Integer width, e.g. energy 50 gives 50 * 82 / 100 = 41 px, and energy 0 draws no fill.
        int fillW = energy * BAR_W / 100;
        g.m_280509_(x0, y0, x0 + fillW, y0 + BAR_H, fillColor);
        // Nine dividers at 10..90%; t = 10 sits at x0 + 8 and t = 50 at x0 + 41.
        for (int t = 10; t < 100; t += 10) {
            int cx = x0 + t * BAR_W / 100;
            g.m_280509_(cx, y0, cx + 1, y0 + BAR_H, 0x66000000);
        }
        // The coloured top edge, one pixel above the frame, appears only while the ward is held.
        if (boosted && held) {
            // 超载：金色顶边
            g.m_280509_(x0 - 2, y0 - 3, x0 + BAR_W + 2, y0 - 2, 0xCCC8A842);
        } else if (active && held) {
            g.m_280509_(x0 - 2, y0 - 3, x0 + BAR_W + 2, y0 - 2, 0x8C4FD8FF);
        }
        g.m_280480_(ward, x0 - ICON_GAP, y0 - 6);
        g.m_280488_(mc.f_91062_, energy + "/100", x0 + BAR_W + 5, y0,
                boosted ? 0xFFFFD266 : active ? 0xFF9BE8FF : 0xFF8FA0A8);
        // The first matching hint is drawn. A held, active, unboosted ward with energy above 0
        // gets none. The boost count rounds up by twenty: boost 20 gives 1 and boost 21 gives 2.
        if (held && boosted) {
            drawHint(g, mc, x0 - 6, y0, Component.m_237110_(
                    "hud.blink_berserker.energy_ward.boosted", (boost + 19) / 20).m_130940_(ChatFormatting.GOLD));
        } else if (held && !active && energy > 0) {
            drawHint(g, mc, x0 - 6, y0, Component.m_237115_(
                    "hud.blink_berserker.energy_ward.deploy").m_130940_(ChatFormatting.YELLOW));
        } else if (held && energy <= 0) {
            drawHint(g, mc, x0 - 6, y0, Component.m_237115_(
                    "hud.blink_berserker.energy_ward.charging").m_130940_(ChatFormatting.GOLD));
        } else if (!held) {
            drawHint(g, mc, x0 - 6, y0, Component.m_237115_(
                    "hud.blink_berserker.energy_ward.hold").m_130940_(ChatFormatting.GRAY));
        }
    }

    // 提示右对齐在能量条图标左侧；放不下时不画
    private static void drawHint(GuiGraphics g, Minecraft mc, int rightEdge, int y, Component hint) {
        // Callers pass x0 - 6, so the text ends at x0 - 30, left of the icon. For x0 = 172 and
        // width 100 it starts at 42; any x below 2 is not drawn.
        int w = mc.f_91062_.m_92852_(hint);
        int x = rightEdge - ICON_GAP - 3 - w;
        if (x >= 2) g.m_280430_(mc.f_91062_, hint, x, y, 0xFFFFFFFF);
    }

    // ---- 每 tick：未在使用护盾时取消激活 ----

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        if (player == null) return;
        ItemStack ward = EnergyWardItem.findWard(player);
        // Only an active held ward needs checking; inactive or missing wards are left as they are.
        if (ward == null || !EnergyWardItem.isActive(ward)) return;
        // holding needs m_6117_ true and the stack in the m_7655_ hand to be this very ItemStack
        // object (reference ==), not just an equal one.
        boolean holding = player.m_6117_()
                && player.m_21120_(player.m_7655_()) == ward;
        if (!holding) EnergyWardItem.setActive(ward, false);
    }

    // ---- 能量场：持盾者穹顶 ----

    private static int rgb(float red, float green, float blue, float scale) {
        // Each channel is scaled, then turned into a byte. Example: rgb(0.2, 0.52, 0.6, 1.0) gives
        // 51, 132, 153, i.e. 0xFF338499. Alpha is always 0xFF, so scale darkens instead of fading.
        int ri = (int) (255.0F * Mth.m_14036_(red * scale, 0.0F, 1.0F));
        int gi = (int) (255.0F * Mth.m_14036_(green * scale, 0.0F, 1.0F));
        int bi = (int) (255.0F * Mth.m_14036_(blue * scale, 0.0F, 1.0F));
        return 0xFF000000 | (ri << 16) | (gi << 8) | bi;
    }

    @SubscribeEvent
    public static void onDomeRender(RenderLevelStageEvent event) {
        // Domes are drawn once per frame, at this stage only.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        Player cameraOwner = mc.f_91074_;
        if (level == null || cameraOwner == null) {
            return;
        }
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        // Every dome shares this consumer; the batch is flushed once below.
        VertexConsumer vc = buffers.m_6299_(EnergyWardRenderTypes.DOME_LINES);
        double camX = event.getCamera().m_90583_().f_82479_;
        double camY = event.getCamera().m_90583_().f_82480_;
        double camZ = event.getCamera().m_90583_().f_82481_;
        float partial = event.getPartialTick();
        long time = level.m_46467_();
        boolean drew = false;
        // A holder is skipped if it is not living, its ward is missing, inactive or empty, it is
        // not using an item, or m_20177_ holds for the local player.
        for (Entity entity : level.m_104735_()) {
            if (!(entity instanceof LivingEntity holder)) {
                continue;
            }
            ItemStack ward = EnergyWardItem.findWard(holder);
            if (ward == null || !EnergyWardItem.isActive(ward) || !holder.m_6117_()
                    || EnergyWardItem.energyOf(ward) <= 0 || holder.m_20177_(cameraOwner)) {
                continue;
            }
            // Blends the previous-tick fields with the current coordinate by partial, then
            // subtracts the camera so the pose is camera-relative.
            double x = Mth.m_14139_(partial, holder.f_19854_, holder.m_20185_()) - camX;
            double y = Mth.m_14139_(partial, holder.f_19855_, holder.m_20186_()) - camY;
            double z = Mth.m_14139_(partial, holder.f_19856_, holder.m_20189_()) - camZ;
            // Squared compare with 4900 skips holders more than 70 units from the camera without a
            // square root.
            if (x * x + y * y + z * z > 70.0 * 70.0) {
                continue;
            }
            int boost = EnergyWardItem.boostOf(ward);
            // Push/pop keeps each dome's translation from carrying into the next one.
            pose.m_85836_();
            pose.m_85837_(x, y, z);
            drawDome(pose, vc, holder, EnergyWardItem.energyOf(ward), boost, time, partial);
            pose.m_85849_();
            // 超载时穹顶周围飘金色粒子
            if (boost > 0 && time % 5L == 0L && level.f_46441_.m_188501_() < 0.7F) {
                // Particles need world coordinates, so the camera offset is added back; rr matches
                // the dome's horizontal radius.
                double ang = level.f_46441_.m_188500_() * Math.PI * 2.0;
                double rr = holder.m_20205_() * 0.85 + 0.55;
                level.m_7106_(new DustParticleOptions(OverchargeCoreItem.BOOST_GOLD, 1.1F),
                        x + camX + Math.cos(ang) * rr,
                        y + camY + holder.m_20206_() * (0.4 + level.f_46441_.m_188500_() * 0.8),
                        z + camZ + Math.sin(ang) * rr, 0.0, 0.05, 0.0);
            }
            drew = true;
        }
        if (drew) {
            // Flushed only when at least one dome was written.
            buffers.m_109912_(EnergyWardRenderTypes.DOME_LINES);
        }
    }

    // 穹顶：经纬线 + 菱形填充 + 赤道环；
    // 超载时线更密、旋转更快，并在内部加一圈反向旋转的内环
    private static void drawDome(PoseStack poseStack, VertexConsumer ribs, LivingEntity holder,
                                 int energy, int boost, long time, float partial) {
        // The dome is an ellipsoid: horizontal radius rx from the holder's width, vertical radius
        // ry and centre height cy from its height. For width 0.6 and height 1.8 this gives rx =
        // 1.06, ry = 1.566 and cy = 0.99.
        PoseStack.Pose last = poseStack.m_85850_();
        Matrix4f mat = last.m_252922_();
        Matrix3f nrm = last.m_252943_();
        boolean boosted = boost > 0;
        double rx = holder.m_20205_() * 0.85 + 0.55;
        double ry = holder.m_20206_() * 0.62 + 0.45;
        double cy = holder.m_20206_() * 0.55;
        // 超载时旋转速度加倍
        float spin = (time + partial) * (boosted ? 0.066F : 0.033F);
        // The per-entity m_19879_ term shifts the phase, so nearby domes do not pulse in step.
        float pulse = 0.5F + 0.5F * Mth.m_14031_(time * (boosted ? 0.16F : 0.085F) + holder.m_19879_() * 1.7F);
        // 配色：超载金色；低能量（≤25）橙红；平时冷蓝
        boolean low = !boosted && energy <= 25;
        float cr = boosted ? 1.0F : (low ? 1.0F : 0.33F);
        float cg = boosted ? 0.78F : (low ? 0.42F : 0.86F);
        float cb = boosted ? 0.26F : (low ? 0.25F : 1.0F);
        // 经纬纹密度：普通 8x16；超载 10x20
        int rows = boosted ? 10 : 8;   // 纬向圈数（竖向密度）
        int cols = boosted ? 20 : 16; // 经向切片数（环向密度）
        // Latitude runs from -π/2 to π/2 in dPhi steps, and longitude in dTh steps. Both are 22.5°
        // normally (8 rows, 16 cols) and 18° when boosted.
        double dPhi = Math.PI / rows;
        double dTh = Math.PI * 2 / cols;
        int ringSeg = boosted ? 48 : 36;
        // 线 alpha 分级：纬线主结构、菱形填充次之、赤道最亮
        float ribA = Mth.m_14036_((boosted ? 0.34F : 0.28F) + 0.05F * pulse, 0.0F, 1.0F);
        float diaA = Mth.m_14036_((boosted ? 0.15F : 0.11F) + 0.03F * pulse, 0.0F, 1.0F);
        float eqA = Mth.m_14036_((boosted ? 0.48F : 0.40F) + 0.07F * pulse, 0.0F, 1.0F);
        // 纬线
        for (int la = 1; la < rows; la++) {
            if (la == rows / 2) {
                continue; // 赤道另画最亮，避免纬线在赤道处双画
            }
            double phi = -Math.PI / 2 + la * dPhi;
            double rr = Math.cos(phi) * rx;
            float yy = (float) (cy + Math.sin(phi) * ry);
            // Each ring is split into ringSeg chords, all rotated by spin.
            for (int s = 0; s < ringSeg; s++) {
                double t0 = (double) s / ringSeg * Math.PI * 2 + spin;
                double t1 = (double) (s + 1) / ringSeg * Math.PI * 2 + spin;
                seg(ribs, mat, nrm,
                        (float) (Math.cos(t0) * rr), yy, (float) (Math.sin(t0) * rr),
                        (float) (Math.cos(t1) * rr), yy, (float) (Math.sin(t1) * rr),
                        rx, ry, cy, cr, cg, cb, ribA);
            }
        }
        // 经线
        for (int s = 0; s < cols; s++) {
            // Each meridian is a chain of rows segments from pole to pole at angle th.
            double th = s * dTh + spin;
            double ct = Math.cos(th);
            double st = Math.sin(th);
            for (int la = 0; la < rows; la++) {
                double phi0 = -Math.PI / 2 + la * dPhi;
                double phi1 = -Math.PI / 2 + (la + 1) * dPhi;
                double r0 = Math.cos(phi0) * rx;
                double r1 = Math.cos(phi1) * rx;
                seg(ribs, mat, nrm,
                        (float) (r0 * ct), (float) (cy + Math.sin(phi0) * ry), (float) (r0 * st),
                        (float) (r1 * ct), (float) (cy + Math.sin(phi1) * ry), (float) (r1 * st),
                        rx, ry, cy, cr, cg, cb, ribA);
            }
        }
        // 球面菱形填充：每个经纬格内交错画一条对角线
        for (int la = 0; la < rows; la++) {
            double phi0 = -Math.PI / 2 + la * dPhi;
            double phi1 = -Math.PI / 2 + (la + 1) * dPhi;
            double r0 = Math.cos(phi0) * rx;
            double r1 = Math.cos(phi1) * rx;
            float y0 = (float) (cy + Math.sin(phi0) * ry);
            float y1 = (float) (cy + Math.sin(phi1) * ry);
            for (int s = 0; s < cols; s++) {
                double ta = s * dTh + spin;
                double tb = (s + 1) * dTh + spin;
                float xa = (float) (r0 * Math.cos(ta)), za = (float) (r0 * Math.sin(ta));
                float xb = (float) (r1 * Math.cos(tb)), zb = (float) (r1 * Math.sin(tb));
                float xc = (float) (r0 * Math.cos(tb)), zc = (float) (r0 * Math.sin(tb));
                float xd = (float) (r1 * Math.cos(ta)), zd = (float) (r1 * Math.sin(ta));
                if (((la + s) & 1) == 0) {
                    seg(ribs, mat, nrm, xa, y0, za, xb, y1, zb, rx, ry, cy, cr, cg, cb, diaA);
                } else {
                    seg(ribs, mat, nrm, xc, y0, zc, xd, y1, zd, rx, ry, cy, cr, cg, cb, diaA);
                }
            }
        }
        // 赤道环：比纬线更亮
        float er = Math.min(1.0F, cr + 0.18F);
        float eg = Math.min(1.0F, cg + 0.18F);
        float eb = Math.min(1.0F, cb + 0.18F);
        float eqY = (float) cy;
        for (int s = 0; s < ringSeg; s++) {
            double t0 = (double) s / ringSeg * Math.PI * 2 + spin;
            double t1 = (double) (s + 1) / ringSeg * Math.PI * 2 + spin;
            seg(ribs, mat, nrm,
                    (float) (Math.cos(t0) * rx), eqY, (float) (Math.sin(t0) * rx),
                    (float) (Math.cos(t1) * rx), eqY, (float) (Math.sin(t1) * rx),
                    rx, ry, cy, er, eg, eb, eqA);
        }
        if (boosted) {
            // 超载内环：赤道高度、半径 72%，反向旋转
            double ir = rx * 0.72;
            float icy = (float) cy;
            float ia = Mth.m_14036_(0.4F + 0.05F * pulse, 0.0F, 1.0F);
            for (int s = 0; s < 24; s++) {
                double t0 = s / 24.0 * Math.PI * 2 - spin * 1.6;
                double t1 = (s + 1) / 24.0 * Math.PI * 2 - spin * 1.6;
                seg(ribs, mat, nrm,
                        (float) (Math.cos(t0) * ir), icy, (float) (Math.sin(t0) * ir),
                        (float) (Math.cos(t1) * ir), icy, (float) (Math.sin(t1) * ir),
                        ir, ry * 0.72, icy, 1.0F, 0.9F, 0.5F, ia);
            }
        }
    }

    /**
     * Writes the two endpoints as consecutive vertices with the same colour; every line drawn by
     * drawDome goes through here.
     */
    private static void seg(VertexConsumer vc, Matrix4f mat, Matrix3f nrm,
                             float x0, float y0, float z0, float x1, float y1, float z1,
                             double rx, double ry, double cy, float r, float g, float b, float a) {
        dot(vc, mat, nrm, x0, y0, z0, rx, ry, cy, r, g, b, a);
        dot(vc, mat, nrm, x1, y1, z1, rx, ry, cy, r, g, b, a);
    }

    // 法线 = 椭球梯度 (x/rx, (y-cy)/ry, z/rx)，归一化后写入
    private static void dot(VertexConsumer vc, Matrix4f mat, Matrix3f nrm,
                             float x, float y, float z, double rx, double ry, double cy,
                             float r, float g, float b, float a) {
        double nx = x / rx;
        double ny = (y - cy) / ry;
        double nz = z / rx;
        double len = Math.sqrt(nx * nx + ny * ny + nz * nz);
        // Only a point at the ellipsoid centre gives a near-zero gradient; using 1 there avoids
        // dividing by zero.
        if (len < 1.0E-4) {
            len = 1.0;
        }
        // Position goes through mat and the normal through nrm, so both follow the pushed pose.
        vc.m_252986_(mat, x, y, z).m_85950_(r, g, b, a)
                .m_252939_(nrm, (float) (nx / len), (float) (ny / len), (float) (nz / len))
                .m_5752_();
    }
}
