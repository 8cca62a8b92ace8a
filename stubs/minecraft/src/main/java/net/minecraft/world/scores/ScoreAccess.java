// Stand-in for Minecraft's ScoreAccess: one holder's score in one objective, and how it is shown.
package net.minecraft.world.scores;

import net.minecraft.network.chat.numbers.NumberFormat;

public interface ScoreAccess {
    int get();

    void set(int value);

    NumberFormat numberFormatOverride();

    void numberFormatOverride(NumberFormat format);
}
