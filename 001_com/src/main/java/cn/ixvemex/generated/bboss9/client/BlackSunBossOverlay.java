/*
 * Replaces the default boss bar with a custom panel whenever the bar being drawn belongs to a
 * BlackSunEntity loaded on the client. The handler scans the client level's entities for a boss
 * whose bossEventId matches the event's bar, cancels the default drawing and reserves 62 pixels
 * for its own layout. That layout is a frame, a health bar with sparks, a percentage, the current
 * skill name, a skill progress strip and a row of skill markers. centeredText fits labels to a
 * width, eclipse draws the rotating emblems at both ends, and phase 2 switches the palette and
 * adds feathers.
 */
package cn.ixvemex.generated.bboss9.client;

import cn.ixvemex.generated.bboss9.BlackSunEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "b_boss_9", value = Dist.CLIENT)
public final class BlackSunBossOverlay {
    private BlackSunBossOverlay() {}

    @SubscribeEvent
    public static void render(CustomizeGuiOverlayEvent.BossEventProgress event) {
        Minecraft mc = Minecraft.m_91087_();
        // Without a level and a player there are no entities to match, so the default bar is left
        // untouched.
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        // Only replace the boss bar that belongs to a loaded Black Sun.
        BlackSunEntity boss = null;
        for (Entity entity : mc.f_91073_.m_104735_()) {
            if (entity instanceof BlackSunEntity sun
                    && sun.bossEventId().filter(event.getBossEvent().m_18860_()::equals).isPresent()) {
                boss = sun;
                break;
            }
        }
        // No matching boss means the event stays uncancelled and other boss bars draw as usual.
        if (boss == null) return;
        event.setCanceled(true);
        // The panel is taller than a normal bar, so 62 pixels are reserved to push any following
        // bar below it.
        event.setIncrement(62);
        GuiGraphics g = event.getGuiGraphics();
        // Width is capped at 304 with a 24-pixel margin on each side; a 200-pixel-wide screen
        // gives 152. Below 60, which is a screen narrower than 108, nothing is drawn, although the
        // default bar is already cancelled.
        int width = Math.min(304, g.m_280182_() - 48);
        if (width < 60) return;
        int x = (g.m_280182_() - width) / 2;
        int y = event.getY();
        boolean lastPhase = boss.phase() == 2;
        int hot = lastPhase ? 0xFFFFE3A0 : 0xFFAD72FF;
        int dark = lastPhase ? 0xFF927447 : 0xFF422777;
        // Adding the partial tick keeps the sparks and emblem rotation moving smoothly between
        // ticks.
        float age = boss.f_19797_ + event.getPartialTick();
        float health = Math.max(0.0F, Math.min(1.0F, event.getBossEvent().m_142717_()));
        // Health is clamped to 0..1 before scaling the inner width, so width 304 at half health
        // fills round(300 * 0.5) = 150 pixels.
        int fill = Math.round((width - 4) * health);
        g.m_280024_(x - 9, y - 13, x + width + 9, y + 41, 0xDB070816, 0x880E0921);
        g.m_280656_(x + 10, x + width - 10, y - 13, 0xAA9978CC);
        Component title = boss.formName().m_6881_().m_130946_("  \u00b7  ").m_7220_(Component.m_237115_("hud.b_boss_9.phase." + boss.phase()));
        centeredText(g, mc, title, x + width / 2, y - 10, width, 0xFFE8BD);
        g.m_280509_(x - 1, y + 1, x + width + 1, y + 15, 0x88563591);
        g.m_280509_(x, y + 2, x + width, y + 14, 0xFFE4B970);
        g.m_280509_(x + 1, y + 3, x + width - 1, y + 13, 0xFF080B1D);
        if (fill > 0) {
            g.m_280024_(x + 2, y + 4, x + 2 + fill, y + 12, hot, dark);
            g.m_280656_(x + 2, x + 1 + fill, y + 4, 0xFFE8CCFF);
            // Drifting sparks inside the filled part of the bar.
            for (int i = 0; i < 12; i++) {
                // Sparks start 29 pixels apart and advance 0.65 per unit of age, wrapping within
                // the inner width. Only those left of the fill edge are drawn, and i % 4 staggers
                // them over four rows.
                int sx = (int)((i * 29 + age * 0.65F) % (width - 4));
                if (sx < fill) g.m_280509_(x + 2 + sx, y + 6 + i % 4, x + 3 + sx, y + 7 + i % 4, 0xFFEDDEFF);
            }
        }
        for (int i = 1; i < 10; i++) {
            // Nine ticks mark the tenths; with width 304 the first sits at x + 2 + 30.
            int sx = x + 2 + (width - 4) * i / 10;
            g.m_280315_(sx, y + 9, y + 12, 0xAA100C22);
        }
        int half = x + width / 2;
        g.m_280315_(half, y + 2, y + 14, 0xAAFFD17E);
        eclipse(g, x - 9, y + 8, hot, age);
        // Passing the age negated makes the right emblem turn the opposite way to the left one.
        eclipse(g, x + width + 9, y + 8, hot, -age);
        g.m_280137_(mc.f_91062_, Math.round(health * 100.0F) + "%", half, y + 4, 0xFFFFFF);
        Component skill = Component.m_237115_("message.b_boss_9." + boss.skillKey());
        centeredText(g, mc, skill, half, y + 18, width - 8, 0xD7D2EF);
        int duration = boss.skillDuration();
        // A zero duration would divide by zero, so the strip stays empty instead. Clock 30 of a
        // 60-tick skill gives 0.5, filling half of width - 24.
        float progress = duration == 0 ? 0.0F : Math.min(1.0F, (boss.clock() + event.getPartialTick()) / duration);
        g.m_280509_(x + 12, y + 30, x + width - 12, y + 32, 0xFF222139);
        if (progress > 0.0F) g.m_280509_(x + 12, y + 30, x + 12 + Math.round((width - 24) * progress), y + 32, 0xFF72E8FF);
        if (boss.phase() == 2) {
            for (int side : new int[]{-1, 1}) {
                for (int wing = 0; wing < 3; wing++) {
                    int ex = side < 0 ? x - 10 : x + width + 10;
                    // Each side gets three rows of five marks, each mark 2 pixels further out and
                    // 1 pixel higher than the last.
                    for (int feather = 0; feather < 5; feather++) {
                        int fx = ex + side * (3 + feather * 2);
                        int fy = y + 5 + wing * 3 - feather;
                        g.m_280315_(fx, fy, fy + 2, 0xFFFFE9B8);
                    }
                }
            }
        }
        int count = boss.phase() == 2 ? 15 : 9;
        for (int i = 0; i < count; i++) {
            // Markers are 9 pixels apart around the centre; count 9 gives offsets -4..4, so -36 to
            // +36. Only skill values 1..count light a marker.
            int sx = half + (i - count / 2) * 9;
            int color = boss.skill() == i + 1 ? 0xFFFFDA8D : 0xFF645475;
            g.m_280509_(sx - 1, y + 35, sx + 2, y + 37, color);
        }
    }

