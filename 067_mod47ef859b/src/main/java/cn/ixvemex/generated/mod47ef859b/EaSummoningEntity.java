/*
 * A stationary, physics-free entity that plays a key-summoning sequence for one owner and ends by
 * putting a sword in the owner's hand. start places it in front of the player; on the server, tick
 * advances a synced age that stops at ORB_READY_TICKS, after which the owner can interact to begin
 * a finale whose synced counter runs to FINALE_TICKS. During the finale the key is consumed and
 * swapped for the sword, then the entity removes itself. Owner, hand and both counters are saved
 * with the entity.
 */
package cn.ixvemex.generated.mod47ef859b;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class EaSummoningEntity extends Entity {
    /**
     * Tick boundaries of the animation; TOTAL_TICKS equals ORB_READY_TICKS plus FINALE_TICKS, 215
     * + 158 = 373.
     */
    public static final int KEY_APPEAR_END = 42;
    public static final int KEY_INSERT_END = 64;
    public static final int KEY_TURN_END = 82;
    public static final int KEY_VANISH_END = 94;
    public static final int RUNES_GROW_END = 104;
    public static final int RUNES_FRACTURE_START = 104;
    public static final int RUNES_FRACTURE_END = 120;
    public static final int RUNES_HOLD_END = 190;
    public static final int RUNES_COLLAPSE_END = 215;
    public static final int ORB_READY_TICKS = 215;
    public static final int FINALE_TICKS = 158;
    public static final int SWORD_GRANT_TICKS = 126;
    public static final int TOTAL_TICKS = 373;

    /**
     * Both counters are synced to clients; FINALE_AGE stays -1 until the finale starts.
     */
    private static final EntityDataAccessor<Integer> AGE = SynchedEntityData.defineId(EaSummoningEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> FINALE_AGE = SynchedEntityData.defineId(EaSummoningEntity.class, EntityDataSerializers.INT);

    private UUID ownerId;
    private InteractionHand targetHand = InteractionHand.MAIN_HAND;
    /**
     * Set once deliverSword succeeds so the final tick does not try again.
     */
    private boolean swordDelivered;

    public EaSummoningEntity(EntityType<? extends EaSummoningEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.noCulling = true;
    }

    public static void start(ServerLevel level, Player player, InteractionHand hand) {
        Vec3 planarLook = player.getLookAngle();
        // Only the horizontal part of the look is used; looking straight up or down leaves almost
        // nothing, so the direction falls back to the yaw.
        Vec3 planarDirection = new Vec3(planarLook.x, 0.0D, planarLook.z);
        if (planarDirection.lengthSqr() < 1.0E-6D) {
            planarDirection = Vec3.directionFromRotation(0.0F, player.getYRot());
        }
        planarDirection = planarDirection.normalize();

        // If creation fails nothing is spawned, though EaKeyItem has already set the key's
        // cooldown.
        EaSummoningEntity summon = GeneratedMod.EA_SUMMONING.get().create(level);
        if (summon == null) {
            return;
        }
        summon.ownerId = player.getUUID();
        summon.targetHand = hand;
        // Spawns 3.35 blocks ahead on the horizontal plane and 0.82 blocks above the player's
        // feet.
        summon.moveTo(
            player.getX() + planarDirection.x * 3.35D,
            player.getY() + 0.82D,
            player.getZ() + planarDirection.z * 3.35D,
            player.getYRot(),
            0.0F
        );
        level.addFreshEntity(summon);
        level.playSound(null, summon.blockPosition(), SoundRegistry.EA_SUMMON.get(), SoundSource.PLAYERS, 4.0F, 1.0F);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(AGE, 0);
        builder.define(FINALE_AGE, -1);
    }

    public int summonAge() {
        return this.entityData.get(AGE);
    }

    public int finaleAge() {
        return this.entityData.get(FINALE_AGE);
    }

    /**
     * True once the age reaches 215 and no finale has begun; starting the finale makes it false,
     * which also stops the entity being pickable.
     */
    public boolean isOrbReady() {
        return this.summonAge() >= ORB_READY_TICKS && this.finaleAge() < 0;
    }

    @Override
    public void tick() {
        super.tick();
        this.setDeltaMovement(Vec3.ZERO);
        if (this.level().isClientSide) {
            return;
        }

        // The synced age saturates at ORB_READY_TICKS.
        int age = Math.min(this.tickCount, ORB_READY_TICKS);
        this.entityData.set(AGE, age);

        // Every 20 ticks the owner's key gets a 40-tick cooldown, keeping it locked while this
        // entity exists; an offline owner is skipped.
        if (this.tickCount % 20 == 0 && this.ownerId != null && this.level() instanceof ServerLevel level) {
            Player owner = level.getPlayerByUUID(this.ownerId);
            if (owner != null) {
                owner.getCooldowns().addCooldown(GeneratedMod.EA_KEY.get(), 40);
            }
        }

        int finale = this.finaleAge();
        if (finale >= 0) {
            finale++;
            this.entityData.set(FINALE_AGE, finale);
            // Example: the finale is set to 0 on interaction, 126 ticks later the sword is handed
            // over, and at 158 a missed delivery is retried before the entity is discarded.
            if (finale == SWORD_GRANT_TICKS) {
                this.deliverSword();
            }
            if (finale >= FINALE_TICKS) {
                if (!this.swordDelivered) {
                    this.deliverSword();
                }
                this.discard();
            }
        }
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        if (!this.isOrbReady()) {
            return InteractionResult.PASS;
        }
        if (!this.level().isClientSide) {
            // Only the owner, on the server, can start the finale.
            if (!(player instanceof ServerPlayer serverPlayer) || this.ownerId == null || !this.ownerId.equals(player.getUUID())) {
                return InteractionResult.PASS;
            }
            this.entityData.set(FINALE_AGE, 0);
            this.level().playSound(null, this.blockPosition(), SoundRegistry.EA_REVEAL.get(), SoundSource.PLAYERS, 4.0F, 1.0F);
            // Tells the owner's client the entity id and the finale length.
            ModNetwork.sendSummonFinale(serverPlayer, this.getId(), FINALE_TICKS);
        }
        return InteractionResult.sidedSuccess(this.level().isClientSide);
    }

    /**
     * Takes a key from the hand that was used, or else the first key in the inventory; with no
     * key, or an absent or dead owner, nothing is given.
     */
    private void deliverSword() {
        if (!(this.level() instanceof ServerLevel level) || this.ownerId == null) {
            return;
        }
        Player found = level.getPlayerByUUID(this.ownerId);
        if (!(found instanceof ServerPlayer player) || !player.isAlive()) {
            return;
        }

        ItemStack held = player.getItemInHand(this.targetHand);
        if (held.is(GeneratedMod.EA_KEY.get())) {
            held.shrink(1);
        } else if (!consumeKey(player.getInventory())) {
            return;
        }

        // Whatever remains in that hand goes to the inventory, or is dropped if it does not fit,
        // before the sword replaces it.
        ItemStack displaced = player.getItemInHand(this.targetHand).copy();
        player.setItemInHand(this.targetHand, new ItemStack(GeneratedMod.EA_SWORD.get()));
        if (!displaced.isEmpty() && !player.getInventory().add(displaced)) {
            player.drop(displaced, false);
        }
        player.getInventory().setChanged();
        this.swordDelivered = true;
    }

    private static boolean consumeKey(Inventory inventory) {
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.is(GeneratedMod.EA_KEY.get())) {
                stack.shrink(1);
                inventory.setChanged();
                return true;
            }
        }
        return false;
    }

    /**
     * Turns a sword in the main hand, or else the off hand, back into a key; only one hand is
     * changed.
     */
    public static void recallHeldSword(ServerPlayer player) {
        if (player == null || !player.isAlive() || player.isSpectator() || RhongomyniadServerHandler.isCinematicCasting(player.getUUID())) {
            return;
        }

        InteractionHand hand = InteractionHand.MAIN_HAND;
        ItemStack held = player.getMainHandItem();
        if (!held.is(GeneratedMod.EA_SWORD.get())) {
            hand = InteractionHand.OFF_HAND;
            held = player.getOffhandItem();
        }
        if (!held.is(GeneratedMod.EA_SWORD.get())) {
            return;
        }

        player.setItemInHand(hand, new ItemStack(GeneratedMod.EA_KEY.get()));
        player.getInventory().setChanged();
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // 262144 is 512 squared, so it renders within 512 blocks.
        return distance < 262144.0D;
    }

    @Override
    public boolean isPickable() {
        return this.isOrbReady();
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("Owner")) {
            this.ownerId = tag.getUUID("Owner");
        }
        this.targetHand = tag.getBoolean("OffHand") ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        this.entityData.set(AGE, tag.getInt("Age"));
        // A missing FinaleAge reads as -1, meaning no finale has started.
        this.entityData.set(FINALE_AGE, tag.contains("FinaleAge") ? tag.getInt("FinaleAge") : -1);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (this.ownerId != null) {
            tag.putUUID("Owner", this.ownerId);
        }
        tag.putBoolean("OffHand", this.targetHand == InteractionHand.OFF_HAND);
        tag.putInt("Age", this.summonAge());
        tag.putInt("FinaleAge", this.finaleAge());
    }
}
