// Stand-in for Minecraft's InteractionResultHolder: an interaction's result with its object. An
// interface here, so that 1.21.2's InteractionResult (the later form of an item's use answers one, with no
// object) stands as a holder too and its use overrides the earlier one.
package net.minecraft.world;

public interface InteractionResultHolder<T> {
    InteractionResult getResult();

    /** The object (the stack left in the hand); null when the result carries none. */
    T getObject();

    static <T> InteractionResultHolder<T> success(T object) {
        return new Of<>(InteractionResult.SUCCESS, object);
    }

    static <T> InteractionResultHolder<T> consume(T object) {
        return new Of<>(InteractionResult.CONSUME, object);
    }

    /** SUCCESS on the client, CONSUME on the server. */
    static <T> InteractionResultHolder<T> sidedSuccess(T object, boolean isClientSide) {
        return new Of<>(isClientSide ? InteractionResult.SUCCESS : InteractionResult.CONSUME, object);
    }

    static <T> InteractionResultHolder<T> pass(T object) {
        return new Of<>(InteractionResult.PASS, object);
    }

    static <T> InteractionResultHolder<T> fail(T object) {
        return new Of<>(InteractionResult.FAIL, object);
    }

    /** A result with its object. */
    record Of<T>(InteractionResult getResult, T getObject) implements InteractionResultHolder<T> {
    }
}
