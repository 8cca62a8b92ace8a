package com.brisarel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.config.SpellConfigManager;
import io.redspace.ironsspellbooks.api.events.SpellOnCastEvent;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.registries.ItemRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;

/**
 * Iron's Spells 'n Spellbooks integration for the Star Codex.
 *
 * <p>While the codex is carried, a share of a cast's mana cost is paid with
 * health instead. The caster is never taken below 1 health; whatever health
 * cannot cover is charged back as mana.</p>
 */
public final class SpellbookCompat {

    private static final Logger LOGGER = LogUtils.getLogger();

    public static final String IRONS_MODID = "irons_spellbooks";

    /** The fraction of a cast's mana paid as health — 30%. */
    public static final double MANA_DISCOUNT = 0.30D;

    private SpellbookCompat() {}

    // ---- probes ---------------------------------------------------------------

    public static boolean isLoaded() {
        // Every path that touches the library's types checks this first.
        return ModList.get().isLoaded(IRONS_MODID);
    }

    // ---- receipts ---------------------------------------------------------------

    /** Number of casts the codex has discounted. */
    private static volatile int castCount = 0;

    /** The last health the codex took. */
    private static volatile float lastHealthPaid = 0.0F;

    public static int castCount() {
        return castCount;
    }

    public static float lastHealthPaid() {
        return lastHealthPaid;
    }

    public static void resetStats() {
        castCount = 0;
        lastHealthPaid = 0.0F;
    }

    /** Whether the player carries the Star Codex in either hand or a curio slot. */
    public static boolean isHolding(ServerPlayer player) {
        RegistryObject<Item> codex = ModItems.SPELLBOOK;
        if (codex == null) {
            return false;
        }
        // Either hand counts; curio slots are checked only if neither hand holds the codex.
        if (player.m_21205_().m_150930_(codex.get()) || player.m_21206_().m_150930_(codex.get())) {
            return true;
        }
        // An empty stack from the curio search means the codex is not carried there.
        return !CurioCompat.findCurioStack(player, codex.get()).m_41619_();
    }

    // ---- the codex: mana into health -----------------------------------------

    @SubscribeEvent
    public static void onCast(SpellOnCastEvent event) {
        EventListenerGuard.run("SpellbookCompat.onCast", () -> onCastInner(event));
    }

