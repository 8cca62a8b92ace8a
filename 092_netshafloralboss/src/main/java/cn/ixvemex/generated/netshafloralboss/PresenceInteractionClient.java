/*
 * Tracks a client play session and shows its break warnings. At the end of each tick,
 * PlaySessionClock gets the time and whether the LocalPresence state is positive. A WARN action
 * posts a chat warning, and a DISCONNECT action leaves the world and shows a disconnected screen.
 * While warned, a countdown line is posted whenever the rounded-up minute changes, and a banner is
 * drawn over the HUD and over screens. After a pause screen has been open for two minutes in
 * presence state 1, its visible buttons gain rotating suffixes. The original labels are kept in
 * ORIGINAL and written back when the screen changes or closes, and on logout or reset.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "netsha_floral_boss", value = Dist.CLIENT)
public final class PresenceInteractionClient {
    private static final PlaySessionClock SESSION = new PlaySessionClock();
    private static final long PAUSE_DELAY = TimeUnit.MINUTES.toNanos(2L);
    /**
     * Keyed by button identity, so each button instance keeps the first label it had before any
     * suffix was added.
     */
    private static final Map<Button, Component> ORIGINAL = new IdentityHashMap<>();
    private static PauseScreen pauseScreen;
    private static long pausedAt;
    /**
     * -1 means no countdown line has been posted for the current warning yet.
     */
    private static long lastMinute = -1L;
    private static boolean pauseEligible;

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        reset();
    }

    private static void restore() {
        ORIGINAL.forEach(AbstractWidget::m_93666_);
        ORIGINAL.clear();
    }

    private static void reset() {
        restore();
        pauseScreen = null;
        pausedAt = 0L;
        pauseEligible = false;
        lastMinute = -1L;
        SESSION.reset();
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // With no connection, all state, including the session clock, is cleared on every tick.
        if (mc.m_91403_() == null) {
            reset();
            return;
        }
        long now = System.nanoTime();
        PlaySessionClock.Action action = SESSION.update(now, true,
                LocalPresence.currentState() > 0);
        if (action == PlaySessionClock.Action.WARN) {
            mc.f_91065_.m_93076_().m_93785_(Component.m_237115_(
                    "interaction.netsha.break_warning").m_130940_(ChatFormatting.GOLD));
            // Clearing lastMinute makes the countdown line post on this same tick.
            lastMinute = -1L;
        } else if (action == PlaySessionClock.Action.DISCONNECT) {
            disconnect(mc);
            return;
        }
        if (SESSION.warned()) {
            long seconds = SESSION.remainingSeconds(now);
            // Rounds up to whole minutes: 61 s gives 2, 60 s gives 1, 1 s gives 1, 0 s gives 0.
            long minute = (seconds + 59L) / 60L;
            if (minute != lastMinute) {
                lastMinute = minute;
                mc.f_91065_.m_93076_().m_93785_(Component.m_237110_(
                        "interaction.netsha.break_countdown", seconds)
                        .m_130940_(ChatFormatting.GOLD));
            }
        }
        updatePause(mc, now);
    }

    private static void disconnect(Minecraft mc) {
        Component title = Component.m_237115_("interaction.netsha.break_title");
        Component reason = Component.m_237115_("interaction.netsha.break_reason");
        // Labels are put back before leaving the world, and reset runs last so the next session
        // starts clean.
        restore();
        if (mc.f_91073_ != null) {
            mc.f_91073_.m_7462_();
        }
        mc.m_91399_();
        mc.m_91152_(new DisconnectedScreen(new TitleScreen(), title, reason,
                Component.m_237115_("gui.toTitle")));
        reset();
    }

    private static void updatePause(Minecraft mc, long now) {
        // Only a PauseScreen while the presence state is exactly 1 qualifies; any other case falls
        // through and clears the pause tracking.
        if (mc.f_91080_ instanceof PauseScreen current && LocalPresence.currentState() == 1) {
            // A new pause-screen instance restores the old labels and restarts the two-minute
            // timer.
            if (pauseScreen != current) {
                restore();
                pauseScreen = current;
                pausedAt = now;
            }
            pauseEligible = now - pausedAt >= PAUSE_DELAY;
            if (!pauseEligible) {
                return;
            }
            // After the delay, variant steps every 8 seconds through 0..5. Twenty seconds past the
            // delay gives 20/8 = 2, so the buttons use keys pause2, pause3 and so on, because
            // index shifts each later button by one.
            int variant = (int) (((now - pausedAt - PAUSE_DELAY)
                    / TimeUnit.SECONDS.toNanos(8L)) % 6L);
            int index = 0;
            for (GuiEventListener child : current.m_6702_()) {
                if (child instanceof Button button && button.f_93624_) {
                    // Each tick rebuilds the label from the stored original, so the suffix is
                    // never appended twice.
                    Component original = ORIGINAL.computeIfAbsent(button,
                            b -> b.m_6035_());
                    button.m_93666_(original.m_6881_().m_130946_(" \u00b7 ").m_7220_(
                            Component.m_237113_("|")
                                    .m_130944_(ChatFormatting.OBFUSCATED,
                                            ChatFormatting.DARK_PURPLE))
                            .m_7220_(Component.m_237115_(
                                    "interaction.netsha.pause" + ((variant + index++) % 6))
                                    .m_130940_(ChatFormatting.DARK_PURPLE)));
                }
            }
            return;
        }
        restore();
        pauseScreen = null;
        pausedAt = 0L;
        pauseEligible = false;
    }

    @SubscribeEvent
    public static void screen(ScreenEvent.Render.Post event) {
        // The title sits a quarter of the way down minus 30 pixels, but never above y=4.
        if (event.getScreen() == pauseScreen && pauseEligible) {
            Minecraft mc = Minecraft.m_91087_();
            GuiGraphics graphics = event.getGuiGraphics();
            graphics.m_280653_(mc.f_91062_, Component.m_237115_(
                    "interaction.netsha.pause_title"), graphics.m_280182_() / 2,
                    Math.max(4, graphics.m_280206_() / 4 - 30), 0xFFC996DC);
            // The first suffixed button under the mouse shows its original label as a tooltip.
            for (Map.Entry<Button, Component> entry : ORIGINAL.entrySet()) {
                if (entry.getKey().m_5953_(event.getMouseX(), event.getMouseY())) {
                    graphics.m_280557_(mc.f_91062_, Component.m_237110_(
                            "interaction.netsha.pause_original", entry.getValue()),
                            event.getMouseX(), event.getMouseY());
                    break;
                }
            }
        }
        // Runs on every screen render, while gui covers the case with no screen open, so the
        // banner shows either way.
        warning(event.getGuiGraphics());
    }

    @SubscribeEvent
    public static void gui(RenderGuiEvent.Post event) {
        if (Minecraft.m_91087_().f_91080_ == null) {
            warning(event.getGuiGraphics());
        }
    }

    private static void warning(GuiGraphics graphics) {
        if (!SESSION.warned()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        Component message = Component.m_237110_("interaction.netsha.break_countdown",
                SESSION.remainingSeconds(System.nanoTime()));
        // Text wraps to the screen width minus 16, but at least 60. The box grows 11 pixels per
        // line, so two lines end at y=32. The 500 z-translation lifts it in front of earlier
        // drawing.
        int width = Math.max(60, graphics.m_280182_() - 16);
        int y = 6;
        List<FormattedCharSequence> lines = mc.f_91062_.m_92923_(message, width);
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(0.0F, 0.0F, 500.0F);
        graphics.m_280509_(4, 2, graphics.m_280182_() - 4, 10 + lines.size() * 11, 0xDD17121B);
        for (FormattedCharSequence line : lines) {
            graphics.m_280649_(mc.f_91062_, line, 8, y, 0xFFFFD284, false);
            y += 11;
        }
        graphics.m_280168_().m_85849_();
    }

    private PresenceInteractionClient() {}
}
