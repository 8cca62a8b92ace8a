/*
 * Decides whether two entities are allies or enemies. faction() maps an entity to a number: 1 for
 * the Netsha side, a WarMob's kind faction, or -1 otherwise. own() checks the entity type's
 * registry key against netsha_floral_boss. allies() combines these with the companion and
 * Nightmare rules, and enemy() uses allies() as one of its final filters.
 */
package cn.ixvemex.generated.netshafloralboss;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;

public final class WarFactions {
    private WarFactions() {}

    public static int faction(Entity e) {
        if (e instanceof TentacleEntity tentacle) {
            NetshaEntity host = tentacle.parent();
            // A tentacle whose parent is null still counts as faction 1.
            return host == null ? 1 : faction(host);
        }
        if (e instanceof WarMob m) return m.kind().faction;
        if (e instanceof NetshaEntity || e instanceof ThornlingEntity) return 1;
        return -1;
    }

    public static boolean own(Entity e) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
        return id != null && id.m_135827_().equals("netsha_floral_boss");
    }

    public static boolean friendlyCompanion(Entity e) {
        return (e instanceof NetshaEntity n && n.friendly())
                || (e instanceof ThornlingEntity t && t.friendly());
    }

    public static boolean allies(Entity a, Entity b) {
        if (friendlyCompanion(a))
            return a == b || b instanceof Player || friendlyCompanion(b);
        if (friendlyCompanion(b)) return a instanceof Player;
        // A Nightmare entity is allied only with itself.
        if (a instanceof NightmareEntity || b instanceof NightmareEntity) return a == b;
        // Two of this mod's entities are allied unless one is faction 0 and the other is faction
        // 1. Both orders are checked, so the result is symmetric, and a -1 entity is allied with
        // either side.
        return a == b || (own(a) && own(b)
                && !(faction(a) == 0 && faction(b) == 1)
                && !(faction(a) == 1 && faction(b) == 0));
    }

    public static boolean enemy(Entity a, LivingEntity b) {
        return b != a && b.m_6084_() && !b.m_5833_() && !(b instanceof ArmorStand)
                && (!(b instanceof Player p) || (!p.m_7500_() && !p.m_5833_()))
                && !allies(a, b) && !a.m_7307_(b) && !b.m_7307_(a);
    }
}
