// Stand-in for Minecraft's ItemInteractionResult (1.21): what using a held item on a block came to;
// PASS_TO_DEFAULT_BLOCK_INTERACTION lets the block's own use (without the item) run.
package net.minecraft.world;

public enum ItemInteractionResult {
    SUCCESS, CONSUME, CONSUME_PARTIAL, PASS_TO_DEFAULT_BLOCK_INTERACTION, SKIP_DEFAULT_BLOCK_INTERACTION, FAIL;

    public static ItemInteractionResult sidedSuccess(boolean clientSide) {
        return clientSide ? SUCCESS : CONSUME;
    }

    public InteractionResult result() {
        return switch (this) {
            case SUCCESS -> InteractionResult.SUCCESS;
            case CONSUME -> InteractionResult.CONSUME;
            case FAIL -> InteractionResult.FAIL;
            // CONSUME_PARTIAL gives PASS here; Minecraft gives CONSUME_PARTIAL.
            default -> InteractionResult.PASS;
        };
    }
}
