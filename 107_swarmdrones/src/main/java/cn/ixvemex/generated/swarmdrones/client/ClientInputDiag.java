/*
 * Diagnostic that logs left clicks which never become an attack event. onMousePress records a
 * snapshot when a left click lands with no screen open, and onInteractionKey stamps the tick of
 * each attack event, including canceled ones. The client tick handler then matches the two at
 * least two ticks later and logs a warning if no event arrived. It also tracks how long ago a
 * screen closed and warns when Minecraft's missTime field reads 100 or more. All of this state
 * lives in static fields shared by the handlers.
 */
package cn.ixvemex.generated.swarmdrones.client;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;

public final class ClientInputDiag {

    private static final Logger LOGGER = LogUtils.getLogger();

    private static final int MISS_TIME_ALARM = 100;

    private static final Field MISS_TIME = resolveMissTime();

    // Tries the SRG name first, then the mapped name for dev environments.
    private static Field resolveMissTime() {
        try {
            Field f = ObfuscationReflectionHelper.findField(Minecraft.class, "f_91078_");
            if (f != null) {
                f.setAccessible(true);
                return f;
            }
        } catch (Throwable ignored) {
        }
        try {
            Field f = Minecraft.class.getDeclaredField("missTime");
            f.setAccessible(true);
            return f;
        } catch (Throwable ignored) {
            // A null result here makes missTimeOf report "?", which isAlarm treats as no alarm.
            return null;
        }
    }

    /**
     * A value of -1 means no click is waiting to be matched.
     */
    private static long pendingClickTick = -1;
    private static String pendingMissTime = "?";
    private static String pendingHitType = "?";
    private static String pendingScreenName = "null";
    private static long pendingSinceScreen = -1;
    private static boolean pendingUsingItem = false;

    private static long lastAttackEventTick = -1;
    /**
     * Starting at -1000 lets the first warning pass the 40-tick and 200-tick throttles right away.
     */
    private static long lastLogTick = -1000;
    private static long lastAlarmTick = -1000;

    private static String lastScreenName = "null";
    /**
     * A value of -1 means no screen has been seen since the level loaded. It is 0 while a screen
     * is open and counts up each tick after it closes.
     */
    private static long ticksSinceScreenClosed = -1;

    private ClientInputDiag() {}

    private static String missTimeOf(Minecraft mc) {
        if (MISS_TIME == null || mc == null) return "?";
        try {
            return String.valueOf(MISS_TIME.getInt(mc));
        } catch (Throwable ignored) {
            return "?";
        }
    }

    static void onMousePress(int button) {
        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT) return;
        Minecraft mc = Minecraft.m_91087_();
        // Clicks made while a screen or m_91265_ is open are not recorded.
        if (mc.f_91080_ != null || mc.m_91265_() != null) return;

        pendingClickTick = mc.f_91073_ == null ? -1 : mc.f_91073_.m_46467_();
        pendingMissTime = missTimeOf(mc);
        pendingHitType = mc.f_91077_ == null ? "null" : String.valueOf(mc.f_91077_.m_6662_());
        pendingScreenName = lastScreenName;
        pendingSinceScreen = ticksSinceScreenClosed;
        pendingUsingItem = mc.f_91074_ != null && mc.f_91074_.m_6117_();
    }

    /**
     * LOWEST priority together with receiveCanceled makes this run after other handlers and still
     * receive events they canceled, so the cancel check sees the final state.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
        if (!event.isAttack()) return;
        Minecraft mc = Minecraft.m_91087_();
        long now = mc.f_91073_ == null ? -1 : mc.f_91073_.m_46467_();
        lastAttackEventTick = now;
        if (event.isCanceled() && now - lastLogTick >= 40) {
            lastLogTick = now;
            LOGGER.warn("[swarmdrones/diag] 左键攻击事件被某个模组取消：shouldSwingHand={} · missTime={}（本模组从不取消该事件）",
                    event.shouldSwingHand(), missTimeOf(mc));
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Without a level there is no game-time clock, so any pending click and the screen counter
        // are dropped.
        if (mc.f_91073_ == null) {
            pendingClickTick = -1;
            ticksSinceScreenClosed = -1;
            return;
        }
        long now = mc.f_91073_.m_46467_();

        if (mc.f_91080_ != null) {
            lastScreenName = mc.f_91080_.getClass().getName();
            ticksSinceScreenClosed = 0;
        } else if (ticksSinceScreenClosed >= 0) {
            ticksSinceScreenClosed += 1;
        }

        String missTime = missTimeOf(mc);
        if (isAlarm(missTime) && now - lastAlarmTick >= 200) {
            lastAlarmTick = now;
            LOGGER.warn("[swarmdrones/diag] missTime={} 被钉在高位（>{}）—— tick() 里 `if (screen != null) missTime = 10000` 的残值尚未递减完：上次界面={} · 关界面后={}刻 · 当前screen={}",
                    missTime, MISS_TIME_ALARM, lastScreenName, ticksSinceScreenClosed,
                    mc.f_91080_ == null ? "null" : mc.f_91080_.getClass().getName());
        }

        if (pendingClickTick < 0) return;
        // Waiting two ticks gives the attack event time to arrive; a click at tick 100 is first
        // judged at tick 102.
        if (now - pendingClickTick < 2) return;

        // Any attack event at or after the click tick counts as a match, and the click is dropped
        // without logging.
        if (lastAttackEventTick >= pendingClickTick) {
            pendingClickTick = -1;
            return;
        }

        pendingClickTick = -1;
        // The pending click is cleared before the throttle check, so a click that misses during
        // the 40-tick quiet period is dropped without a log.
        if (now - lastLogTick < 40) return;
        lastLogTick = now;
        String held = mc.f_91074_ == null ? "?" : String.valueOf(
                BuiltInRegistries.f_257033_.m_7981_(mc.f_91074_.m_21205_().m_41720_()));
        LOGGER.warn("[swarmdrones/diag] 左键点击被原版前置闸门吞掉（没有走到 InteractionKeyMappingTriggered）："
                        + "主手={} · missTime={}{} · 按下时hitResult={} · isUsingItem={} · isHandsBusy={}"
                        + " · cameraEntityIsPlayer={} · 上次界面={} · 关界面后={}刻 · 当前screen={}",
                held, pendingMissTime,
                isAlarm(pendingMissTime) ? "（>100，源头是 tick() 里 screen != null 的 10000）" : "",
                pendingHitType, pendingUsingItem,
                mc.f_91074_ != null && mc.f_91074_.m_108637_(),
                mc.m_91288_() == mc.f_91074_,
                pendingScreenName, pendingSinceScreen,
                mc.f_91080_ == null ? "null" : mc.f_91080_.getClass().getName());
    }

    private static boolean isAlarm(String value) {
        if (value == null || value.isEmpty()) return false;
        try {
            // "150" returns true, "99" returns false, and a non-number such as "?" returns false.
            return Integer.parseInt(value) >= MISS_TIME_ALARM;
        } catch (NumberFormatException ignored) {
            return false;
        }
    }
}
