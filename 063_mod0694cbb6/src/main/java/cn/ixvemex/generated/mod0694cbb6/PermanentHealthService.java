/*
 * Keeps a permanent max-health bonus as a running total under BONUS in the player's persistent
 * data and mirrors it onto an attribute as one modifier with MODIFIER_ID. addDisintegrationBonus
 * grows the stored total, onClone copies it to the new player, and restore reapplies it. All three
 * paths end in apply, which is given the full total. When no total is stored yet, an amount
 * sitting in the attribute value as a whole multiple of 10 is adopted as the starting total.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** Permanent max-health bonus kept in persistent player data and applied as a fixed-UUID modifier. */
public final class PermanentHealthService {
    private static final String ROOT = "slashblade_brainhole_sa_se";
    private static final String BONUS = "disintegration_health_bonus";
    private static final UUID MODIFIER_ID = UUID.fromString("3ab860ad-b7b4-43d0-b9cd-3167e686b75f");

    public static void addDisintegrationBonus(Player player) {
        CompoundTag data = persistent(player);
        // A missing or non-positive stored total sends this call down the legacy path below.
        double bonus = data.m_128459_(BONUS);
        AttributeInstance attribute = player.m_21051_(Attributes.f_22276_);
        if (bonus <= 0.0 && attribute != null) {
            // Adopt a bonus that was written directly into the attribute base and move it into the modifier.
            double legacy = attribute.m_22115_() - 20.0;
            // Accepts only differences of about 10 or more that are multiples of 10. A value of 40
            // gives 20, which is adopted. A value of 35 gives 15 (1.5 is not near an integer) and
            // 25 gives 5, and both are left alone.
            if (legacy >= 9.999 && Math.abs(legacy / 10.0 - Math.rint(legacy / 10.0)) < 1.0e-4) {
                bonus = legacy;
                // Writes the value back down to 20 so the adopted amount is not counted a second
                // time once the modifier carries it.
                attribute.m_22100_(attribute.m_22115_() - legacy);
            }
        }
        bonus += AbilityTuning.DISINTEGRATION_HEALTH.get();
        data.m_128347_(BONUS, bonus);
        apply(player, bonus);
    }

    public static void onClone(PlayerEvent.Clone event) {
        Player oldPlayer = event.getOriginal();
        Player newPlayer = event.getEntity();
        double bonus = persistent(oldPlayer).m_128459_(BONUS);
        if (bonus <= 0) {
            AttributeInstance oldAttribute = oldPlayer.m_21051_(Attributes.f_22276_);
            AttributeInstance newAttribute = newPlayer.m_21051_(Attributes.f_22276_);
            if (oldAttribute != null && newAttribute != null) {
                // Here the legacy amount is the gap between the old and new players' values, such
                // as 50 and 20 giving 30, and it passes the same multiple-of-10 test.
                double legacy = oldAttribute.m_22115_() - newAttribute.m_22115_();
                if (legacy >= 9.999 && Math.abs(legacy / 10.0 - Math.rint(legacy / 10.0)) < 1.0e-4) bonus = legacy;
            }
        }
        // The new player's data is left untouched when no positive bonus was found.
        if (bonus > 0) {
            persistent(newPlayer).m_128347_(BONUS, bonus);
            apply(newPlayer, bonus);
        }
    }

    public static void restore(Player player) {
        double bonus = persistent(player).m_128459_(BONUS);
        if (bonus > 0) apply(player, bonus);
    }

    private static void apply(Player player, double bonus) {
        AttributeInstance attribute = player.m_21051_(Attributes.f_22276_);
        if (attribute == null) return;
        // The modifier with MODIFIER_ID is dropped before a new one carrying the full total is
        // added, so callers must pass a total, not an increment.
        attribute.m_22120_(MODIFIER_ID);
        attribute.m_22125_(new AttributeModifier(MODIFIER_ID, "兵解永久生命", bonus, AttributeModifier.Operation.ADDITION));
    }

    private static CompoundTag persistent(Player player) {
        // If the first check on PlayerPersisted succeeds, createPersistent installs a new
        // PlayerPersisted holding only a fresh ROOT. If the second check on ROOT succeeds,
        // createRoot replaces just ROOT. Otherwise the existing ROOT is returned.
        return player.getPersistentData().m_128469_("PlayerPersisted").m_128456_()
                ? createPersistent(player)
                : player.getPersistentData().m_128469_("PlayerPersisted").m_128469_(ROOT).m_128456_()
                        ? createRoot(player)
                        : player.getPersistentData().m_128469_("PlayerPersisted").m_128469_(ROOT);
    }

    private static CompoundTag createPersistent(Player player) {
        CompoundTag persisted = new CompoundTag();
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
        CompoundTag root = new CompoundTag();
        persisted.m_128365_(ROOT, root);
        return root;
    }

    private static CompoundTag createRoot(Player player) {
        CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
        CompoundTag root = new CompoundTag();
        persisted.m_128365_(ROOT, root);
        return root;
    }

    private PermanentHealthService() {}
}
