/*
 * Implements every relic accessory with one item class, whose behaviour comes from the
 * Relics.Relic passed in. The relic supplies the slot, tier styling, attribute specs and
 * translation keys. Curios calls canEquip, getAttributeModifiers and onUnequip, and canEquip also
 * gates whether attribute modifiers apply. A few relic ids take special branches: "angel_crown"
 * clears a bonus on unequip, "universal_belt" adds a universal slot, and "choice_ring" toggles a
 * mode on use and shows it in its tooltip.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public final class RelicAccessoryItem extends Item implements ICurioItem {
    private static final Map<String, Integer> LINE_COUNTS = Map.ofEntries(
            Map.entry("green_amber_ring", 1), Map.entry("smuggler_ring", 2), Map.entry("venom_ring", 1),
            Map.entry("strength_charm", 2), Map.entry("moonlight_blessing", 2), Map.entry("blazing_blessing", 2),
            Map.entry("risk_bracelet", 2), Map.entry("choice_ring", 3), Map.entry("nameless_charm", 2),
            Map.entry("lost_charm", 1), Map.entry("bloodthirst_brooch", 1), Map.entry("serene_bracelet", 2),
            Map.entry("seraphis_charm", 2), Map.entry("cosetas_charm", 1), Map.entry("aurora_charm", 2),
            Map.entry("seal_blindfold", 1), Map.entry("mage_delight", 2), Map.entry("element_absorption_charm", 1),
            Map.entry("detective_charm", 1), Map.entry("universal_belt", 1), Map.entry("scarlet_spirit_charm", 2),
            Map.entry("angel_crown", 4), Map.entry("omniscient_shard", 2));

    private final Relics.Relic relic;

    public RelicAccessoryItem(Item.Properties properties, Relics.Relic relic) {
        super(properties);
        this.relic = relic;
        CuriosApi.registerCurio(this, this);
    }

    public Relics.Relic relic() {
        return this.relic;
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // A relic fits its own slot type and also any "universal" slot.
        return this.relic.slot().id().equals(slotContext.identifier())
                || "universal".equals(slotContext.identifier());
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        // The angel crown bonus is cleared only on the server and only for players; other wearers
        // have nothing to clear here.
        if ("angel_crown".equals(this.relic.id()) && slotContext.entity() instanceof Player player
                && !player.level().isClientSide) {
            RelicEffects.clearAngelBonus(player);
        }
    }

    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(
            SlotContext slotContext, ResourceLocation id, ItemStack stack) {
        Multimap<Holder<Attribute>, AttributeModifier> modifiers =
                HashMultimap.create(ICurioItem.super.getAttributeModifiers(slotContext, id, stack));
        // In a slot the relic does not accept, only the defaults come back, so no relic stats are
        // granted there.
        if (!canEquip(slotContext, stack)) {
            return modifiers;
        }
        for (Relics.AttributeSpec spec : this.relic.attributes()) {
            // Each modifier reuses the id that Curios supplies for the slot, so the same relic in
            // different slots gives distinct modifiers.
            modifiers.put(spec.attribute(), new AttributeModifier(id, spec.amount(), spec.operation()));
        }
        if ("universal_belt".equals(this.relic.id())) {
            // The universal belt adds +1.0 to the "universal" slot count, which opens one more
            // slot the relics above can use.
            CuriosApi.addSlotModifier(modifiers, "universal", id, 1.0D, AttributeModifier.Operation.ADD_VALUE);
        }
        return modifiers;
    }

    @Override
    public Component getName(ItemStack stack) {
        ChatFormatting color = this.relic.tier().color();
        // The tier decides the name colour and whether it is bold.
        if (this.relic.tier().bold()) {
            return Component.translatable(this.relic.nameKey()).withStyle(color, ChatFormatting.BOLD);
        }
        return Component.translatable(this.relic.nameKey()).withStyle(color);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        // Every relic except the choice ring passes, so right-clicking it does nothing.
        if (!"choice_ring".equals(this.relic.id())) {
            return InteractionResultHolder.pass(held);
        }
        if (!level.isClientSide) {
            // The mode is toggled and announced only on the server. The action-bar message and the
            // sound pitch (1.45 aggressive, 1.05 defensive) show the new state.
            boolean aggressive = RelicEffects.toggleChoiceMode(held);
            player.displayClientMessage(Component.translatable(aggressive
                    ? "message.dimensional_mana.relic.choice_ring.aggressive"
                    : "message.dimensional_mana.relic.choice_ring.defensive"), true);
            level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_CLUSTER_HIT,
                    SoundSource.PLAYERS, 0.7F, aggressive ? 1.45F : 1.05F);
        }
        // sidedSuccess reports success on the client, for the hand swing, and consume on the
        // server.
        return InteractionResultHolder.sidedSuccess(held, level.isClientSide);
    }

    @Override
    public void appendHoverText(
            ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.dimensional_mana.relic.header",
                        Component.translatable("tooltip.dimensional_mana.relic.slot." + this.relic.slot().id()))
                .withStyle(this.relic.tier().color()));
        int lines = LINE_COUNTS.getOrDefault(this.relic.id(), 1);
        for (int index = 1; index <= lines; index++) {
            tooltip.add(Component.translatable(relic.lineKey(index)).withStyle(ChatFormatting.GRAY));
        }
        // The current choice-ring mode is shown only when the tooltip context provides registries.
        if ("choice_ring".equals(this.relic.id()) && context.registries() != null) {
            tooltip.add(Component.translatable("message.dimensional_mana.relic.choice_ring.current",
                            Component.translatable(RelicEffects.choiceAggressive(stack)
                                    ? "message.dimensional_mana.relic.choice_ring.aggressive_name"
                                    : "message.dimensional_mana.relic.choice_ring.defensive_name"))
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
        }
        tooltip.add(Component.translatable(relic.obtainKey()).withStyle(ChatFormatting.DARK_GRAY));
    }

    public static boolean equippedBy(LivingEntity entity, String itemId) {
        // Delegates to RelicEffects.worn, so worn checks are decided in one place.
        return RelicEffects.worn(entity, itemId);
    }
}
