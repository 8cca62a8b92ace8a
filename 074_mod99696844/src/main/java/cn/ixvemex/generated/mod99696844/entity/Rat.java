/*
 * Rat mob holding three synced values (mouth item, eating, searching) and an unsynced
 * searchCooldown, exposed through public accessors beside threat checks and duration helpers;
 * RatEatFoodGoal, RatSearchChestGoal and RatPickupFoodGoal are each built with this rat. m_8119_
 * splits on f_46443_: one side only draws eating particles, the other counts searchCooldown down
 * and every FLEA_CHECK_INTERVAL calls hands the rat to FleaSpawner.trySpawnFrom. isSurvivalPlayer
 * is public and static, shared by the player avoidance goal and Flea's target check.
 */
package cn.ixvemex.generated.mod99696844.entity;

import cn.ixvemex.generated.mod99696844.PlagueConfig;
import cn.ixvemex.generated.mod99696844.entity.ai.RatEatFoodGoal;
import cn.ixvemex.generated.mod99696844.entity.ai.RatPickupFoodGoal;
import cn.ixvemex.generated.mod99696844.entity.ai.RatSearchChestGoal;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * 小型鼠类，无敌对性。躲避生存模式玩家、猫和铁傀儡；会捡拾并吃掉食物、
 * 搜索箱子，并周期性地尝试在附近生成跳蚤。
 */
public class Rat extends PathfinderMob {

    /**
     * Defaults come from m_8097_; setMouthItem turns null into ItemStack.f_41583_, so the stored
     * value is never null.
     */
    private static final EntityDataAccessor<ItemStack> DATA_MOUTH_ITEM =
            SynchedEntityData.m_135353_(Rat.class, EntityDataSerializers.f_135033_);
    private static final EntityDataAccessor<Boolean> DATA_EATING =
            SynchedEntityData.m_135353_(Rat.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_SEARCHING =
            SynchedEntityData.m_135353_(Rat.class, EntityDataSerializers.f_135035_);

    /**
     * Number of m_8119_ calls, on the side where f_46443_ is false, between flea spawn attempts.
     */
    private static final int FLEA_CHECK_INTERVAL = 100;

    /**
     * Not synced; counts down to 0 in m_8119_ and is saved, so a reload resumes it.
     */
    private int searchCooldown;
    /**
     * Starting at the full interval delays the first spawn attempt by 100 calls.
     */
    private int fleaCheckCooldown = FLEA_CHECK_INTERVAL;

    public Rat(EntityType<? extends Rat> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 6.0D)
                .m_22268_(Attributes.f_22279_, 0.32D)
                .m_22268_(Attributes.f_22277_, 24.0D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_MOUTH_ITEM, ItemStack.f_41583_);
        this.f_19804_.m_135372_(DATA_EATING, Boolean.FALSE);
        this.f_19804_.m_135372_(DATA_SEARCHING, Boolean.FALSE);
    }

