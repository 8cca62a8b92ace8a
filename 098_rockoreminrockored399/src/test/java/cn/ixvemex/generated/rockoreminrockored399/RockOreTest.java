/*
 * Tests the RockOre mod on a host started with a client: breaking a configured rock may yield an
 * ore rule's drops and experience instead of the rock. A custom ruby block and a loot-table
 * listener are registered before Host.start, so the rules built at start-up include another mod's
 * ore. The start also captures the written config file and those first rules once. Before each
 * test, configure resets the options and the player gets a fresh iron pickaxe in survival. Each
 * test then changes options, mines at its own coordinates and reads back drops, saved cooldown
 * data, biome features or the rewritten config file.
 */
package cn.ixvemex.generated.rockoreminrockored399;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import host.Host;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.stats.Stats;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.GenerationStep.Decoration;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.EmptyLootItem;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraftforge.common.ForgeConfigSpec.ConfigValue;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.world.BiomeGenerationSettingsBuilder;
import net.minecraftforge.common.world.BiomeModifier;
import net.minecraftforge.common.world.ModifiableBiomeInfo;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RockOreTest {
    /** One rule: diamonds from stone and deepslate anywhere in the overworld, with an iron pickaxe, 3 experience. */
    static final String DIAMOND = "钻石|minecraft:diamond_ore|minecraft:diamond|1|1|-64|320|0|1.0|2|minecraft:overworld|overworld_stone,overworld_deepslate|*|3|3|minecraft:diamond_ore|minecraft:deepslate_diamond_ore";
    /** Another mod's ore: in the vanilla diamond_ores and needs_iron_tool tags, its loot a diamond and half the time an emerald. */
    static final Block RUBY = new Block(BlockBehaviour.Properties.of()) {
        @Override
        public boolean is(TagKey<Block> tag) {
            // Compared by reference against the two constants; any other tag key asked about,
            // including the rock tags, returns false for this block.
            return tag == BlockTags.DIAMOND_ORES || tag == BlockTags.NEEDS_IRON_TOOL;
        }
    };
    static Host host;
    static Path dir;
    /** The config file as the start wrote it (the client's login has put its comments in en_us). */
    static String firstFile;
    /** The rules the start loaded: the default ones, and the other mod's ore read from its loot table. */
    static String firstRules;

    @BeforeAll
    static void start(@TempDir Path tmp) {
        dir = tmp;
        // Registered before Host.start, so the start-up scan of ore tags already finds this block,
        // as firstRules shows.
        Registry.register(BuiltInRegistries.BLOCK, "example:ruby_ore", RUBY);
        // Adds two pools to the ruby's loot table: one always gives a diamond, the other picks
        // between an emerald and an empty entry. Sampling that table makes the diamond the rule's
        // drop and the emerald an extra drop at its rate.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, LootTableLoadEvent.class, event -> {
            if (event.getName().equals(RUBY.getLootTable())) {
                event.getTable().addPool(LootPool.lootPool().add(LootItem.lootTableItem(Items.DIAMOND)).build());
                event.getTable().addPool(LootPool.lootPool().add(LootItem.lootTableItem(Items.EMERALD)).add(EmptyLootItem.emptyItem()).build());
            }
        });
        host = Host.start(dir, true);
        try {
            // Both are read right after the start, before any @BeforeEach configure rewrites the
            // file or reloads the rules; later reads would see the test values.
            firstFile = Files.readString(dir.resolve("config/rockore.toml"));
            firstRules = rules();
        } catch (java.io.IOException e) {
            // Files.readString throws a checked IOException, which is wrapped here so that it can
            // leave start.
            throw new java.io.UncheckedIOException(e);
        }
    }

    @BeforeEach
    void defaults() {
        // A trigger weight of 2.0 makes every qualifying break convert, and a cooldown of 0 lets a
        // test mine one position again; each test overrides only the values it needs through
        // configure.
        configure(Map.of(RockOreConfig.ORE_RULES, List.of(DIAMOND), RockOreConfig.AUTOMATIC_ORE_READING, false,
                RockOreConfig.GLOBAL_TRIGGER_WEIGHT, 2.0, RockOreConfig.PLAYER_ONLY_TRIGGER, true, RockOreConfig.COORDINATE_COOLDOWN_TICKS, 0L));
        host.run("/gamemode survival");
        // A fresh pickaxe each time, since tests enchant it, wear it or swap it for a weaker one,
        // and the durability check expects an unused tool.
        host.run("give minecraft:iron_pickaxe");
        // Discards whatever earlier tests left, so the next drops() call reports only this test's
        // entities.
        drops();
    }

    /** Sets the values and saves the file; at the next tick Forge reads it again and the mod reloads its rules. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void configure(Map<ConfigValue<?>, Object> values) {
        // The raw ConfigValue cast lets one map carry values of different types; each value goes
        // to set with its boxed type as given, which is why the cooldown is written as 0L and 5L.
        values.forEach((value, v) -> ((ConfigValue) value).set(v));
        RockOreConfig.SPEC.save();
        host.run("tick");
    }

    static ServerLevel level() {
        return host.player().serverLevel();
    }

    /** Places the block and breaks it; what the world holds then (items, experience orbs), taken away. */
    static String mine(String block, int x, int y, int z) {
        host.run("place minecraft:" + block + " " + x + " " + y + " " + z);
        host.run("break " + x + " " + y + " " + z);
        // The position is air after every break, converted or not, so a conversion leaves no ore
        // block in the world.
        assertTrue(level().getBlockState(new BlockPos(x, y, z)).isAir());
        return drops();
    }

    static String drops() {
        // Removed entities are skipped, so entities already discarded are not reported again.
        // Items print as their stack, for example "1 minecraft:diamond", and orbs as "xp 3",
        // joined with ", " in the order the level lists them.
        List<Entity> found = level().getAllEntities().stream().filter(e -> !e.isRemoved() && (e instanceof ItemEntity || e instanceof ExperienceOrb)).toList();
        found.forEach(Entity::discard);
        return String.join(", ", found.stream().map(e -> e instanceof ItemEntity item ? item.getItem().toString() : "xp " + ((ExperienceOrb) e).value).toList());
    }

    static String rules() {
        Map<String, String> rules = new TreeMap<>();
        // The TreeMap orders entries by ore id, so example: sorts before minecraft:, and the
        // string is the same on every run. Each value is drop item, tool level, then " +item" for
        // each extra drop, as in "minecraft:diamond 2 +minecraft:emerald".
        RockOreManager.rules().forEach(r -> rules.put(r.oreId().toString(), r.dropItem() + " " + r.minimumToolLevel()
                + r.extraDrops().stream().map(d -> " +" + d.item()).reduce("", String::concat)));
        return rules.toString();
    }

    @Test
    void theConfigFileHoldsEveryOptionWithItsDefault() {
        // Each line is searched anywhere in the file, so only its presence is checked, not its
        // position.
        for (String line : List.of("#开山掘石(RockOre) - Minecraft 1.20.1 Forge 版公共配置。", "[\"开山掘石\"]", "global_trigger_weight = 0.2",
                "coordinate_cooldown_ticks = 72000", "auto_scan_samples = 16", "height_edge_weight_multiplier = 0.1", "[\"开山掘石\".\"触发方块\"]",
                "end = [\"minecraft:end_stone\"]", "[\"开山掘石\".\"矿石列表与自定义方块\"]",
                "\"Ancient Debris|minecraft:ancient_debris|minecraft:netherite_scrap|1|1|8|119|15|0.25|3|minecraft:the_nether|nether|*|0|0|minecraft:ancient_debris|\"]")) {
            assertTrue(firstFile.contains(line), line);
        }
    }

    @Test
    void rulesLoadFromTheConfigAndTheOreTagsWithLootSampling() {
        // at the start: the configured rules, and the other mod's ore (in an ore tag) from its loot table, its most
        // frequent item the drop, the other one an extra drop at its rate, its tool level raised by needs_iron_tool
        assertTrue(firstRules.startsWith("{example:ruby_ore=minecraft:diamond 2 +minecraft:emerald, minecraft:ancient_debris=minecraft:netherite_scrap 3, "
                + "minecraft:coal_ore=minecraft:coal 0, "), firstRules);
        // Splitting on "=" yields one more piece than there are entries, so twelve rules were
        // loaded at the start.
        assertEquals(12, firstRules.split("=").length - 1);
        // reloaded as the file changes: the later coal rule wins, the unknown ore and the short line are dropped; every
        // other ore comes from the tags or its name (deepslate twins left to their plain ore); without the server no
        // loot is read, so the other mod's ore drops its block's item (it has none)
        configure(Map.of(RockOreConfig.ORE_RULES, List.of("a|minecraft:coal_ore|minecraft:diamond", "b|minecraft:coal_ore|minecraft:emerald|2",
                "c|minecraft:nope_ore|minecraft:coal", "bad"), RockOreConfig.AUTOMATIC_ORE_READING, true));
        assertEquals("{example:ruby_ore=minecraft:air 2, minecraft:ancient_debris=minecraft:netherite_scrap 3, "
                + "minecraft:coal_ore=minecraft:emerald 0, minecraft:copper_ore=minecraft:raw_copper 1, minecraft:diamond_ore=minecraft:diamond 2, "
                + "minecraft:emerald_ore=minecraft:emerald 2, minecraft:gold_ore=minecraft:raw_gold 2, minecraft:iron_ore=minecraft:raw_iron 1, "
                + "minecraft:lapis_ore=minecraft:lapis_lazuli 1, minecraft:nether_gold_ore=minecraft:gold_nugget 0, "
                + "minecraft:nether_quartz_ore=minecraft:quartz 0, minecraft:redstone_ore=minecraft:redstone 2}", rules());
    }

    @Test
    void miningRockGivesTheRuleDropsInsteadOfTheRock() {
        // Read first, so the later check counts only this break, whatever earlier tests mined.
        int mined = host.player().stats.getOrDefault(Stats.BLOCK_MINED.get(Blocks.STONE), 0);
        // The break converts: DIAMOND's drop once and one orb worth 3.
        assertEquals("1 minecraft:diamond, xp 3", mine("stone", 0, 5, 3));
        // The last level event is the break at 0 5 3 with stone's registry id as its data, so the
        // effect played is the rock's, not the ore's.
        assertEquals("2001 at 0 5 3 data " + BuiltInRegistries.BLOCK.getId(Blocks.STONE), level().levelEvents.get(level().levelEvents.size() - 1));
        assertEquals("block_destroy at 0 5 3 by " + host.player(), level().gameEvents.get(level().gameEvents.size() - 1));
        assertEquals(mined + 1, host.player().stats.get(Stats.BLOCK_MINED.get(Blocks.STONE)));
        // A fresh pickaxe less one point: the converted break wears the tool like a plain break.
        assertEquals(249, host.player().getMainHandItem().getMaxDamage() - host.player().getMainHandItem().getDamageValue());
        // silk touch: the ore block, its deep variant from deepslate, no experience
        host.run("/enchant minecraft:silk_touch");
        assertEquals("1 minecraft:diamond_ore", mine("stone", 0, 6, 3));
        // Deepslate gives DIAMOND's second block, its deepslate variant.
        assertEquals("1 minecraft:deepslate_diamond_ore", mine("deepslate", 0, 7, 3));
        // fortune III adds 1 to 3
        host.run("give minecraft:iron_pickaxe");
        host.run("/enchant minecraft:fortune 3");
        String fortune = mine("stone", 0, 8, 3);
        // The drop count leads the string: the base 1 plus a fortune bonus of 1 to 3 gives 2, 3 or
        // 4.
        assertTrue(List.of("2", "3", "4").contains(fortune.substring(0, 1)), fortune);
        // too weak a pickaxe, a rock not in the list, a creative player: vanilla's break (the stand-in drops nothing)
        host.run("give minecraft:stone_pickaxe");
        // The stone pickaxe is below the rule's required tool level, so the break is left to
        // vanilla and no ore drops.
        assertEquals("", mine("stone", 0, 9, 3));
        host.run("give minecraft:iron_pickaxe");
        assertEquals("", mine("dirt", 0, 10, 3));
        host.run("/gamemode creative");
        assertEquals("", mine("stone", 0, 11, 3));
    }

    @Test
    void luckRaisesTheChanceAndTheNetherHasItsOwnRocks() {
        // A weight of 0 never triggers, so the stone breaks as plain rock.
        configure(Map.of(RockOreConfig.GLOBAL_TRIGGER_WEIGHT, 0.0));
        assertEquals("", mine("stone", 1, 5, 3));
        // 0.5 x 2^(amplifier 0 + 1) = 1: always
        configure(Map.of(RockOreConfig.GLOBAL_TRIGGER_WEIGHT, 0.5, RockOreConfig.LUCK_PER_LEVEL_MULTIPLIER, 2.0));
        host.run("effect minecraft:luck 60 0");
        // Three breaks at different heights, all converting, show the chance reached 1 rather than
        // passing by luck.
        for (int y = 6; y < 9; y++) {
            assertEquals("1 minecraft:diamond, xp 3", mine("stone", 1, y, 3));
        }
        // Keeps DIAMOND and adds the default list's tenth line, the rule that turns netherrack
        // into quartz.
        configure(Map.of(RockOreConfig.ORE_RULES, List.of(DIAMOND, RockOreConfig.ORE_RULES.getDefault().get(9))));
        // The dimension is swapped on the shared level; the finally restores the overworld, so
        // later tests do not run in the nether.
        level().dimension = net.minecraft.world.level.Level.NETHER;
        try {
            // DIAMOND is bound to the overworld, so stone in the nether is not converted.
            assertEquals("", mine("stone", 1, 20, 3));
            assertEquals("1 minecraft:quartz", mine("netherrack", 1, 21, 3));
        } finally {
            level().dimension = net.minecraft.world.level.Level.OVERWORLD;
        }
    }

    @Test
    void explosionsConvertOnlyWhenNotPlayerOnly() {
        host.run("place minecraft:stone 2 5 3");
        host.run("explode 2 5 3 1");
        // With player-only triggering, an explosion's break is not converted and the stone yields
        // nothing.
        assertEquals("", drops());
        configure(Map.of(RockOreConfig.PLAYER_ONLY_TRIGGER, false));
        host.run("place minecraft:stone 2 5 3");
        host.run("explode 2 5 3 1");
        // Converted without a player: only the drop item comes out, and no experience orb.
        assertEquals("1 minecraft:diamond", drops());
        assertTrue(level().getBlockState(new BlockPos(2, 5, 3)).isAir());
    }

    @Test
    void aConvertedPositionCoolsDownInTheSavedData() {
        configure(Map.of(RockOreConfig.COORDINATE_COOLDOWN_TICKS, 5L));
        BlockPos pos = new BlockPos(3, 5, 3);
        assertEquals("1 minecraft:diamond, xp 3", mine("stone", 3, 5, 3));
        CompoundTag saved = RockOreCooldownData.get(level()).save(new CompoundTag());
        // Keyed by the position's long form as a decimal string; the value is the current game
        // time plus 5.
        assertEquals(level().getGameTime() + 5, saved.getLong(Long.toString(pos.asLong())));
        // While the position cools down, the same rock breaks without a conversion.
        assertEquals("", mine("stone", 3, 5, 3));
        host.run("tick 5");
        // After five ticks the entry is gone from the saved data, not merely out of date.
        assertFalse(RockOreCooldownData.get(level()).save(new CompoundTag()).getAllKeys().contains(Long.toString(pos.asLong())));
        assertEquals("1 minecraft:diamond, xp 3", mine("stone", 3, 5, 3));
    }

    @Test
    @SuppressWarnings("unchecked")
    void theBiomeModifierFileRemovesOreFeaturesOutsideStructureSteps() throws Exception {
        // Reads the mod's own biome modifier JSON and takes the codec registered under its "type"
        // among Forge's biome modifier serializers.
        var json = JsonParser.parseReader(new InputStreamReader(getClass().getResourceAsStream("/data/rockore/forge/biome_modifier/remove_ores.json"), StandardCharsets.UTF_8));
        Codec<? extends BiomeModifier> codec = MappedRegistry.byKey(ForgeRegistries.Keys.BIOME_MODIFIER_SERIALIZERS)
                .get(new ResourceLocation(json.getAsJsonObject().get("type").getAsString()));
        BiomeModifier modifier = codec.parse(JsonOps.INSTANCE, json).result().orElseThrow();
        // One ore feature and one no-op feature, both put into an ore step and a structure step,
        // so the result shows both what is removed and where.
        Holder<PlacedFeature> ore = Holder.direct(new PlacedFeature(Holder.direct(new ConfiguredFeature<>(Feature.ORE, new OreConfiguration(List.of(), 8)))));
        Holder<PlacedFeature> other = Holder.direct(new PlacedFeature(Holder.direct(new ConfiguredFeature<>(Feature.NO_OP, NoneFeatureConfiguration.INSTANCE))));
        ModifiableBiomeInfo.BiomeInfo.Builder builder = ModifiableBiomeInfo.BiomeInfo.Builder.copyOf(new ModifiableBiomeInfo.BiomeInfo(new BiomeGenerationSettingsBuilder()));
        for (Decoration step : List.of(Decoration.UNDERGROUND_ORES, Decoration.STRONGHOLDS)) {
            builder.getGenerationSettings().getFeatures(step).addAll(List.of(ore, other));
        }
        ModifiableBiomeInfo info = new ModifiableBiomeInfo(builder.build());
        info.applyBiomeModifiers(Holder.direct(Biome.PLAINS), List.of(modifier));
        // Only the ore feature goes, and only from UNDERGROUND_ORES; the STRONGHOLDS step keeps
        // both.
        assertEquals(List.of(other), info.get().generationSettings().getFeatures(Decoration.UNDERGROUND_ORES));
        assertEquals(List.of(ore, other), info.get().generationSettings().getFeatures(Decoration.STRONGHOLDS));
    }

    @Test
    void theClientRewritesTheConfigCommentsInItsLanguage() throws Exception {
        Path file = dir.resolve("config/rockore.toml");
        host.run("language zh_tw");
        host.run("leave");
        // Leaving and joining again makes the client rewrite the config comments in the language
        // just set.
        host.run("join Dev");
        List<String> lines = Files.readAllLines(file);
        assertEquals("# RockOre comment language: zh_tw", lines.get(0));
        assertTrue(lines.contains("# 啟用礦石禁止生成。true 時移除生物群系生成設定中的 OreConfiguration，結構模板和戰利品不會被本選項改寫。false 時保留原版及模組自然生成。"));
        // The default rule lines are rewritten too: the diamond rule's name is now in Traditional
        // Chinese.
        assertTrue(lines.stream().anyMatch(l -> l.contains("\"鑽石礦石|minecraft:diamond_ore|")), lines.toString());
        // on the title screen too: a language of its own falls back to en_us; the same language again leaves the file as it is
        host.run("language fr_fr");
        host.run("screen title");
        host.run("screen close");
        assertEquals("# RockOre comment language: en_us", Files.readAllLines(file).get(0));
        // The file's modification time is compared, not its content, so the check shows it was not
        // written at all.
        long written = Files.getLastModifiedTime(file).toMillis();
        host.run("language en_gb");
        host.run("leave");
        host.run("join Dev");
        assertEquals(written, Files.getLastModifiedTime(file).toMillis());
    }
}
