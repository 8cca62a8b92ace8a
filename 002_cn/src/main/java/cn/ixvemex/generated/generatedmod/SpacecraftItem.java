/*
 * On the server, using the item spawns a spacecraft entity three blocks ahead of the player and
 * one block up, plays its start sound, force-mounts the player and, except in creative mode, uses
 * up one item; the client side only reports success.
 */
package cn.ixvemex.generated.generatedmod;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class SpacecraftItem extends Item {
    public SpacecraftItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide) {
            SpacecraftEntity spacecraft = GeneratedMod.SPACECRAFT.get().create(level);
            if (spacecraft != null) {
                // Yaw 0 gives sin 0 and cos 1, so the craft lands 3 blocks toward +z; yaw 90 gives
                // sin 1 and cos 0, so it lands 3 blocks toward -x, in front of the player in both
                // cases.
                double radians = Math.toRadians(player.getYRot());
                spacecraft.moveTo(player.getX() - Math.sin(radians) * 3.0D, player.getY() + 1.0D,
                        player.getZ() + Math.cos(radians) * 3.0D, player.getYRot(), 0.0F);
                level.addFreshEntity(spacecraft);
                level.playSound(null, spacecraft.blockPosition(), GeneratedMod.SPACECRAFT_START_SOUND.get(),
                        SoundSource.PLAYERS, 1.0F, 1.0F);
                // alignPassenger runs only when the forced mount succeeds.
                if (player.startRiding(spacecraft, true)) {
                    spacecraft.alignPassenger(player);
                }
                if (!player.getAbilities().instabuild) {
                    stack.shrink(1);
                }
            }
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}
