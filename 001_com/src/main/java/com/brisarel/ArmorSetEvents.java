/*
 * Applies armor-set bonuses as attribute modifiers and adjusts damage in hurt events, all driven
 * by how many pieces of a given armor material a player wears. On the server, the player-tick
 * handler calls refresh every 20 ticks. refresh counts Cosmic, Void, Scarweave and Spacetime
 * pieces and passes each bonus to setModifier, scarweaveModifier or spacetimeModifier, keyed by a
 * fixed UUID, so repeated refreshes replace a modifier instead of stacking it. The hurt handler
 * adds Cosmic life scar for attackers and applies Void cancellation or reduction for defenders.
 * Logout removes the Cosmic and Void modifiers. Every handler runs its body through
 * EventListenerGuard.run under a label.
 */
package com.brisarel;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * All armor-set bonuses are driven off how many pieces the player is wearing and are
 * re-applied every {@code RECALC_INTERVAL} ticks rather than per event.
 */
public final class ArmorSetEvents {

    /**
     * These are the four slots wornCount checks, so it returns a value from 0 to 4.
     */
    private static final EquipmentSlot[] ARMOR = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    /** Fixed, mod-owned attribute-modifier UUIDs so re-applying can replace-by-id cleanly. */
    private static final UUID COSMIC_DAMAGE_ID = UUID.fromString("a1d4e2f6-3b7c-4d21-9f0a-5c8e6b2a7d10");
    private static final UUID COSMIC_LUCK_ID = UUID.fromString("a1d4e2f6-3b7c-4d21-9f0a-5c8e6b2a7d11");
    private static final UUID VOID_HEALTH_ID = UUID.fromString("a1d4e2f6-3b7c-4d21-9f0a-5c8e6b2a7d12");

    private static final int RECALC_INTERVAL = 20;

    private ArmorSetEvents() {}

    /**
     * Counts the slots whose item is an ArmorItem with exactly this material; materials are
     * compared by identity. Empty slots and non-armor items add nothing.
     */
    public static int wornCount(Player player, ArmorMaterial material) {
        int count = 0;
        for (EquipmentSlot slot : ARMOR) {
            ItemStack stack = player.m_6844_(slot);
            if (stack.m_41720_() instanceof ArmorItem armor && armor.m_40401_() == material) {
                count++;
            }
        }
        return count;
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        EventListenerGuard.run("ArmorSetEvents.onPlayerTick", () -> onPlayerTickInner(event));
    }

