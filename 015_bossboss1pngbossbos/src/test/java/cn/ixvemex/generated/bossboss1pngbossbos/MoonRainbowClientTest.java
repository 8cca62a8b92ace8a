package cn.ixvemex.generated.bossboss1pngbossbos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.bossboss1pngbossbos.entity.MoonRainbowWarden;
import cn.ixvemex.generated.bossboss1pngbossbos.entity.TimeStopManager;
import host.Host;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MoonRainbowClientTest {
    static boolean playing(String sound) {
        return Minecraft.getInstance().getSoundManager().playing.stream().anyMatch(s -> s.getLocation().getPath().equals(sound));
    }

    @Test
    void phaseTwoPlaysItsMusicAndShowsTheTimeStop(@TempDir Path dir) {
        Host host = Host.start(dir, true);
        host.run("give boss_boss_1_png_boss_bos:moon_rainbow_warden_spawn_egg");
        host.run("use block 10 -1 0");
        MoonRainbowWarden boss = host.player().level().getEntitiesOfClass(MoonRainbowWarden.class, host.player().getBoundingBox().inflate(50)).get(0);
        var tag = boss.saveWithoutId(new net.minecraft.nbt.CompoundTag());
        int[] cooldowns = new int[14];
        java.util.Arrays.fill(cooldowns, 100000);
        cooldowns[3] = 0;
        tag.putInt("MoonRainbowPhase", 2);
        tag.putIntArray("Phase2Cooldowns", cooldowns);
        boss.load(tag);
        host.run("ai boss_boss_1_png_boss_bos:moon_rainbow_warden");
        for (int i = 0; i < 100 && !TimeStopManager.active(host.player().level()); i++) {
            host.run("tick 20");
        }
        host.run("tick 10");
        assertTrue(playing("phase2_battle_music"));
        // the time stop's red seconds counter
        assertEquals(List.of("[hud] 5"), host.run("hud"));
        // out of range (256 blocks), the music stops
        host.run("goto 300 0 0");
        host.run("tick 20");
        assertFalse(playing("phase2_battle_music"));
        boss.forcePurge();
        // the shadowless key (C): refused without the Chiyou sword, with it asked of the server
        assertTrue(String.join("\n", host.run("key key.boss_boss_1_png_boss_bos.shadowless")).contains("无影遁形要把蚩尤剑拿在手里"));
        host.run("give boss_boss_1_png_boss_bos:chiyou_sword");
        assertTrue(String.join("\n", host.run("key key.boss_boss_1_png_boss_bos.shadowless")).contains("无影遁形 · 11 秒内无视地形"));
        // the server's Vanish drives the HUD timer beside the hotbar
        host.run("tick 1");
        assertTrue(host.run("hud").contains("[hud] 无影遁形 11s"), String.valueOf(host.run("hud")));
        // the warden altar's ritual ends in a screen shake (Shake): the frame's camera pitch leaves the player's
        host.run("frame");
        assertEquals(Minecraft.getInstance().player.getXRot(), Minecraft.getInstance().gameRenderer.getMainCamera().getXRot(), 0.01F);
        for (int x = 329; x <= 331; x++) {
            for (int z = -1; z <= 1; z++) {
                host.run("place minecraft:crying_obsidian " + x + " 5 " + z);
                host.run(x != 330 && z != 0 ? "place minecraft:wither_skeleton_skull " + x + " 6 " + z : "tick 0");
            }
        }
        host.run("place minecraft:sculk_catalyst 330 6 0");
        host.run("place minecraft:sculk_shrieker 330 7 0");
        host.run("tick 101");
        host.run("frame");
        assertTrue(Math.abs(Minecraft.getInstance().gameRenderer.getMainCamera().getXRot() - Minecraft.getInstance().player.getXRot()) > 0.01F);
    }
}
