/*
 * Grants the "eternity" outer advancements from two event hooks. The player tick runs once every
 * 20 ticks. It awards the two item advancements for matching inventory stacks. Only while the
 * player is in LOST_SEA does it award entering and record the current biome if it is in BIOMES.
 * The death hook records a GODS id for each non-fake player near the body. Both records go through
 * remember, which keeps a comma-joined id set in the player's persistent data. A milestone fires
 * once its set is as large as its list.
 */
package com.brisarel;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** 外域进度：背包中的核心物品、进入罗伊断海、走遍断海内三个生物群系、击败三位源神
 *  （用持久化 tag 记录已到过的生物群系 / 战胜过的源神）。*/
@Mod.EventBusSubscriber(modid = "eternity", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class OuterProgress {

    private static final ResourceLocation LOST_SEA = new ResourceLocation("mod_d7d28d98", "lost_sea");
    private static final List<String> BIOMES = List.of("mod_d7d28d98:silent_tide",
            "mod_d7d28d98:broken_isles", "mod_d7d28d98:stardust_wastes");
    private static final List<String> GODS = List.of("mod_d7d28d98:starless_whale",
            "mod_d7d28d98:ring_arbiter", "mod_d7d28d98:cinder_colossus");
    private static final String KEY_BIOMES = "eternity.outer.biomes";
    private static final String KEY_GODS = "eternity.outer.gods";

    private OuterProgress() {}

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent e) {
        // Only the END phase of real server players counts; FakePlayer instances are excluded, so
        // automated players earn nothing.
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer sp) || sp instanceof FakePlayer) return;
        // Throttles all work below to once per 20 ticks of the player's own tick counter.
        if (sp.f_19797_ % 20 != 0) return;

        // 核心物品进背包 -> 达成
        for (int i = 0; i < sp.m_150109_().m_6643_(); i++) {
            ItemStack st = sp.m_150109_().m_8020_(i);
            if (st.m_41619_()) continue;
            // The null and isPresent checks skip the award rather than throw when the item holder
            // is absent.
            if (ModItems.OUTER_LAW_CORE != null && ModItems.OUTER_LAW_CORE.isPresent()
                    && st.m_150930_(ModItems.OUTER_LAW_CORE.get())) {
                award(sp, "outer/outer_law_core");
            }
            if (ModItems.SEA_OF_LAWS != null && ModItems.SEA_OF_LAWS.isPresent()
                    && st.m_150930_(ModItems.SEA_OF_LAWS.get())) {
                award(sp, "outer/sea_of_laws");
            }
        }

        // 进入罗伊断海
        if (!sp.m_9236_().m_46472_().m_135782_().equals(LOST_SEA)) return;
        // Reached only inside LOST_SEA; award ignores advancements that are already done, so
        // calling it every second grants nothing new.
        award(sp, "outer/enter_lost_sea");

        // 沿途生物群系记忆
        @SuppressWarnings("deprecation")
        String biome = sp.m_9236_().m_204166_(sp.m_20183_()).m_203543_()
                .map(k -> k.m_135782_().toString()).orElse("");
        // A biome with no key yields an empty string, which BIOMES never contains, so nothing is
        // recorded.
        if (BIOMES.contains(biome)) {
            Set<String> seen = remember(sp, KEY_BIOMES, biome);
            // Only ids that passed the BIOMES check are stored, so a size of 3 means all three
            // biomes were visited.
            if (seen.size() >= BIOMES.size()) award(sp, "outer/three_biomes");
        }
    }

    @SubscribeEvent
    public static void godKilled(LivingDeathEvent e) {
        String id = BuiltInRegistries.f_256780_.m_7981_(e.getEntity().m_6095_()).toString();
        if (!GODS.contains(id)) return;
        // Skips deaths outside a ServerLevel, so persistent data is only changed there.
        if (!(e.getEntity().m_9236_() instanceof ServerLevel sl)) return;
        // Every non-fake player inside the dead entity's box grown by 64 in each direction gets
        // the credit, not only the killer.
        for (ServerPlayer p : sl.m_45976_(ServerPlayer.class, e.getEntity().m_20191_().m_82400_(64))) {
            if (p instanceof FakePlayer) continue;
            Set<String> seen = remember(p, KEY_GODS, id);
            if (seen.size() >= GODS.size()) award(p, "outer/three_gods");
        }
    }

    /** 把 id 记入持久化 tag（逗号分隔的集合），返回现有集合。 */
    private static Set<String> remember(ServerPlayer sp, String key, String id) {
        // Splits the stored string on commas and drops empty pieces, so an empty stored value
        // starts an empty set; the tag is rewritten only when id is new. Example: stored "a,b"
        // plus "c" writes "a,b,c" and returns size 3, while plus "a" writes nothing and returns
        // size 2.
        CompoundTag t = sp.getPersistentData();
        Set<String> set = new LinkedHashSet<>();
        for (String s : t.m_128461_(key).split(",")) if (!s.isEmpty()) set.add(s);
        if (set.add(id)) t.m_128359_(key, String.join(",", set));
        return set;
    }

    private static void award(ServerPlayer sp, String path) {
        // Looks the advancement up under the "eternity" namespace; a missing one is ignored, and
        // one already done is left untouched.
        Advancement adv = sp.f_8924_.m_129889_().m_136041_(new ResourceLocation("eternity", path));
        if (adv != null && !sp.m_8960_().m_135996_(adv).m_8193_()) {
            sp.m_8960_().m_135988_(adv, "done");
        }
    }
}
