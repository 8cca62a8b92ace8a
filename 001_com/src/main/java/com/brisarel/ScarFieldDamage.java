package com.brisarel;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Lingering damage. A carve drains a strip of health from its target every server tick
 * until its duration runs out or its total is spent. Players holding a Sea of Laws relic,
 * or who owned one recently, are exempt.
 *
 * <p>It lowers the victim's health field directly rather than going through
 * {@code hurt()}, so armour, damage events and death handling are skipped; it never
 * takes a target below 1 health.
 */
@Mod.EventBusSubscriber(modid = "eternity", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ScarFieldDamage {

    /** Upper bound on the damage dealt per tick. */
    public static final float MAX_PER_TICK = 2000.0f;
    /** Upper bound on the total a single carve may deal. */
    public static final float MAX_TOTAL = 100_000.0f;

    /**
     * Looked up once on first use; after a failed lookup fieldFailed stays true and every later
     * call returns null without retrying.
     */
    private static Field healthField;
    private static boolean fieldFailed;

    /**
     * Immutable snapshot of one bleed: damage per tick, the game time it ends at, and the damage
     * still allowed.
     */
    private record Carve(float perTick, long expireAt, float remaining) {
    }

    /**
     * Both maps are keyed by entity UUID, and an entry is always added to or removed from both
     * together.
     */
    private static final Map<UUID, Carve> CARVES = new ConcurrentHashMap<>();
    private static final Map<UUID, LivingEntity> SUBJECTS = new ConcurrentHashMap<>();

    private ScarFieldDamage() {
    }

    /**
     * Bleed the target over the coming ticks. Carving the same victim again replaces the
     * earlier carve.
     */
    public static boolean carve(LivingEntity target, float amountPerTick, int durationTicks, float total) {
        // Client-side worlds and targets that are not alive are refused.
        if (target == null || target.m_9236_().m_5776_() || !target.m_6084_()) {
            return false;
        }
        if (field() == null || isProtected(target)) {
            return false;
        }
        // The rate is clamped to 0..MAX_PER_TICK, so a negative rate becomes 0 and the carve is
        // refused.
        float per = Math.min(MAX_PER_TICK, Math.max(0.0f, amountPerTick));
        if (per <= 0.0f || durationTicks <= 0) {
            return false;
        }
        // A zero or negative total means "as much as allowed", so MAX_TOTAL; for example total 450
        // stays 450, and 500000 becomes 100000.
        float cap = total <= 0.0f ? MAX_TOTAL : Math.min(MAX_TOTAL, total);
        // This is the target's own level clock, but onTick compares it with the overworld's clock,
        // so the two must stay in step.
        long now = target.m_9236_().m_46467_();
        // put() replaces any existing carve for this UUID; its remaining total is not added to the
        // new one.
        CARVES.put(target.m_20148_(), new Carve(per, now + durationTicks, cap));
        SUBJECTS.put(target.m_20148_(), target);
        return true;
    }

    /**
     * Take an immediate bite out of the target's health. Returns the amount actually
     * taken — 0 if the health field is unavailable or the target is missing or dead.
     */
    public static float bite(LivingEntity target, float amount) {
        Field field = field();
        if (field == null || target == null || !target.m_6084_()) {
            return 0.0f;
        }
        try {
            float current = field.getFloat(target);
            // The amount is clamped to 0..MAX_PER_TICK before the floor at 1 health is applied.
            float take = Math.min(MAX_PER_TICK, Math.max(0.0f, amount));
            // Never takes the last point of health: it eats down to 1 and stops there.
            take = Math.min(take, Math.max(0.0f, current - 1.0f));
            if (take <= 0.0f) {
                return 0.0f;
            }
            field.setFloat(target, current - take);
            // No hurt animation, no knockback, no armour.
            return take;
        } catch (Throwable ignored) {
            // Any reflection failure counts as nothing taken.
            return 0.0f;
        }
    }

    private static boolean isProtected(LivingEntity target) {
        if (target instanceof Player player) {
            // Either relic check is enough to exempt a player.
            return SeaOfLawsGuard.hasRelic(player) || SeaOfLawsOwnership.recentlyOwned(player);
        }
        return false;
    }

    /**
     * Runs at the lowest priority and only in the END phase, once per server tick.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || CARVES.isEmpty()) {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Same clock as carve(): every dimension shares the overworld's game time.
        long now = server == null ? 0L : server.m_129783_().m_46467_();

        Iterator<Map.Entry<UUID, Carve>> it = CARVES.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Carve> entry = it.next();
            Carve carve = entry.getValue();
            LivingEntity target = SUBJECTS.get(entry.getKey());
            // Carves are dropped when the target is gone or dead, the total is spent, or the
            // player has become protected.
            if (target == null || !target.m_6084_() || carve.remaining() <= 0.0f || isProtected(target)) {
                it.remove();
                SUBJECTS.remove(entry.getKey());
                continue;
            }
            if (carve.expireAt() > 0L && now >= carve.expireAt()) {
                it.remove();
                SUBJECTS.remove(entry.getKey());
                continue;
            }
            // The bite is limited to what remains; a target held at 1 health takes 0, so only
            // expiry ends that carve.
            float took = bite(target, Math.min(carve.perTick(), carve.remaining()));
            float left = carve.remaining() - took;
            if (left <= 0.0f) {
                it.remove();
                SUBJECTS.remove(entry.getKey());
            } else {
                // Records are immutable, so the entry is replaced; setValue through the iterator
                // writes it back into the map.
                entry.setValue(new Carve(carve.perTick(), carve.expireAt(), left));
            }
        }
    }

    private static Field field() {
        if (healthField == null && !fieldFailed) {
            try {
                Field f = ObfuscationReflectionHelper.findField(LivingEntity.class, "health");
                f.setAccessible(true);
                healthField = f;
            } catch (Throwable t) {
                fieldFailed = true;
            }
        }
        return healthField;
    }

    /**
     * Number of carves still running.
     */
    public static int active() {
        return CARVES.size();
    }
}
