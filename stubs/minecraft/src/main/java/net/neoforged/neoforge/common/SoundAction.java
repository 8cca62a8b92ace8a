// Stand-in for NeoForge's SoundAction: a named moment a fluid type plays a sound for.
package net.neoforged.neoforge.common;

public record SoundAction(String name) {
    public static SoundAction get(String name) {
        // This gives a new object on each call, unlike NeoForge, which keeps one object per name;
        // as a record, two with the same name are still equal.
        return new SoundAction(name);
    }
}
