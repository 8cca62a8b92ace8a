/*
 * A furnace block comes in two kinds, MANA_FORGE and PROFESSIONAL, and the kind chooses its codec,
 * block entity type, burn sound and menu. Each placed block creates a ManaFurnaceBlockEntity of
 * the same kind and ticks it only on the server, using the shared furnace ticker. On the client,
 * while the block is lit, it plays a sound now and then and puts smoke and flame on the face
 * opposite FACING. When a CrystalProcessorBlock sits directly behind it, it also sends violet dust
 * drifting toward that block.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3f;

public final class ManaFurnaceBlock extends AbstractFurnaceBlock {
    /**
     * simpleCodec only rebuilds a block from its Properties, so each kind needs its own codec with
     * the kind fixed inside it. codec() then returns the one that matches this block's kind.
     */
    private static final MapCodec<ManaFurnaceBlock> MANA_FORGE_CODEC = simpleCodec(properties -> new ManaFurnaceBlock(properties, ManaCookingRecipe.FurnaceKind.MANA_FORGE));
    private static final MapCodec<ManaFurnaceBlock> PROFESSIONAL_CODEC = simpleCodec(properties -> new ManaFurnaceBlock(properties, ManaCookingRecipe.FurnaceKind.PROFESSIONAL));

    private final ManaCookingRecipe.FurnaceKind kind;

    public ManaFurnaceBlock(BlockBehaviour.Properties properties, ManaCookingRecipe.FurnaceKind kind) {
        super(properties);
        this.kind = kind;
    }

    @Override
    protected MapCodec<? extends AbstractFurnaceBlock> codec() { return kind == ManaCookingRecipe.FurnaceKind.MANA_FORGE ? MANA_FORGE_CODEC : PROFESSIONAL_CODEC; }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new ManaFurnaceBlockEntity(kind, pos, state); }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // createFurnaceTicker returns a ticker only when the requested type equals this kind's
        // block entity type. Otherwise it returns null.
        BlockEntityType<? extends AbstractFurnaceBlockEntity> expected = kind == ManaCookingRecipe.FurnaceKind.MANA_FORGE
            ? GeneratedMod.MANA_FORGE_BLOCK_ENTITY.get()
            : GeneratedMod.PROFESSIONAL_BLOCK_ENTITY.get();
        // Clients get no ticker, so cooking progress is only advanced on the server and reaches
        // the client through the menu's data.
        return level.isClientSide ? null : createFurnaceTicker(level, type, expected);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if (!state.getValue(LIT)) return;
        // Each animate tick has about a 12% chance to play the burn sound. Its pitch is spread
        // between 0.92 and 1.08.
        if (random.nextDouble() < 0.12D) {
            level.playLocalSound(
                pos,
                kind == ManaCookingRecipe.FurnaceKind.MANA_FORGE
                    ? GeneratedMod.MANA_FORGE_BURN.get()
                    : GeneratedMod.PROFESSIONAL_FURNACE_BURN.get(),
                SoundSource.BLOCKS,
                0.72F,
                0.92F + random.nextFloat() * 0.16F,
                false
            );
        }
        Direction direction = state.getValue(FACING);
        // The minus sign places particles on the back face. For example, with FACING east (stepX =
        // 1), x = pos.x + 0.5 - 0.52 = pos.x - 0.02, just outside the west face. Height ranges
        // from 0.52 to 0.70 above the block base.
        double x = pos.getX() + 0.5D - direction.getStepX() * 0.52D;
        double y = pos.getY() + 0.52D + random.nextDouble() * 0.18D;
        double z = pos.getZ() + 0.5D - direction.getStepZ() * 0.52D;
        // A random offset within ±0.275 spreads the particles along the face. A face whose normal
        // lies on X extends along Z, so Z gets the offset.
        double side = (random.nextDouble() - 0.5D) * 0.55D;
        if (direction.getAxis() == Direction.Axis.X) z += side;
        else x += side;
        level.addParticle(ParticleTypes.SMOKE, x, y, z, 0.0D, 0.015D, 0.0D);
        if (random.nextDouble() < 0.45D) level.addParticle(ParticleTypes.FLAME, x, y, z, 0.0D, 0.0D, 0.0D);
        // The dust appears only when the block opposite FACING is a CrystalProcessorBlock, with a
        // 35% chance per tick. Its velocity points further in that direction, toward the
        // processor.
        if (random.nextDouble() < 0.35D && level.getBlockState(pos.relative(direction.getOpposite())).getBlock() instanceof CrystalProcessorBlock) {
            level.addParticle(
                new DustParticleOptions(new Vector3f(0.68F, 0.41F, 1.0F), 0.85F),
                pos.getX() + 0.5D - direction.getStepX() * 0.55D,
                pos.getY() + 0.5D + random.nextDouble() * 0.30D,
                pos.getZ() + 0.5D - direction.getStepZ() * 0.55D,
                -direction.getStepX() * 0.055D,
                0.014D,
                -direction.getStepZ() * 0.055D
            );
        }
    }

    @Override
    protected void openContainer(Level level, BlockPos pos, Player player) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        // The menu is opened only for a ServerPlayer whose block entity at pos is a
        // ManaFurnaceBlockEntity. In every other case nothing happens.
        if (blockEntity instanceof ManaFurnaceBlockEntity furnace && player instanceof ServerPlayer serverPlayer) serverPlayer.openMenu(furnace, pos);
    }
}
