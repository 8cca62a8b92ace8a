/*
 * Keeps one compound tag per player UUID in a server-wide SavedData named stardust_profiles. load
 * and m_7176_ move every top-level entry between the stored tag and root, calling m_6426_ on each
 * value. profile creates an empty compound for an unseen UUID and then returns the entry under
 * that key. get obtains the store from the m_8895_() of server.m_129783_(), passing load for saved
 * data and the no-argument constructor otherwise.
 */
package cn.ixvemex.generated.stardust;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class StardustProfileStore extends SavedData {
    private static final String STORE_NAME = "stardust_profiles";
    private final CompoundTag root = new CompoundTag();

    private StardustProfileStore() {}

    private StardustProfileStore(CompoundTag tag) {
        for (String key : tag.m_128431_()) {
            Tag value = tag.m_128423_(key);
            if (value != null) {
                root.m_128365_(key, value.m_6426_());
            }
        }
    }

    public static StardustProfileStore load(CompoundTag tag) {
        return new StardustProfileStore(tag);
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        for (String key : root.m_128431_()) {
            Tag value = root.m_128423_(key);
            if (value != null) {
                tag.m_128365_(key, value.m_6426_());
            }
        }
        return tag;
    }

    public boolean hasProfile(UUID id) {
        return root.m_128425_(id.toString(), Tag.TAG_COMPOUND);
    }

    /**
     * Unlike hasProfile, calling this for a missing UUID adds an entry to root, so the next
     * m_7176_ writes an empty compound for that UUID.
     */
    public CompoundTag profile(UUID id) {
        String key = id.toString();
        if (!root.m_128425_(key, Tag.TAG_COMPOUND)) {
            root.m_128365_(key, new CompoundTag());
        }
        return root.m_128469_(key);
    }

    public static StardustProfileStore get(MinecraftServer server) {
        ServerLevel level = server.m_129783_();
        return level.m_8895_().m_164861_(StardustProfileStore::load, StardustProfileStore::new, STORE_NAME);
    }
}
