/*
 * Lets a player place a rake entity on top of a block. While a rake sits in the hotbar or a Curios
 * slot, tryPlace runs a chain of checks on the server, and if every one passes it spawns the rake
 * above the targeted block, wears down the main-hand iron hoe and plays the block's place sound.
 * isActive is the shared gate for this, and the tooltip shows the key bound to place_rake.
 */
package cn.ixvemex.generated.machinerylegend.item;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;
import cn.ixvemex.generated.machinerylegend.entity.RakeEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class RakeItem extends Item {
    /**
     * Durability taken from the hoe on each placement; it is skipped for players with instabuild.
     */
    private static final int HOE_DAMAGE = 175;
    /**
     * Squared reach limit, compared with the squared distance from the player's position to the
     * block centre, so no square root is needed: 36 means 6 blocks.
     */
    private static final double MAX_REACH_SQR = 36.0D;
    public RakeItem(final Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(final ItemStack stack, final TooltipContext context, final List<Component> tooltip, final TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.translatable(
                "tooltip.machinery_legend.machinery_rake",
                Component.keybind("key.machinery_legend.place_rake")
        ));
    }

    /**
     * Checks hotbar slots 0 to 8 and returns on the first rake found; the Curios helper is asked
     * only when none is there.
     */
    public static boolean isActive(final Player player) {
        for (int slot = 0; slot < 9; slot++) {
            if (player.getInventory().getItem(slot).is(GeneratedMod.MACHINERY_RAKE.get())) {
                return true;
            }
        }
        return CuriosCompat.isEquipped(player, GeneratedMod.MACHINERY_RAKE.get());
    }

    /**
     * Every failed check returns silently with no feedback, and nothing is spent until the entity
     * has been added.
     */
    public static void tryPlace(final ServerPlayer player, final BlockPos blockPos) {
        if (!(player.level() instanceof final ServerLevel level) || !isActive(player)) {
            return;
        }
        if (!isHoldingIronHoe(player)) {
            return;
        }
        // Example: a block centre 5 blocks away gives 25, which is within 36; one 7 blocks away
        // gives 49 and stops here.
        if (player.distanceToSqr(Vec3.atCenterOf(blockPos)) > MAX_REACH_SQR) {
            return;
        }
        final BlockState state = level.getBlockState(blockPos);
        // The target needs a full collision cube and a sturdy top face, so half blocks such as
        // slabs are rejected.
        if (!state.isCollisionShapeFullBlock(level, blockPos) || !state.isFaceSturdy(level, blockPos, Direction.UP)) {
            return;
        }
        final BlockPos placePos = blockPos.above();
        // The box is 1.5 by 1.5 blocks and one block tall, centred on the block above. For
        // placePos (10, 64, 3) it spans x 9.75 to 11.25, y 64 to 65 and z 2.75 to 4.25.
        final AABB entityBox = new AABB(
                placePos.getX() + 0.5D - 0.75D,
                placePos.getY(),
                placePos.getZ() + 0.5D - 0.75D,
                placePos.getX() + 0.5D + 0.75D,
                placePos.getY() + 1.0D,
                placePos.getZ() + 0.5D + 0.75D
        );
        // The space must be free of collision shapes first.
        if (!level.noCollision(entityBox)) {
            return;
        }
        // Any live entity overlapping the box blocks placement, the player included.
        if (!level.getEntities((Entity) null, entityBox, entity -> entity.isAlive() && entity.getBoundingBox().intersects(entityBox)).isEmpty()) {
            return;
        }

        // create may return null; at that point nothing has been spent.
        final RakeEntity rake = GeneratedMod.RAKE.get().create(level);
        if (rake == null) {
            return;
        }
        rake.moveTo(placePos.getX() + 0.5D, placePos.getY(), placePos.getZ() + 0.5D, 0.0F, 0.0F);
        rake.setYRot(player.getYRot());
        // If the level rejects the entity, the hoe is left undamaged.
        if (!level.addFreshEntity(rake)) {
            return;
        }
        final ItemStack hoe = player.getMainHandItem();
        if (!player.getAbilities().instabuild) {
            // hurtAndBreak can break the hoe once the damage uses up its durability.
            hoe.hurtAndBreak(HOE_DAMAGE, player, EquipmentSlot.MAINHAND);
        }
        // With a null player everyone nearby hears it, the placer included. The sound, volume and
        // pitch come from the supporting block's own sound type.
        level.playSound(null, placePos, state.getSoundType().getPlaceSound(), SoundSource.BLOCKS,
                state.getSoundType().getVolume(), state.getSoundType().getPitch());
    }

    private static boolean isHoldingIronHoe(final Player player) {
        return player.getMainHandItem().is(Items.IRON_HOE);
    }
}
