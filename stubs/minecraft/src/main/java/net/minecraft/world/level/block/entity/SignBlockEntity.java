// Stand-in for Minecraft's SignBlockEntity: a sign's front and back text.
package net.minecraft.world.level.block.entity;

import java.util.function.UnaryOperator;
import net.minecraft.core.BlockPos;

public class SignBlockEntity extends BlockEntity {
    private SignText frontText = new SignText();
    private SignText backText = new SignText();

    public SignBlockEntity(BlockPos pos) {
        super(pos);
    }

    public SignText getFrontText() {
        return frontText;
    }

    public SignText getBackText() {
        return backText;
    }

    public SignText getText(boolean front) {
        return front ? frontText : backText;
    }

    /** Puts the text on a side; false when it is the text already there. */
    public boolean setText(SignText text, boolean front) {
        if (text == getText(front)) {
            return false;
        }
        // Nothing is marked changed here; vanilla also marks the sign changed and sends the
        // update.
        if (front) {
            frontText = text;
        } else {
            backText = text;
        }
        return true;
    }

    public boolean updateText(UnaryOperator<SignText> updater, boolean front) {
        return setText(updater.apply(getText(front)), front);
    }

    private boolean waxed;
    private java.util.UUID playerWhoMayEdit;

    /** Whether the sign is waxed (no one may edit it). */
    public boolean isWaxed() {
        return waxed;
    }

    public boolean setWaxed(boolean waxed) {
        if (this.waxed == waxed) return false;
        this.waxed = waxed;
        return true;
    }

    /** The player editing the sign, or null. */
    public java.util.UUID getPlayerWhoMayEdit() {
        return playerWhoMayEdit;
    }

    public void setAllowedPlayerEditor(java.util.UUID player) {
        playerWhoMayEdit = player;
    }
}
