/*
 * Defines the coin vault block, which creates a CoinVaultBlockEntity for each placed block and
 * attaches a ticker that runs only on the server. It records the placing player as owner and opens
 * the entity as a menu on use. When the block is replaced by a different block, it turns the
 * entity's contents into a card item dropped in the world. getTicker, setPlacedBy and
 * useWithoutItem act only when the level is not client side.
 */
package cn.ixvemex.generated.unlockchunk;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import org.joml.Vector3f;

/** Coin vault block: keeps a {@link CoinVaultBlockEntity}, ticks it on the server, opens its menu. */
public class CoinVaultBlock extends BaseEntityBlock {

    public static final MapCodec<CoinVaultBlock> CODEC = simpleCodec(CoinVaultBlock::new);
    /** Gold dust shown when coins are paid out. */
    public static final DustParticleOptions GOLD_DUST = new DustParticleOptions(new Vector3f(1.0F, 0.84F, 0.0F), 1.0F);

    public CoinVaultBlock(Properties properties) {
        super(properties);
    }

    public static Properties defaultProperties() {
        // Hardness 3.5 and blast resistance 8.0; broken without the proper tool, the block drops
        // nothing.
        return Properties.of().mapColor(MapColor.GOLD).strength(3.5F, 8.0F).requiresCorrectToolForDrops();
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CoinVaultBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Returning null means no ticker, so clients never tick the vault. The type check also
        // makes the cast on the next line hold.
        if (level.isClientSide || type != ModRegistries.COIN_VAULT_BE.get()) return null;
        return (l, pos, s, be) -> CoinVaultBlockEntity.serverTick(l, pos, s, (CoinVaultBlockEntity) be);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The owner is set only on the server and only for a player placer; a vault placed any
        // other way gets no owner from this method.
        if (!level.isClientSide && placer instanceof Player player
                && level.getBlockEntity(pos) instanceof CoinVaultBlockEntity vault) {
            vault.setOwner(player.getUUID());
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide && player instanceof ServerPlayer sp
                && level.getBlockEntity(pos) instanceof CoinVaultBlockEntity vault) {
            // The position written into the buffer is sent as extra data with the open request,
            // matching the position parameter of the menu's clientCreate.
            sp.openMenu(vault, buf -> buf.writeBlockPos(pos));
        }
        // Returns a success result on both sides, so the click counts as handled even on the
        // client, where nothing above ran.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Breaking a vault packs what it holds into a storage card dropped at the block. */
    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Skipped when the new state is the same block, so a mere state change keeps the contents
        // in place. The card is captured before super.onRemove, which removes the block entity.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof CoinVaultBlockEntity vault) {
            ItemStack card = vault.captureToCard();
            // An empty card means there is nothing to save, so no item is spawned.
            if (!card.isEmpty()) Block.popResource(level, pos, card);
        }
        super.onRemove(state, level, pos, newState, isMoving);
    }
}
