/*
 * A block entity tied to a court position. On the server, once every 20 game ticks, it asks
 * CourtProgress whether that court is won. A reward niche whose claim succeeds turns into a
 * vanilla chest with a loot table. Any other niche is replaced by air. Until configure or a load
 * sets the court position, tick does nothing.
 */
package cn.ixvemex.generated.moded266e74;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class NicheBlockEntity extends BlockEntity {
    /**
     * Stays null until configure or a load sets it, and tick skips while it is null.
     */
    private BlockPos courtHome;
    private boolean reward;
    private Direction facing = Direction.NORTH;

    public NicheBlockEntity(BlockPos pos, BlockState state) {
        super(GeneratedMod.NICHE_ENTITY.get(), pos, state);
    }

    public void configure(BlockPos home, boolean reward, Direction facing) {
        // Stored as an immutable copy, so a mutable position passed in cannot change it later.
        this.courtHome = home.immutable();
        this.reward = reward;
        this.facing = facing;
        setChanged();
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing tag leaves the court position null, so a niche that was never configured stays
        // inactive.
        courtHome = tag.contains("CourtHome") ? BlockPos.of(tag.getLong("CourtHome")) : null;
        reward = tag.getBoolean("Reward");
        Direction stored = Direction.from3DDataValue(tag.getInt("Facing"));
        // ChestBlock.FACING only accepts horizontal values, so UP or DOWN falls back to NORTH. An
        // absent tag reads as 0, which is DOWN, so it ends as NORTH too.
        facing = stored.getAxis().isHorizontal() ? stored : Direction.NORTH;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (courtHome != null) tag.putLong("CourtHome", courtHome.asLong());
        tag.putBoolean("Reward", reward);
        tag.putInt("Facing", facing.get3DDataValue());
    }

    public static void tick(Level world, BlockPos pos, BlockState state, NicheBlockEntity niche) {
        // The modulo lets the rest of the method run on only one tick in 20.
        if (!(world instanceof ServerLevel level) || niche.courtHome == null || (level.getGameTime() % 20L) != 0L) return;
        CourtProgress data = CourtProgress.get(level);
        if (!data.won(niche.courtHome)) return;
        // claim is only called for reward niches. When it returns false, the niche is removed like
        // a plain one.
        if (niche.reward && data.claim(pos)) {
            // 奖励龛位替换为原版箱子并填入战利品表。
            level.setBlock(pos, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, niche.facing), 3);
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof RandomizableContainerBlockEntity chest) {
                // Each chest gets a fresh random loot seed.
                chest.setLootTable(ResourceKey.create(Registries.LOOT_TABLE,
                        ResourceLocation.fromNamespaceAndPath("twilightforest", "chests/hill_1")), level.random.nextLong());
                chest.setChanged();
            }
            level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.8F, 0.65F);
            level.playSound(null, pos, SoundEvents.STONE_BREAK, SoundSource.BLOCKS, 0.6F, 0.7F);
        } else {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
        // These particles play in both branches, whether the niche became a chest or air.
        level.sendParticles(ParticleTypes.ENCHANT, pos.getX() + 0.5D, pos.getY() + 0.7D, pos.getZ() + 0.5D,
                12, 0.4D, 0.5D, 0.4D, 0.15D);
    }
}
