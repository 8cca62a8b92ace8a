/*
 * Calls down a falling train on a server-side use, about 12 blocks ahead of the player on the
 * horizontal plane. It finds the ground height at that point, spawns a skyfall TrainEntity there,
 * then sends cloud particles 20 blocks higher, plays a sound and starts a 60-tick cooldown. An
 * unloaded target chunk or a failed spawn returns fail with no cooldown.
 */
package cn.ixvemex.generated.mode539c988.item;

import cn.ixvemex.generated.mode539c988.entity.TrainEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public final class SupremePlungerItem extends Item {
    public SupremePlungerItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        var stack = player.getItemInHand(hand);
        if (level instanceof ServerLevel server) {
            var look = player.getLookAngle();
            var flat = new Vec3(look.x, 0.0D, look.z);
            // When looking almost straight up or down the horizontal vector is close to zero, so
            // +Z is used instead of normalizing it.
            if (flat.lengthSqr() < 0.0001D) {
                flat = new Vec3(0.0D, 0.0D, 1.0D);
            }
            var location = player.position().add(flat.normalize().scale(12.0D));
            var ground = BlockPos.containing(location);
            // Reading the heightmap needs the chunk loaded, so an unloaded target fails right
            // away.
            if (!server.hasChunkAt(ground)) return InteractionResultHolder.fail(stack);
            int y = server.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, ground.getX(), ground.getZ());
            // The ground height is floored at 8 below the player. With the player at y=70 and the
            // heightmap at 50, groundY is max(62, 50), which is 62; with the heightmap at 66 it
            // stays 66.
            double groundY = Math.max(player.getY() - 8.0D, y);
            var train = TrainEntity.createSkyfall(server,
                    new Vec3(location.x, groundY, location.z), groundY, player);
            // The failure return comes before the particles, sound and cooldown, so a rejected
            // spawn costs nothing.
            if (!server.addFreshEntity(train)) {
                return InteractionResultHolder.fail(stack);
            }
            server.sendParticles(ParticleTypes.CLOUD, location.x, groundY + 20.0D, location.z,
                    25, 2.0D, 0.5D, 2.0D, 0.05D);
            server.playSound(null, player.blockPosition(), SoundEvents.END_PORTAL_SPAWN, SoundSource.PLAYERS, 1.3F, 0.6F);
            player.getCooldowns().addCooldown(this, 60);
        }
        // Both sides return a success result, so the client plays the use animation while only the
        // server spawns.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}
