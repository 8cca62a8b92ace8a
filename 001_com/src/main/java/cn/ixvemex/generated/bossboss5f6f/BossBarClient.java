/*
 * Replaces the standard boss bar overlay with BossBarArt drawings for bars the server has
 * announced. receive stores or refreshes a Display per bar id, and tick drops entries not
 * refreshed for more than 60 counts of the world's m_46467_ value. render looks up the entry,
 * resolves the phase, advances the Display animation and draws the bar with title, status and
 * percentage text. Every entry point first calls checkWorld, so BARS is emptied whenever the
 * client level object changes.
 */
package cn.ixvemex.generated.bossboss5f6f;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** 客户端 Boss 血条、延迟血量和阶段标记。 */
@Mod.EventBusSubscriber(modid = GeneratedMod.MOD_ID, value = Dist.CLIENT)
public final class BossBarClient {
    private static final class Display {
        /**
         * Animation state for one bar: trail is the lagging health value, holdUntil the time
         * before which trail stays put, flash a 0..1 highlight, and lastTime -1 means no update
         * has run yet.
         */
        TransitionNetwork.Hud info; long received; float lastTime = -1f, born, previous, trail, holdUntil, flash; int phase = -1;
        Display(TransitionNetwork.Hud info, long now) { this.info = info; received = now; }
        void update(float hp, int newPhase, float t) {
            // A first call, or time going backwards, resets everything to the current values,
            // which makes dt zero below.
            if (lastTime < 0 || t < lastTime) { born = t; previous = hp; trail = hp; phase = newPhase; lastTime = t; }
            float dt = Math.min(5f, Math.max(0f, t - lastTime));
            flash = Math.max(0f, flash - dt / 12f);
            // A phase change snaps trail to health and flashes fully; a drop holds trail at the
            // old health for 8 time units with a flash of 8 times the loss capped at 0.7, so a
            // 0.05 drop gives 0.4.
            if (phase != newPhase) { phase = newPhase; trail = hp; flash = 1f; holdUntil = t; }
            else if (hp < previous - .0001f) { trail = Math.max(trail, previous); holdUntil = t + 8f; flash = Math.max(flash, Math.min(.7f, (previous - hp) * 8f)); }
            else if (hp > previous + .0001f) trail = Math.max(trail, hp);
            // After the hold, trail falls 0.014 per unit but never below health, so a full-bar gap
            // of 1.0 takes about 71 units to close.
            if (t > holdUntil) trail = Math.max(hp, trail - dt * .014f);
            previous = hp; lastTime = t;
        }
    }

    private static final Map<UUID, Display> BARS = new HashMap<>();
    private static ClientLevel world;

    private static void checkWorld() {
        ClientLevel current = Minecraft.m_91087_().f_91073_;
        if (world != current) { BARS.clear(); world = current; }
    }

    public static void receive(TransitionNetwork.Hud info) {
        checkWorld();
        if (world == null || info.phase() < 0 || info.phase() > 2) return;
        // Existing entries keep their animation state; only the packet and receive time are
        // replaced.
        Display existing = BARS.computeIfAbsent(info.barId(), id -> new Display(info, world.m_46467_()));
        existing.info = info; existing.received = world.m_46467_();
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        checkWorld();
        if (world != null) BARS.values().removeIf(d -> world.m_46467_() - d.received > 60);
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void render(CustomizeGuiOverlayEvent.BossEventProgress event) {
        checkWorld();
        if (world == null) return;
        Display display = BARS.get(event.getBossEvent().m_18860_());
        if (display == null) return;
        Entity boss = world.m_6815_(display.info.entityId());
        // When the id now resolves to a different entity, the event is not cancelled and the
        // default bar is drawn instead.
        if (boss != null && !boss.m_20148_().equals(display.info.entityUuid())) return;
        int phase = display.info.phase();
        boolean transition = boss != null && TransitionState.active(boss);
        int stage = transition ? TransitionState.phase(boss) : 0;
        // An active transition reporting stage 1 or 2 overrides the packet's phase; stage 3 and
        // inactive states keep it.
        if (stage == 1 || stage == 2) phase = stage;
        float now = world.m_46467_() + (Minecraft.m_91087_().m_91104_() ? 0f : event.getPartialTick());
        float progress = event.getBossEvent().m_142717_();
        if (!Float.isFinite(progress)) progress = 0f;
        progress = Mth.m_14036_(progress, 0f, 1f);
        display.update(progress, phase, now);

        GuiGraphics g = event.getGuiGraphics();
        // Scale fits the 296-wide art into the screen width minus 16, limited to 0.25..1; a width
        // of 164 gives 148/296 = 0.5.
        float scale = Math.min(1f, Math.max(.25f, (g.m_280182_() - 16f) / BossBarArt.WIDTH));
        int center = event.getX() + 91;
        // The bar is centred 91 units right of the event x, then clamped so it stays within the
        // screen width.
        float left = Mth.m_14036_(center - BossBarArt.WIDTH * scale / 2f, 0f, Math.max(0f, g.m_280182_() - BossBarArt.WIDTH * scale));
        event.setCanceled(true);
        // Cancelling hides the default bar, and the increment reserves at least 48 scaled units so
        // the next bar does not overlap.
        event.setIncrement(Math.max(event.getIncrement(), (int)Math.ceil(48 * scale)));

        g.m_280168_().m_85836_();
        try {
            g.m_280168_().m_252880_(left, event.getY(), 0); g.m_280168_().m_85841_(scale, scale, 1f);
            // enter eases out over 10 time units as 1-(1-x)^2, so at x = 0.5 it is 0.75.
            float enter = Mth.m_14036_((now - display.born) / 10f, 0f, 1f); enter = 1f - (1f - enter) * (1f - enter);
            float flash = display.flash;
            if (transition) flash = Math.max(flash, .2f + .15f * (float)Math.sin(now * .25f));
            BossBarArt.draw(g::m_280509_, phase, progress, display.trail, now, flash, enter);
            Font font = Minecraft.m_91087_().f_91062_;
            String title = font.m_92834_(event.getBossEvent().m_18861_().getString(), BossBarArt.WIDTH - 50);
            g.m_280137_(font, title, 148, -9, 0xFFEAE0F5);
            String status = status(boss, stage);
            g.m_280056_(font, status, 25, 20, 0xFF000000 | BossBarArt.accent(phase), false);
            String percent = Math.round(progress * 100) + "%"; g.m_280056_(font, percent, 271 - font.m_92895_(percent), 20, 0xFFEAE0F5, false);
        } finally { g.m_280168_().m_85849_(); }
    }

    /**
     * Priority is dying, then stage 3, then stage 1 or 2, then the active combat skill's Kind tag,
     * with the fallback label for a missing or inactive boss or an unknown kind.
     */
    private static String status(Entity boss, int stage) {
        if (boss != null && TransitionState.dying(boss)) return "寂灭消散";
        if (stage == 3) return "祭坛降临";
        if (stage == 1 || stage == 2) return "阶段蜕变";
        if (boss == null || !CombatState.active(boss)) return "核心血池";
        int kind = CombatState.cast(boss).m_128451_("Kind");
        return switch (kind) {
            case CombatMath.SPEAR -> "黑枪投掷"; case CombatMath.RING -> "归零之环"; case CombatMath.SLASH -> "断界斩";
            case CombatMath.SHADOW -> "影返"; case CombatMath.NOVA -> "寂灭星核"; default -> "核心血池";
        };
    }
}
