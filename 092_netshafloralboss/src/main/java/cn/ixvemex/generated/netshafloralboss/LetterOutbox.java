/*
 * Keeps the pending letters of one cycle in a UserStateStore under "letters.pending.<cycle>.<id>".
 * Slot 0 holds the bloom letter, and slots 1 to 3 hold ordinary letters with a variant from 0 to
 * 11. The cycle comes from the "current" property at construction. enqueue writes nothing once
 * "current" has moved on. farewellBacklog returns outboxes for older cycles that still hold a
 * bloom letter. deliver clears a pending key unless the result is RETRY, so retried letters stay
 * queued.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class LetterOutbox {
    private final UserStateStore store;
    private final long cycle;

    LetterOutbox(Path game) throws IOException {
        this(DocumentLetters.open(game));
    }

    LetterOutbox(UserStateStore store) throws IOException {
        this.store = store;
        cycle = store.read(p -> UserStateStore.number(p, "current", 0L));
    }

    void enqueue(boolean bloom, int variant) throws IOException {
        store.update(p -> {
            // An outbox built for an earlier cycle never adds letters.
            if (UserStateStore.number(p, "current", 0L) != cycle) return null;
            // Bloom letters use slot 0, other letters take the first free slot of 1..3
            for (int slot = bloom ? 0 : 1; slot <= (bloom ? 0 : 3); slot++) {
                // A slot is taken only if it is neither pending nor already sent in this cycle.
                // When all three ordinary slots are used, the letter is dropped.
                if (!p.containsKey("letters.sent." + cycle + "." + id(slot))
                        && !p.containsKey(key(slot))) {
                    // floorMod keeps negative variants in range, so -1 is stored as 11.
                    p.setProperty(key(slot), Integer.toString(bloom ? 0 : Math.floorMod(variant, 12)));
                    break;
                }
            }
            return null;
        });
    }

    private LetterOutbox(UserStateStore store, long cycle) {
        this.store = store;
        this.cycle = cycle;
    }

    List<LetterOutbox> farewellBacklog() throws IOException {
        return store.read(p -> {
            List<LetterOutbox> result = new ArrayList<>();
            for (String key : p.stringPropertyNames()) {
                if (!key.startsWith("letters.pending.") || !key.endsWith(".bloom-letter")) continue;
                String value = key.substring("letters.pending.".length(), key.length() - ".bloom-letter".length());
                try {
                    long old = Long.parseLong(value);
                    // Only non-negative cycles below this outbox's cycle count, so the current
                    // cycle is never in the backlog.
                    if (old >= 0 && old < cycle) {
                        result.add(new LetterOutbox(store, old));
                    }
                } catch (NumberFormatException e) {
                    // One malformed cycle in a key fails the whole read.
                    throw new IOException("Invalid farewell cycle", e);
                }
            }
            // The result is sorted oldest cycle first.
            result.sort(Comparator.comparingLong(b -> b.cycle));
            return result;
        });
    }

    boolean pending(int slot) throws IOException {
        // A bloom letter counts as pending even in an old cycle, which lets backlog outboxes
        // deliver it. Ordinary slots count only while their cycle is current.
        return store.read(p -> (slot == 0 || UserStateStore.number(p, "current", 0L) == cycle) && p.containsKey(key(slot)));
    }

    int variant(int slot) throws IOException {
        return store.read(p -> {
            try {
                return Math.floorMod(Integer.parseInt(p.getProperty(key(slot))), 12);
            } catch (RuntimeException e) {
                throw new IOException("Invalid pending letter", e);
            }
        });
    }

    LetterDelivery.Result deliver(int slot, Path desktop, String filename, String body) throws IOException {
        // Cycle 0 keeps the filename, while cycle 3 turns "x.txt" into "x_3.txt". Names that do
        // not end in ".txt" are left as they are.
        String name = cycle == 0 ? filename : filename.replaceFirst("\\.txt$", "_" + cycle + ".txt");
        LetterDelivery.Result result = DocumentLetters.deliver(store, cycle, id(slot), desktop, name, body);
        if (result != LetterDelivery.Result.RETRY) {
            store.update(p -> {
                p.remove(key(slot));
                return null;
            });
        }
        return result;
    }

    private String key(int slot) {
        return "letters.pending." + cycle + "." + id(slot);
    }

    private static String id(int slot) {
        // Only slots 0 to 3 are accepted, which also limits every key built from them.
        if (slot < 0 || slot > 3) throw new IllegalArgumentException("Invalid letter slot");
        return slot == 0 ? "bloom-letter" : "letter-" + slot;
    }
}
