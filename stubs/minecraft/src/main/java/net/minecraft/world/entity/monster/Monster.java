// Stand-in for Minecraft's Monster: a hostile mob (an Enemy).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public abstract class Monster extends PathfinderMob implements Enemy {
    protected Monster(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    /** A monster's attributes: a mob's and its attack damage. */
    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createMonsterAttributes() {
        return net.minecraft.world.entity.Mob.createMobAttributes().add(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE).add(net.minecraft.world.entity.ai.attributes.Attributes.FOLLOW_RANGE, 16.0D).add(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED, 0.23D);
    }

    /** Vanilla's monster rule: not in peaceful, dark enough (a light of at most 0..7, rolled), then the mob's ground rule. */
    public static boolean checkMonsterSpawnRules(net.minecraft.world.entity.EntityType<? extends Monster> type, net.minecraft.world.level.ServerLevelAccessor level,
            net.minecraft.world.entity.MobSpawnType reason, net.minecraft.core.BlockPos pos, net.minecraft.util.RandomSource random) {
        // Minecraft also rolls sky light against 32 and applies the dimension's block-light limit.
        // This stub checks raw brightness only.
        return level.getLevel().getDifficulty() != net.minecraft.world.Difficulty.PEACEFUL
            && (reason == net.minecraft.world.entity.MobSpawnType.SPAWNER || level.getMaxLocalRawBrightness(pos) <= random.nextInt(8))
            && checkMobSpawnRules(type, level, reason, pos, random);
    }

    @Override
    public net.minecraft.sounds.SoundSource getSoundSource() {
        return net.minecraft.sounds.SoundSource.HOSTILE;
    }
    // part 090 (nether army)
    /** The rule of monsters that spawn in any light: not in peaceful, then the mob's ground rule. */
    public static boolean checkAnyLightMonsterSpawnRules(net.minecraft.world.entity.EntityType<? extends Monster> type,
            net.minecraft.world.level.ServerLevelAccessor level, net.minecraft.world.entity.MobSpawnType reason,
            net.minecraft.core.BlockPos pos, net.minecraft.util.RandomSource random) {
        return level.getLevel().getDifficulty() != net.minecraft.world.Difficulty.PEACEFUL && checkMobSpawnRules(type, level, reason, pos, random);
    }
}
