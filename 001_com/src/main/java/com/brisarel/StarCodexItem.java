package com.brisarel;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.mojang.logging.LogUtils;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.item.Scroll;
import io.redspace.ironsspellbooks.item.SpellBook;
import io.redspace.ironsspellbooks.item.weapons.AttributeContainer;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;

import top.theillusivec4.curios.api.SlotContext;

/**
 * The Star Codex — an Iron's Spells spellbook.
 *
 * <p>Twelve spell slots and bonuses to spell power, max mana and cooldown
 * reduction. While it is carried, part of a cast's mana cost is paid with
 * health; see {@link SpellbookCompat#onCast}.</p>
 *
 * <p>Right-clicking the codex with a scroll in the other hand inscribes the
 * scroll's spells into it.</p>
 */
public class StarCodexItem extends SpellBook {

    /** Number of spell slots. */
    public static final int SPELL_SLOTS = 12;

    /** The codex's attribute bonuses. */
    public static final double SPELL_POWER_BONUS = 0.20D;
    /**
     * Flat max mana, added as is; the other two bonuses are multipliers on the base value.
     */
    public static final double MAX_MANA_BONUS = 150.0D;
    public static final double COOLDOWN_REDUCTION_BONUS = 0.10D;

    // Modifier ids for the held-item bonuses.
    private static final UUID SPELL_POWER_ID =
            UUID.fromString("8f3c1d92-5a4e-4b77-9c21-6d0e2f5a7b13");
    private static final UUID MAX_MANA_ID =
            UUID.fromString("1b7e4a35-9c62-4d18-8f70-3a5b9e2c4d61");
    private static final UUID COOLDOWN_ID =
            UUID.fromString("d4a92f60-7e13-4c85-b0a6-5f8d1c3e9b27");

