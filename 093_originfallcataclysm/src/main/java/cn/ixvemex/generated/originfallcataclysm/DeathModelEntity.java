/*
 * Keeps a motionless copy of a living entity where create placed it. create records the source's
 * position, yaw, UUID, a copy of its main-hand item and its saved data, and sets an expiry 600
 * ticks ahead. The saved data is held in the synced SOURCE_DATA field, so getRenderEntity can
 * rebuild a LivingEntity from it for the client renderer. Each tick zeroes motion and, on the
 * server, removes the entity once the expiry passes. A main-hand interaction hands over the held
 * item and removes the entity early.
 */
package cn.ixvemex.generated.originfallcataclysm;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class DeathModelEntity extends PathfinderMob {
    /**
     * hasWeaponAvailable accepts only model types from TYPE_THERESIA to TYPE_PROPHET (0 to 2); any
     * other value set through setModelType never offers a weapon.
     */
    public static final int TYPE_THERESIA = 0;
    public static final int TYPE_PRIESTESS = 1;
    public static final int TYPE_PROPHET = 2;

    /**
     * These three synced accessors get their defaults in m_8097_: type 0, weapon available, and an
     * empty tag.
     */
    private static final EntityDataAccessor<Integer> MODEL_TYPE =
            SynchedEntityData.m_135353_(DeathModelEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> WEAPON_AVAILABLE =
            SynchedEntityData.m_135353_(DeathModelEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<CompoundTag> SOURCE_DATA =
            SynchedEntityData.m_135353_(DeathModelEntity.class, EntityDataSerializers.f_135042_);

    private static final String EXPIRES_AT = "DeathModelExpiresAt";
    private static final String MODEL_TYPE_TAG = "DeathModelType";
    private static final String SOURCE_DATA_TAG = "DeathModelSource";
    private static final String SOURCE_UUID_TAG = "DeathModelSourceUUID";

    private transient LivingEntity renderEntity;
    private UUID sourceUuid;

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 20.0D);
    }

    public DeathModelEntity(EntityType<? extends DeathModelEntity> type, Level level) {
        super(type, level);
        // Static, persistent, invulnerable and silent display entity
        m_21557_(true);
        m_20242_(true);
        m_21530_();
        m_20331_(true);
        m_20225_(true);
    }

    /**
     * Returns null without side effects when m_20615_ yields null, so callers must check the
     * result before adding it to the level.
     */
    public static DeathModelEntity create(ServerLevel level, LivingEntity source, int modelType) {
        DeathModelEntity model = GeneratedMod.DEATH_MODEL.get().m_20615_(level);
        if (model == null) return null;
        model.m_7678_(source.m_20185_(), source.m_20186_(), source.m_20189_(), source.m_146908_(), 0.0F);
        model.setModelType(modelType);
        model.sourceUuid = source.m_20148_();
        model.m_8061_(EquipmentSlot.MAINHAND, source.m_21205_().m_41777_());
        CompoundTag sourceData = new CompoundTag();
        source.m_20223_(sourceData);
        model.f_19804_.m_135381_(SOURCE_DATA, sourceData);
        // Despawns 600 ticks after creation
        model.getPersistentData().m_128356_(EXPIRES_AT, level.m_46467_() + 600L);
        return model;
    }

    @Override
    protected void m_8099_() {
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(MODEL_TYPE, TYPE_THERESIA);
        this.f_19804_.m_135372_(WEAPON_AVAILABLE, true);
        this.f_19804_.m_135372_(SOURCE_DATA, new CompoundTag());
    }

    public int getModelType() {
        return this.f_19804_.m_135370_(MODEL_TYPE);
    }

    public void setModelType(int modelType) {
        this.f_19804_.m_135381_(MODEL_TYPE, modelType);
    }

    /**
     * True only when the type is in range, the WEAPON_AVAILABLE flag is set, and the main-hand
     * stack is not m_41619_; clearing either the flag or the slot alone is enough to disable the
     * interaction.
     */
    public boolean hasWeaponAvailable() {
        return getModelType() >= TYPE_THERESIA
                && getModelType() <= TYPE_PROPHET
                && this.f_19804_.m_135370_(WEAPON_AVAILABLE)
                && !m_21205_().m_41619_();
    }

    public LivingEntity getRenderEntity() {
        // Lazily rebuilds a copy of the source entity from its saved data for rendering
        if (renderEntity == null && !this.f_19804_.m_135370_(SOURCE_DATA).m_128456_()) {
            EntityType.m_20645_(
                    this.f_19804_.m_135370_(SOURCE_DATA).m_6426_(),
                    m_9236_(),
                    loaded -> {
                        if (loaded instanceof LivingEntity living) {
                            renderEntity = living;
                        }
                        return loaded;
                    });
            if (renderEntity != null) {
                renderEntity.m_7678_(m_20185_(), m_20186_(), m_20189_(), m_146908_(), 0.0F);
                renderEntity.m_20242_(true);
                // Health is kept at least 1; for example, a value of 0.5 from m_21233_ becomes
                // 1.0.
                renderEntity.m_21153_(Math.max(1.0F, renderEntity.m_21233_()));
                if (renderEntity instanceof Mob mob) {
                    mob.m_21557_(true);
                }
            }
        }
        return renderEntity;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        m_20334_(0.0D, 0.0D, 0.0D);
        // Expiry is checked only when f_46443_ is false, so removal is decided by the server and
        // not by each client.
        if (!m_9236_().f_46443_ && m_9236_().m_46467_() >= getPersistentData().m_128454_(EXPIRES_AT)) {
            m_146870_();
        }
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Off-hand use and models without a weapon pass, so the interaction can fall through to
        // other handlers.
        if (hand != InteractionHand.MAIN_HAND || !hasWeaponAvailable()) {
            return InteractionResult.PASS;
        }
        if (m_9236_().f_46443_) {
            // Reports success on the client without touching the item; only the server moves the
            // weapon.
            return InteractionResult.m_19078_(true);
        }
        // Hands the held weapon to the player, dropping it if the inventory is full
        ItemStack weapon = m_21205_().m_41777_();
        if (!player.m_150109_().m_36054_(weapon)) {
            player.m_36176_(weapon, false);
        }
        m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        // The slot and the flag are both cleared before removal, so a repeated interaction in the
        // same tick passes instead of duplicating the item.
        this.f_19804_.m_135381_(WEAPON_AVAILABLE, false);
        m_146870_();
        return InteractionResult.CONSUME;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Always refuses damage, whatever the source or amount.
        return false;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_(MODEL_TYPE_TAG, getModelType());
        // The expiry is copied from persistent data into this entity's own tag, and m_7378_ reads
        // it back from there.
        tag.m_128356_(EXPIRES_AT, getPersistentData().m_128454_(EXPIRES_AT));
        tag.m_128365_(SOURCE_DATA_TAG, this.f_19804_.m_135370_(SOURCE_DATA).m_6426_());
        if (sourceUuid != null) {
            tag.m_128362_(SOURCE_UUID_TAG, sourceUuid);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        setModelType(tag.m_128451_(MODEL_TYPE_TAG));
        getPersistentData().m_128356_(EXPIRES_AT, tag.m_128454_(EXPIRES_AT));
        this.f_19804_.m_135381_(SOURCE_DATA, tag.m_128441_(SOURCE_DATA_TAG) ? tag.m_128469_(SOURCE_DATA_TAG) : new CompoundTag());
        // The weapon flag is not saved; it is rebuilt from whether the loaded main-hand stack is
        // m_41619_.
        this.f_19804_.m_135381_(WEAPON_AVAILABLE, !m_21205_().m_41619_());
        sourceUuid = tag.m_128403_(SOURCE_UUID_TAG) ? tag.m_128342_(SOURCE_UUID_TAG) : null;
        // Dropping the cached copy makes getRenderEntity rebuild it from the newly loaded source
        // data.
        renderEntity = null;
    }
}
