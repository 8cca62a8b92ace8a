package cn.ixvemex.generated.minecraft1201mi9afa;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Event-driven fertile-soil behaviour:
 *
 *  1. A plant that only survives on vanilla farmland: when it is about to be placed on
 *     fertile farmland, the soil is swapped for vanilla farmland. On the next tick the spot
 *     is tracked if the plant took root, otherwise the fertile farmland is put back.
 *
 *  2. Once per level tick:
 *     a. Resolve pending vanilla-farmland placements.
 *     b. For tracked spots that are still vanilla farmland:
 *        - on non-scan ticks: give the plant above a growth chance at the random-tick rate.
 *        - every SCAN_INTERVAL ticks: turn spots with no plant above back into fertile farmland.
 *        Spots that are no longer vanilla farmland are forgotten.
 *
 * 沃土事件处理（服务端）。
 */
@Mod.EventBusSubscriber(modid = GeneratedMod.MOD_ID)
public final class FertileSoilHandler {

    /** A vanilla-farmland placement awaiting confirmation on the next tick. */
    private record PendingPlacement(ServerLevel level, BlockPos soilPos, BlockPos plantPos,
                                    BlockState fertileState) {}

    private static final List<PendingPlacement> PENDING = new ArrayList<>();
    /** Plant presence on tracked spots is re-verified every SCAN_INTERVAL ticks. */
    private static final int SCAN_INTERVAL = 20;

