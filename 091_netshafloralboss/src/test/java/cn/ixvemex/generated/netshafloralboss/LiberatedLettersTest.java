package cn.ixvemex.generated.netshafloralboss;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The liberated companion's letters on the client, on a client of its own (its player is liberated). */
class LiberatedLettersTest {
    @Test
    void birthdayLetterIsWrittenOnTheDesktopOnTheBirthday(@TempDir Path dir) throws Exception {
        System.setProperty("user.home", dir.toString());
        Path desktop = Files.createDirectories(dir.resolve("Desktop"));
        Host host = Host.start(dir, true);
        host.run("/netsha_state fragments complete confirm");
        host.run("/netsha_state liberate confirm");
        // the liberated state and number reach the client with the presence packet
        host.run("tick 100");
        LocalDate today = LocalDate.now();
        // The birthday is set to today's local date, so the letter is due at once.
        host.run("/netsha_birthday set " + today.getMonthValue() + " " + today.getDayOfMonth());
        // Letter names begin with Netsha_, the number, an underscore and the year, then
        // "-birthday".
        String number = FinaleMemory.identity(host.player()), prefix = "Netsha_" + number + "_" + today.getYear() + "-birthday";
        // a client tick checks the letters, on a thread of their own, at once when the birthday is set
        Path letter = null;
        // At most 200 rounds of one client tick and 10 ms.
        for (int i = 0; i < 200 && letter == null; i++) {
            host.run("hold none 1");
            Thread.sleep(10);
            try (var files = Files.list(desktop)) {
                letter = files.filter(f -> f.getFileName().toString().startsWith(prefix)).findFirst().orElse(null);
            }
        }
        // the check done (the letter written, the store saved)
        var busy = LiberatedLetters.class.getDeclaredField("BUSY");
        busy.setAccessible(true);
        // Waits for the background check to finish before the letter is read, so its text is
        // complete.
        for (int i = 0; i < 200 && ((java.util.concurrent.atomic.AtomicBoolean) busy.get(null)).get(); i++) Thread.sleep(10);
        String text = Files.readString(letter);
        // The text must end with the signature and the player's number, then a newline.
        assertTrue(text.contains("letter.birthday.0") && text.endsWith("——Netsha · " + number + "\n"), text);
    }
}
