package com.brisarel;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Slowing aura around a relic holder. Every living non-player within {@link #RADIUS} has its
 * movement speed and attack damage reduced by a fraction, laid down as a {@code MULTIPLY_TOTAL}
 * modifier.
 *
 * <p>Marked entities are tracked with the tick they were last marked; any not re-marked within
 * {@link #EXPIRE} ticks is released during a later sweep.
 */
@Mod.EventBusSubscriber(modid = "eternity", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SeaOfLawsAura {

    public static final double RADIUS = 16.0D;
    /** −30% movement speed. */
    public static final double SPEED_CUT = -0.30D;
    /** −20% attack damage. */
    public static final double ATTACK_CUT = -0.20D;
    /**
     * A sweep every 10 ticks, with release after 40 ticks unmarked, gives a mob four sweeps to be
     * re-marked before it is freed.
     */
    private static final int REFRESH = 10;                 // re-apply every half-second
    private static final long EXPIRE = REFRESH * 4L;        // unmarked this long ⇒ released

    // Deterministic keys so re-adds replace, and the same ids can strip retroactively.
    private static final UUID SPEED_ID = UUID.fromString("5f1c9a70-2d84-4b31-8e07-6a92c4d1f8b3");
    private static final UUID ATTACK_ID = UUID.fromString("9b3e7c15-4a62-4d90-b7f1-2c85e0a63d47");
    private static final String SPEED_NAME = "eternity:sovereignty_aura_speed";
    private static final String ATTACK_NAME = "eternity:sovereignty_aura_attack";

    /** marked entity uuid → last-marked tick. */
    private static final Map<UUID, long[]> MARKED = new ConcurrentHashMap<>();
    /** marked entity uuid → entity (so a released entity can be stripped). */
    private static final Map<UUID, net.minecraft.world.entity.LivingEntity> SUBJECTS = new ConcurrentHashMap<>();

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_()) return;
        Player wielder = event.player;
        // The pattern match yields the ServerLevel needed for the entity query and also screens
        // out client levels.
        if (!(wielder.m_9236_() instanceof ServerLevel level)) return;
        long now = level.m_46467_();
        // The world clock is shared, so every player sweeps on the same ticks.
        if (now % REFRESH != 0) return; // paced — a sweep every 10 ticks, not every tick
        boolean guarded = SeaOfLawsGuard.hasRelic(wielder) || SeaOfLawsOwnership.recentlyOwned(wielder);
        // The box grows by 16 in every direction from the holder's bounding box, so it is a cube
        // rather than a sphere.
        AABB box = wielder.m_20191_().m_82400_(RADIUS);
        java.util.List<LivingEntity> nearby = guarded ? level.m_45976_(LivingEntity.class, box) : java.util.List.of();
        for (LivingEntity mob : nearby) {
            if (mob == wielder) continue;
            if (mob instanceof Player) continue;
            if (!mob.m_6084_()) continue;
            apply(mob, SPEED_ID, SPEED_NAME, Attributes.f_22279_, SPEED_CUT);
            apply(mob, ATTACK_ID, ATTACK_NAME, Attributes.f_22281_, ATTACK_CUT);
            // Several holders near one mob simply overwrite the same timestamp and entity entry.
            MARKED.put(mob.m_20148_(), new long[] { now }); // last-marked tick (boxed, mutable)
            SUBJECTS.put(mob.m_20148_(), mob);
        }
        // Release anything no longer marked (walked out of range).
        for (var e : MARKED.entrySet()) {
            // Expiry is checked on the sweep ticks of every player, whether a holder or not.
            if (now - e.getValue()[0] <= EXPIRE) continue;
            net.minecraft.world.entity.LivingEntity gone = SUBJECTS.remove(e.getKey());
            if (gone != null) clear(gone);
            MARKED.remove(e.getKey());
        }
    }

    private static void apply(net.minecraft.world.entity.LivingEntity mob, UUID id, String name,
                              Attribute attr, double amount) {
        AttributeInstance inst = mob.m_21051_(attr);
        if (inst == null) return; // target has no such attribute (a mob without attack damage)
        AttributeModifier existing = inst.m_22111_(id);
        // Re-add only when the cut changed (or missing).
        if (existing != null && Math.abs(existing.m_22218_() - amount) < 1.0E-4D) return;
        // The old modifier has to come off before adding, because adding a second one with the
        // same id is rejected.
        if (existing != null) inst.m_22120_(id);
        inst.m_22118_(new AttributeModifier(id, name, amount, AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    private static void clear(net.minecraft.world.entity.LivingEntity mob) {
        AttributeInstance speed = mob.m_21051_(Attributes.f_22279_);
        // Each removal is guarded by a lookup, so clearing a mob that never received a cut is
        // harmless.
        if (speed != null && speed.m_22111_(SPEED_ID) != null) speed.m_22120_(SPEED_ID);
        AttributeInstance attack = mob.m_21051_(Attributes.f_22281_);
        if (attack != null && attack.m_22111_(ATTACK_ID) != null) attack.m_22120_(ATTACK_ID);
    }

    private SeaOfLawsAura() {
    }
}