    private static void centeredText(GuiGraphics g, Minecraft mc, Component text, int x, int y, int width, int color) {
        // The scale only shrinks text that is too wide: 200 pixels of text in 150 gives 0.75.
        // Max(1, …) keeps zero-width text from dividing by zero.
        float scale = Math.min(1.0F, (float)width / Math.max(1, mc.f_91062_.m_92852_(text)));
        g.m_280168_().m_85836_();
        // Drawing at the origin after moving to (x, y) makes the scale shrink the text about that
        // point rather than about the screen corner.
        g.m_280168_().m_252880_(x, y, 0.0F);
        g.m_280168_().m_85841_(scale, scale, 1.0F);
        g.m_280653_(mc.f_91062_, text, 0, 0, color);
        g.m_280168_().m_85849_();
    }

    private static void eclipse(GuiGraphics g, int x, int y, int color, float age) {
        for (int row = -7; row <= 7; row++) {
            // Each row spans sqrt(r² - row²) pixels on either side, so row 3 of the radius-7 disc
            // is 6 pixels wide each way. The dark radius-5 disc drawn over it leaves a ring.
            int half = (int)Math.sqrt(49 - row * row);
            g.m_280509_(x - half, y + row, x + half + 1, y + row + 1, color);
        }
        for (int row = -5; row <= 5; row++) {
            int half = (int)Math.sqrt(25 - row * row);
            g.m_280509_(x - half, y + row, x + half + 1, y + row + 1, 0xFF030511);
        }
        double angle = age * 0.035;
        // A small cross orbits 9 pixels from the centre, turning 0.035 radians per unit of age.
        int sx = x + (int)(Math.cos(angle) * 9.0), sy = y + (int)(Math.sin(angle) * 9.0);
        g.m_280656_(sx - 2, sx + 2, sy, 0xFFFFDEAA);
        g.m_280315_(sx, sy - 2, sy + 2, 0xFFFFDEAA);
    }
}
