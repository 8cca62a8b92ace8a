/*
 * Registers the mod's config screen with NeoForge's mods list and implements that screen. register
 * supplies a factory that builds a SpellcasterConfigScreen with the calling screen as its parent.
 * The screen edits one loaded settings object through eight on/off buttons and three numeric
 * boxes. Nothing is written back until Save is pressed, and both Save and Cancel return to the
 * parent screen.
 */
package cn.ixvemex.generated.neoforge1211;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/**
 * Client half of the mod: its config screen in the mods list, over the settings GeneratedMod loads
 * and saves.
 */
final class ClientSetup {
    private ClientSetup() {
    }

    /**
     * The factory ignores the mod argument and keeps the parent so the screen can return to
     * whatever opened it.
     */
    static void register(ModContainer container) {
        container.registerExtensionPoint(IConfigScreenFactory.class,
                (IConfigScreenFactory) (mod, parent) -> new SpellcasterConfigScreen(parent));
    }

    /**
     * Edits the global switches and numbers of a freshly loaded GlobalSettings; Save hands it to
     * saveFromClient, which clamps the numbers, and Cancel drops it. The mob list, spell pool and
     * per-mob configs are saved back as they were loaded.
     */
    private static final class SpellcasterConfigScreen extends Screen {
        private final Screen parent;
        /**
         * Loaded once, when the screen is constructed; the toggles change this object directly, so
         * their edits are held in memory until save passes it on.
         */
        private final GeneratedMod.GlobalSettings settings = GeneratedMod.loadSettings();
        private EditBox interval;
        private EditBox healthPercent;
        private EditBox scanRange;

        private SpellcasterConfigScreen(Screen parent) {
            super(Component.literal("Mob Spellcasting Config"));
            this.parent = parent;
        }

        @Override
        protected void init() {
            // The value is at least 20 so narrow windows keep a margin; with width 400, left is 50
            // and the second column starts at 210, leaving 20 pixels between the 140-wide buttons.
            int left = Math.max(20, this.width / 2 - 150);
            int right = left + 160;
            toggle(left, 30, "enableAllMobs", () -> settings.enableAllMobs, value -> settings.enableAllMobs = value);
            toggle(right, 30, "requireTarget", () -> settings.requireTarget, value -> settings.requireTarget = value);
            toggle(left, 54, "benefitOnlyWhenDisadvantaged", () -> settings.benefitOnlyWhenDisadvantaged,
                    value -> settings.benefitOnlyWhenDisadvantaged = value);
            toggle(right, 54, "lockOnTarget", () -> settings.lockOnTarget, value -> settings.lockOnTarget = value);
            toggle(left, 78, "spareUnhostileTargets", () -> settings.spareUnhostileTargets,
                    value -> settings.spareUnhostileTargets = value);
            toggle(right, 78, "buffsIgnoreHostiles", () -> settings.buffsIgnoreHostiles, value -> settings.buffsIgnoreHostiles = value);
            toggle(left, 102, "respectSpellCooldown", () -> settings.respectSpellCooldown,
                    value -> settings.respectSpellCooldown = value);
            toggle(right, 102, "topUpCasterMana", () -> settings.topUpCasterMana, value -> settings.topUpCasterMana = value);
            // The interval box shows the stored seconds after the conversion to ticks and back
            // through GeneratedMod, not the raw field.
            this.interval = numberBox(left, 150,
                    String.valueOf(GeneratedMod.secondsToDisplay(GeneratedMod.intervalToTicks(settings.castIntervalSeconds))));
            this.healthPercent = numberBox(left + 105, 150, Integer.toString(settings.disadvantagedHealthPercent));
            this.scanRange = numberBox(left + 210, 150, String.valueOf(settings.targetScanRange));
            // Save spans width/2-104 to width/2-4 and Cancel spans width/2+4 to width/2+104, so
            // the pair is centred with an 8-pixel gap.
            addRenderableWidget(Button.builder(Component.literal("Save"), button -> save())
                    .bounds(this.width / 2 - 104, this.height - 28, 100, 20).build());
            addRenderableWidget(Button.builder(Component.literal("Cancel"), button -> this.minecraft.setScreen(this.parent))
                    .bounds(this.width / 2 + 4, this.height - 28, 100, 20).build());
        }

        private void toggle(int x, int y, String name, BooleanSupplier value, Consumer<Boolean> set) {
            addRenderableWidget(Button.builder(toggleText(name, value.getAsBoolean()), button -> {
                // Each click reads the current value through the supplier rather than a captured
                // copy, so repeated clicks alternate On and Off and the label always matches the
                // field.
                set.accept(!value.getAsBoolean());
                button.setMessage(toggleText(name, value.getAsBoolean()));
            }).bounds(x, y, 140, 20).build());
        }

        private static Component toggleText(String name, boolean enabled) {
            return Component.literal(name + ": " + (enabled ? "On" : "Off"));
        }

        /** A box for a number (digits and one point); a text that reads as none keeps the loaded value. */
        private EditBox numberBox(int x, int y, String value) {
            EditBox box = addRenderableWidget(new EditBox(this.font, x, y, 90, 20, Component.empty()));
            // Eight characters is the limit; the filter below rejects any keystroke that would
            // leave the text outside digits with at most one point.
            box.setMaxLength(8);
            box.setValue(value);
            // Texts such as "", "." and "12." pass this filter; the first two fail parsing and
            // fall back, while "12." reads as 12.0.
            box.setFilter(text -> text.matches("[0-9]*\\.?[0-9]*"));
            return box;
        }

        private void save() {
            settings.castIntervalSeconds = parse(this.interval, settings.castIntervalSeconds);
            // The cast truncates, so "37.9" saves as 37; the fallback is the loaded int widened to
            // double.
            settings.disadvantagedHealthPercent = (int) parse(this.healthPercent, settings.disadvantagedHealthPercent);
            settings.targetScanRange = parse(this.scanRange, settings.targetScanRange);
            GeneratedMod.saveFromClient(settings);
            this.minecraft.setScreen(this.parent);
        }

        /**
         * Any text that Double.parseDouble rejects returns the fallback. Because of that, a box
         * left empty keeps the loaded value instead of failing the save.
         */
        private static double parse(EditBox box, double fallback) {
            try {
                return Double.parseDouble(box.getValue());
            } catch (NumberFormatException ignored) {
                return fallback;
            }
        }

        @Override
        public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            super.renderBackground(graphics, mouseX, mouseY, partialTick);
            graphics.drawCenteredString(this.font, this.title, this.width / 2, 12, 0xffffff);
            // Recomputes the same left edge as init so each grey label sits 12 pixels above its
            // box at y 150.
            int left = Math.max(20, this.width / 2 - 150);
            graphics.drawString(this.font, "castIntervalSeconds", left, 138, 0xa0a0a0);
            graphics.drawString(this.font, "disadvantagedHealth%", left + 105, 138, 0xa0a0a0);
            graphics.drawString(this.font, "targetScanRange", left + 210, 138, 0xa0a0a0);
        }
    }
}
