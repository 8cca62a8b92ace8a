/*
 * Draws a hold-to-rescue prompt under the crosshair for a downed teammate, with a progress bar and
 * a seconds label under the prompt. Every post-GUI render event first checks the two config
 * switches, the open screen, the world state and the local player's own downed state. It then asks
 * aimedPlayer for a target. aimedPlayer filters level players by downed state, distance and team.
 * It prefers the nearest ray hit against an enlarged box and falls back to the smallest angle
 * inside a cone. aimedTarget exposes the same selection as a UUID and recomputes it on every call.
 */
package cn.ixvemex.generated.swarmdrones.client;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 击倒救援操作提示 + 进度读条（客户端 HUD）。
 *
 * 倒地队友附近、同队、视线内时，屏幕中央（准星下方）显示「[按键] 按住可复苏 [名字]」提示。
 *
 * 渲染：{@link RenderGuiEvent.Post}。{@code @EventBusSubscriber(CLIENT)}，客户端自注册。
 *
 * # 目标选取
 * 遍历 {@code level.players()}：
 *  - 距离 ≤ {@code rescueRange}；
 *  - 同队：优先 {@link ClientTeamHud#entries()} 的同队名单；名单为空时回退 vanilla 队伍（{@code Player#m_5647_()}）；
 *  - {@link ClientDownedState#isDowned(java.util.UUID)}；
 *  - 视线命中（射线或视线锥）。
 * 射线多人命中取最近的那个。
 *
 * # 视线 / 射线
 * 1) 由眼睛沿视线向前投射 {@code rescueRange} 长的射线；
 * 2) 与每个倒地队友的 AABB（略外扩）求交，取最近命中点；
 * 3) 若无射线命中则退化为「视线锥夹角」：候选包围盒中心与玩家眼连线与视线夹角 ≤ 30° 即算命中，取夹角最小者。
 *
 * # 进度读条
 * 基于 {@link ModKeyBindings} 的本地按键计时（{@link ModKeyBindings#rescueProgress()}）画一条横向进度条，
 * 并在读条右侧显示已按住 / 需按住的秒数。
 *
 * 仅在 {@code downed.enabled} 与 {@code rescue.prompt_enabled} 同时开启时显示；自身倒地时不显示。
 */
@Mod.EventBusSubscriber(modid = "swarm_drones", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RescuePromptOverlay {

    /** 备份命中：射线求交时把 AABB 向外膨胀的余量（方块）。 */
    private static final double RAY_INFLATE = 0.35D;

    /** 备份命中：视线锥半角（度）。 */
    private static final double CONE_DEGREES = 30.0D;
    /**
     * Cosine of the cone half-angle, about 0.866 for 30°. The fallback compares dot products of
     * unit vectors against it rather than computing angles, and a larger dot means a smaller
     * angle.
     */
    private static final double CONE_COS = Math.cos(Math.toRadians(CONE_DEGREES));

    private static final int COL_PROMPT   = 0xFF35D3C0;
    /**
     * Bar width in GUI pixels. The fill is this width scaled by progress, so progress 0.5 gives
     * 40.
     */
    private static final int BAR_W = 80;
    private static final int BAR_H = 3;
    private static final int BAR_GAP = 2;

    private RescuePromptOverlay() {}

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        // Both switches are checked on every render event before any other work is done.
        if (!SwarmConfig.downedEnabled() || !SwarmConfig.rescuePromptEnabled()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // 只在有世界、未开任何 Screen 时显示
        if (mc.f_91080_ != null || mc.f_91062_ == null || mc.f_91074_ == null || mc.f_91073_ == null) {
            return;
        }
        // 自身倒地时不显示救援提示。
        if (ClientDownedState.isDowned()) {
            return;
        }
        // The target is recomputed every frame; null means no candidate qualified, so nothing is
        // drawn.
        AbstractClientPlayer target = aimedPlayer();
        if (target == null) {
            return;
        }

        GuiGraphics g = event.getGuiGraphics();
        Font font = mc.f_91062_;
        int cx = g.m_280182_() / 2;
        // Anchors the prompt at the horizontal centre and 20 px below the vertical centre, just
        // under the crosshair.
        int promptY = g.m_280206_() / 2 + 20;

        // Uses the binding's current key name, so a rebound key shows up in the prompt on the next
        // frame.
        String key = "[" + ModKeyBindings.RESCUE.m_90863_().getString() + "]";
        Component line = Component.m_237110_(
                "gui.swarm_drones.rescue.prompt", key, target.m_7755_().getString());
        // The text is measured so it can be centred: it starts at cx minus half its width.
        int w = font.m_92852_(line);
        g.m_280614_(font, line, cx - w / 2, promptY, COL_PROMPT, true);

        // ─── 进度条：本地按键计时 ───
        // 为 0 就不画条，只留上面的文字。
        float progress = ModKeyBindings.rescueProgress();
        // A zero or negative progress leaves only the prompt text, with no track and no fill.
        if (progress <= 0.0F) {
            return;
        }
        int barX = cx - BAR_W / 2;
        // The bar sits one font line plus BAR_GAP below the top of the prompt.
        int barY = promptY + font.f_92710_ + BAR_GAP;
        // 底槽
        g.m_280509_(barX, barY, barX + BAR_W, barY + BAR_H, SwarmConfig.teamHudColorTrack());
        // Rounded to whole pixels. Progress 0.01 gives 0.8, rounded to 1 px. Progress 0.005 gives
        // 0.4, rounded to 0, so the fill is skipped and only the track shows.
        int fill = Math.round(BAR_W * progress);
        if (fill > 0) {
            g.m_280509_(barX, barY, barX + fill, barY + BAR_H, SwarmConfig.teamHudColorHpOk());
        }
        // 数字读秒：已按住秒数 / 需按住秒数
        var secs = ModKeyBindings.rescueHeldSeconds();
        var total = ModKeyBindings.rescueRequiredSeconds();
        Component seconds = Component.m_237110_("gui.swarm_drones.rescue.holding", secs, total);
        // Placed 4 px to the right of the track and raised 4 px, so the label sits level with the
        // thin bar.
        g.m_280614_(font, seconds, barX + BAR_W + 4, barY - 4, SwarmConfig.teamHudColorSub(), true);
    }

    /**
     * 当前准星瞄准的倒地队友 UUID（无则 null）。
     */
    public static UUID aimedTarget() {
        // Shares aimedPlayer, so callers get the same choice the HUD shows.
        AbstractClientPlayer p = aimedPlayer();
        return p == null ? null : p.m_20148_();
    }

    private static AbstractClientPlayer aimedPlayer() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return null;
        Player me = mc.f_91074_;
        if (me.m_5833_()) return null;
        double range = SwarmConfig.rescueRange();
        // Partial ticks interpolate the eye and look vectors between ticks, so the aim matches the
        // frame being rendered.
        float partialTicks = mc.m_91296_();

        java.util.UUID selfUuid = me.m_20148_();
        // ── 收集候选（距离 ≤ range、同队、倒地） ──
        java.util.List<AbstractClientPlayer> cand = new java.util.ArrayList<>(4);
        for (AbstractClientPlayer p : mc.f_91073_.m_6907_()) {
            if (p == null) continue;
            if (selfUuid.equals(p.m_20148_())) continue;
            if (!ClientDownedState.isDowned(p.m_20148_())) continue;
            // The cheaper checks come first; the team check runs last because it may scan the
            // whole roster.
            if (me.m_20270_(p) > range) continue;
            if (!teamAllowsClient(p)) continue;
            cand.add(p);
        }
        if (cand.isEmpty()) return null;

        Vec3 eye = me.m_20299_(partialTicks);
        Vec3 look = me.m_20252_(partialTicks);
        // The ray ends range units along the look vector from the eye.
        Vec3 end = eye.m_82549_(look.m_82490_(range));

        // ── 主分支：视线射线逐 AABB 求交，取最近 ──
        AbstractClientPlayer best = null;
        double bestT = Double.MAX_VALUE;
        for (AbstractClientPlayer p : cand) {
            // Each side of the box grows by RAY_INFLATE, which makes a lying body easier to hit.
            AABB box = p.m_20191_().m_82400_(RAY_INFLATE);
            Optional<Vec3> hit = box.m_82371_(eye, end);
            if (hit.isEmpty()) continue;
            // Only the order of t matters here. A strict less-than keeps the earlier candidate on
            // a tie.
            double t = eye.m_82557_(hit.get());
            if (t < bestT) {
                bestT = t;
                best = p;
            }
        }
        if (best != null) return best;

        // ── 备份分支：视线锥夹角 ──
        double bestDot = CONE_COS;
        for (AbstractClientPlayer p : cand) {
            Vec3 centre = p.m_20191_().m_82399_();
            Vec3 toPlayer = centre.m_82546_(eye);
            double dist = toPlayer.m_82553_();
            // The box centre coincides with the eye, so normalising would divide by almost zero;
            // this candidate is returned at once.
            if (dist < 1.0e-4D) return p;
            Vec3 dir = toPlayer.m_82490_(1.0D / dist);
            double dot = dir.m_82526_(look);
            // A dot of 0.9 (about 26°) beats 0.866 and then raises the bar; 0.8 (about 37°) is
            // rejected.
            if (dot > bestDot) {
                bestDot = dot;
                best = p;
            }
        }
        return best;
    }

    /**
     * 同队判定：优先用队伍名单；名单为空时回退 vanilla Team。
     */
    private static boolean teamAllowsClient(AbstractClientPlayer target) {
        // When the same-team rule is off, every candidate passes.
        if (!SwarmConfig.rescueRequireSameTeam()) return true;
        java.util.List<ClientTeamHud.Entry> list = ClientTeamHud.entries();
        // A non-empty roster decides alone: a player missing from it is rejected even if the
        // vanilla teams match.
        if (!list.isEmpty()) {
            for (ClientTeamHud.Entry e : list) {
                if (e.row.uuid.equals(target.m_20148_())) return true;
            }
            return false;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return false;
        var myTeam = mc.f_91074_.m_5647_();
        var theirTeam = target.m_5647_();
        // Two players with no team count as the same team; if only one side has a team, the check
        // fails.
        if (myTeam == null && theirTeam == null) return true;
        return myTeam != null && myTeam.equals(theirTeam);
    }
}
