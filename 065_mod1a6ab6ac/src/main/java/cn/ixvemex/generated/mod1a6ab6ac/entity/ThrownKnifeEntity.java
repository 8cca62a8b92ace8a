/*
 * A thrown blade projectile that carries a copy of the player's knife stack, flies with light
 * gravity, and returns that stack when it hits something or runs out of life. throwFrom empties
 * the player's hand, then builds, aims and spawns the entity. On the server, tick emits trail
 * particles and forces a return after a fixed number of ticks. Both hit handlers play effects, run
 * the optional one-time burst blast, and then recall the knife. The stack, hand, burst flag and
 * life are stored in and read back from entity NBT.
 */
package cn.ixvemex.generated.mod1a6ab6ac.entity;

import cn.ixvemex.generated.mod1a6ab6ac.RealKnifeMod;
import cn.ixvemex.generated.mod1a6ab6ac.ability.BurstMode;
import cn.ixvemex.generated.mod1a6ab6ac.ability.Executions;
import cn.ixvemex.generated.mod1a6ab6ac.ability.ReleaseMode;
import cn.ixvemex.generated.mod1a6ab6ac.item.RealKnifeItem;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class ThrownKnifeEntity extends ThrowableProjectile {

    /**
     * Lifetime in server ticks. At 260 the knife is recalled even if it never hit anything, which
     * is 13 seconds at 20 ticks per second.
     */
    private static final int MAX_LIFE = 260;

    private ItemStack knife = ItemStack.EMPTY;
    /**
     * 1 means the off hand and 0 the main hand. recall maps it back to the hand the knife was
     * thrown from.
     */
    private int handIndex;
    private boolean burst;
    /**
     * Set on the first blast so burstBlast runs at most once per projectile.
     */
    private boolean blasted;
    private int life;
    /**
     * Makes recall run only once, so a later hit or the life limit cannot hand the stack back
     * twice.
     */
    private boolean recalled;

    public ThrownKnifeEntity(EntityType<? extends ThrownKnifeEntity> type, Level level) {
        super(type, level);
    }

    public ThrownKnifeEntity(Level level, LivingEntity thrower, ItemStack knife, InteractionHand hand) {
        super(RealKnifeMod.THROWN_KNIFE.get(), thrower, level);
        // An empty input becomes the shared EMPTY stack; any other stack is copied into the
        // projectile.
        this.knife = knife.isEmpty() ? ItemStack.EMPTY : knife.copy();
        this.handIndex = hand == InteractionHand.OFF_HAND ? 1 : 0;
        setOwner(thrower);
        Vec3 look = thrower.getLookAngle();
        // The projectile starts 0.7 blocks in front of the thrower's eyes, along their look
        // direction.
        setPos(thrower.getEyePosition().add(look.scale(0.7)));
    }

    /** Throws the held knife from {@code player} and returns the spawned projectile. */
    public static ThrownKnifeEntity throwFrom(ServerPlayer player, InteractionHand hand,
                                              boolean release, int kills, boolean burst) {
        ItemStack held = player.getItemInHand(hand);
        // The copy must be taken before the hand is cleared on the next line.
        ItemStack copy = held.copy();
        // The stack now lives with the projectile until recall.
        player.setItemInHand(hand, ItemStack.EMPTY);

        ThrownKnifeEntity knife = new ThrownKnifeEntity(player.level(), player, copy, hand);
        knife.burst = burst;
        // The base speed is 3.0 in release mode and 2.3 otherwise, plus the kill bonus. For
        // example, a burst throw outside release mode with a bonus of 0 gives 2.3 + 0.3 = 2.6.
        float speed = (float) ((release ? 3.0f : 2.3f) + RealKnifeItem.throwSpeedBonus(kills));
        if (burst) {
            speed += 0.3f;
        }
        // Aims along the player's pitch and yaw with no extra pitch offset and an inaccuracy of
        // 1.0.
        knife.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0f, speed, 1.0f);
        player.level().addFreshEntity(knife);
        if (burst) {
            player.level().playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                SoundEvents.ARROW_SHOOT, SoundSource.PLAYERS, 0.9f, 1.6f);
        } else {
            player.level().playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                SoundEvents.TRIDENT_THROW, SoundSource.PLAYERS, 0.9f, 1.3f);
        }
        return knife;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected double getDefaultGravity() {
        // Downward acceleration per tick, which gives a flatter arc than heavier projectiles.
        return 0.02D;
    }

    @Override
    public void tick() {
        super.tick();
        // super.tick has already moved the projectile on both sides; life, particles and expiry
        // are handled only on the server.
        if (level().isClientSide()) {
            return;
        }
        ServerLevel level = (ServerLevel) level();
        life++;
        // Trail particles are sent on every second tick.
        if (life % 2 == 0) {
            Vec3 pos = position();
            level.sendParticles(ParticleTypes.SWEEP_ATTACK, pos.x, pos.y, pos.z, 1, 0.05, 0.05, 0.05, 0.0);
            level.sendParticles(ParticleTypes.END_ROD, pos.x, pos.y, pos.z, 1, 0.08, 0.08, 0.08, 0.02);
        }
        if (life >= MAX_LIFE) {
            recall();
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        if (level().isClientSide()) {
            return;
        }
        // Only a server-player owner can trigger an execution and earn 10 experience from it. With
        // any other owner, the hit still produces effects, the blast and the recall.
        if (getOwner() instanceof ServerPlayer thrower && !thrower.level().isClientSide()) {
            if (result.getEntity() instanceof LivingEntity victim && victim.isAlive()) {
                boolean executed = Executions.onKnifeHit(victim, thrower);
                if (executed) {
                    thrower.giveExperiencePoints(10);
                }
            }
        }
        Vec3 pos = result.getLocation();
        ((ServerLevel) level()).sendParticles(ParticleTypes.CRIT, pos.x, pos.y, pos.z,
            24, 0.3, 0.3, 0.3, 0.3);
        level().playSound(null, pos.x, pos.y, pos.z, SoundEvents.SHIELD_BLOCK,
            SoundSource.PLAYERS, 0.8f, 1.6f);
        // The blast must run before recall, because recall empties the stack and burstBlast
        // returns early when the stack is empty.
        burstBlast((ServerLevel) level(), pos);
        recall();
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        if (level().isClientSide()) {
            return;
        }
        Direction face = result.getDirection();
        Vec3 outward = new Vec3(face.getStepX(), face.getStepY(), face.getStepZ());
        // Moves the effect point 0.1 blocks out along the struck face's normal, so the effects sit
        // just in front of the surface.
        Vec3 pos = result.getLocation().add(outward.scale(0.1));
        ((ServerLevel) level()).sendParticles(ParticleTypes.SWEEP_ATTACK, pos.x, pos.y, pos.z,
            6, 0.15, 0.15, 0.15, 0.1);
        ((ServerLevel) level()).sendParticles(ParticleTypes.CRIT, pos.x, pos.y, pos.z,
            10, 0.2, 0.2, 0.2, 0.4);
        level().playSound(null, pos.x, pos.y, pos.z, SoundEvents.TRIDENT_HIT,
            SoundSource.BLOCKS, 0.8f, 1.4f);
        burstBlast((ServerLevel) level(), pos);
        recall();
    }

    /** For a burst throw, once: clears breakable blocks and strikes non-player mobs around {@code center}. */
    private void burstBlast(ServerLevel level, Vec3 center) {
        // Only a burst throw that has not already blasted and still holds its stack goes on to
        // blast.
        if (!burst || blasted || knife.isEmpty()) {
            return;
        }
        blasted = true;
        int kills = RealKnifeItem.getKills(knife);
        boolean release = getOwner() instanceof ServerPlayer owner && ReleaseMode.isOn(owner);
        double radius = BurstMode.blastRadius(kills, release);
        double r2 = radius * radius;

        int destroyed = 0;
        int cx = Mth.floor(center.x);
        int cy = Mth.floor(center.y);
        int cz = Mth.floor(center.z);
        // ri bounds a cube that the sphere test then trims. For example, a radius of 2.5 gives ri
        // = 3, so 7×7×7 = 343 positions are scanned.
        int ri = Mth.ceil(radius);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = -ri; x <= ri; x++) {
            for (int z = -ri; z <= ri; z++) {
                for (int y = -ri; y <= ri; y++) {
                    cursor.set(cx + x, cy + y, cz + z);
                    // Positions in unloaded chunks are skipped rather than read.
                    if (!level.isLoaded(cursor)) {
                        continue;
                    }
                    BlockState state = level.getBlockState(cursor);
                    // Air and blocks with a negative destroy speed (unbreakable) are left alone
                    // and not counted.
                    if (state.isAir() || state.getDestroySpeed(level, cursor) < 0.0f) {
                        continue;
                    }
                    // Distance is measured from each block's center, hence the +0.5 offsets.
                    double dx = cursor.getX() + 0.5 - center.x;
                    double dy = cursor.getY() + 0.5 - center.y;
                    double dz = cursor.getZ() + 0.5 - center.z;
                    if (dx * dx + dy * dy + dz * dz > r2) {
                        continue;
                    }
                    // The cursor is reused on every iteration, so an immutable copy is passed to
                    // the level.
                    level.setBlockAndUpdate(cursor.immutable(), Blocks.AIR.defaultBlockState());
                    destroyed++;
                }
            }
        }

        int slain = 0;
        ServerPlayer thrower = getOwner() instanceof ServerPlayer p ? p : null;
        if (thrower != null) {
            DamageSource source = level.damageSources().playerAttack(thrower);
            // The box is padded by one block beyond the radius. Each candidate is then checked
            // exactly against r2 using its position. Players are filtered out by the predicate,
            // and the thrower is excluded by getEntities.
            AABB area = new AABB(center, center).inflate(radius + 1.0);
            for (Entity entity : level.getEntities(thrower, area,
                    e -> e instanceof LivingEntity lv && lv.isAlive() && !(e instanceof Player))) {
                if (entity.distanceToSqr(center) > r2) {
                    continue;
                }
                // slain counts every strike, whether or not the target actually died.
                Executions.strike((LivingEntity) entity, thrower, source);
                slain++;
            }
        }

        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, center.x, center.y, center.z,
            2, 0.0, 0.0, 0.0, 0.0);
        level.sendParticles(ParticleTypes.SONIC_BOOM, center.x, center.y, center.z,
            2, radius * 0.4, radius * 0.4, radius * 0.4, 0.0);
        level.sendParticles(ParticleTypes.FIREWORK, center.x, center.y, center.z,
            40, radius * 0.6, radius * 0.6, radius * 0.6, 0.1);
        level.playSound(null, center.x, center.y, center.z, SoundEvents.GENERIC_EXPLODE,
            SoundSource.MASTER, 2.2f, 0.85f);
        if (thrower != null) {
            // Shows the counts of broken blocks and struck mobs in the action bar.
            thrower.displayClientMessage(Component.translatable("message.mod_1a6ab6ac.burst_boom", destroyed, slain)
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), true);
        }
    }

    /** Returns the blade to its owner's hand or inventory, or drops it if they are gone. */
    private void recall() {
        if (recalled) {
            return;
        }
        recalled = true;
        if (!knife.isEmpty()) {
            Entity owner = getOwner();
            if (owner instanceof ServerPlayer player && !player.isRemoved()) {
                InteractionHand hand = handIndex == 1 ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
                // The knife goes back to its original hand if that hand is empty. Otherwise it
                // goes into the inventory, and if the inventory is full it is dropped at the
                // player.
                if (player.getItemInHand(hand).isEmpty()) {
                    player.setItemInHand(hand, knife);
                } else if (!player.getInventory().add(knife)) {
                    player.drop(knife, false);
                }
                player.playSound(SoundEvents.ITEM_PICKUP, 0.8f, 1.4f);
                Vec3 eye = player.getEyePosition();
                if (level() instanceof ServerLevel serverLevel) {
                    serverLevel.sendParticles(ParticleTypes.END_ROD, eye.x, eye.y, eye.z,
                        12, 0.2, 0.2, 0.2, 0.05);
                }
            } else {
                // If there is no live server-player owner, the stack is dropped as an item at the
                // projectile's position.
                spawnAtLocation(knife);
            }
            // Clearing the stack after handing it over keeps it from being given out twice.
            knife = ItemStack.EMPTY;
        }
        // The projectile is removed in every case, including when it carries no stack.
        discard();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // saveOptional also writes an empty stack, so a knife-less projectile saves without error.
        tag.put("Knife", knife.saveOptional(level().registryAccess()));
        tag.putByte("Hand", (byte) handIndex);
        tag.putBoolean("Burst", burst);
        tag.putInt("Life", life);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        knife = ItemStack.parseOptional(level().registryAccess(), tag.getCompound("Knife"));
        // The stored byte becomes the index that recall maps back to a hand.
        handIndex = tag.getByte("Hand");
        burst = tag.getBoolean("Burst");
        life = tag.getInt("Life");
    }
}
