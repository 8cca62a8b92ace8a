/*
 * Gives the mod one place to read and change a SlashBlade capability state. state() fetches the
 * state from a stack and rewrites parts of it on the way out. The skin, effect and art setters
 * each write, read the value back, and throw when the state did not keep it; the skin and art
 * setters also restore the earlier value. Skin holds a model and texture pair and converts to and
 * from NBT, and namedSkins builds one Skin from every registered blade definition. nativeSe and
 * nativeSa report whether groups of AddonRegistries entries are all present.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.capability.slashblade.SimpleSlashBladeState;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.registry.SlashArtsRegistry;
import mods.flammpfeil.slashblade.registry.slashblade.RenderDefinition;
import mods.flammpfeil.slashblade.registry.slashblade.SlashBladeDefinition;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class BladeCompat {
    public static String status() { return "重锋 1.9.65 原生接口"; }
    /**
     * True only when every listed entry is present; the && chain stops at the first absent one.
     */
    public static boolean nativeSe() {
        return AddonRegistries.FORMLESS.isPresent()
                && AddonRegistries.PHASE_SLIDE.isPresent()
                && AddonRegistries.DISINTEGRATION.isPresent()
                && AddonRegistries.CHAOS_RELEASE.isPresent()
                && AddonRegistries.EVOLUTION_ECHO.isPresent()
                && AddonRegistries.UPRIGHT_SHADOW.isPresent()
                && AddonRegistries.ABSOLUTE_DAMAGE.isPresent()
                && AddonRegistries.ABSOLUTE_RETENTION.isPresent()
                && AddonRegistries.BUFF_RECURSION.isPresent()
                && AddonRegistries.FPS_POWER.isPresent()
                && AddonRegistries.ALL_GROWTH.isPresent()
                && AddonRegistries.SWORD_SPIRIT.isPresent()
                && AddonRegistries.SWORD_SPIRIT_SHURIKEN.isPresent()
                && AddonRegistries.SWORD_SPIRIT_SAW.isPresent()
                && AddonRegistries.SWORD_SPIRIT_TECHNIQUE.isPresent()
                && AddonRegistries.KUNPENG_WINGS.isPresent()
                && AddonRegistries.ABSOLUTE_HIT.isPresent()
                && AddonRegistries.CHAOS_STRIPPING.isPresent()
                && AddonRegistries.EARTHLY_FIRE.isPresent()
                && AddonRegistries.EARTHLY_WATER.isPresent()
                && AddonRegistries.EARTHLY_ROOT.isPresent()
                && AddonRegistries.EARTHLY_FASTING.isPresent()
                && AddonRegistries.EARTHLY_FOG.isPresent()
                && AddonRegistries.SLASH_ONE.isPresent()
                && AddonRegistries.DAO_LIGHT_ONE.isPresent();
    }
    public static boolean nativeSa() {
        return AddonRegistries.HATRED_MIRROR.isPresent()
                && AddonRegistries.CHAOS_BLADE_ART.isPresent()
                && AddonRegistries.CHUNK_DECONSTRUCTION.isPresent()
                && AddonRegistries.CHUNK_ORE_STRUCTURE.isPresent()
                && AddonRegistries.HONGMENG_REFINING.isPresent()
                && AddonRegistries.KUNPENG.isPresent()
                && AddonRegistries.WORLD_CLEAVING.isPresent()
                && AddonRegistries.SPIRIT_TRAVEL.isPresent();
    }

    /**
     * An empty stack or a missing capability gives an empty Optional, and SimpleSlashBladeState
     * instances are filtered out as if absent.
     */
    public static Optional<ISlashBladeState> state(ItemStack stack) {
        if (stack.m_41619_()) return Optional.empty();
        return stack.getCapability(ItemSlashBlade.BLADESTATE).resolve()
                .filter(state -> !(state instanceof SimpleSlashBladeState))
                .map(state -> {
                    if (GameEvents.isRemovedArt(state.getSlashArtsKey())) {
                        state.setSlashArtsKey(SlashArtsRegistry.NONE.getId());
                    }
                    if (state.hasSpecialEffect(GeneratedMod.SLASH_ONE)) {
                        state.removeSpecialEffect(GeneratedMod.SLASH_ONE);
                        state.addSpecialEffect(GeneratedMod.HONGMENG_LIETIAN);
                        state.setNonEmpty();
                    }
                    return state;
                });
    }

    public static Skin skin(ISlashBladeState state) {
        // A missing model or texture becomes a null component, which save() then leaves out.
        return new Skin(state.getModel().orElse(null), state.getTexture().orElse(null));
    }

    public static void apply(ISlashBladeState state, Skin value) {
        // The previous skin is captured first so that any failure below can write it back.
        Skin before = skin(state);
        try {
            state.setModel(value.model());
            state.setTexture(value.texture());
            // Record equality compares both components, nulls included, so a state that ignored
            // either setter is caught here.
            if (!value.equals(skin(state))) throw new IllegalStateException("此刀不允许修改外观");
            state.setNonEmpty();
        } catch (RuntimeException e) {
            // A failure during rollback is attached as suppressed to the first exception, which is
            // always rethrown. setNonEmpty is reached only after a verified change.
            try {
                state.setModel(before.model());
                state.setTexture(before.texture());
            } catch (RuntimeException rollback) { e.addSuppressed(rollback); }
            throw e;
        }
    }

    public static boolean hasEffect(ISlashBladeState state) {
        // Without an explicit id, the check is for FORMLESS.
        return hasEffect(state, GeneratedMod.FORMLESS);
    }
    public static boolean hasEffect(ISlashBladeState state, ResourceLocation effect) {
        return state.hasSpecialEffect(effect);
    }
    public static void effect(ISlashBladeState state, boolean enabled) {
        if (enabled) state.addSpecialEffect(GeneratedMod.FORMLESS);
        else state.removeSpecialEffect(GeneratedMod.FORMLESS);
        // Checks that the add or remove took effect. On a mismatch it throws without restoring the
        // previous effects, and setNonEmpty is skipped.
        if (hasEffect(state) != enabled) throw new IllegalStateException("此刀不允许修改特殊效果");
        state.setNonEmpty();
    }

    public static ResourceLocation art(ISlashBladeState state) { return state.getSlashArtsKey(); }
    public static void art(ISlashBladeState state, ResourceLocation id) {
        ResourceLocation previous = state.getSlashArtsKey();
        state.setSlashArtsKey(id);
        // Objects.equals handles a null key; on a mismatch the previous key is written back before
        // throwing.
        if (!Objects.equals(id, state.getSlashArtsKey())) {
            state.setSlashArtsKey(previous);
            throw new IllegalStateException("此刀不允许修改剑技");
        }
        state.setNonEmpty();
    }

    public static List<Skin> namedSkins(RegistryAccess access) {
        List<Skin> result = new ArrayList<>();
        // Without the blade definition registry the result is an empty list. Otherwise there is
        // one Skin per definition in iteration order, duplicates kept, returned as an unmodifiable
        // copy.
        access.m_6632_(SlashBladeDefinition.REGISTRY_KEY).ifPresent(registry -> {
            for (SlashBladeDefinition definition : registry) {
                RenderDefinition render = definition.getRenderDefinition();
                result.add(new Skin(render.getModelName(), render.getTextureName()));
            }
        });
        return List.copyOf(result);
    }

    private BladeCompat() {}

    public record Skin(ResourceLocation model, ResourceLocation texture) {
        /**
         * True only when both model and texture are non-null.
         */
        public boolean complete() { return model != null && texture != null; }
        /**
         * Null components are omitted, so the tag holds zero, one or both string keys.
         */
        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            if (model != null) tag.m_128359_("model", model.toString());
            if (texture != null) tag.m_128359_("texture", texture.toString());
            return tag;
        }
        /**
         * Reads the same two keys that save() writes and parses each one through
         * ResourceLocation.m_135820_.
         */
        public static Skin load(CompoundTag tag) {
            return new Skin(ResourceLocation.m_135820_(tag.m_128461_("model")),
                    ResourceLocation.m_135820_(tag.m_128461_("texture")));
        }
    }
}
