/*
 * Tests the mod's start-up registration, blade special effects and their souls, the /naodao
 * command, the creative tab, item use and the handling of removed registry names. All tests share
 * one Host started once in a temporary directory; the common config file there is edited through
 * tune, which writes a value with NightConfig and then runs a tick. Blade stands are item frames:
 * a blade is placed or summoned into a frame, a soul is held in hand, and "attack" on the frame
 * applies the soul to the framed blade. Tests that change config or inventory put them back in
 * finally blocks.
 */
package cn.ixvemex.generated.mod0694cbb6;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import net.minecraft.resources.ResourceLocation;
import java.nio.file.Path;
import mods.flammpfeil.slashblade.registry.SlashArtsRegistry;
import mods.flammpfeil.slashblade.registry.SpecialEffectsRegistry;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** slashblade_brainhole_sa_se (part 063) started on the SlashBlade stand-in. */
class BrainholeTest {
    static Host host;
    /**
     * Path of the mod's common config file inside the temporary directory.
     */
    static Path config;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, false);
        config = dir.resolve("config/slashblade-brainhole-sa-se-common.toml");
    }

    /** Sets a value in the common file, as a player edits it; the next server tick reads it again. */
    static void tune(String path, Object value) {
        // Opens, loads, changes and saves the file, and closes it before the tick runs.
        var file = com.electronwill.nightconfig.core.file.CommentedFileConfig.of(config);
        file.load();
        file.set(path, value);
        file.save();
        file.close();
        run("tick");
    }

    /**
     * Runs one host command and joins its output lines with newlines.
     */
    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    @Test
    void theStartRegistersTheArtsTheEffectsAndTheDomains() {
        // 11 slash arts and 37 special effects must be registered in the mod's namespace.
        assertEquals(11, SlashArtsRegistry.REGISTRY.get().getKeys().stream()
            .filter(id -> id.getNamespace().equals(GeneratedMod.MOD_ID)).count());
        assertEquals(37, SpecialEffectsRegistry.REGISTRY.get().getKeys().stream()
            .filter(id -> id.getNamespace().equals(GeneratedMod.MOD_ID)).count());
        DomainSpecialEffect bloodSea = assertInstanceOf(DomainSpecialEffect.class,
            SpecialEffectsRegistry.REGISTRY.get().getValue(GeneratedMod.BLOOD_SEA));
        // The blood sea effect must be a domain effect whose halo flag is 128.
        assertEquals(128, bloodSea.haloFlag());
    }

    @Test
    void aBladeTakesOneDomainUnlessThreeFlowersIsOnIt() {
        var blade = new net.minecraft.world.item.ItemStack(net.minecraftforge.registries.ForgeRegistries.ITEMS
            .getValue(new net.minecraft.resources.ResourceLocation("slashblade", "slashblade_wood")));
        var state = BladeCompat.state(blade).orElseThrow();
        // The first domain is accepted and a second is refused; once three flowers is added, the
        // second domain is accepted.
        assertTrue(state.addSpecialEffect(GeneratedMod.BLOOD_SEA));
        assertTrue(!state.addSpecialEffect(GeneratedMod.MYRIAD_THUNDER));
        assertTrue(state.addSpecialEffect(GeneratedMod.THREE_FLOWERS));
        assertTrue(state.addSpecialEffect(GeneratedMod.MYRIAD_THUNDER));
    }

    /** The last item frame summoned (from the console). */
    static net.minecraft.world.entity.decoration.ItemFrame lastFrame() {
        // Keeps only live item frames and reduces to the last one in the level's entity order;
        // throws when there is none.
        return (net.minecraft.world.entity.decoration.ItemFrame) host.player().serverLevel().getAllEntities().stream()
            .filter(e -> e instanceof net.minecraft.world.entity.decoration.ItemFrame && !e.isRemoved()).reduce((first, last) -> last).orElseThrow();
    }

    /** A blade stand beside the player, summoned holding the saved item. */
    static net.minecraft.world.entity.decoration.ItemFrame stand(String item) {
        // item is an SNBT item compound, placed in a frame one block east of the player.
        run("/summon minecraft:item_frame ~1 ~ ~ {Item:" + item + "}");
        return lastFrame();
    }

    @Test
    void aSoulHittingTheBladeStandPutsItsEffectOnTheBlade() {
        run("as Dev");
        run("/summon minecraft:item_frame ~1 ~ ~");
        var stand = lastFrame();
        // the blade in hand goes into the empty frame
        run("give slashblade:slashblade_wood");
        // Using the empty frame with the blade must report CONSUME and leave the main hand empty.
        assertTrue(run("use entity minecraft:item_frame").endsWith("CONSUME"));
        assertTrue(host.player().getMainHandItem().isEmpty());
        run("give slashblade_brainhole_sa_se:death_gaze_soul");
        // Attacking the frame with the soul held must add death gaze to the framed blade and use
        // up the soul.
        run("attack minecraft:item_frame");
        stand.discard();
        assertTrue(BladeCompat.state(stand.getItem()).orElseThrow().hasSpecialEffect(GeneratedMod.DEATH_GAZE));
        assertTrue(host.player().getMainHandItem().isEmpty());
    }

    @Test
    void aSwordSpiritSoulOnABladeThatHasItAddsALayer() {
        run("join Layerer");
        run("as Layerer");
        // The framed blade already has sword spirit, so one more soul raises its layers to 2, and
        // the output must mention sword_spirit_layers.
        var stand = stand("{id:\"slashblade:slashblade_wood\",Count:1b,tag:{bladeState:{SpecialEffects:[\"slashblade_brainhole_sa_se:sword_spirit\"]}}}");
        run("give slashblade_brainhole_sa_se:sword_spirit_soul");
        String out = run("attack minecraft:item_frame");
        stand.discard();
        assertEquals(2, SwordSpiritService.layers(stand.getItem()));
        assertTrue(out.contains("sword_spirit_layers"), out);
    }

    @Test
    void theTabHoldsTheArtCrystalsAndTheSouls() {
        String tab = run("tab slashblade_brainhole_sa_se:sa_se");
        // The tab must list the proud soul sphere and the formless soul, but not the absolute
        // retention soul.
        assertTrue(tab.contains("slashblade:proudsoul_sphere"), tab);
        assertTrue(tab.contains("slashblade_brainhole_sa_se:formless_soul"), tab);
        assertTrue(!tab.contains("slashblade_brainhole_sa_se:absolute_retention_soul"), tab);
    }

    @Test
    void naodaoSaBindsTheArtAndRestoreGivesTheOriginalBack() {
        run("as Dev");
        run("give slashblade:slashblade_wood");
        run("/naodao sa kunpeng");
        assertEquals("slashblade_brainhole_sa_se:kunpeng",
            BladeCompat.state(host.player().getMainHandItem()).orElseThrow().getSlashArtsKey().toString());
        // Restore must bring back the blade's original art key, slashblade:none for a fresh wood
        // blade; a second restore must answer with the no-saved-art text.
        run("/naodao sa restore");
        assertEquals("slashblade:none",
            BladeCompat.state(host.player().getMainHandItem()).orElseThrow().getSlashArtsKey().toString());
        assertTrue(run("/naodao sa restore").contains("这把刀没有已保存的原剑技。"));
    }

    @Test
    void aQueuedArtRunsOnTheNextTickAndSevenArrowsWantsATarget() {
        run("as Dev");
        run("give slashblade:slashblade_wood");
        run("/naodao sa seven_arrows");
        // Queues seven arrows with no target near Dev, so the next tick must print the no-target
        // message.
        GameEvents.queueArt((net.minecraft.server.level.ServerPlayer) host.player(), GeneratedMod.SEVEN_ARROWS,
            mods.flammpfeil.slashblade.slasharts.SlashArts.ArtsType.Success);
        String out = run("tick");
        assertTrue(out.contains("[Dev actionbar] message.slashblade_brainhole_sa_se.seven_arrows_no_target"), out);
    }

    @Test
    void naodaoSaWithoutABladeAsksForOne() {
        run("as Dev");
        run("give minecraft:stick");
        // With a stick in hand, the command must ask for a blade instead of binding.
        assertTrue(run("/naodao sa kunpeng").contains("请主手拿一把重锋命名刀"));
    }

    @Test
    void naodaoStatusCountsTheAbilities() {
        String status = run("/naodao status");
        // The status line must report both SA and SE as true.
        assertTrue(status.contains("脑洞剑技：重锋 1.9.65 原生接口；SA=true；SE=true；"), status);
    }

    @Test
    void formlessChangesTheSkinAtItsLiveIntervalAndGivesTheOriginalBack() {
        run("join Shifter");
        run("as Shifter");
        run("give slashblade:slashblade_wood");
        // Reads the current skin of the blade in the main hand each time it is called.
        java.util.function.Supplier<BladeCompat.Skin> skin = () -> BladeCompat.skin(BladeCompat.state(host.player().getMainHandItem()).orElseThrow());
        var original = skin.get();
        // A min and max interval of 1 tick make the skin change on the next tick; the finally
        // block sets both back to -1 and clears the inventory.
        tune("specialEffectsValues.formless.minIntervalTicks", 1);
        tune("specialEffectsValues.formless.maxIntervalTicks", 1);
        try {
            assertTrue(run("/naodao formless").contains("已附加无形无相"));
            run("tick");
            // After one tick, the model must be the slashblade model/test.obj location.
            assertEquals(new ResourceLocation("slashblade", "model/test.obj"), skin.get().model());
            assertTrue(run("/naodao formless").contains("已移除无形无相，并恢复原外观。"));
            assertEquals(original, skin.get());
        } finally {
            tune("specialEffectsValues.formless.minIntervalTicks", -1);
            tune("specialEffectsValues.formless.maxIntervalTicks", -1);
            host.player().getInventory().clearContent();
        }
    }

    @Test
    void hongmengQiBecomesAnArtCrystalOrAnEffectSoul() {
        run("join Taoist");
        run("as Taoist");
        run("give slashblade_brainhole_sa_se:hongmeng_qi");
        // Using the qi must consume it and leave another, non-empty item in the main hand.
        String out = run("use item");
        assertTrue(out.contains("鸿蒙紫气化为"), out);
        assertTrue(!host.player().getMainHandItem().is(GeneratedMod.HONGMENG_QI.get()) && !host.player().getMainHandItem().isEmpty());
    }

    @Test
    void aSoulOfAnEffectSwitchedOffIsRefusedAtTheBladeStand() {
        run("join Refused");
        run("as Refused");
        var stand = stand("{id:\"slashblade:slashblade_wood\",Count:1b}");
        run("give slashblade_brainhole_sa_se:death_gaze_soul");
        // With death gaze switched off in config, the attack must report ability_disabled and
        // leave the blade without it; the finally block switches it back on.
        tune("specialEffects.death_gaze", false);
        try {
            String out = run("attack minecraft:item_frame");
            assertTrue(out.contains("message.slashblade_brainhole_sa_se.ability_disabled"), out);
            assertTrue(!BladeCompat.state(stand.getItem()).orElseThrow().hasSpecialEffect(GeneratedMod.DEATH_GAZE));
        } finally {
            stand.discard();
            tune("specialEffects.death_gaze", true);
        }
    }

    @Test
    void aSecondDomainSoulIsRefusedAtTheBladeStandUnlessThreeFlowersIsCarried() {
        run("join Domainer");
        run("as Domainer");
        var stand = stand("{id:\"slashblade:slashblade_wood\",Count:1b,tag:{bladeState:{SpecialEffects:[\"slashblade_brainhole_sa_se:blood_sea\"]}}}");
        // A copy of the framed blade, taken before the attack, used to build a second blade that
        // has three flowers.
        var blade = stand.getItem().copy();
        run("give slashblade_brainhole_sa_se:myriad_thunder_soul");
        String out = run("attack minecraft:item_frame");
        assertTrue(out.contains("message.slashblade_brainhole_sa_se.domain_conflict"), out);
        assertTrue(!BladeCompat.state(stand.getItem()).orElseThrow().hasSpecialEffect(GeneratedMod.MYRIAD_THUNDER));
        // a blade with three flowers carried in the inventory lifts the rule
        var flowers = blade.copy();
        BladeCompat.state(flowers).orElseThrow().addSpecialEffect(GeneratedMod.THREE_FLOWERS);
        // Carrying that blade in the inventory is enough for the second domain soul to be accepted
        // on the next attack.
        host.player().getInventory().add(flowers);
        run("attack minecraft:item_frame");
        stand.discard();
        host.player().getInventory().clearContent();
        assertTrue(BladeCompat.state(stand.getItem()).orElseThrow().hasSpecialEffect(GeneratedMod.MYRIAD_THUNDER));
    }

    @Test
    void aPickedUpStackLosesItsEmptyTag() {
        run("join Picker");
        run("as Picker");
        var player = host.player();
        var stack = new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.DIAMOND);
        // Creates an empty tag on the stack; after pickup, the stack in the inventory must have no
        // tag at all.
        stack.getOrCreateTag();
        var item = new net.minecraft.world.entity.item.ItemEntity(player.level(), player.getX(), player.getY(), player.getZ(), stack);
        item.setNoPickUpDelay();
        player.level().addFreshEntity(item);
        run("pickup");
        item.discard();
        var picked = player.getInventory().items.stream().filter(s -> s.is(net.minecraft.world.item.Items.DIAMOND)).findFirst().orElseThrow();
        player.getInventory().clearContent();
        assertEquals(null, picked.getTag());
    }

    @Test
    void theRemovedArtsEmptyArtAndResonanceLoadAsNone() {
        // A missing mapping for the mod's empty_art must be remapped to the NONE art, while the
        // unknown name gone must stay unmapped.
        var removed = new net.minecraftforge.registries.MissingMappingsEvent.Mapping<Object>(
            new ResourceLocation(GeneratedMod.MOD_ID, "empty_art"));
        var other = new net.minecraftforge.registries.MissingMappingsEvent.Mapping<Object>(
            new ResourceLocation(GeneratedMod.MOD_ID, "gone"));
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.registries.MissingMappingsEvent(
            mods.flammpfeil.slashblade.slasharts.SlashArts.REGISTRY_KEY, java.util.List.of(removed, other)));
        assertEquals(SlashArtsRegistry.NONE.get(), removed.getTarget());
        assertEquals(null, other.getTarget());
        var blade = new net.minecraft.world.item.ItemStack(net.minecraftforge.registries.ForgeRegistries.ITEMS
            .getValue(new ResourceLocation("slashblade", "slashblade_wood")));
        // Setting the removed resonance key must read back as the id of NONE.
        BladeCompat.state(blade).orElseThrow().setSlashArtsKey(new ResourceLocation(GeneratedMod.MOD_ID, "resonance"));
        assertEquals(SlashArtsRegistry.NONE.getId(), BladeCompat.state(blade).orElseThrow().getSlashArtsKey());
    }
}
