/*
 * Merges boss player proxies into a level's list of server players, so code that walks that list
 * also sees bosses that are active there. add and remove register proxies in a weakly keyed set,
 * and inLevel filters the set again on every call.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public final class MyriadDomainActors {
    /**
     * Backed by a WeakHashMap, so a proxy with no other strong reference drops out even if remove
     * is never called.
     */
    private static final Set<MyriadBossPlayer> PROXIES = Collections.newSetFromMap(new WeakHashMap<>());

    static void add(MyriadBossPlayer proxy) {
        PROXIES.add(proxy);
    }

    static void remove(MyriadBossPlayer proxy) {
        PROXIES.remove(proxy);
    }

    public static List<ServerPlayer> inLevel(ServerLevel level) {
        // With nothing registered, the level's own list is returned and not copied; any extra
        // proxies go into a fresh list.
        if (PROXIES.isEmpty()) return level.m_6907_();
        List<ServerPlayer> out = new ArrayList<>(level.m_6907_());
        for (MyriadBossPlayer proxy : PROXIES) {
            MyriadSwordBoss boss = proxy.boss();
            // A proxy only counts when it is in this level and both it and its boss pass every
            // liveness and domain check.
            if (proxy.m_9236_() != level || proxy.m_213877_() || !boss.hasDomainPowers() || !boss.m_6084_()
                    || boss.m_213877_() || !boss.isAddedToWorld()) continue;
            LivingEntity target = boss.m_5448_();
            // Bosses whose distance measure to their target is above 16,384 are left out.
            if (!boss.canFight(target) || boss.m_20280_(target) > 16_384D) continue;
            out.add(proxy);
        }
        return out;
    }

    private MyriadDomainActors() {}
}
