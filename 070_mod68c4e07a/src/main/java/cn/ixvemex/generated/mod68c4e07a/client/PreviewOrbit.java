/*
 * Keeps the yaw and pitch of a model preview and changes them through mouse drags, fixed steps, a
 * face-toward target or a per-tick auto spin. startDrag records the starting angles and mouse
 * position. dragTo rebuilds both angles from the total mouse offset since that start, and endDrag
 * stops the drag, so dragTo does nothing unless startDrag came first. Every pitch change is held
 * within PITCH_MIN..PITCH_MAX, except resetPitch and resetView, which set the default. Yaw is
 * never wrapped, and facingKey and viewKey turn the two angles into translation keys.
 */
package cn.ixvemex.generated.mod68c4e07a.client;

import net.minecraft.util.Mth;

/** 拖动 / 按键视角控制器。 */
public final class PreviewOrbit {

    /** 拖动灵敏度（度/像素）。改小更精细，改大更快。 */
    private static final float YAW_PER_PIXEL = 0.55F;
    private static final float PITCH_PER_PIXEL = 0.5F;
    /** 粗调步进（度）。 */
    private static final float YAW_STEP = 5.0F;
    private static final float PITCH_STEP = 3.0F;
    public static final float PITCH_MIN = -55.0F;
    public static final float PITCH_MAX = 75.0F;
    private static final float PITCH_DEFAULT = 12.0F;
    /** 自转速度（度/tick）。 */
    private static final float AUTO_SPIN_SPEED = 3.0F;

    /**
     * Unbounded, because steps, drags and auto spin keep adding to it; code that needs a direction
     * should read normalizedYaw instead.
     */
    private float yaw;        // 预览旋转（度），默认 0 = 正面
    private float pitch = PITCH_DEFAULT;
    private boolean dragging;
    private float dragStartYaw;
    private float dragStartPitch;
    private double dragStartX;
    private double dragStartY;
    private boolean autoSpin;

    /** 开始拖动：锁定起点视角 + 鼠标位置。 */
    public void startDrag(double mouseX, double mouseY) {
        this.dragging = true;
        this.dragStartX = mouseX;
        this.dragStartY = mouseY;
        this.dragStartYaw = this.yaw;
        this.dragStartPitch = this.pitch;
    }

    /** 拖动中：按位移重算视角。鼠标上移 → 俯视。 */
    public void dragTo(double mouseX, double mouseY) {
        if (!this.dragging) return;
        // Angles come from the start values plus the total displacement, not from per-event
        // deltas. Example: start pitch 12 and the mouse moves 20 px up (dy = -20), giving 12 + 10
        // = 22. Moving 200 px down instead gives -88, which is held at -55.
        this.yaw = this.dragStartYaw + (float) (mouseX - this.dragStartX) * YAW_PER_PIXEL;
        this.pitch = Mth.m_14036_(this.dragStartPitch - (float) (mouseY - this.dragStartY) * PITCH_PER_PIXEL,
            PITCH_MIN, PITCH_MAX);
        if (this.autoSpin) this.autoSpin = false; // 一拖就停止自转
    }

    public void endDrag() { this.dragging = false; }

    /** 粗调：左右转身。 */
    public void stepYaw(float degrees) { this.yaw += degrees; }

    /** 粗调：上下俯仰（仍限制在视角合理范围内）。 */
    public void stepPitch(float degrees) { this.pitch = Mth.m_14036_(this.pitch + degrees, PITCH_MIN, PITCH_MAX); }

    /** 一键「面到」：譬如正面 0° / 全侧 90° / 背后 180°，按最短方向转过去。 */
    public void face(float targetYaw) {
        // Turns by the gap between the target and the yaw reduced to [0,360), wrapped so the turn
        // goes the shorter way. For example, yaw 370 with target 90 adds 80 and gives 450, so the
        // accumulated yaw stays unwrapped.
        this.yaw += Mth.m_14177_(targetYaw - Mth.m_14091_(this.yaw, 360.0F));
    }

    public void resetPitch() {
        this.pitch = PITCH_DEFAULT;
    }

    /** 重置：正面朝向 + 默认稍俯视角 + 停止自转。 */
    public void resetView() {
        this.yaw = 0.0F;
        this.pitch = PITCH_DEFAULT;
        this.autoSpin = false;
    }

    public void toggleAutoSpin() {
        this.autoSpin = !this.autoSpin;
    }

    /** 每 tick 调用：自转模式下按固定速度推进 yaw；拖动中不推进。 */
    public void tick() {
        if (this.autoSpin && !this.dragging) {
            this.yaw += AUTO_SPIN_SPEED;
        }
    }

    public float yaw() {
        return this.yaw;
    }

    public float pitch() {
        return this.pitch;
    }

    public boolean isDragging() {
        return this.dragging;
    }

    public boolean isAutoSpin() {
        return this.autoSpin;
    }

    /** 取 [0,360) 归一化的朝向，便于判断方位。 */
    public float normalizedYaw() {
        return Mth.m_14091_(this.yaw, 360.0F);
    }

    /** 模型朝向的人读方位（i18n key），按 45° 扇区划分。 */
    public String facingKey() {
        float f = this.normalizedYaw();
        if (f < 22.5F || f >= 337.5F) return "mod_68c4e07a.pose.facing.front";
        if (f < 67.5F) return "mod_68c4e07a.pose.facing.front_left";
        if (f < 112.5F) return "mod_68c4e07a.pose.facing.left";
        if (f < 157.5F) return "mod_68c4e07a.pose.facing.back_left";
        if (f < 202.5F) return "mod_68c4e07a.pose.facing.back";
        if (f < 247.5F) return "mod_68c4e07a.pose.facing.back_right";
        if (f < 292.5F) return "mod_68c4e07a.pose.facing.right";
        return "mod_68c4e07a.pose.facing.front_right";
    }

    /** 视角方向的人读描述（俯视 / 平视 / 仰视），按 pitch 判定。 */
    public String viewKey() {
        if (this.pitch > 3.0F) return "mod_68c4e07a.pose.view.down";   // 俯视
        if (this.pitch < -3.0F) return "mod_68c4e07a.pose.view.up";   // 仰视
        return "mod_68c4e07a.pose.view.level";                        // 平视
    }
}
