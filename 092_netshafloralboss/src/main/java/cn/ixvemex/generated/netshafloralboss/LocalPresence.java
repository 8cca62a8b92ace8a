/*
 * Shows client-side presence chat lines to the player. An outside call to state sets a level from
 * 0 to 2 and a 160-tick lease. tick counts the lease down on unpaused client ticks and drops the
 * level to 0 when it runs out, so callers must keep refreshing it. While the level is nonzero,
 * tick sends one greeting and, if enabled, time-of-day reminders that use name(). logout resets
 * all of the shared static state.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.time.LocalTime;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "netsha_floral_boss", value = Dist.CLIENT)
public final class LocalPresence {
    private static final Random RANDOM = new Random();
    private static int state;
    private static int lease;
    /**
     * Ticks until the next reminder; it counts down only while reminders are enabled, because the
     * short-circuit in tick skips the decrement otherwise.
     */
    private static int wait = 1200;
    private static int clock;
    private static int lastHour = -1;
    private static boolean greeted;
    private static String localName;

    static void state(int value, String number) { state = Math.max(0, Math.min(2, value)); lease = 160; LiberatedLetters.state(state == 2, number); }
    static int currentState() { return state; }

    private static String name() {
        Minecraft mc = Minecraft.m_91087_();
        if (!NightmareConfig.LOCAL_USERNAME.get()) return mc.f_91074_ == null ? "Player" : mc.f_91074_.m_36316_().getName();
        if (localName == null) {
            String raw = "";
            try { raw = System.getProperty("user.name", ""); } catch (SecurityException ignored) {}
            StringBuilder safe = new StringBuilder();
            // Keeps code points that are not ISO controls, FORMAT characters or 167, then caps the
            // result at 32 kept ones; the stripped result is cached until logout, and a blank one
            // falls back to the profile name.
            raw.codePoints().filter(c -> !Character.isISOControl(c) && Character.getType(c) != Character.FORMAT && c != 167)
                .limit(32).forEach(safe::appendCodePoint);
            localName = safe.toString().strip();
        }
        return localName.isBlank() ? (mc.f_91074_ == null ? "Player" : mc.f_91074_.m_36316_().getName()) : localName;
    }
    static String text(String raw, boolean address) {
        String result = ModText.text(raw);
        return address && state > 0 && NightmareConfig.LOCAL_USERNAME.get() ? name() + ", " + result : result;
    }

    @SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut e) { clock = 0; lease = 0; state = 0; wait = 1200; lastHour = -1; greeted = false; localName = null; }
    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) { lease = 0; state = 0; return; }
        if (mc.m_91104_()) return;
        if (lease > 0) lease--; else state = 0;
        if (state == 0 || !mc.f_91074_.m_6084_() || mc.f_91074_.m_5833_()) return;
        clock++;
        if (!greeted && mc.f_91080_ == null && clock >= 60) {
            greeted = true;
            if (NightmareConfig.LOCAL_USERNAME.get()) mc.f_91074_.m_213846_(Component.m_237110_(state == 2 ? "presence.netsha.liberated" : "presence.netsha.hidden", name()));
        }
        if (!NightmareConfig.LOCAL_REMINDERS.get() || --wait > 0) return;
        if (mc.f_91080_ != null || mc.f_91074_.f_20916_ > 0) { wait = 200; return; }
        // The next reminder comes 3600 to 8400 ticks later, while a blocked attempt above retries
        // after only 200.
        wait = 3600 + RANDOM.nextInt(4801);
        int hour = LocalTime.now().getHour();
        if (hour == lastHour && RANDOM.nextBoolean()) return;
        // Hours 6-9 give breakfast, 11-13 lunch and 17-20 dinner; other hours from 5 to 22 pick
        // water or rest by coin flip, and 23 or 0-4 give sleep, so hour 10 gives water or rest.
        String key = hour >= 6 && hour < 10 ? "breakfast" : hour >= 11 && hour < 14 ? "lunch"
            : hour >= 17 && hour < 21 ? "dinner" : hour < 23 && hour >= 5 ? (RANDOM.nextBoolean() ? "water" : "rest") : "sleep";
        lastHour = hour;
        mc.f_91074_.m_213846_(Component.m_237110_("presence.netsha." + key, name()));
    }

    private LocalPresence() {}
}
