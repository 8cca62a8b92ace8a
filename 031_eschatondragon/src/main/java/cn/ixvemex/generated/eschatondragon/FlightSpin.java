/*
 * Reports whether a player is in a wing beat by reading DragonSurvival's flight data through
 * reflection and checking that its duration field is above zero. The lookup method and field are
 * resolved on the first call and then kept in static fields for every later call.
 */
package cn.ixvemex.generated.eschatondragon;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.world.entity.player.Player;

/**
 * 判定玩家是否正在翼击：看 DragonSurvival 的飞行数据 duration>0。
 *
 * <p>反射零依赖，无 DS 即永远返回 false。
 */
public final class FlightSpin {

    private static Method getData;
    private static Field duration;
    private static boolean unavailable;

    public static boolean isSpinning(Player player) {
        if (unavailable || player == null) return false;
        try {
            if (getData == null) {
                Class<?> c = Class.forName("by.dragonsurvivalteam.dragonsurvival.registry.attachments.FlightData");
                getData = c.getMethod("getData", Player.class);
                duration = c.getField("duration");
            }
            Object data = getData.invoke(null, player);
            return data != null && duration.getInt(data) > 0;
        } catch (Throwable t) {
            // Any throwable, from a missing class to a failed invoke, sets this flag, so every
            // later call returns false without trying again.
            unavailable = true;
            return false;
        }
    }

    private FlightSpin() {
    }
}