    @Override
    protected void m_8099_() {
        // Floating and panic come first; fleeing survival players within 10 or cats and iron
        // golems within 9 outranks the eating, chest and pickup goals, with strolling and looking
        // around last.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new PanicGoal(this, 1.5D));
        this.f_21345_.m_25352_(2, new AvoidEntityGoal<>(this, Player.class, 10.0F, 1.4D, 1.75D, Rat::isSurvivalPlayer));
        this.f_21345_.m_25352_(3, new AvoidEntityGoal<>(this, Mob.class, 9.0F, 1.4D, 1.75D,
                e -> e instanceof Cat || e instanceof IronGolem));
        this.f_21345_.m_25352_(4, new RatEatFoodGoal(this));
        this.f_21345_.m_25352_(5, new RatSearchChestGoal(this));
        this.f_21345_.m_25352_(6, new RatPickupFoodGoal(this));
        this.f_21345_.m_25352_(8, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        this.f_21345_.m_25352_(9, new RandomLookAroundGoal(this));
    }

    /**
     * Null fails the instanceof and gives false; the player must also pass m_6084_ and fail both
     * m_7500_ and m_5833_.
     */
    public static boolean isSurvivalPlayer(@Nullable LivingEntity entity) {
        return entity instanceof Player player && player.m_6084_() && !player.m_7500_() && !player.m_5833_();
    }

    public boolean isThreat(LivingEntity entity) {
        return isSurvivalPlayer(entity)
                || entity instanceof Cat
                || entity instanceof IronGolem;
    }

    /**
     * True when any threat is inside the rat's box grown by range on each axis.
     */
    public boolean hasThreatNearby(double range) {
        AABB box = this.m_20191_().m_82377_(range, range, range);
        return !this.m_9236_().m_6443_(LivingEntity.class, box, this::isThreat).isEmpty();
    }

    /**
     * Opposite sense to hasThreatNearby and centred on a block: true only when no threat is near
     * pos; range 4 gives a box 9 blocks wide per axis.
     */
    public boolean isSpotSafe(BlockPos pos, double range) {
        AABB box = new AABB(pos).m_82377_(range, range, range);
        return this.m_9236_().m_6443_(LivingEntity.class, box, this::isThreat).isEmpty();
    }

    public ItemStack getMouthItem() {
        return this.f_19804_.m_135370_(DATA_MOUTH_ITEM);
    }

    public void setMouthItem(ItemStack stack) {
        this.f_19804_.m_135381_(DATA_MOUTH_ITEM, stack == null ? ItemStack.f_41583_ : stack);
    }

    public boolean hasFoodInMouth() {
        return !getMouthItem().m_41619_();
    }

    public boolean isEating() {
        return this.f_19804_.m_135370_(DATA_EATING);
    }

    public void setEating(boolean eating) {
        this.f_19804_.m_135381_(DATA_EATING, eating);
    }

    public boolean isSearching() {
        return this.f_19804_.m_135370_(DATA_SEARCHING);
    }

    public void setSearching(boolean searching) {
        this.f_19804_.m_135381_(DATA_SEARCHING, searching);
    }

    public int getSearchCooldown() {
        return searchCooldown;
    }

    public void setSearchCooldown(int ticks) {
        this.searchCooldown = ticks;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        ItemStack mouth = getMouthItem();
        // An empty mouth writes no MouthItem key, and loading keeps the default when the key is
        // absent.
        if (!mouth.m_41619_()) {
            CompoundTag itemTag = new CompoundTag();
            mouth.m_41739_(itemTag);
            tag.m_128365_("MouthItem", itemTag);
        }
        tag.m_128405_("SearchCooldown", searchCooldown);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("MouthItem")) {
            setMouthItem(ItemStack.m_41712_(tag.m_128469_("MouthItem")));
        }
        // A missing SearchCooldown key reads as 0.
        this.searchCooldown = tag.m_128451_("SearchCooldown");
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_11944_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_11948_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_11946_;
    }

    @Override
    protected float m_6121_() {
        return 0.3F;
    }

    @Override
    public int m_8100_() {
        return 160;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            // Every sixth f_19797_ value while eating: 12 and 18 emit, 13 does not. The return
            // keeps the cooldowns and flea attempts off this side.
            if (isEating() && this.f_19797_ % 6 == 0) {
                this.m_9236_().m_7106_(ParticleTypes.f_123797_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5D) * 0.3D,
                        this.m_20186_() + 0.15D,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5D) * 0.3D,
                        0.0D, 0.01D, 0.0D);
            }
            return;
        }
        if (searchCooldown > 0) {
            // Stops at 0 rather than going negative.
            searchCooldown--;
        }
        // From 100, the 100th call reaches 0, tries a spawn and resets.
        if (--fleaCheckCooldown <= 0) {
            fleaCheckCooldown = FLEA_CHECK_INTERVAL;
            FleaSpawner.trySpawnFrom(this);
        }
    }

    public void spawnWorkParticles() {
        // Only a ServerLevel sends these; anywhere else the call does nothing.
        if (!(this.m_9236_() instanceof ServerLevel server)) {
            return;
        }
        DustParticleOptions options = new DustParticleOptions(new Vector3f(0.55F, 0.5F, 0.45F), 0.8F);
        // Four dust specks, size 0.8, spread 0.25 sideways and 0.2 vertically with zero speed.
        server.m_8767_(options,
                this.m_20185_(), this.m_20186_() + 0.25D, this.m_20189_(),
                4, 0.25D, 0.2D, 0.25D, 0.0D);
    }

    public void playEatSound() {
        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11947_, SoundSource.NEUTRAL, 0.4F, 1.4F);
    }

    public int searchDurationTicks() {
        // Config seconds times 20, e.g. 3 gives 60; eatDurationTicks does the same with
        // RAT_EAT_SECONDS.
        return PlagueConfig.RAT_SEARCH_SECONDS.get() * 20;
    }

    public int eatDurationTicks() {
        return PlagueConfig.RAT_EAT_SECONDS.get() * 20;
    }

    @Override
    public boolean m_6785_(double distance) {
        // True only above 48.0: 50 gives true, 30 gives false.
        return distance > 48.0D;
    }
}
