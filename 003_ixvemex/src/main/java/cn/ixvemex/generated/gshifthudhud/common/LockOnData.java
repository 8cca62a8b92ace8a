/*
 * Per-holder lock-on state: the current target's UUID, its last known position, and an ordered set
 * of UUIDs marked friendly. Clearing the target also drops its position, but setting a new target
 * keeps the old position until it is replaced. Serialisation writes a compound tag, leaving out
 * absent values. Loading resets everything first, so missing keys or a non-compound tag give an
 * empty state.
 */
package cn.ixvemex.generated.gshifthudhud.common;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.INBTSerializable;

public final class LockOnData implements INBTSerializable<Tag> {
    private static final String LOCKED_TARGET = "LockedTarget";
    private static final String TARGET_X = "TargetX";
    private static final String TARGET_Y = "TargetY";
    private static final String TARGET_Z = "TargetZ";
    private static final String FRIENDLY_ENTITIES = "FriendlyEntities";

    private @Nullable UUID lockedTarget;
    private @Nullable Vec3 lastTargetPosition;
    private final Set<UUID> friendlyEntities = new LinkedHashSet<>();

    public @Nullable UUID lockedTarget() {
        return lockedTarget;
    }

    public void setLockedTarget(@Nullable UUID lockedTarget) {
        this.lockedTarget = lockedTarget;
        // Only a null target clears the position; a new target keeps the old position until
        // setLastTargetPosition runs.
        if (lockedTarget == null) this.lastTargetPosition = null;
    }

    public @Nullable Vec3 lastTargetPosition() {
        return lastTargetPosition;
    }

    public void setLastTargetPosition(@Nullable Vec3 lastTargetPosition) {
        this.lastTargetPosition = lastTargetPosition;
    }

    public boolean isFriendly(UUID target) {
        return friendlyEntities.contains(target);
    }

    public boolean toggleFriendly(UUID target) {
        // Returns true when the UUID is now friendly: the first call adds it and returns true, the
        // second removes it and returns false.
        if (friendlyEntities.remove(target)) return false;
        friendlyEntities.add(target);
        return true;
    }

    public Set<UUID> friendlyEntities() {
        // A read-only view, so callers see later toggles but cannot change the set.
        return Collections.unmodifiableSet(friendlyEntities);
    }

    @Override
    public Tag serializeNBT(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // When there is no target, no key is written, and loading then leaves it null.
        if (lockedTarget != null) tag.putUUID(LOCKED_TARGET, lockedTarget);
        if (lastTargetPosition != null) {
            tag.putDouble(TARGET_X, lastTargetPosition.x);
            tag.putDouble(TARGET_Y, lastTargetPosition.y);
            tag.putDouble(TARGET_Z, lastTargetPosition.z);
        }
        ListTag friendly = new ListTag();
        // Each UUID is written as an int-array tag, which is the element type deserializeNBT asks
        // for.
        for (UUID friend : friendlyEntities) friendly.add(NbtUtils.createUUID(friend));
        tag.put(FRIENDLY_ENTITIES, friendly);
        return tag;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider registries, Tag serialized) {
        // Clearing first stops state from an earlier load from surviving keys that are absent in
        // this tag.
        lockedTarget = null;
        lastTargetPosition = null;
        friendlyEntities.clear();
        if (!(serialized instanceof CompoundTag tag)) return;
        if (tag.hasUUID(LOCKED_TARGET)) lockedTarget = tag.getUUID(LOCKED_TARGET);
        // The position is restored only when all three coordinates are present as doubles, so a
        // partial set leaves it null.
        if (tag.contains(TARGET_X, Tag.TAG_DOUBLE)
                && tag.contains(TARGET_Y, Tag.TAG_DOUBLE)
                && tag.contains(TARGET_Z, Tag.TAG_DOUBLE)) {
            lastTargetPosition = new Vec3(tag.getDouble(TARGET_X),
                    tag.getDouble(TARGET_Y), tag.getDouble(TARGET_Z));
        }
        // A missing list, or one of another element type, comes back empty, so no friends are
        // loaded.
        ListTag friendly = tag.getList(FRIENDLY_ENTITIES, Tag.TAG_INT_ARRAY);
        for (int index = 0; index < friendly.size(); index++) {
            // Insertion order follows the saved list, and a repeated UUID is kept only once.
            friendlyEntities.add(NbtUtils.loadUUID(friendly.get(index)));
        }
    }
}
