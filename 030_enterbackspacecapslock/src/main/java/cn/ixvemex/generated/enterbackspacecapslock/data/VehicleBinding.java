/*
 * Immutable record of one saved vehicle: its entity type, an NBT snapshot, rotation, links to a
 * live source or summoned entity, passengers, a presence state, a shared id, an owner and a member
 * list. fromTag and toTag convert to and from a CompoundTag with keys such as "Id", "Shared" and
 * "Passengers", and passengers and members use their own fromTag and toTag. Every with... method
 * goes through the private copy, which sends the new values back through the canonical constructor
 * so its normalization applies again.
 */
package cn.ixvemex.generated.enterbackspacecapslock.data;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public record VehicleBinding(
        UUID id,
        String name,
        String entityType,
        CompoundTag snapshot,
        float rotation,
        UUID sourceEntity,
        UUID summonedEntity,
        boolean favorite,
        List<VehiclePassenger> passengers,
        VehiclePresence presence,
        UUID sharedId,
        UUID ownerId,
        List<VehicleMember> members
) {
    /**
     * Runs for every instance. The snapshot is replaced by the result of m_6426_, and passengers
     * and members become unmodifiable lists (List.copyOf also rejects null elements). A null
     * members list becomes empty and a null presence becomes AVAILABLE. A null snapshot or a null
     * passengers list throws NullPointerException here.
     */
    public VehicleBinding {
        snapshot = snapshot.m_6426_();
        passengers = List.copyOf(passengers);
        members = members == null ? List.of() : List.copyOf(members);
        presence = presence == null ? VehiclePresence.AVAILABLE : presence;
    }

    /**
     * For bindings without sharing data, sharedId defaults to sourceEntity, or to id when there is
     * no source. Owner is null and members is empty. For example, id A with source S gets sharedId
     * S, and id A with no source gets sharedId A.
     */
    public VehicleBinding(UUID id, String name, String entityType, CompoundTag snapshot, float rotation,
                          UUID sourceEntity, UUID summonedEntity, boolean favorite,
                          List<VehiclePassenger> passengers, VehiclePresence presence) {
        this(id, name, entityType, snapshot, rotation, sourceEntity, summonedEntity, favorite, passengers, presence,
                sourceEntity == null ? id : sourceEntity, null, List.of());
    }

    public static VehicleBinding fromTag(CompoundTag tag) {
        // An entry without Id gets a fresh random UUID, so reading the same untagged entry twice
        // yields two different ids.
        UUID id = tag.m_128403_("Id") ? tag.m_128342_("Id") : UUID.randomUUID();
        UUID source = tag.m_128403_("Source") ? tag.m_128342_("Source") : null;
        UUID summoned = tag.m_128403_("Summoned") ? tag.m_128342_("Summoned") : null;
        // A missing Shared falls back like the short constructor: the stored Source, else the id.
        // Id A with Source S and no Shared gives sharedId S.
        UUID shared = tag.m_128403_("Shared") ? tag.m_128342_("Shared") : source == null ? id : source;
        UUID owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        CompoundTag snapshot = tag.m_128441_("Snapshot") ? tag.m_128469_("Snapshot").m_6426_() : new CompoundTag();
        List<VehiclePassenger> passengers = new ArrayList<>();
        // If m_128425_ rejects the entry, the passenger list stays empty and no error is raised;
        // Members below follows the same rule.
        if (tag.m_128425_("Passengers", 9)) {
            ListTag list = tag.m_128437_("Passengers", 10);
            for (int i = 0; i < list.size(); i++) {
                passengers.add(VehiclePassenger.fromTag(list.m_128728_(i)));
            }
        }
        List<VehicleMember> members = new ArrayList<>();
        if (tag.m_128425_("Members", 9)) {
            ListTag list = tag.m_128437_("Members", 10);
            for (int i = 0; i < list.size(); i++) {
                members.add(VehicleMember.fromTag(list.m_128728_(i)));
            }
        }
        // When no Presence string is stored, an entry with neither Source nor Summoned is read as
        // RETRACTED, and one with either link is read as TEMPORARILY_OFFLINE.
        VehiclePresence fallback = summoned == null && source == null
                ? VehiclePresence.RETRACTED : VehiclePresence.TEMPORARILY_OFFLINE;
        VehiclePresence presence = tag.m_128425_("Presence", 8)
                ? VehiclePresence.fromName(tag.m_128461_("Presence")) : fallback;
        // Name, Type, Rotation and Favorite have no presence check, so whatever those getters
        // return for an absent key is used.
        return new VehicleBinding(id, tag.m_128461_("Name"), tag.m_128461_("Type"), snapshot,
                tag.m_128457_("Rotation"), source, summoned, tag.m_128471_("Favorite"), passengers,
                presence, shared, owner, members);
    }

    /**
     * Source, Summoned and Owner are written only when non-null, which matches fromTag reading
     * their absence as null. Shared is always written, so a reload keeps it instead of recomputing
     * it from Source. Presence is stored by enum name for VehiclePresence.fromName.
     */
    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("Id", id);
        tag.m_128359_("Name", name);
        tag.m_128359_("Type", entityType);
        tag.m_128365_("Snapshot", snapshot.m_6426_());
        tag.m_128350_("Rotation", rotation);
        tag.m_128379_("Favorite", favorite);
        tag.m_128359_("Presence", presence.name());
        tag.m_128362_("Shared", sharedId);
        if (ownerId != null) {
            tag.m_128362_("Owner", ownerId);
        }
        ListTag passengerList = new ListTag();
        for (VehiclePassenger passenger : passengers) {
            passengerList.add(passenger.toTag());
        }
        tag.m_128365_("Passengers", passengerList);
        ListTag memberList = new ListTag();
        for (VehicleMember member : members) {
            memberList.add(member.toTag());
        }
        tag.m_128365_("Members", memberList);
        if (sourceEntity != null) {
            tag.m_128362_("Source", sourceEntity);
        }
        if (summonedEntity != null) {
            tag.m_128362_("Summoned", summonedEntity);
        }
        return tag;
    }

    public VehicleBinding withName(String newName) {
        return copy(newName, snapshot, sourceEntity, summonedEntity, favorite, passengers, presence, sharedId, ownerId, members);
    }

    public VehicleBinding withSnapshot(CompoundTag value) {
        return copy(name, value, sourceEntity, summonedEntity, favorite, passengers, presence, sharedId, ownerId, members);
    }

    /**
     * A non-null source also sets presence to ACTIVE. Clearing the source keeps the current
     * presence, so changing presence on retract needs a separate withPresence call.
     */
    public VehicleBinding withSource(UUID entityId) {
        return copy(name, snapshot, entityId, summonedEntity, favorite, passengers,
                entityId == null ? presence : VehiclePresence.ACTIVE, sharedId, ownerId, members);
    }

    public VehicleBinding clearedSource() {
        return withSource(null);
    }

    /**
     * Same presence rule as withSource: a non-null summoned id forces ACTIVE, and null leaves
     * presence as it is.
     */
    public VehicleBinding withSummoned(UUID entityId) {
        return copy(name, snapshot, sourceEntity, entityId, favorite, passengers,
                entityId == null ? presence : VehiclePresence.ACTIVE, sharedId, ownerId, members);
    }

    public VehicleBinding clearedSummoned() {
        return withSummoned(null);
    }

    public VehicleBinding withPresence(VehiclePresence value) {
        return copy(name, snapshot, sourceEntity, summonedEntity, favorite, passengers, value, sharedId, ownerId, members);
    }

    public VehicleBinding withFavorite(boolean value) {
        return copy(name, snapshot, sourceEntity, summonedEntity, value, passengers, presence, sharedId, ownerId, members);
    }

    public VehicleBinding withPassengers(List<VehiclePassenger> value) {
        return copy(name, snapshot, sourceEntity, summonedEntity, favorite, value, presence, sharedId, ownerId, members);
    }

    public VehicleBinding withSharedId(UUID value) {
        return copy(name, snapshot, sourceEntity, summonedEntity, favorite, passengers, presence, value, ownerId, members);
    }

    public VehicleBinding withOwner(UUID value) {
        return copy(name, snapshot, sourceEntity, summonedEntity, favorite, passengers, presence, sharedId, value, members);
    }

    public VehicleBinding withMembers(List<VehicleMember> value) {
        return copy(name, snapshot, sourceEntity, summonedEntity, favorite, passengers, presence, sharedId, ownerId, value);
    }

    public boolean hasPassengers() {
        return !passengers.isEmpty();
    }

    /**
     * False whenever ownerId is null, even when playerId is also null.
     */
    public boolean isOwner(UUID playerId) {
        return ownerId != null && ownerId.equals(playerId);
    }

    /**
     * When an owner is set, only the owner counts. Otherwise the first entry of members counts, so
     * member order matters: members [P, Q] with no owner makes P the first binder and not Q.
     */
    public boolean isFirstBinder(UUID playerId) {
        if (ownerId != null) {
            return ownerId.equals(playerId);
        }
        return !members.isEmpty() && members.get(0).id().equals(playerId);
    }

    /**
     * Matches by calling equals on each member id, so a null playerId never matches.
     */
    public boolean hasMember(UUID playerId) {
        return members.stream().anyMatch(member -> member.id().equals(playerId));
    }

    /**
     * id, entityType and rotation are not parameters, so no with... method can change them.
     */
    private VehicleBinding copy(String nextName, CompoundTag nextSnapshot, UUID nextSource, UUID nextSummoned,
                                boolean nextFavorite, List<VehiclePassenger> nextPassengers,
                                VehiclePresence nextPresence, UUID nextShared, UUID nextOwner,
                                List<VehicleMember> nextMembers) {
        return new VehicleBinding(id, nextName, entityType, nextSnapshot, rotation, nextSource, nextSummoned,
                nextFavorite, nextPassengers, nextPresence, nextShared, nextOwner, nextMembers);
    }
}
