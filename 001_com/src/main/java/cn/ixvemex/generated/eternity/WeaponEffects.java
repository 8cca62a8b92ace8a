/*
 * Decides on the server which damaged entities get a rift effect. Attack and damage events record
 * each pair of victim and damage source with an effect kind, and the damage event marks the entry
 * confirmed. At the end of every server tick, confirmed entries are sent once per victim, attacker
 * and kind through ScarRiftNetwork. Unconfirmed rend or heat entries are sent as well if the
 * victim's health has dropped. The list is then cleared. Kinds come from the attacker's item, from
 * a flag on arrows, or, for rend and heat damage, from an earlier pending attack on the same
 * victim.
 */
package cn.ixvemex.generated.eternity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.particles.DustColorTransitionOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

/** Server-side source tracking and scar-rift trigger/emission. */
@Mod.EventBusSubscriber(modid = "eternity", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WeaponEffects {
    /**
     * Kind codes shared with the client, which accepts 1..4 and draws kind 1 as a scar.
     */
    static final int NONE = 0;
    static final int SCAR = 1;
    static final int DAWN = 2;
    static final int AFTERGLOW = 3;
    static final int RIFTSTRING = 4;
    private static final ResourceKey<DamageType> REND = damageKey("rend");
    private static final ResourceKey<DamageType> HEAT = damageKey("heat_death");
    /**
     * Hits gathered within one server tick; cleared at the end of each tick and when the server
     * stops, and capped at 256 entries.
     */
    private static final List<PendingHit> PENDING = new ArrayList<>();
    private static final DustColorTransitionOptions SCAR_TRAIL =
            new DustColorTransitionOptions(new Vector3f(1.0F, 0.06F, 0.24F), new Vector3f(0.32F, 0.025F, 0.40F), 1.1F);
    private static final DustColorTransitionOptions DAWN_TRAIL =
            new DustColorTransitionOptions(new Vector3f(1.0F, 0.98F, 0.80F), new Vector3f(1.0F, 0.60F, 0.15F), 1.0F);
    private static final DustColorTransitionOptions AFTERGLOW_TRAIL =
            new DustColorTransitionOptions(new Vector3f(0.20F, 1.0F, 0.94F), new Vector3f(0.48F, 0.12F, 0.80F), 1.1F);

    private WeaponEffects() {}

    private static ResourceKey<DamageType> damageKey(String path) {
        return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("eternity", path));
    }

    /**
     * Only items in the eternity namespace map to a kind, and scarred_edge counts only once its
     * EternityScarStage tag reaches 5. RIFTSTRING is never returned here.
     */
    static int kind(ItemStack stack) {
        if (stack.m_41619_()) return NONE;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (id == null || !id.m_135827_().equals("eternity")) return NONE;
        return switch (id.m_135815_()) {
            case "scarred_edge" -> stack.m_41782_() && stack.m_41783_().m_128451_("EternityScarStage") >= 5 ? SCAR : NONE;
            case "first_light" -> DAWN;
            case "afterglow" -> AFTERGLOW;
            default -> NONE;
        };
    }

    /**
     * Any kind other than DAWN or AFTERGLOW, NONE included, falls back to the scar trail.
     */
    static ParticleOptions trail(int kind) {
        return kind == DAWN ? DAWN_TRAIL : kind == AFTERGLOW ? AFTERGLOW_TRAIL : SCAR_TRAIL;
    }

    private static int sourceKind(LivingEntity victim, DamageSource source) {
        if (source.m_7640_() instanceof AbstractArrow arrow && arrow.getPersistentData().m_128471_("EternityRiftstringArrow")) {
            return RIFTSTRING;
        }
        if (source.m_276093_(REND) || source.m_276093_(HEAT)) {
            // Scans newest first for a pending attack-type hit on the same victim, by the same
            // attacker, from a DAWN or AFTERGLOW weapon, so that follow-up rend or heat damage
            // takes on that kind. Without one, heat defaults to DAWN and rend to RIFTSTRING.
            for (int i = PENDING.size() - 1; i >= 0; i--) {
                PendingHit parent = PENDING.get(i);
                if (parent.target == victim && parent.source.m_7639_() == source.m_7639_()
                        && (parent.source.m_276093_(DamageTypes.f_268464_) || parent.source.m_276093_(DamageTypes.f_268566_))
                        && (parent.kind == DAWN || parent.kind == AFTERGLOW)) return parent.kind;
            }
            return source.m_276093_(HEAT) ? DAWN : RIFTSTRING;
        }
        if ((source.m_276093_(DamageTypes.f_268464_) || source.m_276093_(DamageTypes.f_268566_))
                && source.m_7640_() instanceof LivingEntity attacker) return kind(attacker.m_21205_());
        return NONE;
    }

    /**
     * Matches the victim and the DamageSource object by identity, so the attack and damage events
     * of one hit share a single entry. A new entry is made only for a nonzero kind and only while
     * fewer than 256 are pending.
     */
    private static PendingHit remember(LivingEntity victim, DamageSource source) {
        for (PendingHit hit : PENDING) if (hit.target == victim && hit.source == source) return hit;
        int sourceKind = sourceKind(victim, source);
        if (sourceKind != NONE && PENDING.size() < 256) {
            PendingHit hit = new PendingHit(victim, source, sourceKind);
            PENDING.add(hit);
            return hit;
        }
        return null;
    }

    /**
     * Runs at the highest priority and also receives cancelled attacks; the victim's health is
     * captured when the entry is first created.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void attack(LivingAttackEvent event) {
        // The negated comparison also rejects NaN amounts.
        if (!(event.getAmount() > 0.0F) || !(event.getEntity().m_9236_() instanceof ServerLevel)) return;
        remember(event.getEntity(), event.getSource());
    }

    /**
     * At the lowest priority the amount has passed through the other handlers, so an entry is
     * confirmed only if damage is still positive.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void hit(LivingDamageEvent event) {
        if (event.getAmount() <= 0.0F || !(event.getEntity().m_9236_() instanceof ServerLevel)) return;
        PendingHit hit = remember(event.getEntity(), event.getSource());
        if (hit != null) hit.confirmed = true;
    }

    @SubscribeEvent
    public static void finishHits(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Set<VisualKey> emitted = new HashSet<>();
        for (PendingHit hit : PENDING) {
            // Entries are skipped unless the victim is in a server level and is either confirmed
            // or a rend/heat hit whose health fell below the recorded value.
            if (!(hit.target.m_9236_() instanceof ServerLevel level) || (!hit.confirmed
                    && (!(hit.source.m_276093_(REND) || hit.source.m_276093_(HEAT)) || hit.target.m_21223_() >= hit.health))) continue;
            // Sends at most one packet per victim, attacker and kind in each tick.
            if (!emitted.add(new VisualKey(hit.target, hit.source.m_7639_(), hit.kind))) continue;
            ScarRiftNetwork.send(level, hit.target, hit.kind);
            if (hit.kind == SCAR) {
                double x = hit.target.m_20185_(), y = hit.target.m_20186_() + hit.target.m_20206_() * 0.55D, z = hit.target.m_20189_();
                // Scar hits also spawn dust and a second particle burst at 0.55 of the victim's
                // height.
                level.m_8767_(trail(SCAR), x, y, z, 18, 0.28D, 0.32D, 0.28D, 0.03D);
                level.m_8767_(ParticleTypes.f_123810_, x, y, z, 6, 0.18D, 0.22D, 0.18D, 0.035D);
            }
        }
        // Entries never outlive the tick in which they were recorded.
        PENDING.clear();
    }

    /**
     * Drops pending references to entities when the server stops.
     */
    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) { PENDING.clear(); }

    private record VisualKey(LivingEntity target, Entity attacker, int kind) {}

    /**
     * health is read once, at creation, and is the baseline for deciding whether an unconfirmed
     * rend or heat hit hurt the victim.
     */
    private static final class PendingHit {
        final LivingEntity target;
        final DamageSource source;
        final float health;
        final int kind;
        boolean confirmed;

        PendingHit(LivingEntity target, DamageSource source, int kind) {
            this.target = target;
            this.source = source;
            this.kind = kind;
            this.health = target.m_21223_();
        }
    }
}
