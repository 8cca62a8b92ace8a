/*
 * Moves players between the Overworld and the dimension identified by KEY. enter only works from
 * the Overworld: it ensures the lobby, stores a return location in TerminalWorldData keyed by
 * player UUID, and teleports to a fixed lobby point. leave reads that entry and teleports to it in
 * the Overworld, or to world spawn when none is stored. toggle chooses one of the two from the
 * player's current dimension.
 */
package cn.ixvemex.generated.mode539c988.dimension;

import cn.ixvemex.generated.mode539c988.advancement.TrolleyAdvancements;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;

public final class TerminalDimension {
    public static final ResourceKey<Level> KEY = ResourceKey.create(
        Registries.DIMENSION,
        ResourceLocation.fromNamespaceAndPath("mod_e539c988", "white_terminal")
    );

    private TerminalDimension() {
    }

    public static boolean is(Level level) {
        return level.dimension().equals(KEY);
    }

    public static void toggle(ServerPlayer player) {
        if (is(player.serverLevel())) {
            leave(player);
        } else {
            enter(player);
        }
    }

    public static void enter(ServerPlayer player) {
        if (!player.serverLevel().dimension().equals(Level.OVERWORLD)) {
            player.sendSystemMessage(Component.translatable("message.mod_e539c988.terminal_overworld_only"));
            return;
        }
        // Null when the server has no level for KEY; the player gets a message and stays where
        // they are.
        ServerLevel terminal = player.serverLevel().getServer().getLevel(KEY);
        if (terminal == null) {
            player.sendSystemMessage(Component.translatable("message.mod_e539c988.terminal_unavailable"));
            return;
        }
        TerminalWorldData data = TerminalWorldData.get(terminal);
        TerminalStructures.ensureLobby(terminal, data);
        // Stored before the teleport, because findReturnLocation reads the player's current
        // position and surrounding blocks. Each entry overwrites the previous home.
        data.homes.put(player.getUUID(), PortalMechanics.findReturnLocation(player));
        data.setDirty();
        // Dismounts first so only the player is moved across dimensions.
        player.stopRiding();
        player.teleportTo(terminal, 6.5, 2.0, 0.5, player.getYRot(), player.getXRot());
        terminal.playSound(null, new BlockPos(0, 1, 0), SoundEvents.END_PORTAL_SPAWN, SoundSource.AMBIENT, 0.55F, 1.5F);
        TrolleyAdvancements.award(player, "white_terminal");
        player.sendSystemMessage(Component.translatable("message.mod_e539c988.terminal_enter"));
        player.sendSystemMessage(Component.translatable("message.mod_e539c988.boss_hint"));
    }

    public static void leave(ServerPlayer player) {
        if (!is(player.serverLevel())) {
            player.sendSystemMessage(Component.translatable("message.mod_e539c988.terminal_not_here"));
            return;
        }
        // Return to the stored home in the Overworld, or to world spawn if none was stored.
        ServerLevel homeLevel = player.serverLevel().getServer().overworld();
        // Reads the same terminal-level data that enter wrote to. The home is not removed, so it
        // stays stored until the next entry overwrites it.
        TerminalWorldData data = TerminalWorldData.get(player.serverLevel());
        TerminalWorldData.Home home = data.homes.get(player.getUUID());
        player.stopRiding();
        if (home == null) {
            BlockPos fallback = homeLevel.getSharedSpawnPos();
            // Centres on the spawn block and lifts one block so the player stands on it.
            player.teleportTo(homeLevel, fallback.getX() + 0.5, fallback.getY() + 1.0, fallback.getZ() + 0.5, player.getYRot(), player.getXRot());
        } else {
            player.teleportTo(homeLevel, home.x(), home.y(), home.z(), home.yaw(), home.pitch());
        }
        player.sendSystemMessage(Component.translatable("message.mod_e539c988.terminal_leave"));
    }
}
