// Stand-in for Minecraft's InteractionResult: what came of using or attacking something.
package net.minecraft.world;

public enum InteractionResult implements InteractionResultHolder<net.minecraft.world.item.ItemStack> {
    SUCCESS, CONSUME, CONSUME_PARTIAL, PASS, FAIL;

    public static InteractionResult sidedSuccess(boolean isClientSide) {
        return isClientSide ? SUCCESS : CONSUME;
    }

    /** As a holder (1.21.2's use answers the result alone): itself. */
    @Override
    public InteractionResult getResult() {
        return this;
    }

    /** As a holder: no object; the stack in the hand stays what it is. */
    @Override
    public net.minecraft.world.item.ItemStack getObject() {
        return null;
    }

    public boolean consumesAction() {
        return this == SUCCESS || this == CONSUME || this == CONSUME_PARTIAL;
    }
}
