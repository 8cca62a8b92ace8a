/*
 * Lets nether portal blocks sometimes spawn a mini ghast on their server-side random tick. The
 * tick goes ahead only outside peaceful difficulty, with the mob-spawning game rule on, and on a
 * 2.5% roll. It then tries up to 12 random offsets around the portal for an air block inside the
 * world border where the ghast's box collides with nothing. If one is found, it spawns the ghast
 * there and sets its portal cooldown.
 */
package cn.ixvemex.generated.machinerylegend.mixin;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;
import cn.ixvemex.generated.machinerylegend.entity.MiniGhastEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.NetherPortalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(NetherPortalBlock.class)
public abstract class NetherPortalBlockMixin {
    private static final float MINI_GHAST_PORTAL_CHANCE = 0.025F;
    private static final int SEARCH_TRIES = 12;
    private static final int SEARCH_XZ = 4;
    private static final int SEARCH_Y = 3;

    @Inject(method = "randomTick", at = @At("TAIL"))
    private void machineryLegend$trySpawnMiniGhast(BlockState state, ServerLevel level, BlockPos pos, RandomSource random, CallbackInfo ci) {
        if (level.getDifficulty() == Difficulty.PEACEFUL) {
            return;
        }
        if (!level.getGameRules().getBoolean(GameRules.RULE_DOMOBSPAWNING)) {
            return;
        }
        // nextFloat lies in [0, 1), so only rolls below 0.025 continue, which is 2.5% of random
        // ticks.
        if (random.nextFloat() >= MINI_GHAST_PORTAL_CHANCE) {
            return;
        }
        BlockPos spawnPos = findSpawnPos(level, pos, random);
        if (spawnPos == null) {
            return;
        }
        // If spawn returns null or an entity that is not a MiniGhastEntity, the instanceof check
        // skips setting the cooldown.
        Entity entity = ((EntityType) GeneratedMod.MINI_GHAST.get()).spawn(level, spawnPos, MobSpawnType.STRUCTURE);
        if (entity instanceof MiniGhastEntity miniGhast) {
            miniGhast.setPortalCooldown();
        }
    }

    // random free air position near the portal where the mini ghast's bounding box fits
    private static BlockPos findSpawnPos(ServerLevel level, BlockPos portalPos, RandomSource random) {
        // The box is built once at the origin and shifted to each candidate below.
        AABB box = ((EntityType) GeneratedMod.MINI_GHAST.get()).getDimensions().makeBoundingBox(0.0D, 0.0D, 0.0D);
        for (int i = 0; i < SEARCH_TRIES; i++) {
            // nextInt(9) - 4 gives x and z offsets from -4 to 4; y uses nextInt(7) - 3, giving -3
            // to 3.
            int dx = random.nextInt(SEARCH_XZ * 2 + 1) - SEARCH_XZ;
            int dy = random.nextInt(SEARCH_Y * 2 + 1) - SEARCH_Y;
            int dz = random.nextInt(SEARCH_XZ * 2 + 1) - SEARCH_XZ;
            BlockPos candidate = portalPos.offset(dx, dy, dz);
            if (!level.getWorldBorder().isWithinBounds(candidate)) {
                continue;
            }
            if (!level.getBlockState(candidate).isAir()) {
                continue;
            }
            // The box is centred on the block horizontally, with its bottom at the block's floor.
            AABB at = box.move(candidate.getX() + 0.5D, candidate.getY(), candidate.getZ() + 0.5D);
            if (level.noCollision(at)) {
                return candidate;
            }
        }
        // After 12 failed tries there is no position and nothing spawns on this tick.
        return null;
    }
}
