/*
 * Defines a Curios cloak item whose stat bonuses, tooltip lines and abilities depend on its Kind.
 * The item registers itself as its own curio handler, can only be equipped in
 * MagicEquipment.CLOAK_SLOTS, and adds spell attribute modifiers only while worn there. The static
 * toggleOrb is a server-side action that flips the orb state stored by MagicEquipment. It also
 * reports the change, awards the toggle advancement through MagicAchievements, and syncs the new
 * state to the client, whose copy the tooltip then reads through ClientMagicToggleState.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public final class MagicCloakItem extends Item implements ICurioItem {
    private static final double FOCUS_HASTE = 0.2195121951219512;

    /**
     * Each constant pairs a registry id with flat spell-stat bonuses. A stat of zero adds no
     * modifier at all, so DEFLECT grants only 64 spell power.
     */
    public enum Kind {
        FOCUS("magic_focus_cloak", 32.0, FOCUS_HASTE, 0.08, 0.05, 0.0),
        DEFLECT("damage_deflect_cloak", 64.0, 0.0, 0.0, 0.0, 0.0),
        MASTER("magic_master_cloak", 128.0, 0.0, 0.0, 0.0, 0.45);

        private final String itemId;
        private final double spellPower;
        private final double spellHaste;
        private final double costReduction;
        private final double critChance;
        private final double critDamage;

        Kind(String itemId, double spellPower, double spellHaste,
             double costReduction, double critChance, double critDamage) {
            this.itemId = itemId;
            this.spellPower = spellPower;
            this.spellHaste = spellHaste;
            this.costReduction = costReduction;
            this.critChance = critChance;
            this.critDamage = critDamage;
        }

        public String itemId() {
            return itemId;
        }

        /**
         * Tooltip keys are built from the item id, for example
         * "tooltip.dimensional_mana.magic_focus_cloak.line1".
         */
        public String tooltipGroup() {
            return itemId;
        }
    }

    private final Kind kind;

    public MagicCloakItem(Properties properties, Kind kind) {
        super(properties);
        this.kind = kind;
        // The item acts as its own ICurioItem, so canEquip and getAttributeModifiers below are
        // what Curios consults for it.
        CuriosApi.registerCurio(this, this);
    }

    public Kind kind() {
        return kind;
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return MagicEquipment.CLOAK_SLOTS.contains(slotContext.identifier());
    }

    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(
            SlotContext slotContext, ResourceLocation uuid, ItemStack stack) {
        // Copies the default modifiers into a new multimap, so the additions below do not go into
        // the collection returned by the default method.
        Multimap<Holder<Attribute>, AttributeModifier> modifiers =
                HashMultimap.create(ICurioItem.super.getAttributeModifiers(slotContext, uuid, stack));
        // Even when placed in another slot, the cloak keeps only the default modifiers and gains
        // no spell stats.
        if (!MagicEquipment.CLOAK_SLOTS.contains(slotContext.identifier())) return modifiers;
        if (kind.spellPower > 0) {
            // Every bonus reuses the slot-supplied id. This does not clash, because each id is
            // attached to a different attribute.
            modifiers.put(SpellAttributes.SPELL_POWER, new AttributeModifier(
                    uuid, kind.spellPower, AttributeModifier.Operation.ADD_VALUE));
        }
        if (kind.spellHaste > 0) {
            modifiers.put(SpellAttributes.SPELL_HASTE, new AttributeModifier(
                    uuid, kind.spellHaste, AttributeModifier.Operation.ADD_VALUE));
        }
        if (kind.costReduction > 0) {
            modifiers.put(SpellAttributes.MANA_COST_REDUCTION, new AttributeModifier(
                    uuid, kind.costReduction, AttributeModifier.Operation.ADD_VALUE));
        }
        if (kind.critChance > 0) {
            modifiers.put(SpellAttributes.SPELL_CRIT_CHANCE, new AttributeModifier(
                    uuid, kind.critChance, AttributeModifier.Operation.ADD_VALUE));
        }
        if (kind.critDamage > 0) {
            modifiers.put(SpellAttributes.SPELL_CRIT_DAMAGE, new AttributeModifier(
                    uuid, kind.critDamage, AttributeModifier.Operation.ADD_VALUE));
        }
        return modifiers;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.dimensional_mana." + kind.tooltipGroup() + ".line1")
                .withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("tooltip.dimensional_mana." + kind.tooltipGroup() + ".line2")
                .withStyle(ChatFormatting.AQUA));
        // DEFLECT and MASTER get a third line. MASTER alone adds two more lines plus an orb status
        // line naming the toggle key bound on the client.
        if (kind == Kind.DEFLECT || kind == Kind.MASTER) {
            tooltip.add(Component.translatable("tooltip.dimensional_mana." + kind.tooltipGroup() + ".line3")
                    .withStyle(ChatFormatting.GOLD));
        }
        if (kind == Kind.MASTER) {
            tooltip.add(Component.translatable("tooltip.dimensional_mana." + kind.tooltipGroup() + ".line4")
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
            tooltip.add(Component.translatable("tooltip.dimensional_mana." + kind.tooltipGroup() + ".line5")
                    .withStyle(ChatFormatting.DARK_PURPLE));
            // Reads the client-side copy of the orb flag, which the sync payload sent by toggleOrb
            // keeps up to date.
            boolean enabled = ClientMagicToggleState.orbEnabled();
            tooltip.add(Component.translatable(
                    enabled
                            ? "tooltip.dimensional_mana.magic_master_cloak.orb_on"
                            : "tooltip.dimensional_mana.magic_master_cloak.orb_off",
                    Component.keybind("key.dimensional_mana.toggle_orb"))
                    .withStyle(enabled ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY));
        }
        tooltip.add(Component.translatable("tooltip.dimensional_mana.cloak.slots")
                .withStyle(ChatFormatting.DARK_GRAY));
    }

    /**
     * The cloak must be held in the main hand, not worn. Otherwise the player gets a red
     * action-bar message and nothing changes.
     */
    public static void toggleOrb(ServerPlayer player) {
        if (player == null) return;
        ItemStack held = player.getMainHandItem();
        if (!(held.getItem() instanceof MagicCloakItem cloak) || cloak.kind != Kind.MASTER) {
            player.displayClientMessage(Component.translatable("message.dimensional_mana.master_cloak_required")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        // The state is flipped first, so the message, sound and sync all reflect the value that
        // setOrbEnabled returns.
        boolean enabled = MagicEquipment.setOrbEnabled(player, !MagicEquipment.orbEnabled(player));
        MagicAchievements.onOrbToggled(player);
        player.displayClientMessage(Component.translatable(
                enabled ? "message.dimensional_mana.orb_enabled" : "message.dimensional_mana.orb_disabled",
                (int) Math.round(45.0))
                .withStyle(enabled ? ChatFormatting.GREEN : ChatFormatting.GRAY), true);
        MagicToggleSyncPayload.send(player);
        // Passing null as the player plays the sound to everyone nearby, including the toggling
        // player. Enabling uses a higher-pitched chime, and disabling uses a lower-pitched break
        // sound.
        player.level().playSound(null, player.blockPosition(),
                enabled ? SoundEvents.AMETHYST_BLOCK_CHIME : SoundEvents.AMETHYST_BLOCK_BREAK,
                SoundSource.PLAYERS, 0.9F, enabled ? 1.35F : 0.85F);
    }
}
