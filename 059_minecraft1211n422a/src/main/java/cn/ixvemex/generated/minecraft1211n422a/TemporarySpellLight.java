/*
 * Invisible, shapeless light block placed around a caster and removed once nobody keeps it lit.
 * illuminate fills air spots on a coarse disc. Each placed block rechecks itself every 30 ticks
 * and turns to air when no living entity with the Glimmer effect is within 8.5 blocks with a clear
 * line from its eyes to the block.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Invisible temporary light kept alive while a Glimmer-affected entity has line of sight to it. */
public class TemporarySpellLight extends Block {
    public static final MapCodec<TemporarySpellLight> CODEC = simpleCodec(TemporarySpellLight::new);

    public TemporarySpellLight(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos,
            CollisionContext context) {
        // The empty shape means the block cannot be targeted or collided with.
        return Shapes.empty();
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos,
            BlockState oldState, boolean moving) {
        if (!level.isClientSide()) {
            // Only the server schedules, so the first check comes 30 ticks after placement.
            level.scheduleTick(pos, this, 30);
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // The box is the block inflated by 8.5. 72.25 is 8.5 squared, which trims the box to a
        // sphere around the block centre, and the sight test runs from each candidate's eyes.
        boolean caster = !level.getEntitiesOfClass(LivingEntity.class, new AABB(pos).inflate(8.5),
                entity -> entity.isAlive() && entity.hasEffect(NewSpellContent.GLIMMER)
                        && entity.distanceToSqr(Vec3.atCenterOf(pos)) <= 72.25D
                        && NewSpellSystem.clear(entity, entity.getEyePosition(), Vec3.atCenterOf(pos))).isEmpty();
        if (!caster) {
            // Flag 3 updates neighbours and sends the change to clients.
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        } else {
            level.scheduleTick(pos, this, 30);
        }
    }

    public static void illuminate(LivingEntity caster) {
        if (!(caster.level() instanceof ServerLevel level)) {
            return;
        }
        BlockPos center = caster.blockPosition().above();
        // Steps of 4 from -8 to 8 give 25 offsets. The distance test drops those beyond 8 blocks,
        // such as (8, 4) at 80, which leaves 13 spots one block above the caster's feet.
        for (int x = -8; x <= 8; x += 4) {
            for (int z = -8; z <= 8; z += 4) {
                if (x * x + z * z > 64) {
                    continue;
                }
                BlockPos pos = center.offset(x, 0, z);
                // Skips unloaded chunks, non-air blocks and spots the caster cannot see.
                if (level.hasChunkAt(pos) && level.getBlockState(pos).isAir()
                        && NewSpellSystem.clear(caster, caster.getEyePosition(), Vec3.atCenterOf(pos))) {
                    level.setBlock(pos, NewSpellContent.TEMPORARY_LIGHT.get().defaultBlockState(), 3);
                }
            }
        }
    }
}
