/*
 * Reads and writes Dragon Survival flight state on a player by reflection. resolve looks up the
 * FlightData class, its static getData and three public fields once, dataOf fetches the player's
 * instance, and the public methods read or write fields on that instance. Any reflection failure
 * sets the shared unavailable flag, after which every call returns false or does nothing.
 * setWingsSpread pushes real changes to clients through broadcast, which has its own
 * packetUnavailable flag, so a failed packet lookup disables only syncing and not local reads and
 * writes.
 */
package cn.ixvemex.generated.eschatondragon;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 通过反射读写 Dragon Survival 的 {@code FlightData}（{@code areWingsSpread}/{@code hasFlight}/{@code duration}）。
 *
 * <p>所有反射均惰性解析，失败即缓存并跳过，不会向外抛错。
 */
public final class DragonFlight {
    /**
     * Cached reflection handles. getData also marks "already resolved" in resolve, so it is
     * cleared again when a later lookup fails.
     */
    private static Method getData;
    private static Field wingsSpread;
    private static Field hasFlight;
    private static Field duration;
    private static Constructor<?> syncPacket;

    /**
     * Set when any lookup or access fails and never cleared, so later calls stop early without
     * retrying.
     */
    private static boolean unavailable;
    private static boolean packetUnavailable;

    /** 是否拥有飞行能力（{@code hasFlight}）。 */
    public static boolean canFly(Player player) {
        Object data = dataOf(player);
        if (data == null) {
            return false;
        }
        try {
            return hasFlight.getBoolean(data);
        } catch (Throwable ignored) {
            // A failed field read disables all flight access, not only this one read.
            unavailable = true;
            return false;
        }
    }

    /** 当前是否处于展翅状态。 */
    public static boolean isWingsSpread(Player player) {
        Object data = dataOf(player);
        if (data == null) {
            return false;
        }
        try {
            return wingsSpread.getBoolean(data);
        } catch (Throwable ignored) {
            unavailable = true;
            return false;
        }
    }

    /**
     * 设置展翅状态。收翼时同时把 {@code duration} 清零；状态确有变化时向自己与所有追踪者同步。
     */
    public static void setWingsSpread(Player player, boolean spread) {
        Object data = dataOf(player);
        if (data == null) {
            return;
        }
        try {
            // Duration is zeroed on every fold request, even when the wings are already folded and
            // the method returns just below.
            if (!spread) {
                duration.setInt(data, 0);
            }
            // Unchanged state returns before broadcast, so repeated calls send no packets.
            if (wingsSpread.getBoolean(data) == spread) {
                return;
            }
            wingsSpread.setBoolean(data, spread);
            broadcast(player, spread);
        } catch (Throwable ignored) {
            unavailable = true;
        }
    }

    /** 收翼。 */
    public static void suspend(Player player) {
        setWingsSpread(player, false);
    }

    /**
     * 给自己与追踪者同步展翅状态。<b>仅服务端</b>；反射构造 {@code SyncWingsSpread}
     * （{@code (entityId,boolean)}）并经 {@link PacketDistributor#sendToPlayersTrackingEntityAndSelf} 发出。
     */
    private static void broadcast(Player player, boolean spread) {
        // Only the server sends; client-side calls just change the local field.
        if (player.level().isClientSide() || packetUnavailable) {
            return;
        }
        try {
            if (syncPacket == null) {
                Class<?> packetClass = Class.forName(
                        "by.dragonsurvivalteam.dragonsurvival.network.flight.SyncWingsSpread");
                syncPacket = packetClass.getConstructor(int.class, boolean.class);
            }
            Object packet = syncPacket.newInstance(player.getId(), spread);
            // An object that is not a network payload cannot be sent, so syncing is switched off
            // instead of being retried on each call.
            if (packet instanceof CustomPacketPayload payload) {
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, payload);
            } else {
                packetUnavailable = true;
            }
        } catch (Throwable ignored) {
            packetUnavailable = true;
        }
    }

    private static Object dataOf(Player player) {
        if (player == null || !resolve()) {
            return null;
        }
        try {
            return getData.invoke(null, player);
        } catch (Throwable ignored) {
            unavailable = true;
            return null;
        }
    }

    private static boolean resolve() {
        if (unavailable) {
            return false;
        }
        if (getData != null) {
            return true;
        }
        try {
            Class<?> cls = Class.forName(
                    "by.dragonsurvivalteam.dragonsurvival.registry.attachments.FlightData");
            // dataOf invokes getData with a null receiver, so it must be a static method taking a
            // Player.
            getData = cls.getMethod("getData", Player.class);
            wingsSpread = cls.getField("areWingsSpread");
            hasFlight = cls.getField("hasFlight");
            duration = cls.getField("duration");
            return true;
        } catch (Throwable ignored) {
            unavailable = true;
            // Clearing getData keeps a partial lookup from looking resolved.
            getData = null;
            return false;
        }
    }

    private DragonFlight() {
    }
}