    private static void onPlayerTickInner(TickEvent.PlayerTickEvent event) {
        // Each tick fires two phases, so returning on every phase but END keeps refresh to one run
        // per player tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (event.player instanceof ServerPlayer player) {
            // The check is a modulo on the level's m_46467_ value. Every server player is
            // therefore refreshed on the same tick, once every 20 of those values, and not on a
            // per-player schedule.
            if (player.m_9236_().m_46467_() % RECALC_INTERVAL != 0L) {
                return;
            }
            refresh(player);
        }
    }

    /**
     * Each Scarweave and Spacetime bonus has its own id, so setting or removing one modifier by id
     * never touches another bonus on the same attribute.
     */
    private static final UUID SCARWEAVE_MANA_ID = UUID.fromString("b1d47f22-8e35-4a90-9c66-3f0a7d15c2e8");
    private static final UUID SCARWEAVE_POWER_ID = UUID.fromString("c2e48a33-9f46-4ba1-ad77-4a1b8e26d3f9");
    private static final UUID SCARWEAVE_RESIST_ID = UUID.fromString("d3f59b44-a057-4cb2-be88-5b2c9f37e40a");
    private static final UUID SCARWEAVE_REGEN_ID = UUID.fromString("e406ac55-b168-4dc3-cf99-6c3da048f51b");
    private static final UUID SPACETIME_SPEED_ID = UUID.fromString("3a7c1d92-6b4e-4f18-9c25-8e0f5b2a7d31");
    private static final UUID SCARWEAVE_COOLDOWN_ID = UUID.fromString("f517bd66-c279-4ed4-da0a-7d4eb159062c");
    private static final UUID SCARWEAVE_CAST_SPEED_ID = UUID.fromString("0628ce77-d38a-4fe5-eb1b-8e5fc26a173d");

    public static void refresh(ServerPlayer player) {
        boolean cosmicEnabled = EternityConfig.get(EternityConfig.ARMOR_SET_COSMIC);
        boolean voidEnabled = EternityConfig.get(EternityConfig.ARMOR_SET_VOID);

        // When a set is disabled in config its count is forced to 0. The same modifier calls below
        // then remove that set's bonuses instead of skipping them.
        int cosmic = cosmicEnabled ? wornCount(player, ModArmorMaterials.COSMIC) : 0;
        int voidPieces = voidEnabled ? wornCount(player, ModArmorMaterials.VOID) : 0;
        int scarweave = wornCount(player, ModArmorMaterials.SCARWEAVE);
        int spacetime = wornCount(player, ModArmorMaterials.SPACETIME);

        spacetimeModifier(player, Attributes.f_22279_, SPACETIME_SPEED_ID, "eternity_spacetime_speed",
                spacetime * 0.025, spacetime > 0);

        boolean hasScarweaveBonus = scarweave > 0;
        boolean scarweaveFullSet = scarweave >= 4;
        // One to three Scarweave pieces scale linearly with the piece count, and a full set jumps
        // to tier 5. For example, 2 pieces give 50 max_mana, while 4 pieces give 125 max_mana and
        // 0.15 spell_power.
        double tier = scarweaveFullSet ? 5.0 : scarweave;
        scarweaveModifier(player, "max_mana", SCARWEAVE_MANA_ID, "eternity_scarweave_mana",
                tier * 25.0, hasScarweaveBonus);
        scarweaveModifier(player, "spell_power", SCARWEAVE_POWER_ID, "eternity_scarweave_power",
                tier * 0.03, hasScarweaveBonus);
        scarweaveModifier(player, "spell_resist", SCARWEAVE_RESIST_ID, "eternity_scarweave_resist",
                tier * 0.02, hasScarweaveBonus);
        scarweaveModifier(player, "mana_regen", SCARWEAVE_REGEN_ID, "eternity_scarweave_regen",
                tier * 0.1, hasScarweaveBonus);
        scarweaveModifier(player, "cooldown_reduction", SCARWEAVE_COOLDOWN_ID, "eternity_scarweave_cooldown",
                tier * 0.02, hasScarweaveBonus);
        scarweaveModifier(player, "casting_movespeed", SCARWEAVE_CAST_SPEED_ID, "eternity_scarweave_cast_speed",
                tier * 0.05, hasScarweaveBonus);

        // Two or three Cosmic pieces give the _2 amount (default 3.0), and four give the _4 amount
        // (default 7.0). The modifier stays applied for any non-zero value, so a configured
        // negative value is applied too.
        double cosmicDamage = 0;
        if (cosmic >= 4) {
            cosmicDamage = EternityConfig.get(EternityConfig.ARMOR_SET_COSMIC_ATTACK_4, 7.0);
        } else if (cosmic >= 2) {
            cosmicDamage = EternityConfig.get(EternityConfig.ARMOR_SET_COSMIC_ATTACK_2, 3.0);
        }
        setModifier(player, Attributes.f_22281_, COSMIC_DAMAGE_ID, "eternity_cosmic_attack",
                cosmicDamage, AttributeModifier.Operation.ADDITION, cosmicDamage != 0.0);
        setModifier(player, Attributes.f_22286_, COSMIC_LUCK_ID, "eternity_cosmic_luck",
                2.0, AttributeModifier.Operation.ADDITION, cosmic >= 4);

        double voidHealth = voidPieces >= 4 ? EternityConfig.get(EternityConfig.ARMOR_SET_VOID_HEALTH, 8.0) : 0.0;
        // Whether the health modifier was present is read before setModifier runs. That way the
        // clamp below only fires on the refresh that actually removes the modifier.
        boolean healthWasApplied = player.m_21051_(Attributes.f_22276_) != null
                && player.m_21051_(Attributes.f_22276_).m_22111_(VOID_HEALTH_ID) != null;
        setModifier(player, Attributes.f_22276_, VOID_HEALTH_ID, "eternity_void_health",
                voidHealth, AttributeModifier.Operation.ADDITION, voidHealth > 0.0);
        // Removing the bonus lowers max health but leaves current health unchanged, so current
        // health is cut back to the new maximum. For example, health 28 with max 28 becomes 20
        // once an 8.0 bonus is gone.
        if (voidHealth <= 0.0 && healthWasApplied && player.m_21223_() > player.m_21233_()) {
            player.m_21153_(player.m_21233_());
        }
    }

    /**
     * The Scarweave Harvest ratio for the number of Scarweave pieces the player is wearing.
     */
    public static double scarweaveHarvestRatio(Player player) {
        // Zero or one piece gives 0.0, two or three give 0.15, and four give 0.30.
        int count = wornCount(player, ModArmorMaterials.SCARWEAVE);
        if (count >= 4) {
            return 0.30;
        }
        return count >= 2 ? 0.15 : 0.0;
    }

    private static void scarweaveModifier(ServerPlayer player, String attributePath, UUID id,
                                            String name, double amount, boolean active) {
        // The attribute is looked up by id in the irons_spellbooks namespace. If nothing is
        // registered under that id, the bonus is silently skipped.
        Attribute attribute = ForgeRegistries.ATTRIBUTES.getValue(
                new ResourceLocation("irons_spellbooks", attributePath));
        if (attribute == null) {
            return;
        }
        setModifier(player, attribute, id, name, amount, AttributeModifier.Operation.ADDITION, active);
    }

    private static void spacetimeModifier(ServerPlayer player, Attribute attribute, UUID id,
                                           String name, double amount, boolean active) {
        // Unlike setModifier, this adds the modifier with m_22125_ and operation MULTIPLY_TOTAL.
        // Four Spacetime pieces give 4 * 0.025 = 0.1.
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance == null) {
            return;
        }
        // A non-positive amount counts as inactive, and the modifier is removed only if it is
        // present.
        if (!active || amount <= 0.0) {
            if (instance.m_22111_(id) != null) {
                instance.m_22120_(id);
            }
            return;
        }
        if (instance.m_22111_(id) == null) {
            instance.m_22125_(new AttributeModifier(id, name, amount, AttributeModifier.Operation.MULTIPLY_TOTAL));
        } else if (Math.abs(instance.m_22111_(id).m_22218_() - amount) > 1e-6) {
            instance.m_22120_(id);
            instance.m_22125_(new AttributeModifier(id, name, amount, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    /** Only re-applies when the amount actually changed or the modifier is being removed. */
    private static void setModifier(ServerPlayer player, Attribute attribute, UUID id, String name,
                                     double amount, AttributeModifier.Operation operation, boolean active) {
        // If the player has no instance of this attribute, nothing is added or removed.
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance == null) {
            return;
        }
        if (active) {
            AttributeModifier existing = instance.m_22111_(id);
            if (existing == null) {
                instance.m_22118_(new AttributeModifier(id, name, amount, operation));
            } else if (existing.m_22218_() != amount) {
                instance.m_22120_(id);
                instance.m_22118_(new AttributeModifier(id, name, amount, operation));
            }
        } else {
            instance.m_22120_(id);
        }
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        EventListenerGuard.run("ArmorSetEvents.onLivingHurt", () -> onLivingHurtInner(event));
    }

    private static void onLivingHurtInner(LivingHurtEvent event) {
        // Life scar applies only when the damage source's m_7639_ entity is a server player other
        // than the victim, the Cosmic set is enabled, and the attacker wears all four pieces. A
        // configured amount of 0 or less disables it.
        if (event.getSource().m_7639_() instanceof ServerPlayer attacker
                && attacker != event.getEntity()
                && EternityConfig.get(EternityConfig.ARMOR_SET_COSMIC)) {
            double lifeScar = EternityConfig.get(EternityConfig.ARMOR_SET_COSMIC_LIFE_SCAR, 1.0);
            if (lifeScar > 0.0 && wornCount(attacker, ModArmorMaterials.COSMIC) >= 4) {
                LifeScar.add(event.getEntity(), lifeScar, attacker);
            }
        }

        if (event.getEntity() instanceof ServerPlayer defender) {
            // With four Void pieces and immunity enabled, damage whose source is in
            // DamageTypeTags.f_268524_ is cancelled outright. The return skips the percentage
            // reduction below.
            if (EternityConfig.get(EternityConfig.ARMOR_SET_VOID)
                    && EternityConfig.get(EternityConfig.ARMOR_SET_VOID_PROJECTILE_IMMUNE)
                    && wornCount(defender, ModArmorMaterials.VOID) >= 4
                    && event.getSource().m_269533_(DamageTypeTags.f_268524_)) {
                event.setCanceled(true);
                return;
            }
            if (!EternityConfig.get(EternityConfig.ARMOR_SET_VOID)) {
                return;
            }
            int pieces = wornCount(defender, ModArmorMaterials.VOID);
            double reduction = 0;
            if (pieces >= 4) {
                reduction = EternityConfig.get(EternityConfig.ARMOR_SET_VOID_REDUCTION_4, 0.15);
            } else if (pieces >= 2) {
                reduction = EternityConfig.get(EternityConfig.ARMOR_SET_VOID_REDUCTION_2, 0.06);
            }
            if (reduction <= 0) {
                return;
            }
            // The reduction is capped at 90%, so a misconfigured value of 1.0 or more never
            // reduces damage to zero. With the default 0.15, a 10-damage hit becomes 8.5.
            if (reduction > 0.9) {
                reduction = 0.9;
            }
            event.setAmount((float) (event.getAmount() * (1.0 - reduction)));
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        EventListenerGuard.run("ArmorSetEvents.onLogout", () -> onLogoutInner(event));
    }

    private static void onLogoutInner(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only the Cosmic damage, Cosmic luck and Void health modifiers are removed here. Each
        // removal is skipped if the player has no instance of that attribute.
        if (event.getEntity() instanceof ServerPlayer player) {
            AttributeInstance damage = player.m_21051_(Attributes.f_22281_);
            if (damage != null) {
                damage.m_22120_(COSMIC_DAMAGE_ID);
            }
            AttributeInstance luck = player.m_21051_(Attributes.f_22286_);
            if (luck != null) {
                luck.m_22120_(COSMIC_LUCK_ID);
            }
            AttributeInstance health = player.m_21051_(Attributes.f_22276_);
            if (health != null) {
                health.m_22120_(VOID_HEALTH_ID);
            }
        }
    }

    /**
     * Returns 0.0 when the attribute instance or the modifier with this id is absent; otherwise it
     * returns that modifier's m_22218_ value.
     */
    public static double modifierAmount(Player player, Attribute attribute, UUID id) {
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance == null || instance.m_22111_(id) == null) {
            return 0.0;
        }
        return instance.m_22111_(id).m_22218_();
    }

    public static UUID cosmicDamageId() {
        return COSMIC_DAMAGE_ID;
    }
    public static UUID cosmicLuckId() {
        return COSMIC_LUCK_ID;
    }
    public static UUID voidHealthId() {
        return VOID_HEALTH_ID;
    }
}
