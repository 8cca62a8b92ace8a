/*
 * A saved flag recording whether eternity has been broken, stored under the eternity_convergence
 * key. get loads it through the data storage of the level returned by m_129783_, or creates a new
 * unbroken instance. breakEternity sets the flag once and calls m_77762_.
 */
package com.brisarel;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class ConvergenceData extends SavedData {

    private static final String KEY = "eternity_convergence";

    private boolean eternityBroken = false;

    public boolean eternityBroken() {
        return eternityBroken;
    }

    /** 斩断「永恒」。已断裂返回 false。 */
    public boolean breakEternity() {
        // A second call returns false and changes nothing, so only the first call reports true.
        if (eternityBroken) return false;
        eternityBroken = true;
        m_77762_();
        return true;
    }

    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_("EternityBroken", eternityBroken);
        return tag;
    }

    public static ConvergenceData load(CompoundTag tag) {
        ConvergenceData data = new ConvergenceData();
        data.eternityBroken = tag.m_128471_("EternityBroken");
        return data;
    }

    public static ConvergenceData get(ServerLevel level) {
        // Ignores the passed level except for reaching its server, so callers in any level get the
        // instance stored with the m_129783_ level.
        return level.m_7654_().m_129783_().m_8895_()
                .m_164861_(ConvergenceData::load, ConvergenceData::new, KEY);
    }
}
