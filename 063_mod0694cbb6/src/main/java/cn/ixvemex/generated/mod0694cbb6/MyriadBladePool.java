/*
 * Picks one random slash blade for the myriad boss and prepares it as a maxed, repaired, unsealed
 * single stack, or returns the empty stack. Candidate factories come from the configured list or,
 * by default, from every blade definition plus each slash blade item not covered by one.
 * Candidates are drawn without replacement until one yields a blade that passes preparation for
 * the chosen mode: plain, a domain form, or the omega form.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.Supplier;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.registry.slashblade.SlashBladeDefinition;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.registries.ForgeRegistries;

final class MyriadBladePool {
    static ItemStack choose(ServerLevel level, RandomSource random) {
        return choose(level, random, null);
    }

    static ItemStack choose(ServerLevel level, RandomSource random, ResourceLocation domain) {
        return choose(level, random, domain, false);
    }

    static ItemStack choose(ServerLevel level, RandomSource random, ResourceLocation domain, boolean omega) {
        if (omega && !MyriadOmegaForm.available()) {
            return ItemStack.f_41583_;
        }
        List<Supplier<ItemStack>> pool = new ArrayList<>();
        Registry<SlashBladeDefinition> named = level.m_9598_()
                .m_175515_(SlashBladeDefinition.REGISTRY_KEY);
        // The configured list applies only to plain mode; domain and omega picks always use the
        // full registries.
        List<? extends String> configured = domain == null && !omega
                ? MyriadBossConfig.BLADE_POOL.get() : List.of();
        if (configured.isEmpty()) {
            HashSet<ResourceLocation> representedItems = new HashSet<>();
            for (SlashBladeDefinition definition : named) {
                pool.add(definition::getBlade);
                representedItems.add(definition.getItemName());
            }
            for (Item item : ForgeRegistries.ITEMS) {
                // Skips any item whose key is a definition's item name, so that blade item is not
                // added a second time.
                if (item instanceof ItemSlashBlade && !representedItems.contains(
                        ForgeRegistries.ITEMS.getKey(item))) {
                    pool.add(item::m_7968_);
                }
            }
        } else for (String name : configured) {
            ResourceLocation id = ResourceLocation.m_135820_(name);
            // A configured name is tried first as a definition id and then as an item id; a name
            // that matches neither is ignored.
            SlashBladeDefinition definition = named.m_7745_(id);
            if (definition != null) {
                pool.add(definition::getBlade);
                continue;
            }
            Item item = ForgeRegistries.ITEMS.getValue(id);
            if (item instanceof ItemSlashBlade) pool.add(item::m_7968_);
        }
        while (!pool.isEmpty()) {
            // Removing the drawn factory shrinks the pool on every attempt, so there is at most
            // one try per candidate.
            Supplier<ItemStack> factory = pool.remove(random.m_188503_(pool.size()));
            ItemStack blade;
            try { blade = factory.get().m_41777_(); }
            catch (RuntimeException failure) {
                RepeatedWarnings.warn(RepeatedWarnings.Kind.BLADE_FACTORY,
                        "万剑化身跳过无法创建的拔刀剑", failure);
                continue;
            }
            ISlashBladeState state = BladeCompat.state(blade).orElse(null);
            if (state == null || !(blade.m_41720_() instanceof ItemSlashBlade)) continue;
            blade.m_41764_(1);
            state.setProudSoulCount(1_000_000);
            state.setKillCount(10_000);
            state.setDamage(0);
            state.setBroken(false);
            state.setSealed(false);
            if (!blade.m_41793_()) blade.m_41663_(Enchantments.f_44986_, 1);
            // Omega mode needs the omega preparation to succeed, and plain mode always accepts.
            // Domain mode needs the domain preparation and then a random effect, which is tried
            // only after preparation succeeds. A rejected blade moves the loop on to the next
            // candidate.
            if (omega ? MyriadOmegaForm.prepareBlade(state) : domain == null || (
                    MyriadDaoForm.prepareBlade(state, domain)
                            && MyriadDaoForm.addRandomEffect(state, random))) {
                state.setNonEmpty();
                blade.getShareTag();
                return blade;
            }
        }
        return ItemStack.f_41583_;
    }

    private MyriadBladePool() { }
}
