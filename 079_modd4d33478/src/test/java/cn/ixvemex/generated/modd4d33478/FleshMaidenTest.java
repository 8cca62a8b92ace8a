package cn.ixvemex.generated.modd4d33478;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FleshMaidenTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, false);
    }

    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    @Test
    void debug() {
        run("/summon mod_d4d33478:flesh_maiden 3 64 3");
        var level = host.player().serverLevel();
        System.out.println("PLAYER " + host.player().position() + " level " + level);
        level.getAllEntities().forEach(e -> System.out.println("ENT " + e + " " + e.position() + " alive " + e.isAlive() + " removed " + e.isRemoved() + " lvl " + e.level()));
        System.out.println(run("/flesh castle build"));
    }
}
