// Stand-in for Minecraft's GlowInkSacItem: makes a sign side's text glow (the sound is not played).
package net.minecraft.world.item;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.SignBlockEntity;

public class GlowInkSacItem extends Item implements SignApplicator {
    public GlowInkSacItem(Item.Properties properties) {
        super(properties);
    }

    /** False when the side glows already. */
    @Override
    public boolean tryApplyToSign(Level level, SignBlockEntity sign, boolean front, Player player) {
        return sign.updateText(text -> text.setHasGlowingText(true), front);
    }
}
