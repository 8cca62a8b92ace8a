// Stand-in for Minecraft's NumberFormat: how a score's number is shown.
package net.minecraft.network.chat.numbers;

import net.minecraft.network.chat.MutableComponent;

public interface NumberFormat {
    MutableComponent format(int value);
}
