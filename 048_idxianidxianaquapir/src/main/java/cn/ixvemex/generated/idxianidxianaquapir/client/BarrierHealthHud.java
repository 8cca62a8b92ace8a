/*
 * Draws up to two HUD panels, one for the local player's barrier and one for their aegis. Each
 * shows a title, health numbers, the remaining seconds and a bar. render handles the post-GUI
 * event, looks up the owned entities, drops inactive ones and passes each to its own Panel. A
 * Panel remembers the last health it saw so that damage leaves a delayed trail, and it caches text
 * until the numbers change. Forgetting a panel means a new or returning entity starts with no
 * trail.
 */
package cn.ixvemex.generated.idxianidxianaquapir.client;

import cn.ixvemex.generated.idxianidxianaquapir.entity.BarrierEntity;
import cn.ixvemex.generated.idxianidxianaquapir.event.BarrierProtection;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class BarrierHealthHud {
    private static final int PANEL_WIDTH = 140;
    private static final int PANEL_HEIGHT = 31;
    private static final int LEFT = 8;
    /**
     * render uses this height to centre the panel stack vertically, with the top never above 24.
     */
    private static final int STACK_HEIGHT = 103;
    /**
     * The aegis panel sits one gap below the barrier slot when its style is 1, and two gaps below
     * otherwise.
     */
    private static final int SLOT_GAP = 36;
    private static final Component BARRIER_LABEL = Component.m_237115_("spell.immortal_spells.barrier");
    private static final Component AEGIS_LABEL = Component.m_237115_("ui.immortal_spells.aegis_panel");
    private static final Component QINGYUAN_LABEL = Component.m_237115_("ui.immortal_spells.qing_yuan_panel");
    private static final BarStyle BARRIER_STYLE = new BarStyle(
            -1201693697, -1841994812, 1214294232, -1244206593, -1832920833);
    private static final BarStyle PRESENCE_STYLE = new BarStyle(
            -1191194018, -1832875490, 1222162522, -1241517888, -1828724573);
    private static final BarStyle QINGYUAN_STYLE = new BarStyle(
            -1199773520, -1840732038, 1214826648, -1245118494, -1833372208);

    private final Panel barrierPanel = new Panel();
    private final Panel aegisPanel = new Panel();

    @SubscribeEvent
    public void render(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // With no player or level, both panels drop their entity so old trail state is not reused.
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
            barrierPanel.forget();
            aegisPanel.forget();
            return;
        }
        // Returns without forgetting, so the trail picks up again once drawing resumes.
        if (minecraft.f_91066_.f_92062_ || minecraft.f_91074_.m_5833_()) {
            return;
        }

        // An entity that is present but inactive counts as absent, which also resets its panel.
        BarrierEntity barrier = BarrierProtection.owned(minecraft.f_91074_);
        if (barrier != null && !barrier.active()) {
            barrier = null;
        }
        BarrierEntity aegis = BarrierProtection.ownedAegis(minecraft.f_91074_);
        if (aegis != null && !aegis.active()) {
            aegis = null;
        }
        if (barrier == null) {
            barrierPanel.forget();
        }
        if (aegis == null) {
            aegisPanel.forget();
        }
        if (barrier == null && aegis == null) {
            return;
        }

        GuiGraphics graphics = event.getGuiGraphics();
        float partialTick = event.getPartialTick();
        int baseTop = Math.max(24, (graphics.m_280206_() - STACK_HEIGHT) / 2);
        if (barrier != null) {
            barrierPanel.draw(graphics, minecraft, barrier, BARRIER_LABEL, LEFT, baseTop, BARRIER_STYLE,
                    partialTick);
        }
        if (aegis != null) {
            // Style 1 selects the gold label and colors; any other value uses the QINGYUAN label
            // and colors in the third slot.
            boolean gold = aegis.aegisStyle() == 1;
            int offset = gold ? SLOT_GAP : SLOT_GAP * 2;
            aegisPanel.draw(graphics, minecraft, aegis, gold ? AEGIS_LABEL : QINGYUAN_LABEL, LEFT,
                    baseTop + offset, gold ? PRESENCE_STYLE : QINGYUAN_STYLE, partialTick);
        }
    }

    private static final class Panel {
        /**
         * Compared by identity, so any different instance restarts tracking.
         */
        private BarrierEntity tracked;
        private int lastHealth;
        private float lastRatio;
        private float trailStart;
        /**
         * Starting 1000 ticks in the past puts the trail animation long past its end, so no trail
         * is drawn.
         */
        private float damageAt = -1000.0F;
        private Component cachedValue;
        private int cachedCurrent = Integer.MIN_VALUE;
        private int cachedMaximum = Integer.MIN_VALUE;
        private int cachedValueWidth;
        private Component cachedDuration;
        private int cachedDurationSeconds = Integer.MIN_VALUE;

        void forget() {
            this.tracked = null;
        }

        void draw(GuiGraphics graphics, Minecraft minecraft, BarrierEntity target, Component title, int left,
                int top, BarStyle style, float partialTick) {
            int current = Math.max(0, target.shieldHealth());
            // Keeping the maximum at 1 or more keeps the division finite.
            int maximum = Math.max(1, target.maxShieldHealth());
            float ratio = Mth.m_14036_((float) current / maximum, 0, 1);
            float now = target.f_19797_ + partialTick;
            // For a new target, the trail starts finished at the current ratio. On damage, it
            // restarts from wherever the old trail was, never below the last ratio, so repeated
            // hits extend the ghost segment. On healing, the trail is dropped.
            if (tracked != target) {
                tracked = target;
                trailStart = ratio;
                damageAt = now - 1000.0F;
            } else if (current < lastHealth) {
                trailStart = Math.max(lastRatio, trailRatio(lastRatio, now));
                damageAt = now;
            } else if (current > lastHealth) {
                trailStart = ratio;
                damageAt = now - 1000.0F;
            }
            lastHealth = current;
            lastRatio = ratio;
            // The health text and its measured width are rebuilt only when current or maximum
            // changes; the null check covers the first frame.
            if (cachedValue == null || current != cachedCurrent || maximum != cachedMaximum) {
                cachedValue = Component.m_237110_("ui.immortal_spells.barrier_health", current, maximum);
                cachedCurrent = current;
                cachedMaximum = maximum;
                cachedValueWidth = minecraft.f_91062_.m_92852_(cachedValue);
            }
            int total = target.durationTicks();
            int remaining = total <= 0 ? 0 : Math.max(0, total - target.f_19797_);
            // Rounds up to whole seconds, so 21 ticks shows 2 and 20 ticks shows 1.
            int seconds = (remaining + 19) / 20;
            if (cachedDuration == null || seconds != cachedDurationSeconds) {
                cachedDuration = Component.m_237113_("\u5269\u4f59 " + seconds + "s");
                cachedDurationSeconds = seconds;
            }
            Component value = cachedValue;
            int valueWidth = cachedValueWidth;

            graphics.m_280509_(left, top, left + PANEL_WIDTH, top + PANEL_HEIGHT, 939987740);
            graphics.m_280637_(left, top, PANEL_WIDTH, PANEL_HEIGHT, style.stroke());
            graphics.m_280656_(left + 1, left + 10, top, style.edge());
            graphics.m_280656_(left + PANEL_WIDTH - 11, left + PANEL_WIDTH - 2, top, style.edge());
            outlinedText(graphics, minecraft.f_91062_, title, left + 6,
                    top + 4, -1900551);
            outlinedText(graphics, minecraft.f_91062_, value, left + PANEL_WIDTH - valueWidth - 6,
                    top + 4, 0xFFFFFFFF);
            outlinedText(graphics, minecraft.f_91062_, cachedDuration, left + 6,
                    top + 13, -2490380);
            int barLeft = left + 6;
            int barTop = top + 23;
            int barWidth = PANEL_WIDTH - 12;
            graphics.m_280509_(barLeft, barTop, barLeft + barWidth, barTop + 4, 1075852864);
            int filled = Math.round(barWidth * ratio);
            int trailing = Math.round(barWidth * trailRatio(ratio, now));
            // The trail segment is drawn only where the trail ratio extends past the filled part.
            if (trailing > filled) {
                graphics.m_280509_(barLeft + filled, barTop, barLeft + trailing, barTop + 4, style.trail());
            }
            if (filled > 0) {
                // At 25% or less, fixed low-health colors replace the style's gradient and edge.
                boolean low = ratio <= 0.25F;
                graphics.m_280024_(barLeft, barTop, barLeft + filled, barTop + 4,
                        low ? -989867621 : style.top(), low ? -1495827354 : style.bottom());
                graphics.m_280509_(barLeft + filled - 1, barTop, barLeft + filled, barTop + 4,
                        low ? -419437376 : style.edge());
            }
        }

        private float trailRatio(float ratio, float now) {
            // Progress stays 0 for 3 ticks after damageAt and then rises over 10 ticks. For a hit
            // at tick 100, eased is 0 until 103, 0.5 at 108 and 1 from 113. The max keeps the
            // trail from falling below ratio.
            float progress = Mth.m_14036_((now - damageAt - 3.0F) / 10.0F, 0.0F, 1.0F);
            float eased = progress * progress * (3.0F - 2.0F * progress);
            return Math.max(ratio, Mth.m_14179_(eased, trailStart, ratio));
        }
    }

    /**
     * Draws the text four times in a dark color, offset one pixel left, right, up and down, then
     * once on top in the given color.
     */
    private static void outlinedText(GuiGraphics graphics, Font font, Component text, int x, int y, int color) {
        graphics.m_280614_(font, text, x - 1, y, -16248036, false);
        graphics.m_280614_(font, text, x + 1, y, -16248036, false);
        graphics.m_280614_(font, text, x, y - 1, -16248036, false);
        graphics.m_280614_(font, text, x, y + 1, -16248036, false);
        graphics.m_280614_(font, text, x, y, color, false);
    }

    /**
     * Packed colors for the bar gradient's top and bottom, the frame, the edge accents and the
     * damage trail.
     */
    private record BarStyle(int top, int bottom, int stroke, int edge, int trail) {}
}
