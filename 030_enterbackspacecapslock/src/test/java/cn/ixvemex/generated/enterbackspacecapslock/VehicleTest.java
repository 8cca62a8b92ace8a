package cn.ixvemex.generated.enterbackspacecapslock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.enterbackspacecapslock.client.VehicleManagementScreen;
import cn.ixvemex.generated.enterbackspacecapslock.data.VehicleAttachments;
import cn.ixvemex.generated.enterbackspacecapslock.data.VehicleBinding;
import cn.ixvemex.generated.enterbackspacecapslock.data.VehicleMember;
import cn.ixvemex.generated.enterbackspacecapslock.data.VehiclePresence;
import cn.ixvemex.generated.enterbackspacecapslock.data.VehicleWorldData;
import cn.ixvemex.generated.enterbackspacecapslock.network.VehicleNetworking;
import cn.ixvemex.generated.enterbackspacecapslock.network.VehiclePayloads;
import cn.ixvemex.generated.enterbackspacecapslock.vehicle.VehicleManager;
import host.Host;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VehicleTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
    }

    /** Dev, the client's player, with no screen open and no bindings left. */
    @BeforeEach
    void reset() {
        run("screen close", "as Dev", "/vcsummon manage player Dev clear");
    }

    /** What the console lines printed, without the drawn entities and sounds. */
    static String run(String... lines) {
        return Arrays.stream(lines).flatMap(line -> host.run(line).stream())
            .filter(line -> !line.startsWith("[draw]") && !line.startsWith("[sound]")).collect(Collectors.joining("\n"));
    }

    /** What the players were told meanwhile (the screen's text left out). */
    static String told(String... lines) {
        return run(lines).lines().filter(line -> !line.startsWith("[screen]")).collect(Collectors.joining("\n"));
    }

    static ServerPlayer player(String name) {
        return host.server().getPlayerList().getPlayerByName(name);
    }

    static List<VehicleBinding> bindings(String name) {
        return VehicleAttachments.get(player(name)).bindings();
    }

    static Entity last(String type) {
        return host.server().overworld().getAllEntities().stream().filter(e -> String.valueOf(e.getType()).equals(type))
            .reduce((first, last) -> last).orElse(null);
    }

    /** The current player gets on a new entity of that type; Dev then presses the bind key. */
    static String bindNew(String type) {
        run("/summon " + type + " ~ ~ ~2", "ride " + type);
        return told("key key.vehicle_manager.bind");
    }

    /** Clicks button n of the management screen's first card (opened if need be): 0 select, 1 summon, 2 retract, 3 rename, 4 favorite, 5 passenger summon, 6 passenger retract, 7 cancel. */
    static String button(int n) {
        if (!(Minecraft.getInstance().screen instanceof VehicleManagementScreen)) {
            run("key key.vehicle_manager.open");
        }
        return told("click widget " + (n + 2));
    }

    /** Sends a payload as Dev's client does; what Dev was told. */
    static String send(Object payload) {
        List<String> told = player("Dev").messages;
        int before = told.size();
        VehicleNetworking.sendToServer(payload);
        return String.join("\n", told.subList(before, told.size()));
    }

    static VehicleWorldData registry() {
        return host.server().overworld().getDataStorage().computeIfAbsent(VehicleWorldData::load, VehicleWorldData::create, VehicleWorldData.dataName());
    }

    @Test
    void bindingIsStoredSyncedSharedAndKeptOnRespawn() {
        assertEquals("[Dev actionbar] vehicle.message.bound[entity.minecraft.boat, 0]", bindNew("minecraft:boat"));
        VehicleBinding bound = bindings("Dev").get(0);
        assertEquals(List.of(bound), VehicleAttachments.get(Minecraft.getInstance().player).bindings());
        assertEquals(bound, registry().find(bound.sharedId()));
        assertFalse(registry().isLegacy(bound.sharedId()));
        run("die", "respawn");
        assertEquals(List.of(bound), bindings("Dev"));
    }

    @Test
    void bindTakesTheRiddenEntityWithItsPassengers() {
        run("/summon minecraft:boat ~ ~ ~2", "/summon minecraft:zombie", "mount minecraft:zombie minecraft:boat", "ride minecraft:boat");
        assertEquals("[Dev] vehicle.command.binding_disabled\n[Dev actionbar] vehicle.message.binding_disabled",
            run("/vcsummon rule doplayerbind false", "key key.vehicle_manager.bind"));
        assertEquals("[Dev] vehicle.command.binding_enabled\n[Dev actionbar] vehicle.message.bound_with_passengers[entity.minecraft.boat, 1]",
            run("/vcsummon rule doplayerbind true", "key key.vehicle_manager.bind"));
        assertEquals("[Dev actionbar] vehicle.message.already_bound", run("key key.vehicle_manager.bind"));
        VehicleBinding bound = bindings("Dev").get(0);
        assertEquals(List.of(new VehicleMember(player("Dev").getUUID(), "Dev")), bound.members());
        assertEquals(player("Dev").getUUID(), bound.ownerId());
        assertEquals(VehiclePresence.ACTIVE, bound.presence());
        assertEquals(last("minecraft:zombie").getUUID(), bound.passengers().get(0).sourceEntity());
        assertEquals("[Dev actionbar] vehicle.message.bind_fail", send(new VehiclePayloads.Bind(last("minecraft:zombie").getId())));
        assertEquals("[Dev actionbar] vehicle.message.retract_first", send(new VehiclePayloads.Summon(bound.id())));
    }

    @Test
    void jadeShowsTheMembersAfterTheName() {
        bindNew("minecraft:boat");
        assertEquals("entity.minecraft.boat · 绑定玩家：Dev", last("minecraft:boat").getName().getString());
    }

    @Test
    void unbindReleasesStoredPassengersFirst() {
        run("/summon minecraft:boat ~ ~ ~2", "/summon minecraft:zombie", "mount minecraft:zombie minecraft:boat", "ride minecraft:boat",
            "key key.vehicle_manager.bind");
        Entity zombie = last("minecraft:zombie");
        assertTrue(button(6).contains("[Dev actionbar] vehicle.message.passengers_retracted"));
        assertTrue(zombie.isRemoved());
        assertEquals("[Dev actionbar] vehicle.message.released_passengers[1]\n"
            + "[Dev actionbar] vehicle.message.unbound[entity.minecraft.boat]", told("screen close", "key key.vehicle_manager.unbind"));
        assertSame(last("minecraft:boat"), last("minecraft:zombie").getVehicle());
        assertEquals(List.of(), bindings("Dev"));
        assertEquals("[Dev actionbar] vehicle.message.not_bound", told("key key.vehicle_manager.unbind"));
    }

    @Test
    void retractStoresTheLeashedEntityAndSummonBringsItBack() {
        run("/summon minecraft:iron_golem ~ ~ ~2", "give minecraft:lead", "use entity minecraft:iron_golem", "ride minecraft:iron_golem",
            "key key.vehicle_manager.bind");
        Entity golem = last("minecraft:iron_golem");
        assertEquals("[Dev actionbar] vehicle.message.retracted_with_leash[entity.minecraft.iron_golem, 1]", button(2));
        assertTrue(golem.isRemoved());
        assertEquals(VehiclePresence.RETRACTED, bindings("Dev").get(0).presence());
        assertTrue(run("screen").contains("[screen] vehicle.button.cooldown[5]"));
        UUID id = bindings("Dev").get(0).id();
        assertEquals("[Dev actionbar] vehicle.message.cooldown", send(new VehiclePayloads.Summon(id)));
        run("tick 100", "hold none 20", "goto 0 0 0");
        assertEquals("[Dev actionbar] vehicle.message.summoned_with_leash[entity.minecraft.iron_golem, 1]", button(1));
        Entity summoned = last("minecraft:iron_golem");
        assertEquals("(0.0, 0.0, 2.5)", summoned.position().toString());
        assertFalse(summoned.getUUID().equals(golem.getUUID()));
        assertTrue(run("items").contains("1 minecraft:lead at (0.0, 0.1, 0.0)"));
        run("tick 100");
        assertEquals("[Dev actionbar] vehicle.message.already_summoned", send(new VehiclePayloads.Summon(id)));
    }

    @Test
    void passengersAreStoredAndSeatedOnTheSummonedVehicle() {
        run("/summon minecraft:boat ~ ~ ~2", "/summon minecraft:zombie", "mount minecraft:zombie minecraft:boat", "ride minecraft:boat",
            "key key.vehicle_manager.bind");
        assertEquals("[Dev actionbar] vehicle.message.retract_passengers_first", button(2));
        assertEquals("[Dev actionbar] vehicle.message.passengers_retracted", button(6));
        assertEquals("[Dev actionbar] vehicle.message.retracted[entity.minecraft.boat]", button(2));
        UUID id = bindings("Dev").get(0).id();
        assertEquals("[Dev actionbar] vehicle.message.summon_vehicle_first", send(new VehiclePayloads.SummonPassengers(id)));
        run("tick 100", "hold none 20");
        assertEquals("[Dev actionbar] vehicle.message.summoned[entity.minecraft.boat]", button(1));
        assertEquals("[Dev actionbar] vehicle.message.passengers_summoned[1]", button(5));
        assertSame(last("minecraft:boat"), last("minecraft:zombie").getVehicle());
        assertEquals("[Dev actionbar] vehicle.message.passengers_already_summoned", send(new VehiclePayloads.SummonPassengers(id)));
    }

    @Test
    void renameFavoriteAndCancelFromTheScreen() {
        bindNew("minecraft:boat");
        assertEquals("", button(3));
        assertEquals("[Dev actionbar] vehicle.message.renamed[entity.minecraft.boatX]", told("type X", "click widget 1"));
        button(4);
        assertTrue(bindings("Dev").get(0).favorite());
        UUID id = bindings("Dev").get(0).id();
        assertEquals("[Dev actionbar] vehicle.message.renamed[entity.minecraft.boatX]", send(new VehiclePayloads.Rename(id, " \u0007 ")));
        VehicleManager.rename(player("Dev"), id, " Long\tboat" + "x".repeat(40));
        assertEquals("Longboat" + "x".repeat(24), bindings("Dev").get(0).name());
        assertTrue(run("screen").contains("[screen] ★ Longboat"));
        button(7);
        assertEquals("[Dev actionbar] vehicle.message.binding_cancelled[Longboat" + "x".repeat(24) + "]", told("click widget 0"));
        assertEquals(List.of(), bindings("Dev"));
        assertEquals(null, registry().find(last("minecraft:boat").getUUID()));
    }

    @Test
    void anotherPlayersVehicleIsSharedOnTheOwnersAnswer() {
        run("join Ann", "/summon minecraft:boat ~ ~ ~2", "ride minecraft:boat");
        VehicleManager.bind(player("Ann"), last("minecraft:boat").getId());
        run("as Dev", "ride minecraft:boat", "key key.vehicle_manager.bind");
        assertTrue(run("screen").contains("[screen] vehicle.share.prompt[Ann, entity.minecraft.boat]"));
        String asked = told("click widget 0");
        Matcher share = Pattern.compile("\\{click: (/vcsummon share \\S+) true}").matcher(asked);
        assertTrue(share.find(), asked);
        assertTrue(asked.endsWith("[Dev actionbar] vehicle.message.share_sent[Ann]"), asked);
        assertEquals("[Dev actionbar] vehicle.message.share_rejected[Ann]", told("as Ann", share.group(1) + " false"));
        assertEquals("[Dev actionbar] vehicle.message.share_denied_cooldown", told("as Dev", "key key.vehicle_manager.bind", "click widget 0"));
        assertEquals("[Ann actionbar] vehicle.message.share_expired", told("as Ann", share.group(1) + " true"));
        share = Pattern.compile("\\{click: (/vcsummon share \\S+) true}").matcher(told("tick 6000", "as Dev", "key key.vehicle_manager.bind", "click widget 0"));
        assertTrue(share.find());
        assertEquals("[Ann actionbar] vehicle.message.share_accepted_owner[Dev]\n[Dev actionbar] vehicle.message.share_accepted[entity.minecraft.boat]",
            told("as Ann", share.group(1) + " true"));
        assertEquals(List.of("Ann", "Dev"), bindings("Dev").get(0).members().stream().map(VehicleMember::name).toList());
        assertEquals(player("Ann").getUUID(), bindings("Dev").get(0).ownerId());
        run("leave Ann");
    }

    @Test
    void opsGiveABindingByNameAndTheOwnerRevokesIt() {
        bindNew("minecraft:boat");
        send(new VehiclePayloads.Rename(bindings("Dev").get(0).id(), "Skiff"));
        assertEquals("[Dev] vehicle.command.bind_result[1]", told("join Bob", "as Dev", "/vcsummon bind Bob Skiff"));
        assertEquals("Skiff", bindings("Bob").get(0).name());
        assertEquals(List.of("Dev", "Bob"), bindings("Dev").get(0).members().stream().map(VehicleMember::name).toList());
        run("key key.vehicle_manager.open");
        assertEquals("[Bob actionbar] vehicle.message.share_revoked[Skiff, Dev]", told("click 369 89 right"));
        assertEquals(List.of(), bindings("Bob"));
        assertEquals(List.of("Dev"), bindings("Dev").get(0).members().stream().map(VehicleMember::name).toList());
        run("leave Bob");
    }

    @Test
    void aMemberRevokedWhileAwayStaysOut() {
        bindNew("minecraft:boat");
        run("join Bob", "as Dev", "/vcsummon bind Bob entity.minecraft.boat", "leave Bob", "key key.vehicle_manager.open", "click 369 89 right");
        assertEquals(List.of("Dev"), bindings("Dev").get(0).members().stream().map(VehicleMember::name).toList());
        run("join Bob", "as Dev");
        assertEquals(List.of(), bindings("Bob"));
        assertEquals(List.of("Dev"), bindings("Dev").get(0).members().stream().map(VehicleMember::name).toList());
        run("leave Bob");
    }

    @Test
    void manageCommandsUnbindByNameOrAll() {
        bindNew("minecraft:boat");
        send(new VehiclePayloads.Rename(bindings("Dev").get(0).id(), "Skiff"));
        bindNew("minecraft:boat");
        assertEquals("[Dev actionbar] vehicle.message.named_unbound[Skiff]", told("/vcsummon manage player Dev skiff"));
        assertEquals(1, bindings("Dev").size());
        assertEquals("[Dev actionbar] vehicle.message.all_unbound", told("/vcsummon manage player Dev clear"));
        assertEquals("", told("/vcsummon share not-a-uuid true"));
        assertTrue(told("op 0", "/vcsummon manage player Dev clear").startsWith("[Dev] Unknown command"));
        run("op 4");
    }

    @Test
    void theScreenPagesSearchesAndFiltersItsCards() {
        for (int i = 0; i < 4; i++) {
            bindNew("minecraft:boat");
        }
        send(new VehiclePayloads.Rename(bindings("Dev").get(3).id(), "Zeppelin"));
        send(new VehiclePayloads.Favorite(bindings("Dev").get(3).id()));
        run("key key.vehicle_manager.open");
        String first = run("screen");
        assertTrue(first.contains("[screen] ★ Zeppelin\n"), first);
        assertTrue(first.contains("[screen] vehicle.screen.page[1, 2]"), first);
        assertTrue(run("click widget " + (2 + 3 * 8 + 1)).contains("[screen] vehicle.screen.page[2, 2]"));
        assertTrue(run("click widget 1").contains("[screen] vehicle.screen.page[1, 1]"));
        run("click widget 1", "click widget 0");
        String found = run("type zepp");
        assertTrue(found.contains("★ Zeppelin") && !found.contains("entity.minecraft.boat\n") && found.contains("page[1, 1]"), found);
    }

    @Test
    void aReturningMemberCatchesUpAndADestroyedVehicleIsLost() {
        bindNew("minecraft:boat");
        run("join Ann", "as Dev", "/vcsummon bind Ann entity.minecraft.boat", "leave Ann");
        assertEquals("[Dev actionbar] vehicle.message.retracted[entity.minecraft.boat]", button(2));
        run("join Ann", "as Dev");
        assertEquals(VehiclePresence.RETRACTED, bindings("Ann").get(0).presence());
        run("tick 100", "hold none 20");
        assertEquals("[Dev actionbar] vehicle.message.summoned[entity.minecraft.boat]", button(1));
        run("/gamemode creative", "attack minecraft:boat", "tick", "/gamemode survival");
        assertEquals(VehiclePresence.LOST, bindings("Ann").get(0).presence());
        assertTrue(run("screen").contains("[screen] vehicle.screen.lost"));
        run("tick 100");
        assertEquals("[Dev actionbar] vehicle.message.lost", send(new VehiclePayloads.Summon(bindings("Dev").get(0).id())));
        assertEquals("[Dev actionbar] vehicle.message.not_active", send(new VehiclePayloads.Retract(bindings("Dev").get(0).id())));
        run("leave Ann");
    }
}
