/*
 * Spawns a sword array entity on the server side only. cast() turns on the twisted visual when the
 * owner is a twisted boss or holds the twisted greatsword, and castVariant() takes that choice
 * directly, then configures the entity and adds it to the owner's level.
 */
package cn.ixvemex.generated.netshafloralboss;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class SwordArray {
    private SwordArray() {}
    public static void cast(LivingEntity owner, Vec3 center, double radius, float damage, boolean thorn) {
        castVariant(owner, center, radius, damage, thorn, owner instanceof NetshaEntity boss && boss.twisted()
            || owner.m_21205_().m_150930_(GeneratedMod.TWISTED_GREATSWORD.get()));
    }
    public static void castVariant(LivingEntity owner, Vec3 center, double radius, float damage, boolean thorn, boolean twisted) {
        if (owner.m_9236_().f_46443_) return;
        SwordArrayEntity array = GeneratedMod.SWORD_ARRAY.get().m_20615_(owner.m_9236_()); if (array == null) return;
        array.configure(owner, center, (float) radius, damage, thorn); array.setTwistedVisual(twisted); owner.m_9236_().m_7967_(array);
    }
}
