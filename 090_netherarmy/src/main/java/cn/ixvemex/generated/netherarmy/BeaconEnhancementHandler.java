/*
 * Replaces vanilla beacon behaviour with a server-side aura. A shared map tracks beacon positions
 * for each server level. It is filled on chunk load and beacon placement, and pruned on chunk
 * unload, on breaking, or when the tick scan finds the block gone. Once a second each tracked
 * beacon's pyramid is measured. If at least one layer is complete, all six listed effects go to
 * every player inside a cube around it. Right-click interaction with a beacon is cancelled and
 * reported as a success.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BeaconBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public final class BeaconEnhancementHandler {
    /**
     * Only the top three pyramid layers are checked, so the aura strength ranges from 0 to 3.
     */
    private static final int MAX_BEACON_LEVEL = 3;
    /**
     * Half-width of an axis-aligned cube, so the area is 200 blocks across and not a sphere.
     */
    private static final int EFFECT_RADIUS = 100;
    /**
     * The effect lasts twice the refresh interval, so it stays unbroken while a player is in range
     * and runs out about two seconds after they leave.
     */
    private static final int EFFECT_DURATION = 40;
    private static final int EFFECT_TICK_INTERVAL = 20;
    private static final Set<Holder<MobEffect>> BEACON_EFFECTS = Set.of(
        MobEffects.MOVEMENT_SPEED,
        MobEffects.DIG_SPEED,
        MobEffects.DAMAGE_RESISTANCE,
        MobEffects.JUMP,
        MobEffects.DAMAGE_BOOST,
        MobEffects.REGENERATION
    );
    /**
     * Weak keys let an unloaded level's entry be collected. Only the outer map is synchronized;
     * the per-level sets are plain HashSets.
     */
    private static final Map<ServerLevel, Set<BlockPos>> LOADED_BEACONS =
        Collections.synchronizedMap(new WeakHashMap<>());

    private BeaconEnhancementHandler() {
    }

    @SubscribeEvent
    public static void onRightClickBeacon(PlayerInteractEvent.RightClickBlock event) {
        // This check runs on both logical sides, so the interaction is cancelled on the client and
        // on the server.
        if (!event.getLevel().getBlockState(event.getPos()).is(Blocks.BEACON)) {
            return;
        }

        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getChunk() instanceof LevelChunk chunk) || !(chunk.getLevel() instanceof ServerLevel level)) {
            return;
        }

        // The set is created on the first chunk load for a level. Stored keys are immutable copies
        // so they cannot change while inside the hash set.
        Set<BlockPos> beacons = LOADED_BEACONS.computeIfAbsent(level, ignored -> new HashSet<>());
        for (Map.Entry<BlockPos, BlockEntity> entry : chunk.getBlockEntities().entrySet()) {
            if (entry.getValue() instanceof BeaconBlockEntity) {
                beacons.add(entry.getKey().immutable());
            }
        }
    }

    @SubscribeEvent
    public static void onChunkUnload(ChunkEvent.Unload event) {
        if (!(event.getChunk() instanceof LevelChunk chunk) || !(chunk.getLevel() instanceof ServerLevel level)) {
            return;
        }

        Set<BlockPos> beacons = LOADED_BEACONS.get(level);
        if (beacons == null) {
            return;
        }

        for (Map.Entry<BlockPos, BlockEntity> entry : chunk.getBlockEntities().entrySet()) {
            if (entry.getValue() instanceof BeaconBlockEntity) {
                beacons.remove(entry.getKey());
            }
        }
    }

    @SubscribeEvent
    public static void onBeaconPlaced(BlockEvent.EntityPlaceEvent event) {
        // Skips placements that an earlier listener already cancelled, and only entity placements
        // reach this handler.
        if (event.isCanceled() || !event.getPlacedBlock().is(Blocks.BEACON)) {
            return;
        }

        if (event.getLevel() instanceof ServerLevel level) {
            registerBeacon(level, event.getPos());
        }
    }

    @SubscribeEvent
    public static void onBeaconBroken(BlockEvent.BreakEvent event) {
        // A cancelled break keeps the beacon in place, so it stays registered.
        if (event.isCanceled() || !event.getState().is(Blocks.BEACON)) {
            return;
        }

        if (event.getLevel() instanceof ServerLevel level) {
            Set<BlockPos> beacons = LOADED_BEACONS.get(level);
            if (beacons != null) {
                beacons.remove(event.getPos());
            }
        }
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Runs after the level tick, only on game times divisible by 20, which is once per second.
        if (!(event.getLevel() instanceof ServerLevel level) || level.getGameTime() % EFFECT_TICK_INTERVAL != 0L) {
            return;
        }

        Set<BlockPos> beacons = LOADED_BEACONS.get(level);
        if (beacons == null || beacons.isEmpty()) {
            return;
        }

        Iterator<BlockPos> iterator = beacons.iterator();
        while (iterator.hasNext()) {
            BlockPos pos = iterator.next();
            // Drops stale positions with no live beacon block entity or beacon block. The removal
            // goes through the iterator so the loop can continue.
            if (!(level.getBlockEntity(pos) instanceof BeaconBlockEntity beacon) ||
                beacon.isRemoved() ||
                !level.getBlockState(pos).is(Blocks.BEACON)) {
                iterator.remove();
                continue;
            }

            // A beacon without a complete first layer stays tracked but gives no effects.
            int beaconLevel = getBeaconLevel(level, pos);
            if (beaconLevel > 0) {
                applyBeaconEffects(level, pos, beaconLevel);
            }
        }
    }

    private static void registerBeacon(ServerLevel level, BlockPos pos) {
        LOADED_BEACONS.computeIfAbsent(level, ignored -> new HashSet<>()).add(pos.immutable());
    }

    /**
     * Layer n lies n blocks below the beacon and is a square of side 2n + 1, that is 3×3, 5×5 and
     * 7×7. Counting stops at the first incomplete layer. For example, complete 3×3 and 5×5 layers
     * with one gap in the 7×7 layer return 2.
     */
    private static int getBeaconLevel(Level level, BlockPos beaconPos) {
        int beaconLevel = 0;
        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();

        for (int layer = 1; layer <= MAX_BEACON_LEVEL; layer++) {
            int y = beaconPos.getY() - layer;
            int radius = layer;

            boolean validLayer = true;
            // The validLayer test in the outer condition, together with the inner break, leaves
            // both loops at the first non-base block.
            for (int x = beaconPos.getX() - radius; x <= beaconPos.getX() + radius && validLayer; x++) {
                for (int z = beaconPos.getZ() - radius; z <= beaconPos.getZ() + radius; z++) {
                    mutablePos.set(x, y, z);
                    if (!level.getBlockState(mutablePos).is(BlockTags.BEACON_BASE_BLOCKS)) {
                        validLayer = false;
                        break;
                    }
                }
            }

            if (!validLayer) {
                break;
            }

            beaconLevel = layer;
        }

        return beaconLevel;
    }

    private static void applyBeaconEffects(ServerLevel level, BlockPos beaconPos, int beaconLevel) {
        // Centres the area on the middle of the beacon block.
        double centerX = beaconPos.getX() + 0.5;
        double centerY = beaconPos.getY() + 0.5;
        double centerZ = beaconPos.getZ() + 0.5;

        AABB area = new AABB(
            centerX - EFFECT_RADIUS,
            centerY - EFFECT_RADIUS,
            centerZ - EFFECT_RADIUS,
            centerX + EFFECT_RADIUS,
            centerY + EFFECT_RADIUS,
            centerZ + EFFECT_RADIUS
        );

        // Amplifier is 2 × level − 1, so levels 1, 2 and 3 give amplifiers 1, 3 and 5, shown as
        // effect levels II, IV and VI.
        int amplifier = beaconLevel * 2 - 1;
        // Each beacon applies its effects separately, so a player inside overlapping areas
        // receives the effects once for each beacon.
        for (Player player : level.getEntitiesOfClass(Player.class, area)) {
            for (Holder<MobEffect> effect : BEACON_EFFECTS) {
                // The three flags mark the effect as ambient and keep its particles and icon
                // visible.
                player.addEffect(new MobEffectInstance(effect, EFFECT_DURATION, amplifier, true, true, true));
            }
        }
    }
}
