/*
 * Keeps a smoothed health display for each golem boss bar and draws a custom bar in place of the
 * vanilla one. tick gets the current GolemBody list, works out each living boss's health fraction,
 * eases a displayed fill toward it, lets a trailing echo drain behind it, and stores the results
 * in a static map keyed by boss-bar UUID. tick also drops entries for bosses missing from that
 * list. render reads the map using the boss event's id and replaces that event's bar with a panel,
 * a name, a main meter with its echo, health text and two fist meters. clear empties the shared
 * map.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;

public final class GolemHud {
    /** @param echo trailing value that drains down towards the displayed health. */
    private record State(GolemBody boss, int phase, float health, float echo) {}
    /**
     * Shared by tick and render. A bar whose id tick has not recorded falls through to vanilla
     * drawing, because render returns before cancelling the event.
     */
    private static final Map<UUID, State> states = new HashMap<>();

    private GolemHud() {}

    public static void clear() {
        states.clear();
    }

    public static void tick(List<GolemBody> bosses) {
        Set<UUID> seen = new HashSet<>();
        for (GolemBody boss : bosses) {
            UUID id = boss.bossBarId();
            if (id == null || !boss.isAlive()) continue;
            seen.add(id);
            // Divides by at least 1 so a zero maximum cannot blow up. For example, 300 of 600
            // gives 0.5.
            float value = Mth.clamp(boss.activeHealth() / Math.max(1.0F, boss.activeMaximum()), 0.0F, 1.0F);
            State old = states.get(id);
            // On a new bar or a phase change, fill and echo snap to the new value instead of
            // sliding from the previous phase's numbers.
            boolean reset = old == null || old.phase() != boss.phase();
            // Fill closes 40% of the remaining gap per tick. Falling from 1.0 toward 0.5, it goes
            // to 0.8, then 0.68, then 0.608.
            float fill = reset ? value : Mth.lerp(0.4F, old.health(), value);
            // Echo loses 0.009 per tick but never drops below fill. From 1.0 down to 0.5 it takes
            // about 56 ticks. When health rises, fill overtakes the echo and the echo equals fill.
            float echo = reset ? value : Math.max(fill, old.echo() - 0.009F);
            states.put(id, new State(boss, boss.phase(), fill, echo));
        }
        // Removes bosses that are dead, have a null bar id, or are no longer in the list, so a
        // stale bar stops being drawn.
        states.keySet().retainAll(seen);
    }

    public static void render(CustomizeGuiOverlayEvent.BossEventProgress event) {
        if (!ClientSetup.customBossBar || !GolemConfig.current.hud()) return;
        State state = states.get(event.getBossEvent().getId());
        if (state == null) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.options.hideGui) return;
        GuiGraphics graphics = event.getGuiGraphics();
        GolemBody boss = state.boss();
        // Caps the bar at 302 wide and keeps at least 12 on each side. x then centres it.
        int width = Math.min(302, graphics.guiWidth() - 24);
        int x = (graphics.guiWidth() - width) / 2;
        int y = event.getY();
        int center = graphics.guiWidth() / 2;
        // On screens shorter than 280 GUI units, the next boss bar in the stack is placed 43 below
        // instead of 47.
        int step = graphics.guiHeight() < 280 ? 43 : 47;
        // Replace the vanilla bar for this event while still reserving its slot in the stack.
        event.setCanceled(true);
        event.setIncrement(step);

        // The accent colours carry a zero alpha byte. meter ORs in full opacity when it fills with
        // them.
        int accent = boss.phase() == 1 ? 0x00E6B55A : 0x00FF8850;
        // The panel runs 5 past each side of the bar and from 10 above to 32 below y. That
        // encloses the name at y-8 and the fist meters from y+18 to y+28.
        graphics.fillGradient(x - 5, y - 10, x + width + 5, y + 32, 0xD51E211C, 0x88212520);
        graphics.fill(x - 5, y - 10, x - 3, y + 32, 0xFF66543A);
        graphics.fill(x + width + 3, y - 10, x + width + 5, y + 32, 0xFF66543A);

        Component name = Component.translatable(boss.phase() == 1
                ? "boss.terraria_echoes.golem_head"
                : "boss.terraria_echoes.golem_body");
        centered(graphics, mc, name, center, y - 8, width, 0x00FFE1AB);
        meter(graphics, x, y + 5, width, 10, state.health(), state.echo(), accent);

        // Uses raw health rather than the smoothed fill, so the text shows the true value while
        // the bar is still easing.
        Component hp = Component.translatable("hud.terraria_echoes.health_percent",
                (int) Math.ceil(boss.activeHealth()), (int) Math.ceil(boss.activeMaximum()),
                Math.round(boss.activeHealth() / Math.max(1.0F, boss.activeMaximum()) * 100.0F));
        centered(graphics, mc, hp, center, y + 6, width, 0x00FFFFFF);
        // The two fist meters share the width with an 8 gap. A width of 302 gives half 147, and
        // the right meter starts at x+155.
        int half = (width - 8) / 2;
        fist(graphics, mc, boss, 0, x, y + 18, half);
        fist(graphics, mc, boss, 1, x + half + 8, y + 18, half);
    }

    private static void centered(GuiGraphics graphics, Minecraft mc,
            Component text, int x, int y, int width, int color) {
        // Cuts the text to the given width so long translations cannot spill past the panel.
        graphics.drawCenteredString(mc.font, mc.font.plainSubstrByWidth(
                text.getString(), width), x, y, color);
    }

    private static void fist(GuiGraphics graphics, Minecraft mc, GolemBody boss,
            int side, int x, int y, int width) {
        // broken is a bitmask in which side 0 uses bit 1 and side 1 uses bit 2. A broken fist
        // draws an empty meter whatever fistHealth reports.
        boolean broken = (boss.broken() & (1 << side)) != 0;
        float ratio = boss.fistHealth(side) / Math.max(1.0F, boss.fistMaximum());
        meter(graphics, x, y, width, 10, broken ? 0.0F : ratio, 0.0F, 0x00A99470);
        Component name = Component.translatable(side == 0
                ? "hud.terraria_echoes.left_fist"
                : "hud.terraria_echoes.right_fist");
        Component text = broken
                ? Component.translatable("hud.terraria_echoes.part_broken", name)
                : Component.translatable("hud.terraria_echoes.part_health",
                name, (int) Math.ceil(boss.fistHealth(side)), (int) Math.ceil(boss.fistMaximum()));
        centered(graphics, mc, text, x + width / 2, y + 1, width,
                broken ? 0x00879783 : 0x00E8DDC7);
    }

    /**
     * Draws a dark background, then the echo layer, then the value layer on top, so the echo only
     * shows where it exceeds the value. With w 147 and h 10, available is 145, and a value of 0.5
     * fills Math.round(72.5) = 73.
     */
    private static void meter(GuiGraphics g, int x, int y, int w, int h,
                              float value, float echo, int color) {
        g.fill(x, y, x + w, y + h, 0xFF161813);
        int inset = h > 3 ? 1 : 0;
        int available = w - inset * 2;
        g.fill(x + inset, y + inset, x + inset + Math.round(available * Mth.clamp(echo, 0.0F, 1.0F)),
                y + h - inset, 0xFF805F43);
        g.fill(x + inset, y + inset, x + inset + Math.round(available * Mth.clamp(value, 0.0F, 1.0F)),
                y + h - inset, 0xFF000000 | color);
        // The 1-unit top highlight is drawn only on meters tall enough to have the inset.
        if (h > 3) g.fill(x, y, x + w, y + 1, 0xFF756348);
    }
}
