/*
 * All tests share one server host and one overworld, so clouds left behind by earlier tests can
 * still be present. Clouds are spread along x (0, 500, -500, 900, 3000), and several tests dismiss
 * their cloud at the end. The tests cover writing and hot-reloading clouds.json, a timed cloud's
 * lifecycle, sphere queries through the API, saving and loading, and the chat commands.
 */
package cn.ixvemex.generated.thundercloud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.thundercloud.api.ThunderCloudCoreApi;
import cn.ixvemex.generated.thundercloud.entity.ThunderCloudCoreEntity;
import host.Host;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ThunderCloudTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, false);
        run("tick 1");
    }

    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    static ServerLevel level() {
        return host.server().overworld();
    }

    /**
     * Returns the last cloud that is not removed, in entity-list order, or null if there is none.
     */
    static ThunderCloudCoreEntity lastCloud() {
        ThunderCloudCoreEntity found = null;
        for (var e : level().getAllEntities()) {
            if (e instanceof ThunderCloudCoreEntity cloud && !cloud.isRemoved()) {
                found = cloud;
            }
        }
        return found;
    }

    @Test
    void configIsWrittenAndANewTypeIsPickedUpWhileABadFileKeepsTheTable() throws Exception {
        Path file = Host.gameDir().resolve("config/thundercloud/clouds.json");
        String text = Files.readString(file);
        assertTrue(text.contains("\"defaultType\": \"default\"") && text.contains("\"monsoon\""), text);

        // Adds a new type, drizzle, that sets only a radius.
        Files.writeString(file, text.replace("\"types\": {", "\"types\": {\n    \"drizzle\": {\"radius\": 300},"), StandardCharsets.UTF_8);
        // The modification time is moved 5 seconds ahead so that the file counts as changed when
        // the 20 ticks run.
        Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis() + 5000));
        run("tick 20");
        assertEquals("[Dev] 云类型：drizzle  default  small  monsoon  vortex", run("/thundercloud list"));
        // missing fields are filled and the radius held to 128
        assertEquals(128.0, ThunderCloudCoreApi.getCloudRadius(ThunderCloudCoreApi.spawnCloud(level(), new Vec3(900, 128, 0), "drizzle")));
        // The reload writes the filled-in fields back to the file.
        assertTrue(Files.readString(file).contains("\"thickness\""));

        Files.writeString(file, "{ not json", StandardCharsets.UTF_8);
        // A broken file fails to reload but keeps the earlier table, so drizzle is still listed.
        assertTrue(run("/thundercloud reload").startsWith("[Dev] 重载失败"));
        assertTrue(run("/thundercloud list").contains("drizzle"));
        // Writes the original text back, so the later reload succeeds and the other tests see the
        // starting table.
        Files.writeString(file, text, StandardCharsets.UTF_8);
        assertEquals("[Dev] clouds.json 已热重载", run("/thundercloud reload"));
    }

    @Test
    void aTimedCloudDissipatesAndIsRemoved() {
        run("/thundercloud spawn small");
        ThunderCloudCoreEntity cloud = lastCloud();
        assertEquals("small", cloud.getTypeId());
        assertTrue(ThunderCloudCoreEntity.hasClouds(level()));
        // A small cloud lives 600 ticks. After 599 it is still formed, and tick 600 starts its
        // dissipation.
        run("tick 599");
        assertFalse(cloud.isDissipating());
        run("tick 1");
        assertTrue(cloud.isDissipating());
        assertFalse(cloud.isRemoved());
        // The dissipating cloud is removed within 61 more ticks.
        run("tick 61");
        assertTrue(cloud.isRemoved());
        assertFalse(level().getAllEntities().contains(cloud));
    }

    @Test
    void stormSphereQueries() {
        ServerLevel level = level();
        // A radius-20 cloud at y=128: a point 10 away is inside and one 30 away is outside. Storm
        // depth is 20 - 10 = 10.
        ThunderCloudCoreEntity cloud = ThunderCloudCoreApi.spawnCloud(level, new Vec3(0, 128, 0), "default", 20);
        assertNotNull(cloud);
        assertTrue(ThunderCloudCoreApi.isPositionInStorm(level, new Vec3(0, 128, 10)));
        assertFalse(ThunderCloudCoreApi.isPositionInStorm(level, new Vec3(0, 128, 30)));
        assertEquals(10.0, ThunderCloudCoreApi.stormDepthAt(level, new Vec3(0, 128, 10)), 1e-6);
        // The sphere's centre is 25 from the cloud. With radius 6 it reaches the storm, since 25 -
        // 20 = 5 ≤ 6. With radius 4 it does not.
        assertTrue(ThunderCloudCoreApi.queryCloudsInSphere(level, new Vec3(0, 128, 25), 6).contains(cloud));
        assertFalse(ThunderCloudCoreApi.queryCloudsInSphere(level, new Vec3(0, 128, 25), 4).contains(cloud));
        // a dissipating cloud no longer counts
        ThunderCloudCoreApi.dismissCloud(cloud);
        assertTrue(ThunderCloudCoreApi.isCloudDissipating(cloud));
        assertFalse(ThunderCloudCoreApi.isPositionInStorm(level, new Vec3(0, 128, 10)));
        // an unknown type falls back to the default type
        ThunderCloudCoreEntity other = ThunderCloudCoreApi.spawnCloud(level, new Vec3(500, 128, 0), "nope");
        // The unknown type "nope" gets the default type's radius of 64.
        assertEquals(64.0, ThunderCloudCoreApi.getCloudRadius(other));
        other.dismiss();
    }

    @Test
    void savedCloudKeepsItsStateAndOneWithoutLifecycleComesBackFormed() {
        // The arguments are radius 30, formation 100 and dissipation 200, as the saved tags below
        // show.
        ThunderCloudCoreEntity cloud = ThunderCloudCoreApi.spawnCloud(level(), new Vec3(-500, 128, 0), "monsoon", 30, 100, 200);
        CompoundTag tag = cloud.saveWithoutId(new CompoundTag());
        assertEquals("monsoon", tag.getString("CloudTypeId"));
        assertEquals(30.0, tag.getDouble("StormRadius"));
        assertEquals(200, tag.getInt("DissipationTicksOverride"));
        assertEquals(100, tag.getCompound("CloudLifecycle").getInt("FormationTicks"));
        // Without the CloudLifecycle tag, the loaded copy starts out fully formed, so frame 0 is
        // steady.
        tag.remove("CloudLifecycle");
        ThunderCloudCoreEntity copy = new ThunderCloudCoreEntity(ThunderCloudCoreMod.THUNDER_CLOUD_CORE.get(), level());
        copy.load(tag);
        assertEquals(30.0, copy.getStormRadius());
        assertTrue(copy.getAnimationFrame(0).steady());
        cloud.dismiss();
    }

    @Test
    void commandsSpawnQueryAndDismiss() {
        // Any earlier clouds are cleared first, so the later query and dismiss each count exactly
        // one cloud.
        run("/thundercloud dismiss");
        run("goto 3000 100 0");
        // The player stands at y=100, but the cloud's centre is still placed at y=128.
        assertEquals("[Dev] 已在 3000, 128, 0 生成雷云，类型=small，直径=12.0 格，中心固定在世界高度 Y=128", run("/thundercloud spawn small"));
        assertEquals("[Dev] 球形查询 r=30.0：1 个实体（含 1 个生物），1 朵雷云覆盖", run("/thundercloud query 30"));
        assertEquals("[Dev] 已开始驱散当前维度的 1 朵雷云，消散结束后移除", run("/thundercloud dismiss"));
        // At op level 1 the spawn command is unknown. Level 4 is restored afterwards for the other
        // tests.
        run("op 1");
        assertTrue(run("/thundercloud spawn").contains("Unknown command"));
        run("op 4");
    }
}
