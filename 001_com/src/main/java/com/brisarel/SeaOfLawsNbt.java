/*
 * Filters a player's saved compound during load. sanitize passes the tag through unchanged unless
 * the load is trusted by SeaOfLawsRecovery, the player already holds the relic, or the saved
 * inventory lists the relic. In those cases it edits a copy: it may swap in the live inventory,
 * and it resets health, timers, food, effects and attribute values. afterLoad hands the player to
 * SeaOfLawsGuard.reconcile. Both methods take Object, and arguments that are not a Player or
 * CompoundTag pass through untouched.
 */
package com.brisarel;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * NBT gate for player loads: for relic holders, trusted recovery loads, or saves
 * that contain the relic, the incoming tag is replaced by a sanitized copy.
 */
public final class SeaOfLawsNbt {

    private SeaOfLawsNbt() { }

    /** Whether the raw saved inventory contains the relic. */
    private static boolean containsRelic(CompoundTag tag) {
        // Type 10 asks for compound entries, so inventory entries of any other tag type are not
        // examined.
        ListTag inv = tag.m_128437_("Inventory", 10);
        for (int i = 0; i < inv.size(); i++) {
            CompoundTag s = inv.m_128728_(i);
            // The id alone is not enough: an entry with Count 0 or less does not count as holding
            // the relic.
            if ("eternity:sea_of_laws".equals(s.m_128461_("id"))
                    && s.m_128445_("Count") > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a sanitized copy of {@code compound} for protected players, otherwise
     * {@code compound} unchanged.
     */
    public static Object sanitize(Object entity, Object compound) {
        if (!(entity instanceof Player player) || !(compound instanceof CompoundTag incoming)) {
            return compound;
        }

        if (!SeaOfLawsRecovery.trustedLoad(player) && !SeaOfLawsGuard.hasRelic(player)
                && !containsRelic(incoming)) {
            return compound;
        }

        // All edits go to this copy, so the incoming compound is left unchanged for the caller.
        CompoundTag tag = incoming.m_6426_();
        // A live relic holder on an untrusted load keeps their current inventory in place of the
        // saved one, and the saved ForgeCaps are dropped.
        if (SeaOfLawsGuard.hasRelic(player) && !SeaOfLawsRecovery.trustedLoad(player)) {
            tag.m_128365_("Inventory", player.m_150109_().m_36026_(new ListTag()));
            tag.m_128473_("ForgeCaps");
        }

        // Health is raised to at least 200 (200 if not finite); death/hurt timers,
        // air, fire, freezing, fall distance and food are reset.
        float health = tag.m_128457_("Health");
        // Example: 150 becomes 200, 350 stays 350, and NaN or infinity becomes 200.
        tag.m_128350_("Health", Float.isFinite(health) ? Math.max(200f, health) : 200f);
        tag.m_128376_("DeathTime", (short) 0);
        tag.m_128376_("HurtTime", (short) 0);
        tag.m_128405_("HurtByTimestamp", 0);
        tag.m_128376_("Air", (short) 300);
        tag.m_128376_("Fire", (short) -20);
        tag.m_128405_("TicksFrozen", 0);
        tag.m_128350_("FallDistance", 0f);
        // A negative or non-finite absorption is set to zero; a positive value is kept.
        float absorption = tag.m_128457_("AbsorptionAmount");
        if (!Float.isFinite(absorption) || absorption < 0f) {
            tag.m_128350_("AbsorptionAmount", 0f);
        }
        tag.m_128405_("foodLevel", 20);
        tag.m_128350_("foodSaturationLevel", 20f);
        tag.m_128350_("foodExhaustionLevel", 0f);

        ListTag effects = tag.m_128437_("ActiveEffects", 10);
        // Walks backwards so that remove(i) cannot shift entries that have not been visited yet;
        // entries that fail to parse into an effect are dropped as well.
        for (int i = effects.size() - 1; i >= 0; i--) {
            MobEffectInstance e = MobEffectInstance.m_19560_(effects.m_128728_(i));
            if (e == null || SeaOfLawsGuard.harmful(e.m_19544_())) effects.remove(i);
        }

        ListTag attrs = tag.m_128437_("Attributes", 10);
        for (int i = 0; i < attrs.size(); i++) {
            CompoundTag a = attrs.m_128728_(i);
            ResourceLocation id = ResourceLocation.m_135820_(a.m_128461_("Name"));
            // An attribute whose name does not resolve to a registered attribute is skipped,
            // leaving its base and modifiers exactly as saved.
            Attribute attr = (id == null) ? null : ForgeRegistries.ATTRIBUTES.getValue(id);
            if (attr == null) continue;
            a.m_128347_("Base", SeaOfLawsGuard.safeBase(attr, a.m_128459_("Base")));
            ListTag mods = a.m_128437_("Modifiers", 10);
            for (int j = mods.size() - 1; j >= 0; j--) {
                CompoundTag m = mods.m_128728_(j);
                // A modifier is removed for a harmful amount, an Operation outside 0 to 2, or a
                // missing UUID; a missing Operation reads as 0 and is kept.
                if (SeaOfLawsGuard.harmfulAmount(attr, m.m_128459_("Amount"))
                        || m.m_128451_("Operation") < 0
                        || m.m_128451_("Operation") > 2
                        || !m.m_128403_("UUID")) {
                    mods.remove(j);
                }
            }
        }
        return tag;
    }

    /** Reconciles the player's relic state after loading. */
    public static void afterLoad(Object entity) {
        if (entity instanceof Player player) {
            SeaOfLawsGuard.reconcile(player);
        }
    }
}
