/*
 * Block entity for a basin holding up to three water portions, plain or nightglow. Once a second
 * on the server, a living stardust fluff entity within two blocks gives a 20% chance to turn plain
 * water into nightglow, and a separate 20% chance to turn a dropped tagged item in the basin into
 * a stardust gift. interact routes the held item to fill, bucket or bottle handlers. Each of those
 * changes state on the server only and then calls sync, which saves the block entity and pushes
 * its full tag to clients.
 */
package cn.ixvemex.generated.stardust;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class MirrorStarBasinBlockEntity extends BlockEntity
{
    private static final String PORTIONS_TAG = "WaterPortions";
    private static final String NIGHTGLOW_TAG = "NightglowWater";

    /**
     * Kept in 0..3: buckets set it to 3 or 0, bottles take one, and loading clamps it.
     */
    private int portions;
    private boolean nightglowWater;
    /**
     * Set to 20 on conversion and counted down once per server tick to zero; it is saved and
     * loaded with the other fields.
     */
    private int conversionTicks;

    public MirrorStarBasinBlockEntity(BlockPos pos, BlockState state)
    {
        super(StardustBlockEntities.MIRROR_STAR_BASIN.get(), pos, state);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, MirrorStarBasinBlockEntity basin)
    {
        if (level.f_46443_)
        {
            return;
        }

        // Cheaper checks run first, so the random roll happens only when water is present and
        // plain, the game time is a whole second, a fluff is near, and the block above is air.
        if (basin.portions > 0 && !basin.nightglowWater && level.m_46467_() % 20L == 0L
                && basin.hasNearbyFluff()
                && level.m_8055_(pos.m_7494_()).m_60795_()
                && level.m_213780_().m_188501_() < 0.2F)
        {
            basin.nightglowWater = true;
            basin.conversionTicks = 20;
            AdvancementHelper.awardNearby(level, pos, "mirror_star_water");
            basin.sync();
            level.m_5594_(null, pos, SoundEvents.f_276532_, SoundSource.BLOCKS, 0.9F, 1.4F);
            ((ServerLevel) level).m_8767_(ParticleTypes.f_123810_,
                    pos.m_123341_() + 0.5, pos.m_123342_() + 0.65, pos.m_123343_() + 0.5,
                    18, 0.35D, 0.10D, 0.35D, 0.03D);
        }

        if (basin.conversionTicks > 0)
        {
            basin.conversionTicks--;
        }

        // Independent of the water state, so a gift can be made even from an empty basin.
        if (level.m_46467_() % 20L == 0L && basin.hasNearbyFluff() && level.m_213780_().m_188501_() < 0.2F)
        {
            basin.convertFlowerDrop();
        }
    }

    private void convertFlowerDrop()
    {
        if (this.f_58857_ == null || this.f_58857_.f_46443_)
        {
            return;
        }
        // The box is exactly the basin's own block space, so only items lying in it are taken.
        AABB area = new AABB(this.f_58858_);
        ItemEntity flower = this.f_58857_.m_6443_(ItemEntity.class, area,
                        entity -> entity.m_6084_() && entity.m_32055_().m_204117_(ItemTags.f_13149_))
                .stream().findFirst().orElse(null);
        if (flower == null)
        {
            return;
        }
        ItemStack flowerStack = flower.m_32055_();
        // One item is used per conversion; an emptied entity is discarded, and otherwise the
        // shrunk stack is set back on the entity.
        flowerStack.m_41774_(1);
        if (flowerStack.m_41619_())
        {
            flower.m_146870_();
        }
        else
        {
            flower.m_32045_(flowerStack);
        }
        ItemEntity gift = new ItemEntity(this.f_58857_, this.f_58858_.m_123341_() + 0.5,
                this.f_58858_.m_123342_() + 0.9, this.f_58858_.m_123343_() + 0.5, new ItemStack(StardustItems.STARDUST_GIFT.get()));
        // Gives the gift the default pickup delay before it is added to the world.
        gift.m_32060_();
        this.f_58857_.m_7967_(gift);
        AdvancementHelper.awardNearby(this.f_58857_, this.f_58858_, "stardust_gift");
        this.f_58857_.m_5594_(null, this.f_58858_, SoundEvents.f_276532_, SoundSource.BLOCKS, 0.8F, 1.8F);
        if (this.f_58857_ instanceof ServerLevel serverLevel)
        {
            serverLevel.m_8767_(ParticleTypes.f_123810_,
                    this.f_58858_.m_123341_() + 0.5, this.f_58858_.m_123342_() + 0.8, this.f_58858_.m_123343_() + 0.5,
                    12, 0.25D, 0.15D, 0.25D, 0.03D);
        }
    }

    /**
     * The box grows the block by 2 in every direction, then the squared-distance test keeps fluffs
     * within 2 blocks of the block centre, e.g. a fluff at offset (1.5, 0, 1.5) has squared
     * distance 4.5 and is excluded.
     */
    private boolean hasNearbyFluff()
    {
        return this.f_58857_ != null && !this.f_58857_.m_6443_(StardustFluffEntity.class,
                        new AABB(this.f_58858_).m_82400_(2.0D),
                        entity -> entity.m_6084_() && entity.m_20275_(this.f_58858_.m_123341_() + 0.5, this.f_58858_.m_123342_() + 0.5,
                                this.f_58858_.m_123343_() + 0.5) <= 4.0D)
                .isEmpty();
    }

    /**
     * The empty-bucket case needs nightglow water and a full basin of 3, while a bottle needs only
     * nightglow water; any other item passes.
     */
    public InteractionResult interact(Player player, InteractionHand hand)
    {
        ItemStack held = player.m_21120_(hand);
        if (held.m_150930_(Items.f_42447_))
        {
            return fillFromWaterBucket(player, hand, held);
        }
        if (held.m_150930_(StardustItems.NIGHTGLOW_WATER_BUCKET.get()))
        {
            return fillFromNightglowBucket(player, hand, held);
        }
        if (held.m_150930_(Items.f_42446_) && this.nightglowWater && this.portions >= 3)
        {
            return takeBucket(player, hand, held);
        }
        if (held.m_150930_(Items.f_42590_) && this.nightglowWater)
        {
            return takeBottle(player, hand, held);
        }
        return InteractionResult.PASS;
    }

    /**
     * Refuses a basin that is already full or holds nightglow water, so plain water can only fill
     * an empty-ish plain basin back to 3.
     */
    private InteractionResult fillFromWaterBucket(Player player, InteractionHand hand, ItemStack held)
    {
        if (this.portions >= 3 || this.nightglowWater)
        {
            return InteractionResult.PASS;
        }
        // The client reports success without changing anything; the server alone mutates state and
        // syncs it.
        if (this.f_58857_ == null || this.f_58857_.f_46443_)
        {
            return InteractionResult.m_19078_(true);
        }
        this.portions = 3;
        this.nightglowWater = false;
        StardustFluids.replaceWith(player, hand, held, new ItemStack(Items.f_42446_));
        sync();
        this.f_58857_.m_5594_(null, this.f_58858_, SoundEvents.f_11778_, SoundSource.BLOCKS, 1.0F, 1.0F);
        return InteractionResult.CONSUME;
    }

    /**
     * Same guards as the plain fill, but it marks the water as nightglow at once and plays no
     * sound.
     */
    private InteractionResult fillFromNightglowBucket(Player player, InteractionHand hand, ItemStack held)
    {
        if (this.portions >= 3 || this.nightglowWater)
        {
            return InteractionResult.PASS;
        }
        if (this.f_58857_ == null || this.f_58857_.f_46443_)
        {
            return InteractionResult.m_19078_(true);
        }
        this.portions = 3;
        this.nightglowWater = true;
        StardustFluids.replaceWith(player, hand, held, new ItemStack(Items.f_42446_));
        sync();
        return InteractionResult.CONSUME;
    }

    /**
     * Reached only through interact's check for 3 nightglow portions, so it always empties a full
     * basin.
     */
    private InteractionResult takeBucket(Player player, InteractionHand hand, ItemStack held)
    {
        if (this.f_58857_ == null || this.f_58857_.f_46443_)
        {
            return InteractionResult.m_19078_(true);
        }
        this.portions = 0;
        this.nightglowWater = false;
        StardustFluids.replaceWith(player, hand, held, new ItemStack(StardustItems.NIGHTGLOW_WATER_BUCKET.get()));
        sync();
        this.f_58857_.m_5594_(null, this.f_58858_, SoundEvents.f_11781_, SoundSource.BLOCKS, 1.0F, 1.0F);
        return InteractionResult.CONSUME;
    }

    /**
     * Example: 3 portions give three bottles, and the third leaves 0 with the nightglow flag
     * cleared, back to plain.
     */
    private InteractionResult takeBottle(Player player, InteractionHand hand, ItemStack held)
    {
        if (this.portions <= 0)
        {
            return InteractionResult.PASS;
        }
        if (this.f_58857_ == null || this.f_58857_.f_46443_)
        {
            return InteractionResult.m_19078_(true);
        }
        this.portions--;
        if (this.portions <= 0)
        {
            this.nightglowWater = false;
        }
        StardustFluids.replaceWith(player, hand, held, new ItemStack(StardustItems.NIGHTGLOW_WATER_BOTTLE.get()));
        sync();
        this.f_58857_.m_5594_(null, this.f_58858_, SoundEvents.f_11770_, SoundSource.BLOCKS, 1.0F, 1.0F);
        return InteractionResult.CONSUME;
    }

    public int portions()
    {
        return this.portions;
    }

    /**
     * Marks the entity changed, then sends a block update with flag 2 so clients receive the
     * update packet below.
     */
    private void sync()
    {
        m_6596_();
        if (this.f_58857_ != null)
        {
            this.f_58857_.m_7260_(this.f_58858_, m_58900_(), m_58900_(), 2);
        }
    }

    @Override public void m_142466_(CompoundTag tag)
    {
        super.m_142466_(tag);
        // Clamps stored data, e.g. a saved 7 loads as 3 and -2 as 0.
        this.portions = Math.max(0, Math.min(3, tag.m_128451_(PORTIONS_TAG)));
        this.nightglowWater = tag.m_128471_(NIGHTGLOW_TAG);
        this.conversionTicks = Math.max(0, tag.m_128451_("ConversionTicks"));
    }

    @Override protected void m_183515_(CompoundTag tag)
    {
        super.m_183515_(tag);
        tag.m_128405_(PORTIONS_TAG, this.portions);
        tag.m_128379_(NIGHTGLOW_TAG, this.nightglowWater);
        tag.m_128405_("ConversionTicks", this.conversionTicks);
    }

    /**
     * The packet is built from this entity using the update tag below.
     */
    @Override public Packet m_58483_()
    {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    /**
     * The update tag carries the same fields as the saved data, so clients see portions and water
     * type.
     */
    @Override public CompoundTag m_5995_()
    {
        return m_187482_();
    }
}
