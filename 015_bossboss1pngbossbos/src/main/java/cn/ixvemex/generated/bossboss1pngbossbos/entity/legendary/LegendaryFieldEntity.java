/*
 * Base for skill field entities: keeps the caster as an entity id, writes and reads it under
 * OwnerEntityId, and looks the entity up again on each getSkillOwner call. It defines no synced
 * data and spawns through the Forge NetworkHooks packet.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.entity.legendary;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

/**
 * 传奇技能场实体的公共基类:
 * 无重力, 记录施放者的实体 id 并保存到 NBT.
 */
public abstract class LegendaryFieldEntity extends Entity {

    /**
     * -1 until setOwnerId; any id with no matching entity makes getSkillOwner return null.
     */
    private int ownerEntityId = -1;

    protected LegendaryFieldEntity(EntityType<? extends LegendaryFieldEntity> type, Level level) {
        super(type, level);
        this.m_20242_(true);
    }

    public void setOwnerId(int id) {
        this.ownerEntityId = id;
    }

    public @Nullable LivingEntity getSkillOwner() {
        Entity entity = this.m_9236_().m_6815_(this.ownerEntityId);
        // Null when the id is unknown, names a non-living entity, or the entity fails m_6084_.
        return entity instanceof LivingEntity living && living.m_6084_() ? living : null;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        tag.m_128405_("OwnerEntityId", this.ownerEntityId);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        this.ownerEntityId = tag.m_128451_("OwnerEntityId");
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public boolean m_6087_() {
        return false;
    }
}
