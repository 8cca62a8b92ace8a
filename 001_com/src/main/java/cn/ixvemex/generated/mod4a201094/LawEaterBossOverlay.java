/*
 * Client-side Forge listener that takes over boss-bar rendering for two translation keys. Bars
 * named with the shield key are hidden, and their progress is stored under the UUID given as their
 * single argument. Bars named with the boss key are cancelled and repainted through
 * LawEaterBossBarArt, scaled to the screen width. For each boss-bar UUID it keeps a trail state
 * and looks up the shield progress with the same UUID, so the two bars pair only when the shield
 * argument matches the boss event's UUID. The tick handler keeps a tick counter and prunes entries
 * that have not been seen recently.
 */
package cn.ixvemex.generated.mod4a201094;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Replaces the Law Eater boss bar with the custom painted bar and tracks its shield progress. */
@Mod.EventBusSubscriber(modid = "mod_4a201094", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class LawEaterBossOverlay {
    /**
     * These are compared with the translation key of each boss event's name.
     */
    private static final String NAME_KEY = "entity.mod_4a201094.law_eater", SHIELD_KEY = "hud.mod_4a201094.shield_event";
    /**
     * Both maps are shared by the tick and render handlers and are emptied whenever the observed
     * level reference changes.
     */
    private static final Map<UUID, BarState> BARS = new HashMap<>();
    private static final Map<UUID, ShieldState> SHIELDS = new HashMap<>();
    /**
     * The level is kept only for identity comparison. The clientTicks counter stamps lastSeen and
     * drives pruning.
     */
    private static Object level; private static long clientTicks;

    private LawEaterBossOverlay() {}

    @SubscribeEvent public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Resets all state when the level reference changes or is null, so nothing carries over
        // between worlds.
        if (level != mc.f_91073_ || mc.f_91073_ == null) { BARS.clear(); SHIELDS.clear(); level = mc.f_91073_; clientTicks = 0; }
        // While m_91104_() is true the counter stops, so pruning pauses as well.
        if (mc.f_91073_ == null || mc.m_91104_()) return;
        clientTicks++;
        // Every 20 ticks, drops entries not rendered for more than 60 ticks.
        if (clientTicks % 20 == 0) { BARS.values().removeIf(s -> clientTicks - s.lastSeen > 60); SHIELDS.values().removeIf(s -> clientTicks - s.lastSeen > 60); }
    }

    /**
     * Lowest priority runs this after listeners registered at higher priorities.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void render(CustomizeGuiOverlayEvent.BossEventProgress event) {
        if (!(event.getBossEvent().m_18861_().m_214077_() instanceof TranslatableContents named)) return;
        boolean shieldEvent = SHIELD_KEY.equals(named.m_237508_());
        if (!shieldEvent && !NAME_KEY.equals(named.m_237508_())) return;
        Minecraft mc = Minecraft.m_91087_(); if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        // The reset is repeated here because rendering can see a new level before the tick handler
        // does.
        if (level != mc.f_91073_) { BARS.clear(); SHIELDS.clear(); level = mc.f_91073_; }
        if (shieldEvent) {
            // Cancelling the event with a zero increment hides the shield bar and takes no
            // vertical space.
            event.setCanceled(true); event.setIncrement(0);
            Object[] args = named.m_237523_();
            // Expects exactly one UUID argument. A string that is not a valid UUID throws
            // IllegalArgumentException and is ignored.
            if (args.length == 1) {
                String serialized = args[0] instanceof Component c ? c.getString() : String.valueOf(args[0]);
                try { UUID id = UUID.fromString(serialized); ShieldState state = SHIELDS.computeIfAbsent(id, ignored -> new ShieldState()); state.progress = Mth.m_14036_(event.getBossEvent().m_142717_(), 0f, 1f); state.lastSeen = clientTicks; }
                catch (IllegalArgumentException ignored) {}
            }
            return;
        }
        // The partial tick is forced to 0 while m_91104_() is true, which freezes the animation
        // time.
        GuiGraphics graphics = event.getGuiGraphics(); float health = Mth.m_14036_(event.getBossEvent().m_142717_(), 0f, 1f), tick = mc.m_91104_() ? 0f : event.getPartialTick();
        // The first sighting creates the state with the trail equal to current health; every frame
        // then advances it.
        double now = mc.f_91073_.m_46467_() + tick; BarState state = BARS.computeIfAbsent(event.getBossEvent().m_18860_(), id -> new BarState(health, now)); state.update(health, now); state.lastSeen = clientTicks;
        // On a 300-pixel-wide screen, scale = 288/360 = 0.8 and left = (300 − 288)/2 = 6. Scale
        // never exceeds 1.
        float scale = Math.min(1f, Math.max(1, graphics.m_280182_() - 12) / 360f), left = (graphics.m_280182_() - 360 * scale) / 2f, top = Math.max(2, event.getY() - 9);
        // The increment reserves the scaled frame height plus 8 pixels, which is ceil(52.8) + 8 =
        // 61 at scale 0.8.
        event.setCanceled(true); event.setIncrement((int)Math.ceil(66 * scale) + 8);
        // The status key is the phase suffix, or ".fallen" at zero health. Any nonzero health
        // shows at least 1%, so 0.004 displays as 1% rather than 0%.
        String status = Component.m_237115_("hud.mod_4a201094" + (health <= 0f ? ".fallen" : ".phase_" + LawEaterBossBarArt.phase(health))).getString(), title = Component.m_237115_(NAME_KEY).getString(), pct = (health <= 0f ? 0 : Math.max(1, Math.round(health * 100f))) + "%";
        // A dash shows until a matching shield event has been seen, and a fallen boss always shows
        // an empty shield.
        ShieldState shield = SHIELDS.get(event.getBossEvent().m_18860_()); float shieldFill = health <= 0f || shield == null ? 0f : shield.progress; String shieldLabel = Component.m_237115_("hud.mod_4a201094.shield_label").getString() + ' ' + (shield == null ? "—" : Math.round(shieldFill * 100f) + "%");
        // The pose push has its pop in the finally block, so the translate and scale never leak
        // into later HUD drawing.
        graphics.m_280168_().m_85836_();
        try { graphics.m_280168_().m_252880_(left, top, 0f); graphics.m_280168_().m_85841_(scale, scale, 1f);
            // The passed time wraps at 360000 ticks, the age counts ticks since the state was
            // created, and the flash fades linearly to zero over 6 ticks after the last damage.
            LawEaterBossBarArt.render(new LawEaterBossBarArt.Canvas() {
                public void fill(int x1, int y1, int x2, int y2, int color) { graphics.m_280509_(x1, y1, x2, y2, color); }
                // Text wider than 232 units is shrunk to fit, so a string 290 wide is drawn at 0.8
                // scale, centred on centerX.
                public void text(String value, int centerX, int y, int color) { float fit = Math.min(1f, 232f / Math.max(1, mc.f_91062_.m_92895_(value))); graphics.m_280168_().m_85836_(); try { graphics.m_280168_().m_252880_(centerX, y, 0f); graphics.m_280168_().m_85841_(fit, fit, 1f); graphics.m_280137_(mc.f_91062_, value, 0, 0, color); } finally { graphics.m_280168_().m_85849_(); } }
            }, health, state.trail, (float)(now % 360000.0), (float)(now - state.created), Math.max(0f, 1f - (float)(now - state.lastDamage) / 6f), title, status, pct, shieldFill, shieldLabel);
        } finally { graphics.m_280168_().m_85849_(); }
    }

    private static final class ShieldState { private float progress; private long lastSeen; }
    private static final class BarState {
        /**
         * Starting lastDamage far in the past means there is no flash and the trail may decay at
         * once.
         */
        private float previous, trail; private final double created; private double updated, lastDamage = -1_000_000; private long lastSeen;
        private BarState(float health, double now) { trail = previous = health; created = updated = now; }
        private void update(float health, double now) {
            // Each step is capped at 10 ticks, so a long gap between frames cannot drop the trail
            // all at once.
            double delta = Math.max(0, Math.min(10, now - updated));
            // The small tolerance keeps float noise from counting as a hit.
            if (health < previous - 0.0001f) lastDamage = now;
            // Healing pulls the trail up so it never sits below the new health.
            if (health > previous) trail = Math.max(trail, health);
            // After 8 ticks without damage, the trail falls 0.012 per tick toward health, so a gap
            // from 0.8 to 0.5 closes in 25 ticks.
            if (now - lastDamage > 8) trail = Math.max(health, trail - (float)delta * 0.012f);
            // At full health the trail snaps to match.
            if (health >= 1f) trail = health;
            previous = health; updated = now;
        }
    }
}
