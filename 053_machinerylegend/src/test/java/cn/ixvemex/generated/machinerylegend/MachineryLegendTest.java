package cn.ixvemex.generated.machinerylegend;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MachineryLegendTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
    }

    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    @Test
    void tabListsTheItems() {
        String tab = run("tab machinery_legend:machinery_legend");
        System.out.println(tab);
        assertTrue(tab.contains("energy_gear"), tab);
    }
}
