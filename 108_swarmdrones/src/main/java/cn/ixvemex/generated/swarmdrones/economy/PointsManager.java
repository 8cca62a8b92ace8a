/*
 * Tracks per-player point balances stored in PointsSavedData and sends every change to that
 * player's client through NetworkHandler.sendPoints; rewardFor converts a mob's health into a
 * reward amount.
 */
package cn.ixvemex.generated.swarmdrones.economy;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;
import cn.ixvemex.generated.swarmdrones.net.NetworkHandler;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public final class PointsManager {
    private PointsManager() {}

    public static int get(MinecraftServer server, UUID id) {
        return PointsSavedData.get(server).get(id);
    }

    public static int get(ServerPlayer player) {
        return PointsSavedData.get(player.m_20194_()).get(player.m_20148_());
    }

    public static void add(ServerPlayer player, int delta) {
        if (delta == 0) {
            return;
        }
        int before = get(player);
        // Balances never drop below zero, but the requested delta is still sent: with 3 points and
        // delta -5 the client receives 0 and -5.
        int after = Math.max(0, before + delta);
        PointsSavedData.get(player.m_20194_()).set(player.m_20148_(), after);
        NetworkHandler.sendPoints(player, after, delta);
    }

    public static void set(ServerPlayer player, int value) {
        PointsSavedData.get(player.m_20194_()).set(player.m_20148_(), Math.max(0, value));
        NetworkHandler.sendPoints(player, get(player), 0);
    }

    public static void sync(ServerPlayer player) {
        NetworkHandler.sendPoints(player, get(player), 0);
    }

    public static int rewardFor(LivingEntity mob) {
        double health = Math.max(1.0D, mob.m_21233_());
        int base = (int) Math.round(health);
        int scaled = Math.round(base * SwarmConfig.pointsMultiplier());
        // Health is floored at 1, rounded, scaled by the configured multiplier, then clamped to
        // 1–5000: health 20 with multiplier 1.5 gives 30.
        return Math.max(1, Math.min(5000, scaled));
    }
}
