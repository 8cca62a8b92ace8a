/*
 * Once per growth interval, matures baby animals and plants around a player holding a blade with
 * the all-growth effect. tick runs the gate checks, then matureAnimals handles entities and
 * maturePlants scans a block sphere of the same radius. For each plant block, maturePlants first
 * raises its age property to the maximum, then applyGrowth bonemeals it repeatedly and, for stems,
 * cactus and sugar cane, forces extra random ticks so they spread or grow upward.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.CactusBlock;
import net.minecraft.world.level.block.StemBlock;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.common.IPlantable;

public final class GrowthService {
    /**
     * Caps bonemeal applications per block per pass, so a block that keeps accepting bonemeal
     * cannot loop forever.
     */
    private static final int MAX_BONEMEAL_STEPS = 32;

    public static void tick(ServerPlayer player) {
        // Because && binds tighter than ||, the interval check only skips the tick when the
        // cooldown bypass is also off; a spectator or a player without the effect is always
        // skipped. With an interval of 20, ticks 20, 40, 60 pass.
        if (player.m_5833_() || !enabled(player)
                || player.f_19797_ % AbilityTuning.GROWTH_INTERVAL.ticks() != 0 && !ThreeFlowersService.ignoresCooldown(player)) {
            return;
        }
        ServerLevel level = player.m_284548_();
        matureAnimals(player, level);
        maturePlants(player, level);
    }

    private static boolean enabled(ServerPlayer player) {
        if (!AddonConfig.get().enabled() || !AddonConfig.get().seEnabled()
                || !AddonData.effectEnabled(GeneratedMod.ALL_GROWTH)) {
            return false;
        }
        // Either hand counts, so the blade works from the offhand too.
        return hasEffect(player.m_21205_()) || hasEffect(player.m_21206_());
    }

    private static boolean hasEffect(ItemStack stack) {
        return BladeCompat.state(stack).map(state -> BladeCompat.hasEffect(state, GeneratedMod.ALL_GROWTH)).orElse(false);
    }

    private static void matureAnimals(ServerPlayer player, ServerLevel level) {
        // The growth tuning value is read as a radius in blocks, not a tick count.
        int RADIUS = AbilityTuning.GROWTH_RADIUS.ticks();
        double radiusSquared = RADIUS * RADIUS;
        // The box query is cubic, so the squared-distance test trims it to a sphere; only Animal
        // babies match, never other ageable mobs.
        for (AgeableMob animal : level.m_6443_(AgeableMob.class, player.m_20191_().m_82400_(RADIUS),
                entity -> entity instanceof Animal && entity.m_6162_() && entity.m_20280_(player) <= radiusSquared)) {
            // Age 0 is the adult value, so a baby's negative age jumps straight to grown.
            animal.m_146762_(0);
        }
    }

    private static void maturePlants(ServerPlayer player, ServerLevel level) {
        BlockPos center = player.m_20183_();
        int RADIUS = AbilityTuning.GROWTH_RADIUS.ticks();
        int radiusSquared = RADIUS * RADIUS;
        BlockPos min = center.m_7918_(-RADIUS, -RADIUS, -RADIUS);
        BlockPos max = center.m_7918_(RADIUS, RADIUS, RADIUS);
        for (BlockPos cursor : BlockPos.m_121940_(min, max)) {
            // Trims the cube to a sphere and skips unloaded chunks. With radius 8 the limit is 64,
            // so the corner offset (8,8,8), at distance squared 192, is skipped.
            if (cursor.m_123331_(center) > radiusSquared || !level.m_46805_(cursor)) {
                continue;
            }
            BlockState state = level.m_8055_(cursor);
            if (!isPlant(state)) {
                continue;
            }
            // The iterator reuses one mutable position, so an immutable copy is taken before the
            // position is passed to block updates.
            BlockPos pos = cursor.m_7949_();
            maximizeAge(level, pos, state);
            applyGrowth(level, pos);
        }
    }

    private static boolean isPlant(BlockState state) {
        if (state.m_60795_()) {
            return false;
        }
        // Any IPlantable block counts even without an age property; bushes and bonemealable blocks
        // need a recognised growth property.
        if (state.m_60734_() instanceof IPlantable) {
            return true;
        }
        return (state.m_60734_() instanceof BushBlock || state.m_60734_() instanceof BonemealableBlock)
                && growthProperty(state) != null;
    }

    private static void maximizeAge(ServerLevel level, BlockPos pos, BlockState state) {
        IntegerProperty property = growthProperty(state);
        if (property == null) {
            return;
        }
        // Takes the largest allowed value rather than assuming a range starting at 0. For wheat's
        // 0–7 age the target is 7.
        Integer maximum = property.m_6908_().stream().max(Comparator.naturalOrder()).orElse(null);
        if (maximum != null && state.m_61143_(property) < maximum) {
            // Writes only when the block is below the maximum, so mature blocks cause no block
            // updates; flag 3 notifies neighbours and sends the change to clients.
            level.m_7731_(pos, state.m_61124_(property, maximum), 3);
        }
    }

    private static IntegerProperty growthProperty(BlockState state) {
        // Returns the first integer property whose name matches one of the known growth names, or
        // null if there is none.
        for (Property<?> property : state.m_61147_()) {
            if (property instanceof IntegerProperty integer) {
                String name = property.m_61708_();
                if (name.equals("age") || name.equals("stage") || name.equals("growth")
                        || name.equals("grow_stage") || name.equals("maturity")) {
                    return integer;
                }
            }
        }
        return null;
    }

    private static void applyGrowth(ServerLevel level, BlockPos pos) {
        for (int step = 0; step < MAX_BONEMEAL_STEPS; step++) {
            // Re-reads the state on every step because bonemeal may replace the block or change
            // its state.
            BlockState current = level.m_8055_(pos);
            if (!(current.m_60734_() instanceof BonemealableBlock growable)
                    || !growable.m_7370_(level, pos, current, false)) {
                break;
            }
            growable.m_214148_(level, level.f_46441_, pos, current);
        }
        BlockState current = level.m_8055_(pos);
        // Stems, cactus and sugar cane get up to 8 extra rounds, because their growth happens in
        // random ticks rather than through bonemeal.
        if (current.m_60734_() instanceof StemBlock || current.m_60734_() instanceof CactusBlock
                || current.m_60734_() instanceof SugarCaneBlock) {
            for (int step = 0; step < 8; step++) {
                current = level.m_8055_(pos);
                maximizeAge(level, pos, current);
                // Raises the age to the maximum before each forced random tick, so every tick acts
                // on a fully aged block.
                current.m_60734_().m_213898_(level.m_8055_(pos), level, pos, level.f_46441_);
            }
        }
    }

    private GrowthService() {
    }
}
