/*
 * Registers the awakening armor, the greatsword and a second single-stack sword, and keeps the set
 * enchanted and its bonus applied. gift builds a gift stack by index and upgrades it immediately.
 * A server-side player tick handler, running every 20 ticks, calls upgrade on three inventory
 * lists. When full reports all four armor pieces worn, the handler also refreshes two effects. The
 * Material enum supplies the values the armor items are constructed with.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "netsha_floral_boss")
public final class AwakeningEquipment {
    public static final RegistryObject<Item> HELMET = GeneratedMod.ITEMS.register("awakening_helmet", () -> new AwakeningArmorItem(ArmorItem.Type.HELMET));
    public static final RegistryObject<Item> CHEST = GeneratedMod.ITEMS.register("awakening_chestplate", () -> new AwakeningArmorItem(ArmorItem.Type.CHESTPLATE));
    public static final RegistryObject<Item> LEGS = GeneratedMod.ITEMS.register("awakening_leggings", () -> new AwakeningArmorItem(ArmorItem.Type.LEGGINGS));
    public static final RegistryObject<Item> BOOTS = GeneratedMod.ITEMS.register("awakening_boots", () -> new AwakeningArmorItem(ArmorItem.Type.BOOTS));
    public static final RegistryObject<Item> SWORD = GeneratedMod.ITEMS.register("awakening_greatsword", AwakeningGreatswordItem::new);
    public static final RegistryObject<Item> BOSS_SWORD = GeneratedMod.ITEMS.register("abyssal_greatsword", () -> new Item(new Item.Properties().m_41487_(1).m_41486_()));

    public static void initialize() {}
    /**
     * The list order fixes the gift indices: 0–3 are helmet, chestplate, leggings and boots, and 4
     * is the greatsword. Any other index makes List.get throw inside gift.
     */
    public static List<RegistryObject<Item>> gifts() { return List.of(HELMET, CHEST, LEGS, BOOTS, SWORD); }

    public static ItemStack gift(int slot) {
        ItemStack stack = new ItemStack(gifts().get(slot).get());
        upgrade(stack);
        return stack;
    }

    /**
     * Picks one enchantment for armor pieces and another for the greatsword, and returns early for
     * any other stack, including empty ones. The level is raised to the cap only when the current
     * level is below it, so the tick can call this repeatedly at no further effect.
     */
    static void upgrade(ItemStack stack) {
        Enchantment enchantment = stack.m_41720_() instanceof AwakeningArmorItem
                ? Enchantments.f_44965_
                : stack.m_150930_(SWORD.get()) ? Enchantments.f_44977_ : null;
        if (enchantment == null) return;
        // The cap is 100 for the greatsword and 4 for armor. For example, armor at level 2 is
        // rewritten to 4, while armor already at 5 is left at 5.
        int cap = stack.m_150930_(SWORD.get()) ? 100 : 4;
        if (EnchantmentHelper.m_44843_(enchantment, stack) < cap) {
            // Rewrites the whole enchantment map, so any other enchantments on the stack are kept.
            Map<Enchantment, Integer> all = EnchantmentHelper.m_44831_(stack);
            all.put(enchantment, cap);
            EnchantmentHelper.m_44865_(all, stack);
        }
    }

    /**
     * Each slot must hold exactly its matching set item; a set piece in the wrong slot fails the
     * check.
     */
    public static boolean full(LivingEntity player) {
        return player.m_6844_(EquipmentSlot.HEAD).m_150930_(HELMET.get())
                && player.m_6844_(EquipmentSlot.CHEST).m_150930_(CHEST.get())
                && player.m_6844_(EquipmentSlot.LEGS).m_150930_(LEGS.get())
                && player.m_6844_(EquipmentSlot.FEET).m_150930_(BOOTS.get());
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Runs once per 20 ticks, at the END phase, and only for server players. At tick count 40
        // it proceeds; at 41 it returns.
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player)
                || player.f_19797_ % 20 != 0) return;
        // Upgrades stacks in all three lists before the set check, so set items are enchanted even
        // while the set is incomplete.
        for (ItemStack stack : player.m_150109_().f_35974_) upgrade(stack);
        for (ItemStack stack : player.m_150109_().f_35975_) upgrade(stack);
        for (ItemStack stack : player.m_150109_().f_35976_) upgrade(stack);
        if (!full(player)) return;
        // The 80-tick duration outlasts the 20-tick interval, so the effect stays continuous while
        // the full set is worn. It is ambient and shows an icon but no particles.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 80, 3, true, false, true));
        MobEffectInstance regeneration = player.m_21124_(MobEffects.f_19605_);
        // Regeneration is reapplied at amplifier 2 for 100 ticks only when it is absent, weaker,
        // or at amplifier 2 with 40 ticks or fewer left. A stronger regeneration is not
        // overwritten, and amplifier 2 with 60 ticks left keeps running.
        if (regeneration == null || regeneration.m_19564_() < 2
                || regeneration.m_19564_() == 2 && regeneration.m_19557_() <= 40) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 100, 2, true, false, true));
        }
    }

    enum Material implements ArmorMaterial {
        INSTANCE;
        @Override public int m_266425_(ArmorItem.Type type) { return 1; }
        /**
         * The switch lists every armor type, so it needs no default branch.
         */
        @Override public int m_7366_(ArmorItem.Type type) { return switch (type) { case HELMET, BOOTS -> 6; case CHESTPLATE -> 12; case LEGGINGS -> 10; }; }
        @Override public int m_6646_() { return 25; }
        @Override public SoundEvent m_7344_() { return SoundEvents.f_11679_; }
        @Override public Ingredient m_6230_() { return Ingredient.f_43901_; }
        @Override public String m_6082_() { return "netsha_floral_boss:awakening"; }
        @Override public float m_6651_() { return 6.0F; }
        @Override public float m_6649_() { return 0.2F; }
    }
}
