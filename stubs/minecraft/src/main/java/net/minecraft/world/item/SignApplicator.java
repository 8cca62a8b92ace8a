// Stand-in for Minecraft's SignApplicator: an item that does something to a sign it is used on.
package net.minecraft.world.item;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;

public interface SignApplicator {
    boolean tryApplyToSign(Level level, SignBlockEntity sign, boolean front, Player player);

    default boolean canApplyToSign(SignText text, Player player) {
        return text.hasMessage(player);
    }
}
