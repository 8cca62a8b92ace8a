// Part of the stand-in for Minecraft: where the loaders' stand-ins hook into the game, as their
// patches into Minecraft do. Every method has a default that changes nothing.
package standin;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

public interface GameListener {
    default void serverStarted(MinecraftServer server) {
    }

    default void serverTick(MinecraftServer server, boolean post) {
    }

    default void playerJoined(ServerPlayer player) {
    }

    default void playerLeft(ServerPlayer player) {
    }

    default void playerTick(Player player, boolean post) {
    }

    /** The speed a player digs a block at, from the speed so far; below 0 the block can't be mined. */
    default float breakSpeed(Player player, BlockState state, float speed, BlockPos pos) {
        return speed;
    }

    /** True cancels the death. */
    default boolean livingDeath(LivingEntity entity, DamageSource source) {
        return false;
    }

    default void afterDeath(LivingEntity entity, DamageSource source) {
    }

    /** True keeps the effect. */
    default boolean effectRemove(LivingEntity entity, MobEffectInstance effect) {
        return false;
    }

    default void effectExpired(LivingEntity entity, MobEffectInstance effect) {
    }
}
