package cn.ixvemex.generated.touhoumaidbell;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.nbt.CompoundTag;

/**
 * The "is_cart_driver" flag in a maid's persistent data, plus the derived state of whether she is
 * presently pulling a cart.
 */
public final class CoachmanFlags {

    public static final String TAG = "is_cart_driver";

    private CoachmanFlags() {}

    /** Sets the driver flag. */
    public static void open(EntityMaid maid) {
        write(maid, true);
    }

    /** Clears the driver flag. */
    public static void close(EntityMaid maid) {
        write(maid, false);
    }

    // Server side only; a null maid is ignored.
    private static void write(EntityMaid maid, boolean on) {
        // The flag is written only on the server. Persistent data changes made on the client would
        // not be kept.
        if (maid == null || maid.level().isClientSide) return;
        CompoundTag tag = maid.getPersistentData();
        // Clearing removes the key instead of storing false, so a cleared maid's data has no
        // entry.
        if (on) tag.putBoolean(TAG, true);
        else tag.remove(TAG);
    }

    /** Whether the driver flag is set on the maid. */
    public static boolean tagged(EntityMaid maid) {
        // A missing key reads as false, so maids that were never tagged are not drivers.
        return maid != null && maid.getPersistentData().getBoolean(TAG);
    }

    /** Whether the maid is alive and presently riding a cart as its puller. */
    public static boolean inCartDriverMode(EntityMaid maid) {
        // Dead or removed maids never count as drivers, even while they still have a vehicle.
        if (maid == null || maid.isRemoved() || !maid.isAlive()) return false;
        return maid.getVehicle() instanceof MaidCartEntity cart && cart.isPuller(maid);
    }

    /**
     * The cart the maid is presently pulling, or {@code null}.
     */
    public static MaidCartEntity cartOf(EntityMaid maid) {
        if (maid == null) return null;
        // Returns null when the maid rides a cart but is not its puller.
        return maid.getVehicle() instanceof MaidCartEntity cart && cart.isPuller(maid) ? cart : null;
    }

    /** Whether the maid pulls a cart that is currently being walked. */
    public static boolean shouldRun(EntityMaid maid) {
        MaidCartEntity cart = cartOf(maid);
        // False when there is no cart.
        return cart != null && cart.isBeingWalked();
    }
}
