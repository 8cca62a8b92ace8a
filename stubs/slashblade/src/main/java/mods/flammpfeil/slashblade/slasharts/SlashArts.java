// Stand-in for SlashBlade's SlashArts: a slash art (SA) bound to a blade. Performing it (doArts) gives
// the combo state it starts, by the charge kind: the plain, "just" and "super" variants each map the
// user to a combo state's id; the span of a "just" charge. Arts live in SlashBlade's own registry (REGISTRY_KEY).
package mods.flammpfeil.slashblade.slasharts;

import java.util.function.Function;
import mods.flammpfeil.slashblade.registry.SlashArtsRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class SlashArts {
    public static final ResourceKey<Registry<SlashArts>> REGISTRY_KEY = ResourceKey.createRegistryKey(new ResourceLocation("slashblade", "slash_arts"));

    public enum ArtsType { Fail, Success, Jackpot, Super }

    private Function<LivingEntity, ResourceLocation> comboState;
    private Function<LivingEntity, ResourceLocation> comboStateJust;
    private Function<LivingEntity, ResourceLocation> comboStateSuper;

    public SlashArts(Function<LivingEntity, ResourceLocation> comboState) {
        this.comboState = comboState;
        this.comboStateJust = comboState;
        this.comboStateSuper = comboState;
    }

    private int proudSoulCost = 20;

    /** The proud souls the art costs. */
    public SlashArts setProudSoulCost(int cost) {
        this.proudSoulCost = cost;
        return this;
    }

    public int getProudSoulCost() {
        return proudSoulCost;
    }

    public SlashArts setComboStateJust(Function<LivingEntity, ResourceLocation> state) {
        this.comboStateJust = state;
        return this;
    }

    public SlashArts setComboStateSuper(Function<LivingEntity, ResourceLocation> state) {
        this.comboStateSuper = state;
        return this;
    }

    /** The combo state the art starts for the user, by how it was charged; NONE for a failed charge. */
    public ResourceLocation doArts(ArtsType type, LivingEntity user) {
        return switch (type) {
            case Fail -> SlashArtsRegistry.NONE_COMBO;
            case Jackpot -> comboStateJust.apply(user);
            case Super -> comboStateSuper.apply(user);
            default -> comboState.apply(user);
        };
    }

    /** Ticks after a full charge in which a release counts as "just" (as the NeoForge form's). */
    public static int getJustReceptionSpan(LivingEntity user) {
        return 5;
    }

    /** The art's registry name, or null for one not registered. */
    public static ResourceLocation getRegistryKey(SlashArts art) {
        return SlashArtsRegistry.REGISTRY.get().getKey(art);
    }
}
