/*
 * Draws the appraisal overlay from the client-side copy in ClientProAppraisalState, placed 8
 * pixels in from the top-left plus the configured offsets. It draws nothing unless glasses are
 * equipped. It shows one gray status line when inactive or when no target is locked. Otherwise it
 * stacks the target's name and optional lines, each gated by an AppraisalConfig switch. Each
 * helper draws one line and returns the y for the next line, so the cursor moves down 10 pixels
 * per line and 11 after the name.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** The professional appraisal overlay: the locked target's stats as ClientProAppraisalState holds them. */
public final class ProAppraisalHud {
    private ProAppraisalHud() {}

    public static void render(GuiGraphics graphics) {
        Minecraft minecraft = Minecraft.getInstance();
        // hideGui hides this overlay along with the rest of the HUD, as does a missing local
        // player.
        if (!ClientProAppraisalState.equipped() || minecraft.player == null || minecraft.options.hideGui) return;
        int x = 8 + AppraisalConfig.HUD_OFFSET_X.get();
        int y = 8 + AppraisalConfig.HUD_OFFSET_Y.get();
        if (!ClientProAppraisalState.active()) {
            graphics.drawString(minecraft.font, Component.translatable("hud.dimensional_mana.pro_appraisal.no_mana"), x, y, 0xFF9A9A9A, true);
            return;
        }
        // A negative id means no target; ProAppraisalPayload.unequipped sends -1.
        if (ClientProAppraisalState.entityId() < 0) {
            graphics.drawString(minecraft.font, Component.translatable("hud.dimensional_mana.pro_appraisal.no_target"), x, y, 0xFF9A9A9A, true);
            return;
        }
        graphics.drawString(minecraft.font, ClientProAppraisalState.targetName(), x, y, 0xFFFFFFFF, true);
        y += 11;
        if (AppraisalConfig.SHOW_TARGET_BARS.get()) {
            // Each bar prints value and maximum to one decimal, in the colour used for the same
            // stat in the scanline below.
            y = bar(graphics, minecraft, x, y, "hud.dimensional_mana.target.health", ClientProAppraisalState.health(), ClientProAppraisalState.maxHealth(), 0xFFFF6B6B);
            y = bar(graphics, minecraft, x, y, "hud.dimensional_mana.target.mana", ClientProAppraisalState.mana(), ClientProAppraisalState.maxMana(), 0xFF70D8FF);
            y = bar(graphics, minecraft, x, y, "hud.dimensional_mana.target.battle_qi", ClientProAppraisalState.battleQi(), ClientProAppraisalState.maxBattleQi(), 0xFFFFCD59);
        }
        if (AppraisalConfig.SHOW_REGEN_LINE.get()) {
            graphics.drawString(minecraft.font, Component.translatable("hud.dimensional_mana.pro_appraisal.regen",
                    format(ClientProAppraisalState.manaRegen()), format(ClientProAppraisalState.battleQiRegen())), x, y, 0xFFB8E6FF, true);
            y += 10;
        }
        if (AppraisalConfig.SHOW_RESISTANCE_LINE.get()) {
            y = traits(graphics, minecraft, x, y, "hud.dimensional_mana.pro_appraisal.resistances", ClientProAppraisalState.resistances(), 0xFF8FE38F);
            y = traits(graphics, minecraft, x, y, "hud.dimensional_mana.pro_appraisal.weaknesses", ClientProAppraisalState.weaknesses(), 0xFFFF8F8F);
        }
        if (AppraisalConfig.SHOW_SKILL_LINE.get() && !ClientProAppraisalState.skillId().isEmpty()) {
            // Remaining ticks are shown as seconds at 20 ticks per second, so 90 ticks prints 4.5.
            // An empty skillId skips the line entirely.
            graphics.drawString(minecraft.font, Component.translatable("hud.dimensional_mana.pro_appraisal.skill",
                    Component.translatable("hud.dimensional_mana.mob_skill." + ClientProAppraisalState.skillId()),
                    format(ClientProAppraisalState.skillRemainingTicks() / 20.0D)), x, y, 0xFFE0B0FF, true);
            y += 10;
        }
        if (AppraisalConfig.SHOW_SCANLINE.get()) {
            List<float[]> history = ClientProAppraisalState.history();
            int width = ClientProAppraisalState.SCANLINE_SAMPLES;
            // A dark strip 20 pixels tall, one pixel wide per scanline sample.
            graphics.fill(x, y, x + width, y + 20, 0x80000000);
            for (int i = 0; i < history.size(); i++) {
                float[] sample = history.get(i);
                int[] colors = {0xFFFF6B6B, 0xFF70D8FF, 0xFFFFCD59};
                for (int k = 0; k < 3; k++) {
                    // Each sample carries three values plotted as single dots in the bar colours,
                    // in the order health, mana, battle qi. A value of 0 lands on the bottom row
                    // (y+19) and 1 on the top row (y).
                    int py = y + 19 - Math.round(sample[k] * 19);
                    graphics.fill(x + i, py, x + i + 1, py + 1, colors[k]);
                }
            }
            int cursor = x + Math.round(ClientProAppraisalState.scanlineCursor() * width);
            graphics.fill(cursor, y, cursor + 1, y + 20, 0x80FFFFFF);
        }
    }

    private static int bar(GuiGraphics graphics, Minecraft minecraft, int x, int y, String key, double value, double max, int color) {
        graphics.drawString(minecraft.font, Component.translatable(key, format(value), format(max)), x, y, color, true);
        return y + 10;
    }

    /** Entries arrive as "key=0.2500"; the line shows up to max_resistance_entries of them. */
    private static int traits(GuiGraphics graphics, Minecraft minecraft, int x, int y, String key, List<String> entries, int color) {
        // An empty list draws nothing and leaves y unchanged, so no blank line is reserved.
        if (entries.isEmpty()) return y;
        StringBuilder line = new StringBuilder();
        // Entries beyond the configured limit are dropped without any marker.
        int shown = Math.min(entries.size(), AppraisalConfig.MAX_RESISTANCE_ENTRIES.get());
        for (int i = 0; i < shown; i++) {
            // Splits on the first '=' only. "fire=0.2500" gives the trait key fire and 25%. An
            // entry with no '=' shows just the translated name.
            String[] parts = entries.get(i).split("=", 2);
            if (i > 0) line.append(", ");
            line.append(Component.translatable("hud.dimensional_mana.appraisal.trait." + parts[0]).getString());
            if (parts.length > 1) line.append(' ').append(Math.round(Double.parseDouble(parts[1]) * 100.0D)).append('%');
        }
        graphics.drawString(minecraft.font, Component.translatable(key, line.toString()), x, y, color, true);
        return y + 10;
    }

    /**
     * Locale.ROOT keeps a dot as the decimal separator whatever the player's locale; 12.34 prints
     * as 12.3.
     */
    private static String format(double value) { return String.format(Locale.ROOT, "%.1f", value); }
}