    public StarCodexItem() {
        super(SPELL_SLOTS, new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)
                .m_41486_());
        withSpellbookAttributes(
                new AttributeContainer(AttributeRegistry.SPELL_POWER, SPELL_POWER_BONUS,
                        AttributeModifier.Operation.MULTIPLY_BASE),
                new AttributeContainer(AttributeRegistry.MAX_MANA, MAX_MANA_BONUS,
                        AttributeModifier.Operation.ADDITION),
                new AttributeContainer(AttributeRegistry.COOLDOWN_REDUCTION, COOLDOWN_REDUCTION_BONUS,
                        AttributeModifier.Operation.MULTIPLY_BASE));
    }

    /**
     * Makes sure the codex has a spell container when it is equipped.
     */
    @Override
    public void onEquip(top.theillusivec4.curios.api.SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
        // Runs on every equip; the spell container then exists before any cast or inscription
        // reads it.
        initializeSpellContainer(stack);
    }

    /**
     * Adds the codex's bonuses when held in the main hand or the offhand.
     */
    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        HashMultimap<Attribute, AttributeModifier> map = HashMultimap.create();
        // Keeps the parent's modifiers for the slot and adds the codex bonuses on top.
        map.putAll(super.m_7167_(slot));
        if (slot == EquipmentSlot.MAINHAND || slot == EquipmentSlot.OFFHAND) {
            var power = AttributeRegistry.SPELL_POWER.get();
            var mana = AttributeRegistry.MAX_MANA.get();
            var cooldown = AttributeRegistry.COOLDOWN_REDUCTION.get();
            // Each bonus is skipped on its own if its attribute resolved to null.
            if (power != null) {
                map.put(power, new AttributeModifier(SPELL_POWER_ID,
                        "eternity:star_codex_power", SPELL_POWER_BONUS,
                        AttributeModifier.Operation.MULTIPLY_BASE));
            }
            if (mana != null) {
                map.put(mana, new AttributeModifier(MAX_MANA_ID,
                        "eternity:star_codex_mana", MAX_MANA_BONUS,
                        AttributeModifier.Operation.ADDITION));
            }
            if (cooldown != null) {
                map.put(cooldown, new AttributeModifier(COOLDOWN_ID,
                        "eternity:star_codex_cooldown", COOLDOWN_REDUCTION_BONUS,
                        AttributeModifier.Operation.MULTIPLY_BASE));
            }
        }
        return map;
    }

    // ---- re-inscription -----------------------------------------------------

    @Override
    public boolean canEquipFromUse(SlotContext slotContext, ItemStack stack) {
        // With a scroll in hand, right-click inscribes instead of equipping the codex.
        if (slotContext.entity() instanceof Player player
                && (isScroll(player.m_21205_()) || isScroll(player.m_21206_()))) {
            return false;
        }
        return true;
    }

    private static boolean isScroll(ItemStack stack) {
        return stack.m_41720_() instanceof Scroll && ISpellContainer.isSpellContainer(stack);
    }

    /**
     * Right-clicking the codex with a scroll in the other hand inscribes the
     * scroll's spells the codex does not have yet. The scroll is used up unless
     * the player builds instantly.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack codex = player.m_21120_(hand);
        InteractionHand other = hand == InteractionHand.MAIN_HAND
                ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        ItemStack scroll = player.m_21120_(other);
        if (!isScroll(scroll)) {
            // Passing lets the normal spellbook use go ahead when the other hand holds no spell
            // scroll.
            return InteractionResultHolder.m_19098_(codex); // normal spellbook behavior
        }
        initializeSpellContainer(codex); // guarantee the codex side exists
        ISpellContainer target = ISpellContainer.get(codex);
        ISpellContainer source = ISpellContainer.get(scroll);
        if (target == null || source == null || source.isEmpty()) {
            return InteractionResultHolder.m_19098_(codex);
        }
        // Only the server side changes items; the client returns success too, so both sides agree
        // the use happened.
        if (!level.f_46443_) {
            int inscribed = 0;
            try {
                int count = source.getActiveSpellCount();
                for (int i = 0; i < count; i++) {
                    SpellData data = source.getSpellAtIndex(i);
                    if (data == null) {
                        continue;
                    }
                    AbstractSpell spell = data.getSpell();
                    if (spell == null || target.getIndexForSpell(spell) >= 0) {
                        // Spells are matched by identity, not level, so a higher-level scroll
                        // never upgrades a spell already inscribed.
                        continue; // already inscribed at some level — no duplicates
                    }
                    // A failed add is skipped; it is not counted, and the loop goes on.
                    if (target.addSpell(spell, data.getLevel(), /* not withdrawable */ true, codex)) {
                        inscribed++;
                    }
                }
            } catch (Throwable t) {
                // Both items are left untouched.
                LogUtils.getLogger()
                        .warn("[eternity] inscribing into the star codex failed: {}", t.toString());
                // Nothing is saved and no cooldown is set, so the player can simply try again.
                return InteractionResultHolder.m_19098_(codex);
            }
            if (inscribed > 0) {
                // The codex's stack data is written only when something was added; the scroll is
                // spent at most once per use.
                target.save(codex);
                if (!player.m_150110_().f_35937_) {
                    scroll.m_41774_(1); // the scroll's inscription is spent
                }
                ModSounds.playTo((ServerPlayer) player, ModSounds.SCAR_APPLIED, 0.8F, 1.15F);
            }
            // The 10-tick cooldown applies even when nothing was inscribed.
            player.m_36335_().m_41524_(this, 10); // brief anti-spam cooldown
        }
        return InteractionResultHolder.m_19090_(codex);
    }

    // ---- formatted bonuses ------------------------------------------------------

    public static String powerPercent() {
        return String.format(Locale.ROOT, "%.0f", SPELL_POWER_BONUS * 100.0D);
    }

    public static String cooldownPercent() {
        return String.format(Locale.ROOT, "%.0f", COOLDOWN_REDUCTION_BONUS * 100.0D);
    }

    public static String manaFlat() {
        return String.format(Locale.ROOT, "%.0f", MAX_MANA_BONUS);
    }
}
