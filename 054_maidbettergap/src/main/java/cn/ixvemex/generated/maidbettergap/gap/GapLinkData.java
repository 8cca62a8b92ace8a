/*
 * Stores a link from a stack to a maid as two NBT strings: the maid's UUID text and the name
 * captured at link time. link writes both keys, and unlink removes both when a tag exists.
 */
package cn.ixvemex.generated.maidbettergap.gap;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/** 触发器的女仆绑定：存女仆 UUID + 名字快照（NBT）。 */
public final class GapLinkData {

    public static final String K_LINK_UUID = "MGLinkMaid";
    public static final String K_LINK_NAME = "MGLinkName";

    private GapLinkData() {}

    public static boolean hasLink(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // Uses the same key check as linkUuid but does not parse. A string that UUID.fromString
        // rejects makes this true while linkUuid returns null.
        return tag != null && tag.m_128441_(K_LINK_UUID);
    }

    @Nullable
    public static UUID linkUuid(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128441_(K_LINK_UUID)) {
            return null;
        }
        try {
            return UUID.fromString(tag.m_128461_(K_LINK_UUID));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** 绑定时记录的女仆名（无则空串）。 */
    public static String savedName(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // With no tag the result is an empty string. With a tag, the result is whatever m_128461_
        // returns for the name key.
        return tag == null ? "" : tag.m_128461_(K_LINK_NAME);
    }

    public static void link(ItemStack stack, UUID maidUuid, String displayName) {
        CompoundTag tag = stack.m_41784_();
        tag.m_128359_(K_LINK_UUID, maidUuid.toString());
        // A null display name is stored as an empty string.
        tag.m_128359_(K_LINK_NAME, displayName == null ? "" : displayName);
    }

    public static void unlink(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null) {
            tag.m_128473_(K_LINK_UUID);
            tag.m_128473_(K_LINK_NAME);
        }
    }
}