    private static void onCastInner(SpellOnCastEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer caster)
                || !EternityConfig.get(EternityConfig.SPELLBOOK_ENABLED)) {
            return;
        }
        // Only while the codex is carried.
        if (!isHolding(caster)) {
            return;
        }
        int original = event.getManaCost();
        // Free or negative costs are left alone and not counted as discounted casts.
        if (original <= 0) {
            return;
        }
        double hpPerMana = EternityConfig.SPELLBOOK_HP_PER_MANA.get();

        // 30% of the mana is paid as health instead.
        int discounted = (int) Math.floor(original * (1.0D - MANA_DISCOUNT));
        int savedMana = original - discounted;
        float wantToPay = (float) (savedMana * hpPerMana);

        // Never take the caster below 1 health.
        float room = Math.max(0.0F, caster.m_21223_() - 1.0F);
        float paid = Math.min(wantToPay, room);

        // Health that could not be paid is charged back as mana at the same rate.
        int unpaidMana = Math.min(savedMana,
                (int) Math.ceil(Math.max(0.0F, wantToPay - paid) / hpPerMana));
        int finalCost = discounted + unpaidMana;

        // The cost is reduced even when no health was spent; in that case the health shortfall
        // puts the full saving back on the cost.
        event.setManaCost(finalCost);
        if (paid > 0.0F) {
            caster.m_21153_(caster.m_21223_() - paid);
            // Only casts that actually paid health update this, so it keeps its last value across
            // casts that did not.
            lastHealthPaid = paid;
        }
        castCount++;

        // The message reports the mana actually saved, which can be 0.
        caster.m_5661_(Component.m_237110_(
                "message.eternity.codex_paid", new Object[]{original - finalCost,
                String.format(Locale.ROOT, "%.1f", paid)})
                .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
    }

    // ---- data-driven spell configs ----------------------------------------------

    @SubscribeEvent
    public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        EventListenerGuard.run("SpellbookCompat.onServerAboutToStart",
                () -> onServerAboutToStartInner(event));
    }

    private static void onServerAboutToStartInner(ServerAboutToStartEvent event) {
        try {
            int written = 0;
            int kept = 0;
            File dir = new File(SpellConfigManager.getSpellConfigDir(), "eternity");
            // Creating the directory fails only when it is missing and mkdirs also fails; in that
            // case nothing is written and no reload runs.
            if (!dir.exists() && !dir.mkdirs()) {
                LOGGER.warn("[eternity] could not create spell config dir {}", dir);
                return;
            }
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            for (AbstractSpell spell : SpellRegistry.REGISTRY.get()) {
                // Only this mod's spells get files; other namespaces are skipped.
                if (!"eternity".equals(spell.getSpellResource().m_135827_())) {
                    continue;
                }
                File file = new File(dir, spell.getSpellResource().m_135815_() + ".json");
                // Files edited by hand are kept, so changes to the defaults reach only newly
                // created files.
                if (file.exists()) {
                    kept++; // existing files are never overwritten
                    continue;
                }
                DefaultConfig dc = spell.getDefaultConfig();
                JsonObject json = new JsonObject();
                json.addProperty("irons_spellbooks:school", dc.schoolResource.toString());
                json.addProperty("irons_spellbooks:enabled", dc.enabled);
                json.addProperty("irons_spellbooks:max_level", dc.maxLevel);
                json.addProperty("irons_spellbooks:min_rarity",
                        dc.minRarity.toString().toLowerCase(Locale.ROOT));
                json.addProperty("irons_spellbooks:cooldown_in_seconds", dc.cooldownInSeconds);
                json.addProperty("irons_spellbooks:allow_crafting", dc.allowCrafting);
                // New files start with neutral power and mana multipliers, regardless of the
                // spell's defaults.
                json.addProperty("irons_spellbooks:power_multiplier", 1.0D);
                json.addProperty("irons_spellbooks:mana_cost_multiplier", 1.0D);
                try (OutputStreamWriter w = new OutputStreamWriter(
                        new FileOutputStream(file), StandardCharsets.UTF_8)) {
                    w.write(gson.toJson(json));
                }
                written++;
            }
            // Reload the spell configs so the new files take effect.
            SpellConfigManager.getInstance().handleServerConfigUpdate();
            LOGGER.info("[eternity] spell config: {} written, {} kept", written, kept);
        } catch (Throwable t) {
            LOGGER.warn("[eternity] could not write spell configs: {}", t.toString());
        }
    }

    // ---- wiring -----------------------------------------------------------------

    /**
     * Registers the spell schools and this class's event handlers. Touches
     * Iron's types, so it is only for when the library is loaded.
     */
    public static void register() {
        ModSchools.SCHOOLS.register(FMLJavaModLoadingContext.get().getModEventBus());
        MinecraftForge.EVENT_BUS.register(SpellbookCompat.class);
        LOGGER.info("[eternity] star codex hooks registered (Iron's Spells {} +{})",
                IRONS_MODID, StarCodexItem.powerPercent());
    }

    /**
     * A scroll of each of Eternity's spells at every level the spell allows.
     */
    public static List<ItemStack> scrollStacks() {
        List<ItemStack> out = new ArrayList<>();
        Item scroll = ItemRegistry.SCROLL.get();
        for (RegistryObject<AbstractSpell> ro : List.of(
                EternitySpells.LIFE_SEVER, EternitySpells.WITHERED_BLOOD,
                EternitySpells.LIFE_EROSION, EternitySpells.FINAL_ECHO,
                EternitySpells.BLOOD_RECKONING)) {
            AbstractSpell spell = ro.get();
            // Both level bounds are inclusive; each level becomes a separate scroll stack.
            for (int level = spell.getMinLevel(); level <= spell.getMaxLevel(); level++) {
                ItemStack stack = new ItemStack(scroll);
                ISpellContainer.createScrollContainer(spell, level, stack).save(stack);
                out.add(stack);
            }
        }
        return out;
    }
}
