/*
 * Holds 24 pose values in one float array and converts them to and from NBT and network buffers.
 * Every write goes through set, which turns non-finite values into zero. The NBT_FIELDS names line
 * up index by index with the array, so writeToNbt and readFromNbt agree on which value each key
 * holds. writeBuf and readBuf both move all 24 floats in array order. The gimbal helpers act only
 * on the Y-rotation slot of each six-value group.
 */
package cn.ixvemex.generated.mod68c4e07a.pose;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

/**
 * 武器姿态参数：24 个浮点数，分 4 组，每组 6 个（旋转 XYZ + 位置 XYZ）。
 * <pre>
 *   0-5    待机·主手
 *   6-11   待机·副手
 *  12-17   挥击·主手
 *  18-23   挥击·副手
 * </pre>
 * 全零时不写入 NBT。
 */
public final class WeaponPoseData {

    public static final String NBT_KEY = "GolemWeaponPose";

    public static final String[] NBT_FIELDS = {
            "HandRotX", "HandRotY", "HandRotZ", "HandPosX", "HandPosY", "HandPosZ",
            "OffHandRotX", "OffHandRotY", "OffHandRotZ", "OffHandPosX", "OffHandPosY", "OffHandPosZ",
            "SwingRotX", "SwingRotY", "SwingRotZ", "SwingPosX", "SwingPosY", "SwingPosZ",
            "OffSwingRotX", "OffSwingRotY", "OffSwingRotZ", "OffSwingPosX", "OffSwingPosY", "OffSwingPosZ"
    };

    public static final int GROUP = 6;
    public static final int COUNT = 24;
    public static final int IDLE_MAIN = 0;
    public static final int IDLE_OFF = GROUP;
    public static final int SWING_MAIN = GROUP * 2;
    public static final int SWING_OFF = GROUP * 3;

    /** 主手组到副手组的偏移。 */
    public static final int HAND_OFF_DELTA = SWING_OFF - SWING_MAIN;

    public static final int F_ROT_X = 0;
    public static final int F_ROT_Y = 1;
    public static final int F_ROT_Z = 2;

    /** 绕 Y 轴 ±90° 处发生万向锁。 */
    public static final float GIMBAL_LOCK_YAW = 90.0F;
    /** 视为接近万向锁的角度范围半宽。 */
    public static final float GIMBAL_NEAR_BAND = 8.0F;

    /** 是否落在 {@link #GIMBAL_LOCK_YAW} ± {@link #GIMBAL_NEAR_BAND} 区间内。*/
    public static boolean nearGimbalLockYaw(float yaw) {
        float m = Math.abs(yaw);
        // Example: yaw -85 gives m 85, inside 82 to 98, so true; yaw 99 gives false.
        return m >= GIMBAL_LOCK_YAW - GIMBAL_NEAR_BAND && m <= GIMBAL_LOCK_YAW + GIMBAL_NEAR_BAND;
    }

    /** 把每组的 Y 旋转移出万向锁点。*/
    public void relaxGimbalLock() {
        // f takes 1, 7, 13 and 19, the Y rotation of each group; for instance 90.2 becomes 91 and
        // -90.3 becomes -91.
        for (int f = F_ROT_Y; f < COUNT; f += GROUP) set(f, offGimbalLockYaw(get(f)));
    }

    /** 镜像到另一只手时的符号：字段 1、2、3 取反，其余不变。*/
    public static int symmetricSign(int f) {
        // Expects an offset within a group (0 to 5): 1 and 2 are Y and Z rotation, 3 is X
        // position.
        return (f == F_ROT_Y || f == 2 || f == 3) ? -1 : 1;
    }

    private final float[] v = new float[COUNT];

    public float get(int f) {
        return v[f];
    }

    public void set(int f, float deg) {
        // NaN or infinite input, whether from a caller, NBT or a buffer, is stored as 0. Indices
        // outside 0 to 23 throw ArrayIndexOutOfBoundsException.
        v[f] = Float.isFinite(deg) ? deg : 0.0F;
    }

    /** 落在 ±(89.5, 90.5) 内的角度推到 ±91°，其余原样返回。*/
    public static float offGimbalLockYaw(float yaw) {
        float m = Math.abs(yaw);
        // The bounds are exclusive, so exactly ±89.5 or ±90.5 comes back unchanged.
        if (m > GIMBAL_LOCK_YAW - 0.5F && m < GIMBAL_LOCK_YAW + 0.5F) {
            return yaw < 0.0F ? -(GIMBAL_LOCK_YAW + 1.0F) : GIMBAL_LOCK_YAW + 1.0F;
        }
        return yaw;
    }

    public void copyFrom(WeaponPoseData other) {
        System.arraycopy(other.v, 0, v, 0, COUNT);
    }

    public WeaponPoseData copy() {
        WeaponPoseData c = new WeaponPoseData();
        c.copyFrom(this);
        return c;
    }

    public void zero() {
        for (int i = 0; i < COUNT; i++) v[i] = 0.0F;
    }

    public boolean isZero() {
        for (float f : v) if (f != 0.0F) return false;
        return true;
    }

    /** 写入 {@value #NBT_KEY} 子标签；全零时移除该键。*/
    public void writeToNbt(CompoundTag tag) {
        // An all-zero pose leaves no sub-tag, and readFromNbt turns a missing sub-tag back into
        // all zeros.
        if (isZero()) {
            tag.m_128473_(NBT_KEY);
            return;
        }
        CompoundTag c = new CompoundTag();
        for (int i = 0; i < COUNT; i++) c.m_128350_(NBT_FIELDS[i], v[i]);
        tag.m_128365_(NBT_KEY, c);
    }

    /** 与 {@link #writeToNbt} 对称；缺少数据时保持全零。*/
    public void readFromNbt(CompoundTag tag) {
        // Zeroing first means a missing key leaves no values from an earlier read.
        zero();
        // In NBT, type 10 is a compound tag.
        if (tag == null || !tag.m_128425_(NBT_KEY, 10)) {
            return;
        }
        CompoundTag c = tag.m_128469_(NBT_KEY);
        for (int i = 0; i < COUNT; i++) set(i, c.m_128457_(NBT_FIELDS[i]));
    }

    /** 与 {@link #readBuf} 对称。 */
    public void writeBuf(FriendlyByteBuf buf) {
        // No count prefix is written, so the reader must read exactly 24 floats in the same order.
        for (float f : v) buf.writeFloat(f);
    }

    public static WeaponPoseData readBuf(FriendlyByteBuf buf) {
        WeaponPoseData d = new WeaponPoseData();
        for (int i = 0; i < COUNT; i++) d.set(i, buf.readFloat());
        return d;
    }

}
