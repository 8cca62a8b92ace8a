/*
 * Keeps the client's copy of the wand selection, the server's verdict on the last checked corner
 * pair, and a temporary outline of an existing residence, all as static state fed by network
 * payloads. Positions are held as longs in packed BlockPos form.
 */
package cn.ixvemex.generated.generatedmod.client;

import cn.ixvemex.generated.generatedmod.Network;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

/** 客户端的选区、预览和实时校验状态。 */
public final class ClientWandState {
    private static boolean hasFirst;
    private static long firstPos;
    /**
     * Used until the server sends its value; setSelection clamps it to at least 1.
     */
    private static int maxSpan = 32;
    private static long statusFirst;
    private static long statusSecond;
    private static boolean statusValid = true;
    private static long existingMin;
    private static long existingMax;
    private static long existingExpires;

    private ClientWandState() {}

    public static void setSelection(Network.WandStatePayload payload) {
        hasFirst = payload.hasFirst();
        firstPos = payload.first();
        maxSpan = Math.max(1, payload.maxSpan());
        // Clearing the cached verdict forces isValidFor back onto the local span check until a new
        // status arrives.
        statusFirst = 0L;
        statusSecond = 0L;
        statusValid = true;
    }

    public static void showExisting(Network.ResidencePreviewPayload payload) {
        existingMin = payload.minPos();
        existingMax = payload.maxPos();
        // The outline lasts 200 ticks (20 × 10) of game time; with no level loaded the expiry
        // stays 0, so hasExisting reports nothing.
        existingExpires = Minecraft.getInstance().level == null ? 0L
                : Minecraft.getInstance().level.getGameTime() + 20L * 10L;
    }

    public static void setStatus(Network.SelectionStatusPayload payload) {
        statusFirst = payload.first();
        statusSecond = payload.second();
        statusValid = payload.valid();
    }

    public static boolean hasFirst() { return hasFirst; }
    public static long firstPos() { return firstPos; }
    public static int maxSpan() { return maxSpan; }

    public static boolean isValidFor(long first, long second) {
        // The server's answer wins only for the exact pair it checked; otherwise the local check
        // mirrors the server's span rule, e.g. with maxSpan 32 a difference of 31 passes and 32
        // fails.
        if (statusFirst == first && statusSecond == second) return statusValid;
        BlockPos a = BlockPos.of(first);
        BlockPos b = BlockPos.of(second);
        return Math.abs(a.getX() - b.getX()) < maxSpan
                && Math.abs(a.getY() - b.getY()) < maxSpan
                && Math.abs(a.getZ() - b.getZ()) < maxSpan;
    }

    public static long existingMin() { return existingMin; }
    public static long existingMax() { return existingMax; }
    public static boolean hasExisting() { return existingExpires > 0L; }

    public static void expireExisting(long gameTime) {
        // Clears the outline once game time passes the stored expiry, which also makes hasExisting
        // return false.
        if (hasExisting() && gameTime > existingExpires) {
            existingMin = 0L;
            existingMax = 0L;
            existingExpires = 0L;
        }
    }
}
