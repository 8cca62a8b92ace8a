package com.brisarel;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Inscriptions carved into eligible items at the Scar Inscription Table. An item holds
 * one inscription at a time; applying another replaces it. Applying one costs Law
 * Precipitate and experience levels.
 *
 * <p>An inscription works only while its item is worn as armour or a curio, or held if
 * the item is tagged as handheld; every ability has its own cooldown (see
 * {@link ScarInscriptionEvents}).
 */
@Mod.EventBusSubscriber(modid = "eternity")
public final class ScarInscription {

    public static final String KEY = "EternityScarInscription";
    public static final int MATERIAL_COST = 32;
    public static final int LEVEL_COST = 5;

    /**
     * The item tag that decides which items can take an inscription at all.
     */
    public static final TagKey<Item> ELIGIBLE =
            TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("eternity", "scar_inscribable"));
    /** Items with this tag also grant their inscription while held. */
    public static final TagKey<Item> HANDHELD =
            TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("eternity", "scar_inscription_handheld"));

    private ScarInscription() {}

    public enum Ability {
        RUPTURE("rupture"),
        REPRIEVE("reprieve"),
        STARSTRIDE("starstride");

        public final String id;

        Ability(String id) {
            this.id = id;
        }

        public Component title() {
            return Component.m_237115_("inscription.eternity." + id);
        }

        public Component description() {
            return Component.m_237115_("inscription.eternity." + id + ".desc");
        }
    }

    public static boolean eligible(ItemStack stack) {
        // Items must carry the ELIGIBLE tag.
        if (stack.m_41619_() || !stack.m_204117_(ELIGIBLE)) {
            return false;
        }
        // The Scarred Edge only qualifies at its final stage.
        return !stack.m_150930_(ModItems.SCARRED_EDGE.get()) || ScarredEdgeItem.stageOf(stack) == 5;
    }

    public static Ability ability(ItemStack stack) {
        // Returns null for stacks without a tag or with an unknown or missing Ability id.
        if (stack.m_41619_() || !stack.m_41782_()) {
            return null;
        }
        // m_128469_ yields an empty compound when KEY is absent, so the lookup falls through to
        // null, never to an exception.
        String name = stack.m_41783_().m_128469_(KEY).m_128461_("Ability");
        for (Ability value : Ability.values()) {
            if (value.id.equals(name)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Overwrites KEY with a fresh compound, so any earlier inscription is replaced rather than
     * merged.
     */
    public static void apply(ItemStack stack, Ability ability) {
        CompoundTag inscription = new CompoundTag();
        inscription.m_128359_("Ability", ability.id);
        stack.m_41784_().m_128365_(KEY, inscription);
    }

    /**
     * Eligibility is checked again, so an inscribed Scarred Edge that is no longer at stage 5
     * grants nothing.
     */
    private static boolean matches(ItemStack stack, Ability ability) {
        return eligible(stack) && ability(stack) == ability;
    }

    /** True when the player bears the ability through worn armour, a curio, or a handheld item. */
    public static boolean active(Player player, Ability ability) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = player.m_6844_(slot);
            // Armour slots count only when the item is armour meant for that exact slot; hand
            // slots need the HANDHELD tag.
            if (slot.m_20743_() == EquipmentSlot.Type.ARMOR) {
                if (stack.m_41720_() instanceof ArmorItem armor
                        && armor.m_40402_() == slot
                        && matches(stack, ability)) {
                    return true;
                }
            } else if (stack.m_204117_(HANDHELD) && matches(stack, ability)) {
                return true;
            }
        }
        // Curios are checked after equipment and need only eligibility and a matching ability.
        for (ItemStack stack : CurioCompat.wornCurioStacks(player)) {
            if (matches(stack, ability)) {
                return true;
            }
        }
        return false;
    }

    @SubscribeEvent
    public static void tooltip(ItemTooltipEvent event) {
        Ability ability = ability(event.getItemStack());
        if (ability != null) {
            event.getToolTip().add(Component.m_237110_("inscription.eternity.current", ability.title())
                    .m_130940_(ChatFormatting.LIGHT_PURPLE));
            event.getToolTip().add(ability.description().m_6881_().m_130940_(ChatFormatting.GRAY));
            event.getToolTip().add(Component.m_237115_("inscription.eternity.equip")
                    .m_130940_(ChatFormatting.DARK_GRAY));
        } else if (eligible(event.getItemStack())) {
            event.getToolTip().add(Component.m_237115_("inscription.eternity.available")
                    .m_130940_(ChatFormatting.DARK_PURPLE));
        }
    }
}
