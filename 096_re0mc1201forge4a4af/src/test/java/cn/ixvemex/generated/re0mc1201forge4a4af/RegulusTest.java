/*
 * Exercises Regulus's technique end to end through one shared Host server: each test types console
 * lines, keys and ticks, then asserts on the joined output or on the player's live variables. All
 * tests act on the same world and the same client player Dev, so regulus() first resets what
 * earlier tests leave behind. cast() presses the change-technique key until the wanted slot is
 * selected, presses the start key and then runs one tick, because the skill fires on the effect's
 * tick rather than on the key press. Later tests wait a number of ticks first, so an earlier
 * cast's cooldown is over before the next one.
 */
package cn.ixvemex.generated.re0mc1201forge4a4af;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.KeyChangeTechniqueOnKeyPressedProcedure;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Regulus's technique from the console: the command, the technique keys (R, Z) and the skills they cast. */
class RegulusTest {
    static Host host;
    static MinecraftServer server;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
        server = host.server();
    }

    /**
     * host.run gives back a list of output lines; joining them lets a single contains() match text
     * on any line.
     */
    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    /**
     * Tests assign fields on this object directly, for example PlayerCursePowerMAX and PlayerFame,
     * to set up the player's state.
     */
    static JujutsucraftModVariables.PlayerVariables vars() {
        return RegulusTechnique.vars(host.player());
    }

    /** Dev (the client's player, who presses the keys), alive, in Survival with 1000 cursed power, without effects or
     *  mobs about, with Regulus selected, standing at x 0 z 0 facing south. */
    static ServerPlayer regulus() {
        run("as Dev");
        run("respawn");
        run("/gamemode survival");
        // Removes every non-player entity in the level, so zombies, wives or Conyas left by
        // earlier tests cannot become the aimed target of a cast.
        host.player().serverLevel().getAllEntities().stream().filter(e -> !(e instanceof ServerPlayer)).forEach(e -> e.discard());
        host.player().removeAllEffects();
        host.player().setHealth(20.0F);
        vars().PlayerCursePowerMAX = 1000;
        run("goto 0 64 0");
        run("look 0 0");
        // Selecting code 48 also locks the level to 30 and applies infinite strength, as the first
        // test checks.
        run("/regulus select 48");
        return host.player();
    }

    /** R until the slot is selected, then Z; the cast happens on the cursed technique effect's tick. */
    static String cast(int slot) {
        // Capped at 10 presses so a slot that never comes up fails the assertEquals below instead
        // of looping forever; if the slot is already selected, no key is pressed.
        for (int i = 0; i < 10 && vars().PlayerSelectCurseTechnique != slot; i++) {
            run("key key.jujutsucraft.key_change_technique");
        }
        assertEquals(slot, (int) vars().PlayerSelectCurseTechnique);
        String told = run("key key.jujutsucraft.key_start_technique");
        // The start key's reply and the output of the cast tick are joined, so callers can match
        // text from either one.
        return told + "\n" + run("tick 1");
    }

    @Test
    void selectingCode48LocksLevelAndStrength() {
        // A fresh player Sel has no technique selected, so the first reply is the "not selected"
        // one; code 47 is refused as unknown.
        run("join Sel");
        assertTrue(run("/regulus code").contains("你现在没选雷古勒斯术式"));
        assertTrue(run("/regulus select 47").contains("术式码 47 不存在"));
        vars().PlayerLevel = 12;
        assertTrue(run("/regulus select 48").contains("已选定术式"));
        assertEquals(48.0, vars().PlayerCurseTechnique);
        assertEquals(30.0, vars().PlayerLevel);
        assertTrue(run("status").contains("effect.minecraft.strength x 30, Duration: -1"));
        assertTrue(run("/regulus select").contains("你当前选中的就是雷古勒斯术式"));
        // releaseLevel restores the level of 12 that was set before selection and takes the
        // strength away.
        RegulusTechnique.releaseLevel(host.player());
        assertEquals(12.0, vars().PlayerLevel);
        assertFalse(run("status").contains("strength"));
    }

    @Test
    void littleKingPutsTheHeartIntoTheAimedMobAndCoolsDown() {
        regulus();
        run("/summon minecraft:zombie 0 64 4");
        assertTrue(cast(3).contains("心脏已放进 §centity.minecraft.zombie"));
        assertTrue(run("inspect minecraft:zombie").contains("little_king x 1, Duration: -1"));
        // The cast leaves a cooldown_time effect lasting 36 ticks.
        assertTrue(run("status").contains("cooldown_time x 1, Duration: 36"));
    }

    @Test
    void aFormerHolderDyingLeavesTheHeartInTheNewOne() {
        ServerPlayer dev = regulus();
        run("goto 20 64 0");
        run("join Ex");
        run("goto 20 64 4");
        run("as Dev");
        assertTrue(cast(3).contains("心脏已放进 §cEx"));
        run("leave Ex");
        // Forty ticks outlast the 36-tick cooldown, so the second slot-3 cast is not blocked.
        run("tick 40");
        run("/summon minecraft:zombie 20 64 4");
        assertTrue(cast(3).contains("心脏已放进 §centity.minecraft.zombie"));
        run("join Ex");
        // Ex held the heart before the zombie did; killing Ex must neither kill Dev nor take the
        // heart from the zombie.
        run("/kill Ex");
        run("tick 2");
        run("leave Ex");
        run("as Dev");
        assertTrue(dev.isAlive());
        assertTrue(run("inspect minecraft:zombie").contains("little_king"));
    }

    @Test
    void conyasKeepsHisHeartWhenAFormerHostDies() {
        regulus();
        run("/gamemode creative");
        run("/summon re0_mc_1_20_1forge4_a4af:regulus_conyas 200 64 0");
        RegulusConyasEntity conyas = (RegulusConyasEntity) host.player().serverLevel().getAllEntities().stream()
                .filter(e -> e instanceof RegulusConyasEntity).findFirst().orElseThrow();
        RegulusNpcHeart.tick(conyas); // the show: his wives, then the heart goes into one of them
        // With the wives gone, placeIntoBest can only pick Wed, who stands 3 blocks away.
        host.player().serverLevel().getAllEntities().stream().filter(e -> e instanceof RegulusWifeEntity).forEach(e -> e.discard());
        run("join Wed");
        run("goto 200 64 3");
        assertTrue(RegulusNpcHeart.placeIntoBest(conyas));
        run("leave Wed"); // the host is gone: the link is cleared
        assertEquals(null, RegulusNpcHeart.holder(conyas));
        run("as Dev");
        run("/summon minecraft:zombie 200 64 -3");
        assertTrue(RegulusNpcHeart.placeIntoBest(conyas));
        run("join Wed");
        run("/kill Wed");
        run("tick 2");
        // This tick runs after Wed's death, so the NPC's heart logic sees the dead former host and
        // keeps the zombie as holder.
        RegulusNpcHeart.tick(conyas);
        run("leave Wed");
        run("as Dev");
        assertTrue(conyas.isAlive());
        assertTrue(RegulusNpcHeart.holder(conyas) instanceof net.minecraft.world.entity.monster.Zombie);
    }

    @Test
    void contentIsInItsCreativeTabs() {
        assertTrue(run("tab building_blocks").contains("re0_mc_1_20_1forge4_a4af:moon_soil"));
        String tools = run("tab tools_and_utilities");
        assertTrue(tools.contains("re0_mc_1_20_1forge4_a4af:regulus_conyas_spawn_egg"));
        assertTrue(tools.contains("re0_mc_1_20_1forge4_a4af:regulus_wife_spawn_egg"));
    }

    @Test
    void lionsHeartStopsAttacksAndKillsWithTheHeartInTheOwnBody() {
        regulus();
        // Casting slot 3 while sneaking leaves the heart with the caster, which the slot-4 reply
        // then reports.
        run("sneak on");
        cast(3);
        run("sneak off");
        run("tick 40");
        double power = vars().PlayerCursePower;
        assertTrue(cast(4).contains("狮子的心脏：展开。§c心脏在自己体内"));
        // Lion's heart costs 8 cursed power.
        assertEquals(power - 8, vars().PlayerCursePower);
        run("join Bob");
        run("goto 0 64 1");
        run("attack Dev");
        run("as Dev");
        // Bob's hit does no damage while lion's heart is active.
        assertEquals(20.0F, host.player().getHealth());
        run("tick 40");
        assertTrue(run("hud").contains("心脏倒计时"));
        // 40 plus 70 ticks after the cast, the countdown shown on the HUD has run out and the
        // caster is dead.
        run("tick 70");
        assertTrue(host.player().isDeadOrDying());
    }

    @Test
    void pickUpABlockThenThrowIt() {
        regulus();
        run("place stone 0 65 2");
        assertTrue(cast(5).contains("捡起了"));
        assertTrue(run("block 0 65 2").contains("air"));
        assertTrue(host.player().getMainHandItem().is(net.minecraft.world.item.Items.STONE));
        run("tick 40");
        assertTrue(cast(6).contains("扔出"));
        assertTrue(host.player().getMainHandItem().isEmpty());
        // The throw leaves the hand empty; the hundred ticks let the block fly out of the area the
        // next tests use.
        run("tick 100"); // the block flies on (and out of the next tests' way)
    }

    @Test
    void aCarriedPlayerCannotPickUpTheOneCarryingThem() {
        regulus();
        // Moving to x 40 keeps this scene apart from the other tests' spawns near the origin.
        run("goto 40 64 0");
        run("join Lift");
        run("goto 40 64 2");
        run("as Dev");
        assertTrue(cast(5).contains("拎在手里了"));
        run("as Lift");
        // Dev is at z 0 and Lift at z 2; yaw 180 faces toward negative z, which is toward Dev.
        run("look 180 0"); // facing Dev
        ServerPlayer lifted = host.player();
        RegulusPickup.cast(lifted);
        assertFalse(RegulusPickup.isCarrying(lifted));
        run("leave Lift");
    }

    @Test
    void stopFreezesAMobThenStopsItsHeart() {
        regulus();
        run("/summon minecraft:zombie 0 64 4");
        assertTrue(cast(7).contains("停止：§fentity.minecraft.zombie"));
        // One hundred and one ticks pass the end of the freeze, after which the zombie's health is
        // 0.
        assertTrue(run("tick 101").contains("停止结束"));
        assertTrue(run("inspect minecraft:zombie").contains("health 0.0"));
    }

    @Test
    void stompKillsAroundAndArosaCries() {
        regulus();
        run("/summon minecraft:zombie 3 64 3");
        // The zombie 3 blocks away on each axis is within the stomp's reach.
        cast(8);
        assertTrue(run("inspect minecraft:zombie").contains("health 0.0"));
        // Sixty ticks let the stomp's cooldown run out before slot 9 is cast.
        run("tick 60");
        assertTrue(cast(9).contains("阿诺撒"));
    }

    @Test
    void skyPressureHurtsAboveY300() {
        regulus();
        run("goto 0 310 0");
        // After 61 ticks above y 300, the player has lost health and the HUD shows the pressure
        // warning.
        run("tick 61");
        assertTrue(host.player().getHealth() < 20.0F);
        assertTrue(run("hud").contains("环境压迫"));
    }

    @Test
    void overworldY2000LeadsToTheMoon() {
        regulus();
        run("goto 0 2000 0");
        run("tick 1");
        assertEquals(RegulusMoon.MOON, host.player().level().dimension());
        // From overworld y 2000 the player lands on the moon near y 200; from moon y 300 they
        // return to the overworld near y 299, within 1 block.
        assertEquals(200.0, host.player().getY(), 1.0);
        run("goto 0 300 0");
        run("tick 1");
        assertEquals(net.minecraft.world.level.Level.OVERWORLD, host.player().level().dimension());
        assertEquals(299.0, host.player().getY(), 1.0);
    }

    @Test
    void wivesAreNumberedAndKillingConyasGivesFame() {
        regulus();
        // The summon reply must number the wife with 1 to 3 digits and no leading zero.
        assertTrue(run("/summon re0_mc_1_20_1forge4_a4af:regulus_wife 0 64 9").matches("(?s).*妻子「[1-9][0-9]{0,2}」号.*"));
        vars().PlayerFame = 0;
        run("/summon re0_mc_1_20_1forge4_a4af:regulus_conyas 0 64 5");
        cast(8);
        // Fame starts at 0, and killing Conyas with the stomp sets it to exactly 3000.
        assertEquals(3000.0, vars().PlayerFame);
    }

    @Test
    void theButtonOnJujutsuCraftsTechniqueScreenSelectsRegulus() {
        run("as Dev");
        vars().PlayerCurseTechnique = 0;
        // Opens JujutsuCraft's own technique screen on the client; widget 0 is the button that
        // selects Regulus.
        net.minecraft.client.Minecraft.getInstance().setScreen(new net.mcreator.jujutsucraft.client.gui.SelectTechniqueScreen());
        assertTrue(run("click widget 0").contains("已选定术式"));
        assertEquals(48.0, vars().PlayerCurseTechnique);
        run("screen close");
    }

    @Test
    void theStockTechniqueChangeCyclesRegulusSlotsInstead() {
        ServerPlayer dev = regulus();
        // With Regulus selected, the stock change procedure moves the slot stored under SLOT_KEY
        // and mirrors it into PlayerSelectCurseTechnique; sneaking changes how the slot steps.
        KeyChangeTechniqueOnKeyPressedProcedure.execute(dev.level(), 0, 64, 0, dev);
        assertEquals(1, dev.getPersistentData().getInt(RegulusTechnique.SLOT_KEY));
        run("sneak on");
        KeyChangeTechniqueOnKeyPressedProcedure.execute(dev.level(), 0, 64, 0, dev);
        KeyChangeTechniqueOnKeyPressedProcedure.execute(dev.level(), 0, 64, 0, dev);
        run("sneak off");
        assertEquals(9, dev.getPersistentData().getInt(RegulusTechnique.SLOT_KEY));
        assertEquals(9.0, vars().PlayerSelectCurseTechnique);
    }
}
