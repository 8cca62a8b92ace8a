package cn.ixvemex.generated.slashbladecasket.compat;

import cn.ixvemex.generated.slashbladecasket.CabinetData;

import java.util.List;

import mods.flammpfeil.slashblade.capability.slashblade.BladeStateAccess;
import mods.flammpfeil.slashblade.capability.slashblade.BladeStateData;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Focused SlashBlade API surface. */
public final class BladeCompat {
    public record Effect(ResourceLocation id, String display) {
        public String label() { return display; }
    }

    /**
     * A blade must be a single, non-empty SlashBlade item; stacked counts are rejected.
     */
    public static boolean isBlade(ItemStack stack) {
        return !stack.isEmpty() && stack.getCount() == 1 && stack.getItem() instanceof ItemSlashBlade;
    }

    public static int kills(ItemStack blade) {
        return BladeStateAccess.getData(blade).map(BladeStateData::killCount).orElse(0);
    }

    public static void addKill(ItemStack blade) {
        if (!isBlade(blade)) return;
        // The kill count saturates at Integer.MAX_VALUE instead of wrapping to a negative value.
        BladeStateAccess.of(blade).ifPresent(s -> s.setKillCount(s.getKillCount() == Integer.MAX_VALUE ? Integer.MAX_VALUE : s.getKillCount() + 1));
        // The cabinet's own runtime kill tally is advanced alongside the blade state.
        CabinetData.setBladeRuntime(blade, CabinetData.bladeRuntime(blade).addKill());
    }

    /**
     * Each effect id becomes the key "se.<namespace>.<path>"; a blade without state yields an
     * empty list.
     */
    public static List<Effect> effects(ItemStack blade) {
        return BladeStateAccess.getData(blade).map(d -> d.specialEffects().stream()
                .map(id -> new Effect(id, Component.translatable("se." + id.getNamespace() + "." + id.getPath()).getString()))
                .toList()).orElse(List.of());
    }

    private BladeCompat() {}
}