    private FertileSoilHandler() {}

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Level level = event.getLevel();
        // The interaction is handled only on the server, and only once, for the main hand.
        if (level.f_46443_ || !(level instanceof ServerLevel serverLevel)) {
            return;
        }
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }

        if (!SoilConfig.AUTO_VANILLA_FARMLAND.get()) {
            return;
        }

        ItemStack held = event.getItemStack();
        if (held.m_41619_() || !(held.m_41720_() instanceof BlockItem blockItem)) {
            return;                                        // not a block item -> leave to the player
        }
        // Our own fertilizer is not handled here.
        if (blockItem instanceof OrganicFertilizerItem) {
            return;
        }

        // The search goes from the clicked block downward, so a click on the farmland or on a
        // plant above it both find the soil.
        BlockPos soilPos = SoilUtil.findBelow(level, event.getPos(),
                state -> state.m_60713_(ModRegistry.FERTILE_FARMLAND.get()));
        if (soilPos == null) {
            return;
        }
        BlockState soil = level.m_8055_(soilPos);
        BlockPos plantPos = soilPos.m_7494_();
        // The spot above the soil must be replaceable, such as air or grass, or the swap is never
        // attempted.
        if (!level.m_8055_(plantPos).m_247087_()) {
            return;                                        // spot occupied
        }

        // Mirror BlockItem.place()'s ground check: ask the would-be plant if it's happy here.
        UseOnContext useContext = new UseOnContext(event.getEntity(), event.getHand(), event.getHitVec());
        BlockPlaceContext placeContext = new BlockPlaceContext(useContext);
        BlockState toPlace = blockItem.m_40614_().m_5573_(placeContext);
        // The placement context can move the target, for example onto a replaceable block's
        // neighbour. Only a placement that lands exactly on plantPos counts.
        if (toPlace == null || !placeContext.m_8083_().equals(plantPos)) {
            return;                                        // the right-click wouldn't place it here
        }

        // This check runs against the fertile farmland that is still in place.
        if (toPlace.m_60710_(level, plantPos)) {
            // Already survives on fertile farmland; nothing to do.
            return;
        }

        // --- Vanilla-only plant: stamp vanilla farmland under the plant so placement passes ---
        BlockState vanilla = Blocks.f_50093_.m_49966_().m_61124_(FarmBlock.f_53243_,
                soil.m_61143_(FarmBlock.f_53243_));
        // Flag 4 stops the change from reaching clients. The brief swap is not sent out, so an
        // undo next tick does not flicker. Moisture is carried over from the fertile tile.
        level.m_7731_(soilPos, vanilla, 4);
        boolean survivesOnVanilla = toPlace.m_60710_(level, plantPos);

        if (!survivesOnVanilla) {
            // Can't be placed even on vanilla farmland. Put fertile farmland back.
            level.m_7731_(soilPos, soil, 4);
            return;
        }

        // Let vanilla handle placement; next tick we check whether the plant took root.
        PENDING.add(new PendingPlacement(serverLevel, soilPos.m_7949_(), plantPos.m_7949_(), soil));
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Handled once per tick, in the END phase, after the level's own tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.level instanceof ServerLevel level)) return;

        resolvePending(level);

        FertileSpots spots = FertileSpots.get(level);
        if (spots.isEmpty()) return;

        // With an interval of 20, the scan runs on game times 0, 20, 40 and so on. A growth roll
        // is never made on a scan tick.
        boolean scan = level.m_46467_() % SCAN_INTERVAL == 0L;
        int randomTickSpeed = level.m_46469_().m_46215_(GameRules.f_46143_);
        // With the default randomTickSpeed of 3, the chance is 3/4096, about 0.073% per spot per
        // tick.
        float tickChance = randomTickSpeed / 4096.0F;

        // Collect changes first; mutating `spots` while iterating via .view() is unsafe.
        List<BlockPos> forget = new ArrayList<>();
        List<BlockPos> restore = new ArrayList<>();
        for (BlockPos pos : spots.view()) {
            // Unloaded chunks are skipped but kept in the set, so they are checked again later.
            if (!level.m_46749_(pos)) continue;            // chunk unloaded; deal with it next time
            BlockState state = level.m_8055_(pos);
            if (!state.m_60713_(Blocks.f_50093_)) {
                forget.add(pos);                           // no longer vanilla farmland
                continue;
            }
            if (scan) {
                if (!SoilUtil.isPlantLike(level.m_8055_(pos.m_7494_()))) {
                    restore.add(pos);
                }
            } else if (randomTickSpeed > 0 && level.f_46441_.m_188501_() < tickChance) {
                // Same per-block chance as a random tick under the level's randomTickSpeed gamerule.
                FertileFarmlandBlock.tryGrowCropAbove(level, pos.m_7494_(), level.f_46441_);
            }
        }
        for (BlockPos pos : forget) spots.remove(pos);
        for (BlockPos pos : restore) {
            BlockState state = level.m_8055_(pos);
            // Moisture is kept when vanilla farmland is turned back into fertile farmland. Flag 3
            // sends the change to clients and updates the neighbours.
            BlockState fertile = ModRegistry.FERTILE_FARMLAND.get().m_49966_()
                    .m_61124_(FarmBlock.f_53243_, state.m_61143_(FarmBlock.f_53243_));
            level.m_7731_(pos, fertile, 3);
            spots.remove(pos);
        }
    }

    private static void resolvePending(ServerLevel level) {
        // Entries for other levels are left in the list until that level ticks.
        if (PENDING.isEmpty()) return;
        Iterator<PendingPlacement> iterator = PENDING.iterator();
        while (iterator.hasNext()) {
            PendingPlacement pending = iterator.next();
            if (pending.level() != level) continue;
            // An entry is removed even if its chunk has since unloaded. In that case the swap is
            // left as vanilla farmland and is never tracked.
            iterator.remove();
            if (!level.m_46749_(pending.soilPos())) continue;
            if (SoilUtil.isPlantLike(level.m_8055_(pending.plantPos())) ) {
                // The plant took root: track the spot and send the kept soil to clients.
                FertileSpots.get(level).add(pending.soilPos());
                BlockState kept = level.m_8055_(pending.soilPos());
                level.m_7260_(pending.soilPos(), kept, kept, 3);
            } else {
                // No plant took root: put the fertile farmland back.
                level.m_7731_(pending.soilPos(), pending.fertileState(), 3);
            }
        }
    }
}
