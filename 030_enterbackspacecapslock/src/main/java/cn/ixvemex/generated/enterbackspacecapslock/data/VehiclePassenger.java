/*
 * Immutable record of one passenger on a saved vehicle: its id, entity type, NBT snapshot and
 * optional links to a live source or summoned entity. fromTag and toTag use the same key names as
 * the binding format, and the with.../cleared... methods return new instances that set or drop
 * those links.
 */
package cn.ixvemex.generated.enterbackspacecapslock.data;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public record VehiclePassenger(UUID id, String entityType, CompoundTag snapshot,
                               UUID sourceEntity, UUID summonedEntity) {
    /**
     * The snapshot is replaced by the result of m_6426_; a null snapshot throws
     * NullPointerException.
     */
    public VehiclePassenger {
        snapshot = snapshot.m_6426_();
    }

    public static VehiclePassenger fromTag(CompoundTag tag) {
        // An entry without Id gets a new random UUID on every read, so its identity is not stable
        // across loads.
        UUID id = tag.m_128403_("Id") ? tag.m_128342_("Id") : UUID.randomUUID();
        UUID source = tag.m_128403_("Source") ? tag.m_128342_("Source") : null;
        UUID summoned = tag.m_128403_("Summoned") ? tag.m_128342_("Summoned") : null;
        CompoundTag snapshot = tag.m_128441_("Snapshot") ? tag.m_128469_("Snapshot").m_6426_() : new CompoundTag();
        return new VehiclePassenger(id, tag.m_128461_("Type"), snapshot, source, summoned);
    }

    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("Id", id);
        tag.m_128359_("Type", entityType);
        tag.m_128365_("Snapshot", snapshot.m_6426_());
        if (sourceEntity != null) {
            tag.m_128362_("Source", sourceEntity);
        }
        if (summonedEntity != null) {
            tag.m_128362_("Summoned", summonedEntity);
        }
        return tag;
    }

    /**
     * True while either link is set. clearedRuntimeState always makes it false.
     */
    public boolean active() {
        return sourceEntity != null || summonedEntity != null;
    }

    public VehiclePassenger withSnapshot(CompoundTag value) {
        return new VehiclePassenger(id, entityType, value, sourceEntity, summonedEntity);
    }

    public VehiclePassenger withSource(UUID entityId) {
        return new VehiclePassenger(id, entityType, snapshot, entityId, summonedEntity);
    }

    public VehiclePassenger clearedSource() {
        return withSource(null);
    }

    public VehiclePassenger withSummoned(UUID entityId) {
        return new VehiclePassenger(id, entityType, snapshot, sourceEntity, entityId);
    }

    public VehiclePassenger clearedSummoned() {
        return withSummoned(null);
    }

    /**
     * Keeps id, type and snapshot and drops both entity links in one step, so no chained
     * clearedSource/clearedSummoned call is needed.
     */
    public VehiclePassenger clearedRuntimeState() {
        return new VehiclePassenger(id, entityType, snapshot, null, null);
    }
}
