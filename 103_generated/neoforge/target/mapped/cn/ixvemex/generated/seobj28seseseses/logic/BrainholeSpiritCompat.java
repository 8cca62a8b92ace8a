package cn.ixvemex.generated.seobj28seseseses.logic;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;

/**
 * Soft bridge to an optional add-on, resolved by reflection so this class loads and runs without
 * that mod present.
 */
public final class BrainholeSpiritCompat {
    public static final String MOD_ID = "slashblade_brainhole_sa_se";
    private static final String PACKAGE = "cn.ixvemex.generated.mod0694cbb6.";
    private static boolean probed, available, warned;
    private static Method bladeState, broken, sealed, layers, shurikenLayers, sawActive, enabledEffect, config, enabled, seEnabled, hit, hitNoKnockback, removeTechnique;

    public static boolean available() {
        // Probing happens once; after any failure the class stays unavailable for the rest of the
        // session and never retries.
        if (!probed) {
            probed = true;
            // Returns false before any reflection, so class lookups are never attempted when the
            // mod is absent.
            if (!ModList.get().isLoaded(MOD_ID)) return false;
            try {
                bladeState = Class.forName(PACKAGE + "BladeCompat").getMethod("state", ItemStack.class);
                Class<?> state = Class.forName("mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState");
                broken = state.getMethod("isBroken");
                sealed = state.getMethod("isSealed");
                layers = Class.forName(PACKAGE + "SwordSpiritService").getMethod("layers", ItemStack.class);
                shurikenLayers = Class.forName(PACKAGE + "SwordSpiritShurikenService").getMethod("layers", ItemStack.class);
                sawActive = Class.forName(PACKAGE + "SwordSpiritSawService").getMethod("active", ItemStack.class);
                enabledEffect = Class.forName(PACKAGE + "AddonData").getMethod("effectEnabled", ResourceLocation.class);
                config = Class.forName(PACKAGE + "AddonConfig").getMethod("get");
                enabled = config.getReturnType().getMethod("enabled");
                seEnabled = config.getReturnType().getMethod("seEnabled");
                Class<?> combat = Class.forName(PACKAGE + "SwordSpiritCombat");
                hit = combat.getMethod("hit", ServerPlayer.class, LivingEntity.class, float.class);
                hitNoKnockback = combat.getMethod("hitNoKnockback", ServerPlayer.class, LivingEntity.class, float.class);
                removeTechnique = Class.forName(PACKAGE + "SwordSpiritTechniqueService").getMethod("remove", ServerPlayer.class);
                // Set only after every method resolved, so a partial lookup leaves all entry
                // points disabled.
                available = true;
            } catch (ReflectiveOperationException | LinkageError ex) { warn(ex); }
        }
        return available;
    }

    @SuppressWarnings("unchecked")
    public static int count(ItemStack blade, int kind) {
        // Every failure path returns 0, so callers can treat 0 as "no effect" without separate
        // error handling.
        if (!available() || blade.isEmpty()) return 0;
        try {
            Object settings = config.invoke(null);
            if (!(boolean) enabled.invoke(settings) || !(boolean) seEnabled.invoke(settings)) return 0;
            Object state = ((Optional<Object>) bladeState.invoke(null, blade)).orElse(null);
            if (state == null || (boolean) broken.invoke(state) || (boolean) sealed.invoke(state)) return 0;
            // Kind 2 selects the saw, 1 the shuriken; any other value falls back to the plain
            // spirit.
            String name = kind == 2 ? "sword_spirit_saw" : kind == 1 ? "sword_spirit_shuriken" : "sword_spirit";
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(MOD_ID, name);
            if (!SlashBladeBridge.specialEffects(blade).contains(id) || !(boolean) enabledEffect.invoke(null, id)) return 0;
            // Results are clamped: saw yields 0 or 1, shuriken 0 to 3, spirit 0 to 8; a layer
            // value of 12 returns 8, and -1 returns 0.
            return kind == 2 ? ((boolean) sawActive.invoke(null, blade) ? 1 : 0) : kind == 1 ? Math.max(0, Math.min(3, (int) shurikenLayers.invoke(null, blade))) : Math.max(0, Math.min(8, (int) layers.invoke(null, blade)));
        } catch (ReflectiveOperationException | LinkageError ex) { warn(ex); return 0; }
    }

    public static void hit(ServerPlayer source, LivingEntity target, float ratio, boolean noKnockback) {
        if (!available()) return;
        try { (noKnockback ? hitNoKnockback : hit).invoke(null, source, target, ratio); }
        catch (ReflectiveOperationException | LinkageError ex) { warn(ex); }
    }

    public static void release(ServerPlayer source) {
        if (!available()) return;
        try { removeTechnique.invoke(null, source); }
        catch (ReflectiveOperationException | LinkageError ex) { warn(ex); }
    }

    /**
     * Logs only the first failure so a per-tick caller cannot flood the log.
     */
    private static void warn(Throwable ex) {
        if (!warned) { warned = true; LogUtils.getLogger().warn("剑匣：可选剑灵兼容接口不可用，请核对附属版本", ex); }
    }
    private BrainholeSpiritCompat() {}
}
