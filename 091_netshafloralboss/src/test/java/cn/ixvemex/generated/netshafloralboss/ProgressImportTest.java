package cn.ixvemex.generated.netshafloralboss;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Area c's progress store, on a server of its own: the old ledgers in the saves folder are imported once. */
class ProgressImportTest {
    @Test
    void oldAwakeningLedgerIsImportedIntoTheUserStoreAtStart(@TempDir Path dir) throws Exception {
        System.setProperty("user.home", dir.toString());
        // the old ledgers beside the world folder (the saves folder; at cycle 0 the game folder holds the value)
        Files.writeString(dir.resolve("netsha_progress_cycles.properties"), "current=0\n");
        Files.writeString(dir.resolve("netsha_awakening_value.txt"), "4\n");
        Host host = Host.start(dir, false);
        // The status shows 4, the value imported from the old ledger.
        assertTrue(String.join("\n", host.run("/netsha_state status")).startsWith("[Dev] command.netsha.status[4,"));
        // The store is written under user.home, in Documents/Netsha/state.txt.
        String state = Files.readString(dir.resolve("Documents/Netsha/state.txt"));
        assertTrue(state.contains("awakening=4") && state.contains("migration.imported"), state);
    }
}
