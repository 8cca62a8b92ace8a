// Stand-in for Touhou Little Maid's EntityCacheUtil: the client's cached model entities of a maid
// (the stand-in caches none, so there is nothing to clear).
package com.github.tartaricacid.touhoulittlemaid.util;

import net.minecraft.world.entity.Mob;

public final class EntityCacheUtil {
    private EntityCacheUtil() {
    }

    public static void clearMaidDataResidue(Mob maid, boolean clearModel) {
    }
}
