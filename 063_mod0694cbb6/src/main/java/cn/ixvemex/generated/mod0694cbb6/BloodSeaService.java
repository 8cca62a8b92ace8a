/*
 * Grows a stored total in the owner's persistent data as the owner damages other entities while
 * active, and mirrors that total as an additive attribute modifier with a fixed UUID. damage
 * receives the victim's before and after values and resolves the owner from the damage source. It
 * then adds the loss to GROWTH, rebuilds the modifier and passes the loss to m_5634_.
 * confirmedDeath and a death clone wipe both the tag and the modifier. A non-death clone copies
 * the tag from the original player to the new one and rebuilds the modifier there.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.UUID;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Per-owner persistent max-health growth from damage dealt while the blood sea domain is active. */
@Mod.EventBusSubscriber(modid = "slashblade_brainhole_sa_se")
public final class BloodSeaService {
    public static final String GROWTH = "BrainholeBloodSeaGrowth";
    /**
     * A fixed identity shared by hasGrowth and apply, so each apply call works on the same single
     * modifier instead of stacking new ones.
     */
    private static final UUID MODIFIER = UUID.fromString("e4ac869a-c79a-4ec7-aec4-a540f7e9b128");

    public static boolean hasGrowth(LivingEntity owner) {
        AttributeInstance attribute = owner.m_21051_(Attributes.f_22276_);
        return attribute != null && attribute.m_22111_(MODIFIER) != null;
    }

    /**
     * A null owner counts as inactive, which lets damage pass a possibly null resolved attacker
     * straight in without its own null check.
     */
    public static boolean active(LivingEntity owner) {
        return owner != null && DomainService.has(owner, GeneratedMod.BLOOD_SEA)
            && !QiBanService.isSilenced(owner) && !SpiritTravelService.isActive(owner);
    }

    /**
     * A MyriadBossPlayer proxy is redirected to its boss, so growth, the self-hit check and the
     * scaling input all use that entity.
     */
    private static LivingEntity wearer(LivingEntity owner) {
        return owner instanceof MyriadBossPlayer proxy ? proxy.boss() : owner;
    }

    /**
     * An inactive owner gets the amount back unchanged, and no scaling is applied.
     */
    public static float scaleDamage(LivingEntity owner, float amount) {
        return active(owner) ? BloodSeaMath.scale(amount, wearer(owner).m_21223_()) : amount;
    }

    public static void damage(LivingEntity victim, DamageSource source, float before, float after) {
        // Skips when the level flag f_46443_ is set, and skips damage that XuanweiService marks as
        // shared.
        if (victim.m_9236_().f_46443_ || XuanweiService.isShared(source)) {
            return;
        }
        // Falls back to the sword spirit's independent owner when the source yields no attacker.
        LivingEntity owner = AbsoluteDamageService.attacker(source);
        if (owner == null) {
            owner = SwordSpiritTechniqueService.independentOwner(source);
        }
        if (!active(owner)) {
            return;
        }
        // The proxy is unwrapped only after the active check, so that check still looks at the
        // original attacker.
        owner = wearer(owner);
        double lost = BloodSeaMath.lost(before, after);
        // Self-damage, including a proxy hitting its own boss, an owner failing m_6084_, and a
        // zero or negative loss all add nothing.
        if (owner == wearer(victim) || !owner.m_6084_() || lost <= 0) {
            return;
        }
        // The new total is persisted first and the modifier is then rebuilt from it, so the tag
        // and the attribute agree before the loss is passed to m_5634_ as a float.
        double growth = BloodSeaMath.add(owner.getPersistentData().m_128459_(GROWTH), lost);
        owner.getPersistentData().m_128347_(GROWTH, growth);
        apply(owner, growth);
        owner.m_5634_((float)lost);
    }

    private static void apply(LivingEntity owner, double growth) {
        AttributeInstance attribute = owner.m_21051_(Attributes.f_22276_);
        if (attribute == null) {
            return;
        }
        attribute.m_22120_(MODIFIER);
        // A NaN, infinite or non-positive total leaves no growth modifier at all, which is how
        // apply(dead, 0) clears it.
        if (Double.isFinite(growth) && growth > 0) {
            attribute.m_22125_(new AttributeModifier(MODIFIER, "blood_sea_growth", growth, AttributeModifier.Operation.ADDITION));
        }
    }

    public static void confirmedDeath(LivingEntity dead) {
        if (dead.m_9236_().f_46443_) {
            return;
        }
        // Both the stored total and the live modifier are cleared, so growth starts over.
        dead.getPersistentData().m_128473_(GROWTH);
        apply(dead, 0);
    }

    @SubscribeEvent
    public static void clonePlayer(PlayerEvent.Clone event) {
        // A death clone loses all growth. Other clones copy the stored total and rebuild the
        // modifier on the new entity, since only the tag is copied here.
        if (event.isWasDeath()) {
            confirmedDeath(event.getEntity());
        } else {
            double growth = event.getOriginal().getPersistentData().m_128459_(GROWTH);
            event.getEntity().getPersistentData().m_128347_(GROWTH, growth);
            apply(event.getEntity(), growth);
        }
    }

    private BloodSeaService() {
    }
}
