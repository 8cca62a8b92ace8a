/*
 * Copies a player's equipment and Curios inventory onto a boss and then keeps that gear working on
 * the boss's player proxy. capture writes non-main-hand slots and a Curios snapshot onto the boss;
 * restoreCurios later loads the snapshot into the proxy, and saveCurios reads it back out. tick
 * and curioModifiers run each tick for the proxy. Every public path checks that the curios mod is
 * loaded before it reaches the nested Curios class, which holds all direct Curios API calls.
 */
package cn.ixvemex.generated.mod0694cbb6;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.fml.ModList;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotAttribute;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;
import top.theillusivec4.curios.common.event.CuriosEventHandler;

public final class MyriadEquipment {
    private MyriadEquipment() {}

    public static void capture(MyriadSwordBoss boss, ServerPlayer source) {
        if (MyriadBossConfig.COPY_EQUIPMENT.get()) {
            // Every slot but the main hand is overwritten from the source's matching slot when
            // equipment copying is enabled.
            for (EquipmentSlot slot : EquipmentSlot.values()) if (slot != EquipmentSlot.MAINHAND) boss.m_8061_(slot, source.m_6844_(slot).m_41777_());
        }
        // The snapshot needs both the config flag and the curios mod; otherwise the boss's stored
        // snapshot is left as it was.
        if (MyriadBossConfig.COPY_CURIOS.get() && ModList.get().isLoaded("curios")) boss.setCuriosSnapshot(Curios.capture(source));
    }

    public static void restoreCurios(MyriadBossPlayer proxy, Tag snapshot) {
        // A null snapshot means nothing was captured, so the proxy's Curios inventory is left
        // alone.
        if (snapshot != null && ModList.get().isLoaded("curios")) Curios.restore(proxy, snapshot);
    }

    public static Tag saveCurios(MyriadBossPlayer proxy, Tag fallback) {
        // Without Curios the caller's fallback tag is returned, so an earlier snapshot keeps being
        // saved.
        return ModList.get().isLoaded("curios") ? Curios.save(proxy, fallback) : fallback;
    }

    public static void tick(MyriadBossPlayer proxy) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot == EquipmentSlot.MAINHAND) continue;
            ItemStack stack = proxy.m_6844_(slot);
            if (stack.m_41619_()) continue;
            // Runs the stack's per-tick item update with the slot's index and the selected flag
            // false.
            stack.m_41666_(proxy.m_9236_(), proxy, slot.m_20749_(), false);
            // Only armor-type slots also get the Forge armor tick.
            if (slot.m_20743_() == EquipmentSlot.Type.ARMOR) stack.m_41720_().onArmorTick(stack, proxy.m_9236_(), proxy);
        }
        if (ModList.get().isLoaded("curios")) Curios.tick(proxy);
    }

    public static Multimap<Attribute, AttributeModifier> curioModifiers(MyriadBossPlayer proxy) {
        return ModList.get().isLoaded("curios") ? Curios.modifiers(proxy) : ImmutableMultimap.of();
    }

    private static final class Curios {
        /**
         * One handler instance is shared by every proxy's tick.
         */
        private static final CuriosEventHandler HANDLER = new CuriosEventHandler();

        static Tag capture(ServerPlayer source) {
            // A source with no Curios inventory yields an empty compound, never null, so
            // restoreCurios still gets a tag.
            return CuriosApi.getCuriosInventory(source)
                    .map(h -> h.writeTag().m_6426_())
                    .orElseGet(CompoundTag::new);
        }

        static void restore(MyriadBossPlayer proxy, Tag snapshot) {
            // Does nothing if the proxy has no Curios inventory.
            CuriosApi.getCuriosInventory(proxy)
                    .ifPresent(h -> h.readTag(snapshot.m_6426_()));
        }

        static Tag save(MyriadBossPlayer proxy, Tag fallback) {
            // If the proxy has no Curios inventory, the fallback is returned instead of an empty
            // tag.
            return CuriosApi.getCuriosInventory(proxy)
                    .map(h -> h.writeTag().m_6426_())
                    .orElse(fallback);
        }

        static void tick(MyriadBossPlayer proxy) {
            // Builds a living tick event for the proxy and hands it straight to the Curios
            // handler.
            HANDLER.tick(new LivingEvent.LivingTickEvent(proxy));
        }

        static Multimap<Attribute, AttributeModifier> modifiers(MyriadBossPlayer proxy) {
            ImmutableMultimap.Builder<Attribute, AttributeModifier> out = ImmutableMultimap.builder();
            // Walks every slot of every curio group; empty stacks add nothing.
            CuriosApi.getCuriosInventory(proxy).ifPresent(h -> h.getCurios().forEach((id, group) -> {
                IDynamicStackHandler stacks = group.getStacks();
                for (int i = 0; i < stacks.getSlots(); i++) {
                    ItemStack stack = stacks.getStackInSlot(i);
                    if (stack.m_41619_()) continue;
                    // The render flag is read only when the index is inside the renders list, else
                    // it is false.
                    SlotContext context = new SlotContext(id, proxy, i, false, i < group.getRenders().size() && group.getRenders().get(i));
                    Multimap<Attribute, AttributeModifier> attributes =
                            CuriosApi.getAttributeModifiers(context, CuriosApi.getSlotUuid(context), stack);
                    attributes.forEach((attribute, modifier) -> {
                        // SlotAttribute entries are dropped, so only ordinary attribute modifiers
                        // are returned.
                        if (!(attribute instanceof SlotAttribute)) out.put(attribute, modifier);
                    });
                }
            }));
            return out.build();
        }
    }
}
