package cn.ixvemex.generated.enterbackspacecapslock.data;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/**
 * One player holding a shared binding: the id, and the name shown where the player is not online.
 */
public record VehicleMember(UUID id, String name) {
    public static VehicleMember fromTag(CompoundTag tag) {
        // The keys must stay "Id" and "Name", as written by toTag, or saved members no longer
        // load.
        return new VehicleMember(tag.m_128342_("Id"), tag.m_128461_("Name"));
    }

    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("Id", id);
        tag.m_128359_("Name", name);
        return tag;
    }
}
