/*
 * A global loot modifier that, when enabled and a player killer is found, removes each listed item
 * stack the killer already owns at least as many of. The codec reads an items list and an optional
 * enabled flag. doApply finds the killer through killer, then ownedCount uses countIn to sum
 * matching counts over three inventory lists.
 */
package com.brisarel;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

import javax.annotation.Nonnull;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;

/**
 * 击杀者身上已有足够数量的所列物品时,把这些物品从掉落中移除。
 */
public class SkipOwnedRelicModifier extends LootModifier {

    /**
     * "items" is required and "enabled" defaults to true when it is absent.
     */
    public static final Codec<SkipOwnedRelicModifier> CODEC = RecordCodecBuilder.create(instance ->
            codecStart(instance).and(instance.group(
                    BuiltInRegistries.f_257033_.m_194605_().listOf()
                            .fieldOf("items").forGetter(m -> m.items),
                    Codec.BOOL.optionalFieldOf("enabled", true)
                            .forGetter(m -> m.enabled))).apply(instance, SkipOwnedRelicModifier::new));

    private final List<Item> items;
    private final boolean enabled;

    public SkipOwnedRelicModifier(LootItemCondition[] conditions, List<Item> items, boolean enabled) {
        super(conditions);
        this.items = items;
        this.enabled = enabled;
    }

    @Override
    @Nonnull
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // If the modifier is disabled, or no player killer is found, the loot list is returned
        // untouched.
        if (!enabled) {
            return generatedLoot;
        }
        Player killer = killer(context);
        if (killer == null) {
            return generatedLoot;
        }
        // 倒序遍历,便于按下标移除
        for (int i = generatedLoot.size() - 1; i >= 0; i--) {
            ItemStack stack = generatedLoot.get(i);
            if (!items.contains(stack.m_41720_())) {
                continue;
            }
            // Each stack is judged against its own count. A drop of 2 is removed only if the
            // killer owns 2 or more; owning 1 keeps the whole stack. Two separate drops of 1 are
            // both removed when 1 is owned.
            if (ownedCount(killer, stack.m_41720_()) >= stack.m_41613_()) {
                generatedLoot.remove(i);
            }
        }
        return generatedLoot;
    }

    /** 优先取最后造成伤害的玩家,否则取击杀实体(若为玩家)。 */
    private static Player killer(LootContext context) {
        // The last-damage player wins. The other parameter is used only if it is a Player.
        Player lastDamagePlayer = context.m_78953_(LootContextParams.f_81456_);
        if (lastDamagePlayer != null) {
            return lastDamagePlayer;
        }
        return context.m_78953_(LootContextParams.f_81458_) instanceof Player p ? p : null;
    }

    /** 统计主物品栏、盔甲栏与副手中该物品的数量。 */
    public static int ownedCount(Player player, Item item) {
        if (player == null || item == null) {
            return 0;
        }
        int n = 0;
        Inventory inv = player.m_150109_();
        // Only these three lists are summed; other containers are not counted.
        n += countIn(inv.f_35974_, item);
        n += countIn(inv.f_35975_, item);
        n += countIn(inv.f_35976_, item);
        return n;
    }

    private static int countIn(List<ItemStack> stacks, Item item) {
        int n = 0;
        for (ItemStack s : stacks) {
            if (s.m_150930_(item)) {
                n += s.m_41613_();
            }
        }
        return n;
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        // Returns the registered codec from ModLootModifiers, not CODEC directly.
        return ModLootModifiers.SKIP_OWNED_RELIC.get();
    }
}
