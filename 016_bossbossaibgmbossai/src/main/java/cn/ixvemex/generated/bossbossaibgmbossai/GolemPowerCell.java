/*
 * Summons a GolemBody when this item is used on the golem altar block. On the server it checks
 * that the feature is enabled, that the difficulty is not peaceful, and that no live GolemBody is
 * near the altar. It then searches rings around the altar for a spot where the boss's box fits on
 * sturdy ground. If one is found, it activates the boss there, adds it to the level and uses up
 * one item outside creative. Each failure sends the player an action-bar message and returns FAIL.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class GolemPowerCell extends Item {
    public GolemPowerCell(Properties properties) { super(properties); }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        // Returns PASS on any other block, leaving that interaction to the game.
        if (!level.getBlockState(context.getClickedPos()).is((Block) GeneratedMod.GOLEM_ALTAR.get()))
            return InteractionResult.PASS;
        // The client reports success without checking anything. The server makes every decision.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        if (player == null) return InteractionResult.FAIL;
        String error = null;
        // The first failing check wins, and its word completes the message key, for example
        // message.terraria_echoes.golem_existing.
        if (!GolemConfig.current.enabled()) error = "disabled";
        else if (level.getDifficulty() == Difficulty.PEACEFUL) error = "peaceful";
        else if (!level.getEntitiesOfClass(GolemBody.class,
                new AABB(context.getClickedPos()).inflate(96.0), boss -> !boss.isRemoved()).isEmpty())
            error = "existing";
        if (error != null) {
            player.displayClientMessage(Component.translatable(
                    "message.terraria_echoes.golem_" + error), true);
            return InteractionResult.FAIL;
        }
        GolemBody boss = (GolemBody) ((EntityType<?>) GeneratedMod.GOLEM.get()).create(level);
        if (boss == null) return InteractionResult.FAIL;
        // The rings are measured from the bottom centre of the block above the altar.
        Vec3 center = Vec3.atBottomCenterOf(context.getClickedPos().above());
        boolean placed = false;
        // Tries radii 6, 9 and 12, each with 12 samples 30 degrees apart. The !placed guard ends
        // the sample loops once a spot is found.
        for (int radius : new int[] {6, 9, 12}) for (int sample = 0; sample < 12 && !placed; sample++) {
            double angle = Math.PI * sample / 6.0;
            // Sample 3 gives an angle of pi/2, which puts base radius blocks along +z from the
            // centre.
            BlockPos base = BlockPos.containing(center.add(Math.cos(angle) * radius, 0.0,
                    Math.sin(angle) * radius));
            if (!level.hasChunkAt(base)) continue;
            // Scans from 3 above to 4 below the ring height and takes the highest spot that
            // qualifies.
            for (int dy = 3; dy >= -4; dy--) {
                BlockPos foot = base.offset(0, dy, 0);
                // The foot must be at least 1 above the minimum build height, more than 6 below
                // the maximum, inside the world border, and on a block with a sturdy top face.
                if (foot.getY() < level.getMinBuildHeight() + 1
                        || foot.getY() + 6 >= level.getMaxBuildHeight()
                        || !level.getWorldBorder().isWithinBounds(foot)
                        || !level.getBlockState(foot.below()).isFaceSturdy(level, foot.below(), Direction.UP))
                    continue;
                Vec3 pos = Vec3.atBottomCenterOf(foot);
                // The boss is moved to the candidate first because noCollision tests the box
                // against that entity.
                boss.setPos(pos);
                // The box is 5.6 square and 5.4 tall and must hold no blocks, liquid or players.
                AABB box = new AABB(pos.x - 2.8, pos.y, pos.z - 2.8,
                        pos.x + 2.8, pos.y + 5.4, pos.z + 2.8);
                if (!level.noCollision(boss, box) || level.containsAnyLiquid(box)
                        || !level.getEntitiesOfClass(Player.class, box).isEmpty()) continue;
                // The four diagonal blocks under the foot must also be sturdy.
                boolean supported = true;
                for (int dx : new int[] {-1, 1}) for (int dz : new int[] {-1, 1}) {
                    BlockPos support = foot.offset(dx, -1, dz);
                    supported &= level.getBlockState(support).isFaceSturdy(level, support, Direction.UP);
                }
                if (!supported) continue;
                placed = true;
                break;
            }
        }
        if (!placed) {
            player.displayClientMessage(Component.translatable("message.terraria_echoes.golem_space"), true);
            return InteractionResult.FAIL;
        }
        // The loop breaks straight after the last setPos, so position() is the chosen spot.
        boss.activate(boss.position());
        // If the level refuses the entity, the item is not consumed.
        if (!level.addFreshEntity(boss)) return InteractionResult.FAIL;
        if (!player.isCreative()) context.getItemInHand().shrink(1);
        player.displayClientMessage(Component.translatable("message.terraria_echoes.golem_summoned"), false);
        return InteractionResult.CONSUME;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
            List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.terraria_echoes.power_cell"));
    }
}
