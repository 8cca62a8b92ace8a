/*
 * Base class for the Nailong skill entities. It keeps the owning entity's numeric id in synced
 * data, defaulting to -1, and looks it up in the level on demand, so owner() returns null when no
 * entity with that id is present. The id is also saved and loaded under "NailongOwner". Subclasses
 * must call super in their synced-data and save/load overrides so the owner entry is defined and
 * persisted.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.entity.nailong;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

/** Common base for Nailong skill entities. */
public abstract class NailongFieldEntity extends Entity {

  private static final EntityDataAccessor<Integer> DATA_OWNER =
      SynchedEntityData.m_135353_(NailongFieldEntity.class, EntityDataSerializers.f_135028_);

  protected NailongFieldEntity(EntityType<? extends NailongFieldEntity> type, Level level) {
    super(type, level);
    m_20242_(true);
    // Set for every skill entity at construction, before any subclass state.
    f_19794_ = true;
  }

  public void setOwnerId(int id) {
    f_19804_.m_135381_(DATA_OWNER, id);
  }

  @Nullable
  public Entity owner() {
    // Looked up again on every call rather than cached, so the result reflects whatever entity
    // currently holds the id.
    return m_9236_().m_6815_(f_19804_.m_135370_(DATA_OWNER));
  }

  @Override
  protected void m_8097_() {
    // -1 is the "no owner" default until setOwnerId is called.
    f_19804_.m_135372_(DATA_OWNER, -1);
  }

  @Override
  public void m_7380_(CompoundTag tag) {
    tag.m_128405_("NailongOwner", f_19804_.m_135370_(DATA_OWNER));
  }

  @Override
  public void m_7378_(CompoundTag tag) {
    f_19804_.m_135381_(DATA_OWNER, tag.m_128451_("NailongOwner"));
  }

  @Override
  public Packet<ClientGamePacketListener> m_5654_() {
    // Uses Forge's spawn packet so that clients can create this modded entity type.
    return NetworkHooks.getEntitySpawningPacket(this);
  }

  @Override
  public boolean m_6087_() {
    return false;
  }

  @Override
  public boolean m_6094_() {
    return false;
  }

  /**
   * Intentionally empty, so calls to this method do nothing for skill entities.
   */
  @Override
  public void m_5997_(double x, double y, double z) {
  }

  @Override
  public boolean m_6063_() {
    return false;
  }
}
