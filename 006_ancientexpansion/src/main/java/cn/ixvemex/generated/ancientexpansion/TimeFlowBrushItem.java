/*
 * Implements a brush that, while held in use, strokes the targeted block on the first use tick and
 * every second tick after. Each stroke ray-casts from the player's view, spawns dust particles on
 * the client, plays the block's brush sound on both sides, and on the server passes a brushable
 * block entity a tick value pushed ahead by a fixed 10 plus 8 per stroke so far.
 * spawnDustParticles is called only from onUseTick, on the client.
 */
package cn.ixvemex.generated.ancientexpansion;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.BrushItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BrushableBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BrushableBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * 溢满时光软刷。
 *
 * <p>继承 {@link BrushItem}：每 2 tick 刷 1 下；刷到可刷方块实体时，
 * 虚拟 tick 按已刷下数额外每下偏移 8 拍，使刷取进度更快。</p>
 */
public class TimeFlowBrushItem extends BrushItem {
    /** 每 2 tick 刷一下 */
    private static final int STROKE_INTERVAL = 2;
    /** 传给方块实体的虚拟 tick 基础偏移 */
    private static final int BRUSH_COOLDOWN = 10;
    /** 与原版刷子同目标规则：不刷旁观者与物品展示框 */
    private static final Predicate<Entity> BRUSHABLE_TARGET = entity -> !entity.isSpectator() && !(entity instanceof ItemFrame);

    public TimeFlowBrushItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public void onUseTick(Level level, LivingEntity user, ItemStack stack, int remainingUseDuration) {
        // A negative remainder means the use has outlasted its duration, so the use is ended
        // instead of brushing.
        if (remainingUseDuration < 0) {
            user.releaseUsingItem();
            return;
        }
        if (!(user instanceof Player player)) return;

        // Entity hits and misses both fall through to the check below and end the use, so brushing
        // stops as soon as the view leaves a block within interaction range.
        HitResult hit = ProjectileUtil.getHitResultOnViewVector(player, BRUSHABLE_TARGET, player.blockInteractionRange());
        if (!(hit instanceof BlockHitResult blockHit) || hit.getType() != HitResult.Type.BLOCK) {
            player.releaseUsingItem();
            return;
        }

        // Counts ticks from 1: on the first use tick the remainder equals the full duration,
        // giving 1.
        int usedTicks = this.getUseDuration(stack, user) - remainingUseDuration + 1;
        // Only odd counts stroke: 1, 3, 5 and so on, so the first tick strokes and then every
        // second tick.
        boolean isFirstStroke = usedTicks % STROKE_INTERVAL == 1;
        if (!isFirstStroke) return; // 落笔 1 tick 后，恒定每 2 tick 一下

        BlockPos pos = blockHit.getBlockPos();
        BlockState state = level.getBlockState(pos);
        // Picks the arm holding the brush so the particle spread can be mirrored for left-handed
        // use.
        HumanoidArm arm = user.getUsedItemHand() == InteractionHand.MAIN_HAND ? player.getMainArm() : player.getMainArm().getOpposite();

        if (level.isClientSide()) {
            if (state.shouldSpawnTerrainParticles() && state.getRenderShape() != RenderShape.INVISIBLE) {
                spawnDustParticles(level, blockHit, state, user.getViewVector(0.0F), arm);
            }
        }

        SoundEvent sound = state.getBlock() instanceof BrushableBlock brushable ? brushable.getBrushSound() : SoundEvents.BRUSH_GENERIC;
        level.playSound(player, pos, sound, SoundSource.BLOCKS);

        // Everything below changes block state and runs on the server only.
        if (level.isClientSide()) return;

        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity instanceof BrushableBlockEntity brushableEntity) {
            // Integer division counts strokes done: at usedTicks 5 this is now + 10 + 2 × 8 = now
            // + 26, so each later stroke lands further ahead in time.
            long virtualTick = level.getGameTime() + BRUSH_COOLDOWN + (usedTicks / STROKE_INTERVAL) * 8L;
            brushableEntity.brush(virtualTick, player, blockHit.getDirection());
        }
    }

    /** 原版刷子的尘粒效果。 */
    private static void spawnDustParticles(Level level, BlockHitResult hit, BlockState state, Vec3 view, HumanoidArm arm) {
        // Side faces get a fixed sideways spread; top and bottom faces use the view vector turned
        // a quarter turn, (z, −x), so dust flies across the player's view.
        Direction direction = hit.getDirection();
        double xd;
        double zd;
        switch (direction) {
            case NORTH -> {
                xd = 1.0D;
                zd = -0.1D;
            }
            case SOUTH -> {
                xd = -1.0D;
                zd = 0.1D;
            }
            case WEST -> {
                xd = -0.1D;
                zd = -1.0D;
            }
            case EAST -> {
                xd = 0.1D;
                zd = 1.0D;
            }
            default -> {
                xd = view.z;
                zd = -view.x;
            }
        }

        // Negated for the left arm so the spray mirrors to that side.
        double sign = arm == HumanoidArm.RIGHT ? 1.0D : -1.0D;
        Vec3 location = hit.getLocation();
        // A tiny step off the west and north faces.
        double x = location.x + (direction == Direction.WEST ? -1.0E-6D : 0.0D);
        double y = location.y;
        double z = location.z + (direction == Direction.NORTH ? -1.0E-6D : 0.0D);

        BlockParticleOption options = new BlockParticleOption(ParticleTypes.BLOCK, state);
        RandomSource random = level.getRandom();
        // Between 7 and 11 particles, as the upper bound is exclusive.
        int amount = random.nextInt(7, 12);
        for (int i = 0; i < amount; i++) {
            // Each particle gets a random fraction in [0, 3) of the spread direction and no
            // vertical speed.
            level.addParticle(options, x, y, z, xd * sign * 3.0 * random.nextDouble(), 0.0, zd * sign * 3.0 * random.nextDouble());
        }
    }
}
