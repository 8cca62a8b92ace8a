package cn.ixvemex.generated.minecraft1201mi9afa;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Organic fertilizer: converts the farmland under the block the player clicks into Fertile Farmland.
 * <p>
 * The soil is searched downward from the clicked block, so clicking a plant standing on farmland
 * still finds the farmland underneath.
 * <p>
 * For each target: play the hoe-tilling sound effect, preserve the moisture of the original
 * farmland, and create either a real fertile farmland block or an invisible virtual fertile spot.
 * A virtual spot is used only when auto-conversion of vanilla farmland is enabled, a plant stands
 * on the farmland and that plant could not survive on the fertile block.
 * <p>
 * Farmland that is already fertile, or already a virtual fertile spot, is left alone. One item is
 * consumed per conversion unless the player is in creative mode.
 */
public class OrganicFertilizerItem extends BlockItem {

    public OrganicFertilizerItem(Block block, Item.Properties props) {
        super(block, props);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        BlockPos start = ctx.m_8083_();
        // The search also accepts fertile farmland so that clicking fertile soil stops here
        // instead of falling through to block placement.
        BlockPos target = SoilUtil.findBelow(level, start,
                s -> s.m_60713_(Blocks.f_50093_) || s.m_60713_(ModRegistry.FERTILE_FARMLAND.get()));
        if (target == null) return super.m_6225_(ctx); // no farmland below -> standard block placement
        BlockState targetState = level.m_8055_(target);
        if (!targetState.m_60713_(Blocks.f_50093_)) {
            // Already fertile farmland: harmless no-op.
            return InteractionResult.m_19078_(level.f_46443_);
        }
        // Past this point only the server changes blocks or consumes items; the client just
        // reports success so the hand swings.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        // A non-client level that is not a ServerLevel has no spot storage, so nothing is done.
        if (!(level instanceof ServerLevel serverLevel)) return InteractionResult.PASS;
        BlockPos cropPos = target.m_7494_();
        BlockState cropBefore = level.m_8055_(cropPos);
        // Moisture is copied so converting a wet tile does not reset it to dry.
        int moisture = targetState.m_61143_(FarmBlock.f_53243_);
        BlockState replacement = ModRegistry.FERTILE_FARMLAND.get().m_49966_()
                .m_61124_(FarmBlock.f_53243_, moisture);
        FertileSpots spots = FertileSpots.get(serverLevel);
        // Re-fertilizing an already-registered fertile spot succeeds without consuming an item.
        if (spots.contains(target)) return InteractionResult.SUCCESS;
        // Play the farmland tilling sound at the block that actually changes.
        level.m_5594_(null, target, SoundEvents.f_11839_, SoundSource.BLOCKS, 1.0F, 1.0F);
        // Creative mode keeps infinite items; otherwise consume one organic fertilizer item.
        Player player = ctx.m_43723_();
        if (player != null && !player.m_150110_().f_35937_) {
            // The item is consumed before branching, so both the real block and the virtual spot
            // cost one item.
            ctx.m_43722_().m_41774_(1);
        }
        // The plant is read before any swap, so this check sees the state as the player clicked
        // it.
        if (SoilConfig.AUTO_VANILLA_FARMLAND.get()
                && SoilUtil.isPlantLike(cropBefore) && !canCropStayOnFertile(level, target, cropPos, replacement, targetState)) {
            // The plant can't stay on the fertile block: keep the vanilla farmland and mark it as a virtual spot.
            spots.add(target);
            if (player != null) {
                player.m_5661_(
                        Component.m_237115_(
                                "message.fertile_soil.vanilla_compat"), true);
            }
        } else {
            // Flag 2 sends the change to clients without neighbour updates, so the plant above is
            // not re-checked by the swap itself.
            level.m_7731_(target, replacement, 2);
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Temporarily places the fertile block, checks whether the crop above can survive on it,
     * then restores the original soil.
     */
    private static boolean canCropStayOnFertile(Level level, BlockPos soilPos, BlockPos cropPos,
                                                BlockState fertile, BlockState original) {
        // Flag 4 only suppresses the client update, so the trial swap stays on the server and
        // never shows; it must be undone before this method returns.
        level.m_7731_(soilPos, fertile, 4);
        BlockState crop = level.m_8055_(cropPos);
        // Survival is tested against the block actually placed, so any plant rule that looks at
        // the soil below sees the fertile block.
        boolean survives = crop.m_60710_(level, cropPos);
        // Restore the original farmland.
        level.m_7731_(soilPos, original, 4);
        return survives;
    }

}
