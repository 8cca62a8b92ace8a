/*
 * Decides which of the mod's registered items appear in creative tabs. visible accepts an item
 * only when its registry entry is named in BASE or belongs to WarEquipment.MATERIALS,
 * WarEquipment.EQUIPMENT or WarContent.EGGS. display feeds the accepted items into a tab output.
 * filter runs at the lowest priority on every tab build: it strips every stack registered under
 * netsha_floral_boss and re-adds the accepted ones only when the tab being built is NETSHA_TAB, so
 * earlier listeners cannot leave the mod's items in other tabs.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "netsha_floral_boss", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class CreativeCatalog {
    /**
     * Names are compared with m_135815_ of each entry's id. An item missing from this set and from
     * the three collections checked in visible is hidden everywhere.
     */
    private static final Set<String> BASE = Set.of(
            "netsha_spawn_egg", "twisted_netsha_spawn_egg", "thornling_spawn_egg", "netsha_visitor_spawn_egg",
            "field_guide", "war_field_guide", "forest_field_guide", "oath_field_guide",
            "oath_seed", "nocturne_seed", "twisted_seed",
            "netsha_greatsword", "twisted_greatsword", "thorn_amulet", "twisted_amulet", "thorn_heart",
            "realm_key", "oath_bell",
            "imperial_blade", "imperial_longbow", "thorn_halberd", "thorn_bow",
            "citadel_ivory", "citadel_slate", "citadel_thorn", "citadel_lumen", "battlefield_frame", "forest_frame", "citadel_frame");

    static boolean visible(Item item) {
        // Walks every registry entry on each call, so display, which calls this once per entry,
        // does work that grows with the square of the registry size.
        return GeneratedMod.ITEMS.getEntries().stream().anyMatch(entry -> entry.get() == item
                && (BASE.contains(entry.getId().m_135815_())
                || WarEquipment.MATERIALS.containsValue(entry)
                || WarEquipment.EQUIPMENT.contains(entry)
                || WarContent.EGGS.contains(entry)));
    }

    static void display(CreativeModeTab.Output output) {
        for (RegistryObject<Item> entry : GeneratedMod.ITEMS.getEntries()) {
            // Items go in with PARENT_TAB_ONLY, the same visibility filter uses when it re-adds
            // them.
            if (visible(entry.get())) output.m_245282_((ItemLike) entry.get(), CreativeModeTab.TabVisibility.PARENT_TAB_ONLY);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void filter(BuildCreativeModeTabContentsEvent event) {
        // Only NETSHA_TAB keeps any of the mod's items; for every other tab, retain stays empty
        // and the mod's stacks are just removed.
        boolean own = event.getTab() == GeneratedMod.NETSHA_TAB.get();
        var remove = new ArrayList<ItemStack>();
        var retain = new ArrayList<ItemStack>();
        for (Map.Entry<ItemStack, CreativeModeTab.TabVisibility> entry : event.getEntries()) {
            ItemStack stack = entry.getKey();
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            // Stacks with no registry key, or whose key's m_135827_ is anything else, are skipped
            // and left in the tab untouched.
            if (id == null || !id.m_135827_().equals("netsha_floral_boss")) continue;
            remove.add(stack);
            if (own && visible(stack.m_41720_())) retain.add(stack);
        }
        // Removal waits until the loop over getEntries has finished, so the entries being iterated
        // are not changed mid-loop.
        remove.forEach(event.getEntries()::remove);
        // The accepted stacks are re-added only after all of them have been removed.
        retain.forEach(stack -> event.m_246267_(stack, CreativeModeTab.TabVisibility.PARENT_TAB_ONLY));
    }

    private CreativeCatalog() {
    }
}
