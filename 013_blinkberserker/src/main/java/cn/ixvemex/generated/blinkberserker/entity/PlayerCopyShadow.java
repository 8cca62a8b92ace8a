/*
 * Defines a pathfinding mob that stands in for a player. createFor builds it from a live player:
 * it takes that player's worn and held items, except ones SpecialGear flags, raises two attribute
 * bases from the player's values and fills health to the new value. The player's name is kept in a
 * synced data entry and is written to and read back from save data under its own tag. Besides one
 * floating goal, the mob gets a further goal from BlinkBerserker, and three parent callbacks are
 * overridden to do nothing or to return false.
 */
package cn.ixvemex.generated.blinkberserker.entity;

import cn.ixvemex.generated.blinkberserker.GeneratedMod;
import cn.ixvemex.generated.blinkberserker.vampire.init.VampireInit;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class PlayerCopyShadow extends PathfinderMob {
    /**
     * Synced string entry for the source name; its default is the empty string defined in m_8097_,
     * so an empty value means no source was assigned.
     */
    private static final EntityDataAccessor<String> DATA_SOURCE_NAME = SynchedEntityData.m_135353_(PlayerCopyShadow.class, EntityDataSerializers.f_135030_);
    private static final String TAG_SOURCE_NAME = "BlinkShadowSourceName";

    public PlayerCopyShadow(EntityType<? extends PlayerCopyShadow> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Base values for every shadow; createFor later replaces the f_22281_ and f_22276_ bases
        // per player, so 5.0 and 40.0 hold only for shadows not built through it.
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 40.0D).m_22268_(Attributes.f_22279_, 0.3D).m_22268_(Attributes.f_22281_, 5.0D).m_22268_(Attributes.f_22277_, 32.0D).m_22268_(Attributes.f_22278_, 0.2D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_SOURCE_NAME, "");
    }

    @Override
    protected void m_8099_() {
        // Only this one goal is added here; the melee goal comes from
        // BlinkBerserker.ensureCopyMeleeGoal in createFor, so a shadow made any other way gets no
        // attack goal from this class.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
    }

    public String sourceName() {
        return this.f_19804_.m_135370_(DATA_SOURCE_NAME);
    }

    public void setSourceName(String name) {
        // Null is stored as the empty string, so sourceName never returns null.
        this.f_19804_.m_135381_(DATA_SOURCE_NAME, name == null ? "" : name);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_(TAG_SOURCE_NAME, sourceName());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A tag without the key leaves the current value, which is empty for a fresh shadow.
        if (tag.m_128441_(TAG_SOURCE_NAME)) {
            setSourceName(tag.m_128461_(TAG_SOURCE_NAME));
        }
    }

    @Override
    protected void m_6668_(DamageSource source) {
    }

    @Override
    public void m_6043_() {
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    public static PlayerCopyShadow createFor(ServerLevel level, Player original) {
        // Returns null for a null original, for one whose m_6084_ is false and for one whose
        // m_213877_ is true; callers must handle null.
        if (original == null || !original.m_6084_() || original.m_213877_()) {
            return null;
        }
        // If m_20615_ gives null, nothing else is set up.
        PlayerCopyShadow shadow = GeneratedMod.PLAYER_COPY_SHADOW.get().m_20615_(level);
        if (shadow == null) {
            return null;
        }
        Inventory inv = original.m_150109_();
        // Armor indices run from 3 for HEAD down to 0 for FEET; each item passes through
        // copiedIfSafe, so flagged gear leaves that slot empty.
        shadow.m_8061_(EquipmentSlot.HEAD, copiedIfSafe(inv.m_36052_(3), EquipmentSlot.HEAD));
        shadow.m_8061_(EquipmentSlot.CHEST, copiedIfSafe(inv.m_36052_(2), EquipmentSlot.CHEST));
        shadow.m_8061_(EquipmentSlot.LEGS, copiedIfSafe(inv.m_36052_(1), EquipmentSlot.LEGS));
        shadow.m_8061_(EquipmentSlot.FEET, copiedIfSafe(inv.m_36052_(0), EquipmentSlot.FEET));
        shadow.m_8061_(EquipmentSlot.MAINHAND, copiedIfSafe(inv.m_36056_(), EquipmentSlot.MAINHAND));
        shadow.m_8061_(EquipmentSlot.OFFHAND, copiedIfSafe(inv.f_35976_.get(0), EquipmentSlot.OFFHAND));
        double attack = original.m_21133_(Attributes.f_22281_);
        // Floor of 1.0: an original with 0.5 gives 1.0, and one with 7.0 keeps 7.0.
        shadow.m_21051_(Attributes.f_22281_).m_22100_(Math.max(1.0D, attack));
        // Twice the original's m_21233_, but never below 40: 20 gives 40, and 30 gives 60.
        shadow.m_21051_(Attributes.f_22276_).m_22100_(Math.max(40.0D, original.m_21233_() * 2.0D));
        // Must follow the attribute change so that health is filled to the raised m_21233_ value
        // rather than the default 40.
        shadow.m_21153_(shadow.m_21233_());
        // Server players give their profile name; other players give the text of m_7755_.
        String skinKey = (original instanceof ServerPlayer) ? ((ServerPlayer) original).m_36316_().getName() : original.m_7755_().getString();
        shadow.setSourceName(skinKey);
        shadow.m_21530_();
        shadow.m_146922_(original.m_146908_());
        if (VampireInit.COPY_MARK.get() != null) {
            // Same effect arguments as CopyMarkPotions.markInstance; the effect is skipped when
            // the registry object yields null.
            shadow.m_7292_(new MobEffectInstance(VampireInit.COPY_MARK.get(), -1, 0, false, false, false));
        }
        // Runs after equipment and attributes are set; the shadow is not added to the level here,
        // so the caller must do that.
        BlinkBerserker.ensureCopyMeleeGoal(shadow);
        return shadow;
    }

    private static ItemStack copiedIfSafe(ItemStack stack, EquipmentSlot slot) {
        // Null or empty input returns the shared empty stack.
        if (stack == null || stack.m_41619_()) {
            return ItemStack.f_41583_;
        }
        // Flagged gear is replaced by the empty stack; any other item gives the m_41777_ result.
        return SpecialGear.isSpecialGearItem(stack, slot) ? ItemStack.f_41583_ : stack.m_41777_();
    }
}
