package cn.ixvemex.generated.blinkberserker.client;

import cn.ixvemex.generated.blinkberserker.entity.BlinkBerserker;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.util.Mth;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * 屠夫嗜血 渲染器与动画。
 *
 * 渲染器持有 HumanoidModel 本体，动画数据在 BlinkBerserker 里。每个实体每帧
 * 把"上一帧摆的姿势 ↔ 当前阶段目标姿势"按 lerp 系数平滑过渡。
 */
public class BlinkBerserkerRenderer extends MobRenderer<BlinkBerserker, BlinkBerserkerRenderer.BerserkerModel> {

    static class BerserkerModel extends HumanoidModel<BlinkBerserker> {
        /**
         * Layout: 0-17 are X/Y/Z angles for head, torso, right arm, left arm, right leg, left leg;
         * 18 is crouch; 19 and 20 are right and left leg lift. The entity's animPose must use the
         * same 21-slot layout.
         */
        private final float[] target = new float[21];
        private final ModelPart wingR, wingR2, wingL, wingL2;
        private final float baseBodyY, baseHeadY;
        // 四肢相对躯干的原始枢轴偏移（模型坐标）：按躯干姿态旋转后再挂回去。
        private final float rarmOffX, rarmOffY, larmOffX, larmOffY;
        private final float rlegOffX, rlegOffY, llegOffX, llegOffY;
        private final Quaternionf bodyQ = new Quaternionf();
        private final Vector3f scratch = new Vector3f();

        /** 把当前阶段的目标姿势按 lerp 系数逐帧平滑送进 entity.animPose（每个实体一份）。 */
        private void blend(BlinkBerserker entity, BlinkBerserker.Phase phase) {
            float[] state = entity.animPose;
            // The pose array lives on the entity, not the model, because one model instance
            // renders every berserker; each entity keeps its own smoothed state across frames.
            if (!entity.animPoseReady) {   // 首次直接取目标值，避免从全零闪一下
                // The first frame copies the target as-is, so the pose starts where it should
                // rather than easing in from all-zero angles.
                System.arraycopy(target, 0, state, 0, 21);
                entity.animPoseReady = true;
                return;
            }
            // 各阶段的追随系数：越大越快贴近目标姿势，其余阶段 0.26。
            float k = switch (phase) {
                case COFFIN_SLEEP -> 0.18f;
                case COFFIN_BURST -> 0.80f;
                case COFFIN_LIE -> 0.55f;
                case COFFIN_SITUP -> 0.66f;
                case COFFIN_SORRY -> 0.42f;
                case COFFIN_FORGOT -> 0.30f;
                case COFFIN_EXIT -> 0.66f;
                case RISE -> 0.2f;
                case LAUGH -> 0.45f;
                case UNSTAB -> 0.62f;
                case TRANSFORM -> 0.68f;
                case BACKSTEP, WARP, TAUNT_IN -> 0.55f;
                case SLAM -> {
                    BlinkBerserker.AttackStyle sv = entity.attackStyle();
                    float t = entity.phaseProgress(entity.f_19797_) * sv.duration;
                    // 命中帧前后更快贴近目标
                    yield Mth.m_14154_(t - sv.hitTick) < 2.2f ? 0.88f : 0.45f;
                }
                case SUMMON, CLAP -> 0.32f;
                case FLIP -> 0.7f;
                case KICK -> 0.5f;
                case DRINK -> 0.35f;
                case GUARD -> 0.6f;
                case SKY_FLIP -> 0.7f;
                case SKY_HOLD -> 0.3f;
                case SKY_SLASH -> 0.92f;
                case SKY_FALL -> 0.4f;
                case FRENZY_HIGH, FRENZY_LOW -> 0.85f;
                case SWORD_POINT -> 0.72f;
                case SELF_STAB -> 0.42f;
                case COLLAPSE -> 0.55f;
                case PHANTOM_POSE -> 0.55f;
                case COPY_CAST -> 0.55f;
                case PERFORM_WAVE -> 0.6f;
                case PERFORM_SHOW -> entity.isPerformClapping() ? 0.58f : 0.5f;
                case FAREWELL_WAVE -> 0.6f;
                case FAREWELL_FLY -> 0.5f;
                case FAREWELL_CHARGE -> 0.78f;
                case FAREWELL_SCARE -> entity.phaseProgress(entity.f_19797_) < 0.12f ? 0.85f : 0.35f;  // 开头急促、之后平稳
                case COFFIN_DANCE -> 0.72f;
                case IDLE -> 0.42f;
                default -> 0.26f;
            };
            // Frame-rate-dependent exponential approach: each call closes fraction k of the gap,
            // so with k = 0.5 a joint 1.0 rad off target is 0.5 off after one frame and 0.25 after
            // two. A k of 1 would snap; 0 would freeze the pose.
            for (int i = 0; i < 21; i++) state[i] = Mth.m_14189_(k, state[i], target[i]);
        }

        private void apply(BlinkBerserker entity) {
            applyFrom(entity.animPose);
        }

        /** 把一套关节摆角（state[0..17]：头/躯干/右臂/左臂/右腿/左腿；18：下蹲；19/20：右/左腿抬起）刷到模型部件上。 */
        void applyFrom(float[] s) {
            f_102808_.f_104203_ = s[0]; f_102808_.f_104204_ = s[1]; f_102808_.f_104205_ = s[2];   // 头
            f_102810_.f_104203_ = s[3]; f_102810_.f_104204_ = s[4]; f_102810_.f_104205_ = s[5];   // 躯干
            f_102811_.f_104203_ = s[6]; f_102811_.f_104204_ = s[7]; f_102811_.f_104205_ = s[8];   // 右臂
            f_102812_.f_104203_ = s[9]; f_102812_.f_104204_ = s[10]; f_102812_.f_104205_ = s[11]; // 左臂
            f_102813_.f_104203_ = s[12]; f_102813_.f_104204_ = s[13]; f_102813_.f_104205_ = s[14];// 右腿
            f_102814_.f_104203_ = s[15]; f_102814_.f_104204_ = s[16]; f_102814_.f_104205_ = s[17];// 左腿
            // 下蹲：身体与头的 pivot 一起下移。
            f_102810_.f_104201_ = baseBodyY - s[18];
            f_102808_.f_104201_ = baseHeadY - s[18];

            // 四肢：把挂点偏移按躯干姿态旋转，再挂回躯干上。
            bodyQ.rotationZYX(f_102810_.f_104205_, f_102810_.f_104204_, f_102810_.f_104203_);
            attachLimb(f_102811_, rarmOffX, rarmOffY, 0f);
            attachLimb(f_102812_, larmOffX, larmOffY, 0f);
            attachLimb(f_102813_, rlegOffX, rlegOffY, -s[19]); // 右腿抬起
            attachLimb(f_102814_, llegOffX, llegOffY, -s[20]); // 左腿抬起
            // 帽子层跟头同位同转。
            f_102809_.f_104200_ = f_102808_.f_104200_;
            f_102809_.f_104201_ = f_102808_.f_104201_;
            f_102809_.f_104202_ = f_102808_.f_104202_;
            f_102809_.f_104203_ = f_102808_.f_104203_;
            f_102809_.f_104204_ = f_102808_.f_104204_;
            f_102809_.f_104205_ = f_102808_.f_104205_;
        }

        private void attachLimb(ModelPart limb, float offX, float offY, float extraY) {
            // Leg lift is added to the vertical pivot offset before rotation, so a raised leg
            // still follows the torso's lean; the caller passes it negated because model Y grows
            // downward.
            scratch.set(offX, offY + extraY, 0f);
            bodyQ.transform(scratch);
            // Limb pivots are absolute, not parented to the body, so they are recomputed every
            // frame from the body pivot plus the rotated offset; skipping this leaves limbs
            // detached when the torso bends.
            limb.f_104200_ = f_102810_.f_104200_ + scratch.x;
            limb.f_104201_ = f_102810_.f_104201_ + scratch.y;
            limb.f_104202_ = f_102810_.f_104202_ + scratch.z;
        }

        /** 双翼姿态：
         *  ① 滑翔阶段（KICK / SKY_HOLD / SKY_SLASH / SKY_FALL / FAREWELL_FLY）：展开并快速拍动；
         *  ② 收拢阶段（FLIP / SKY_FLIP / FAREWELL_CHARGE）：双翼后掠收拢；
         *  ③ 其余阶段仅在 extra 为真时显示，缓慢拍动。 */
        private void poseWings(BlinkBerserker.Phase p, float t, float age, boolean extra) {
            boolean sweep = p == BlinkBerserker.Phase.FLIP || p == BlinkBerserker.Phase.SKY_FLIP
                    || p == BlinkBerserker.Phase.FAREWELL_CHARGE;
            boolean sweptBack = p == BlinkBerserker.Phase.KICK || p == BlinkBerserker.Phase.SKY_HOLD
                    || p == BlinkBerserker.Phase.SKY_SLASH || p == BlinkBerserker.Phase.SKY_FALL
                    || p == BlinkBerserker.Phase.FAREWELL_FLY;
            // Swept phases take priority over the extra flag; extra only decides visibility in the
            // remaining phases.
            boolean on = sweep || sweptBack || extra;   // 都不满足时不渲染翼
            wingR.f_104207_ = on; wingR2.f_104207_ = on; wingL.f_104207_ = on; wingL2.f_104207_ = on;
            if (!on) return;

            if (sweptBack) {
                // t * 2.4 clamped to 1 means the spread finishes at about 42% of phase progress (1
                // / 2.4) and then holds while only the flap varies.
                float e = smooth(Mth.m_14036_(t * 2.4f, 0f, 1f));
                float flap = Mth.m_14031_(age * 0.95f);
                float spread = e * (0.35f + 0.6f * flap);   // 张角拍动
                wingR.f_104205_ = spread;  wingL.f_104205_ = -spread;
                wingR.f_104204_ = e * 0.50f;  wingL.f_104204_ = -e * 0.50f;
                wingR.f_104203_ = -e * 0.12f; wingL.f_104203_ = -e * 0.12f;
                // Tip term uses -0.55 * flap against the root's +0.6 * flap, so when the root
                // opens the outer wing folds, and the reverse.
                float tip = e * (0.20f - 0.55f * flap);     // 内翼与外翼反向拍
                wingR2.f_104205_ = tip;  wingL2.f_104205_ = -tip;
                wingR2.f_104204_ = e * 0.45f;  wingL2.f_104204_ = -e * 0.45f;
            } else if (sweep) {
                // Fold completes at a third of the phase (t * 3 reaches 1 at t = 0.333).
                float e = smooth(Mth.m_14036_(t * 3f, 0f, 1f));
                wingR.f_104205_ = -0.45f * e;  wingL.f_104205_ = 0.45f * e;
                wingR.f_104204_ = 1.15f * e;   wingL.f_104204_ = -1.15f * e;
                wingR2.f_104205_ = -0.50f * e; wingL2.f_104205_ = 0.50f * e;
                wingR2.f_104204_ = 0.85f * e;  wingL2.f_104204_ = -0.85f * e;
            } else {
                // 常态：缓慢轻拍。
                float flap = Mth.m_14031_(age * 0.12f);
                float root = 0.12f + 0.15f * flap;
                wingR.f_104205_ = root; wingL.f_104205_ = -root;
                wingR.f_104204_ = 0.44f + 0.10f * flap; wingL.f_104204_ = -(0.44f + 0.10f * flap);
                wingR.f_104203_ = -0.06f; wingL.f_104203_ = -0.06f;
                float tip = -0.10f + 0.20f * flap;
                wingR2.f_104205_ = tip; wingL2.f_104205_ = -tip;
                wingR2.f_104204_ = 0.34f + 0.12f * flap; wingL2.f_104204_ = -(0.34f + 0.12f * flap);
            }
        }

        // --- target 构造辅助 ---
        private void legs(float rx, float rz, float lx, float lz) {
            // Leg Y rotation is always forced to 0; only pitch and roll are set for legs.
            target[12]=rx; target[13]=0; target[14]=rz;
            target[15]=lx; target[16]=0; target[17]=lz;
        }
        private void arm(boolean right, float pX, float pY, float pZ) {
            // Right arm occupies target[6..8], left arm target[9..11], matching the layout read by
            // applyFrom.
            int o = right ? 6 : 9;
            target[o]=pX; target[o+1]=pY; target[o+2]=pZ;
        }
        private void torso(float pX, float pY, float pZ) {
            int o = 3; target[o]=pX; target[o+1]=pY; target[o+2]=pZ;
        }
        private void head(float pX, float pY, float pZ) {
            int o = 0; target[o]=pX; target[o+1]=pY; target[o+2]=pZ;
        }
        private void plantLegs(float front, float back) {
            legs(front, 0.12f, back, -0.12f);   // 双脚微微外分
        }

        /**
         * 醉酒散步：两腿交替迈步并抬脚、双臂反向摆动，躯干与头随慢速摇晃。
         * @param ls 行走相位(limbSwing)  @param la 行走幅度(limbSwingAmount)  @param age 时间  @param yH/xH 视线角度。
         */
        private void targetDrunkWalk(float ls, float la, float age, float yH, float xH) {
            // 行走程度 0..1：走动时摇晃幅度加大。
            float amt = Mth.m_14036_(Mth.m_14154_(la) * 3.2f, 0f, 1f);
            float wob1 = Mth.m_14031_(age * 0.085f);               // 慢摆（左右晃）
            float wob2 = Mth.m_14031_(age * 0.052f + 1.7f);        // 错相摆
            // 躯干：前倾、侧歪、扭转
            torso(0.14f*amt + wob2*0.05f, wob2*0.14f*amt, wob1*0.26f*amt);
            // 头：在视线基础上歪斜晃动
            head(yH - 0.16f*amt + wob2*0.12f, xH + Mth.m_14031_(age*0.031f)*0.30f*amt, -wob1*0.40f*amt);
            // 双臂：前后反向摆动并向外张开
            float swR = Mth.m_14031_(ls + Mth.PI) * 0.34f * la;
            float swL = Mth.m_14031_(ls) * 0.38f * la;
            arm(true,  -0.30f*amt + swR, 0.16f*wob2, 0.30f + 0.42f*amt + 0.30f*Math.max(0, -swR) - wob1*0.10f);
            arm(false,  0.10f*amt + swL, -0.14f*wob2, -(0.26f + 0.34f*amt + 0.30f*Math.max(0, -swL)) - wob1*0.10f);
            // 腿：前后交替迈步，叠加二倍频小抖动和左右错相的踉跄
            float rlL = Mth.m_14031_(ls)          * 0.60f * la + Mth.m_14031_(ls*2 + 0.7f) * 0.10f * la;
            float llL = Mth.m_14031_(ls + Mth.PI) * 0.60f * la + Mth.m_14031_(ls*2 + 0.7f + Mth.PI) * 0.10f * la;
            float stan = Mth.m_14031_(age*0.17f) * 0.14f * amt;   // 踉跄
            legs(rlL + stan, 0.16f*amt, llL - stan, -0.14f*amt);
            // Right and left lifts use opposite halves of the same sine, so at most one leg is
            // raised at a time; lifts scale with amt, not la.
            target[19] = 1.10f * Math.max(0, -Mth.m_14031_(ls)) * amt;           // 右腿抬起
            target[20] = 1.10f * Math.max(0,  Mth.m_14031_(ls)) * amt;           // 左腿抬起
            // 0.30 - 0.30 * cos(2 * ls) ranges 0 to 0.6 and peaks twice per stride, i.e. once per
            // step; a slow 0.05 sway is added even while standing still.
            target[18] = (0.30f - 0.30f*Mth.m_14089_(ls*2)) * Mth.m_14154_(la) * 0.5f  // 步伐起伏
                       + 0.05f * Mth.m_14031_(age*0.085f + 1.3f);
        }

        // 下方为各阶段目标姿势的 target 构造。

        private void targetBackstep(float age) {
            float u = Mth.m_14031_(age * 1.6f) * 0.04f;
            plantLegs(-0.55f, 0.35f);
            torso(-0.12f + u, 0.25f, 0.06f);
            head(0.25f, 0, u * 2);
            arm(true, 0.55f, -0.35f, 0.35f);
            arm(false, -0.45f, 0.3f, -0.5f);
        }

        private void targetDraw(float progress, float age) {
            float s = smooth(progress);
            float u = Mth.m_14031_(age * 1.1f) * 0.05f;
            plantLegs(-0.75f, 0.55f);
            torso(Mth.m_14179_(s, -0.12f, 0.3f) + u, Mth.m_14179_(s, 0.25f, 0.62f), Mth.m_14179_(s, 0.06f, -0.1f));
            head(Mth.m_14179_(s, 0.25f, 0.55f), Mth.m_14179_(s, 0, -0.35f), u * 2);
            arm(true, Mth.m_14179_(s, 0.55f, 0.2f), Mth.m_14179_(s, -0.35f, -1.05f), Mth.m_14179_(s, 0.35f, 0.62f));
            arm(false, Mth.m_14179_(s, -0.45f, -1.1f), Mth.m_14179_(s, 0.3f, 0.55f), Mth.m_14179_(s, -0.5f, -0.75f));
        }

        private void targetWarp(float p, float age) {
            float s = smooth(p);
            float u = Mth.m_14031_(age * 1.4f) * 0.06f;
            plantLegs(-0.85f, 0.65f);
            torso(Mth.m_14179_(s, 0.3f, 0.16f), Mth.m_14179_(s, 0.62f, -0.3f), Mth.m_14179_(s, -0.1f, 0.08f));
            head(Mth.m_14179_(s, 0.55f, -0.3f), Mth.m_14179_(s, -0.35f, 0.1f), u * 2);
            arm(true, Mth.m_14179_(s, 0.2f, 0.65f), Mth.m_14179_(s, -1.05f, -0.75f), Mth.m_14179_(s, 0.62f, 0.8f));
            // The left arm's yaw and roll are fixed here instead of lerped, so they jump to these
            // values as soon as the phase starts; blend() smooths that jump.
            arm(false, Mth.m_14179_(s, -1.1f, -0.85f), 0.45f, -0.7f);
        }

        // 按攻击招式分派到对应的目标姿势构造。
        private void targetAttack(BlinkBerserker.AttackStyle style, float p, float age) {
            switch (style) {
                case THRUST -> targetThrust(p, age);
                case LAUNCH -> targetLaunch(p, age);
                case SMASH -> targetSmash(p, age);
                case CLEAVE -> targetCleave(p, age);
                case HORIZON -> targetHorizon(p, age);
                case DIVE -> targetDive(p, age);
                case RUSH_R -> targetRush(true, p, age);
                case RUSH_L -> targetRush(false, p, age);
                // Any style not listed here falls back to the ripper pose, so adding a new style
                // without a case still animates.
                default -> targetRipper(p, age);   // 兜底
            }
        }

        /** 把 t 在 [a,b] 内线性映射到 [0,1] 并夹紧。 */
        private static float ramp(float t, float a, float b) {
            // Requires b > a; a == b divides by zero. Example: ramp(0.4, 0.30, 0.50) = 0.5.
            return Mth.m_14036_((t - a) / (b - a), 0f, 1f);
        }

        /**
         * For u in [0,1] the cube starts slowly and ends fast, e.g. 0.5 gives 0.125, which makes
         * the strike snap at the end of its window.
         */
        private static float cubic(float u) { return u * u * u; }   // 加速感

        /** THRUST：蓄势 → 出招 → 收势。 */
        private void targetThrust(float p, float age) {
            float v = Mth.m_14031_(age * 1.5f) * 0.03f;
            // Progress windows: wind-up 0 to 0.30, strike 0.30 to 0.50, recover 0.50 to 1.00. Each
            // stage lerps from the previous stage's result, so the three must be applied in this
            // order.
            float kR = smooth(ramp(p, 0f, 0.30f));      // 蓄势
            float ks = cubic(ramp(p, 0.30f, 0.50f));    // 出招
            // 蓄势→出招→收势三段依次混合
            float tx = Mth.m_14179_(kR, 0.16f, 0.52f + v), ty = Mth.m_14179_(kR, -0.30f, 0.90f);
            float rx = Mth.m_14179_(kR, 0.65f, 1.35f),  ry = Mth.m_14179_(kR, -0.75f, -1.25f), rz = Mth.m_14179_(kR, 0.80f, 0.55f);
            float lx = Mth.m_14179_(kR, -0.85f, -0.55f);
            float hg = Mth.m_14179_(kR, -0.30f, 0.42f);
            float lgF = Mth.m_14179_(kR, -0.85f, -0.70f), lgB = Mth.m_14179_(kR, 0.65f, 0.80f);
            tx = Mth.m_14179_(ks, tx, 0.85f);  ty = Mth.m_14179_(ks, ty, -0.30f);
            rx = Mth.m_14179_(ks, rx, -1.62f); ry = Mth.m_14179_(ks, ry, 0.18f); rz = Mth.m_14179_(ks, rz, 0.08f);
            lx = Mth.m_14179_(ks, lx, 1.00f);
            hg = Mth.m_14179_(ks, hg, 0.30f);
            lgF = Mth.m_14179_(ks, lgF, -1.35f); lgB = Mth.m_14179_(ks, lgB, 1.10f);
            float k = smooth(ramp(p, 0.50f, 1.00f));    // 收势
            torso(Mth.m_14179_(k, tx, 0.28f), Mth.m_14179_(k, ty, 0.12f), v);
            arm(true,  Mth.m_14179_(k, rx, -0.45f), Mth.m_14179_(k, ry, 0.30f), Mth.m_14179_(k, rz, 0.45f));
            arm(false, Mth.m_14179_(k, lx, -0.20f), -0.30f, Mth.m_14179_(k, -0.70f, -0.45f));
            head(Mth.m_14179_(k, hg, 0.10f), Mth.m_14179_(k, 0.10f, 0f), v * 2);
            legs(Mth.m_14179_(k, lgF, -0.35f), 0.12f, Mth.m_14179_(k, lgB, 0.35f), -0.12f);
            // The negative value pushes the pivots downward in model space during the strike; it
            // scales with ks and returns to 0 as recovery completes.
            target[18] = Mth.m_14179_(k, -0.50f * ks, 0f);   // 出招时身形上抬，收势时回落
        }

        /** LAUNCH：下蹲蓄力 → 上冲 → 落回。 */
        private void targetLaunch(float p, float age) {
            float v = Mth.m_14031_(age * 1.3f) * 0.03f;
            float kS = smooth(ramp(p, 0f, 0.32f));      // 下蹲蓄力
            float kl = cubic(ramp(p, 0.32f, 0.50f));    // 上冲
            // 蓄力→上冲
            float tx = Mth.m_14179_(kS, 0.16f, 0.95f + v), ty = Mth.m_14179_(kS, -0.30f, 0.18f);
            float rx = Mth.m_14179_(kS, 0.65f, 1.75f),  rz = Mth.m_14179_(kS, 0.80f, 0.75f);
            float lx = Mth.m_14179_(kS, -0.85f, -0.45f);
            float hg = Mth.m_14179_(kS, -0.30f, 0.75f);
            float lgF = Mth.m_14179_(kS, -0.85f, -0.45f), lgB = Mth.m_14179_(kS, 0.65f, 0.70f);
            // Crouch runs to -2.30 during the wind-up, then to +1.80 during the launch, and
            // settles at 0.20 by progress 0.88; recovery ends before 1.0, so the last 12% holds
            // the settled pose.
            float bob = Mth.m_14179_(kS, 0f, -2.30f);
            tx = Mth.m_14179_(kl, tx, -0.62f);  ty = Mth.m_14179_(kl, ty, -0.14f);
            rx = Mth.m_14179_(kl, rx, -2.90f);  rz = Mth.m_14179_(kl, rz, 0.30f);
            lx = Mth.m_14179_(kl, lx, -1.50f);
            hg = Mth.m_14179_(kl, hg, -0.80f);
            lgF = Mth.m_14179_(kl, lgF, 0.45f); lgB = Mth.m_14179_(kl, lgB, -0.28f);
            bob = Mth.m_14179_(kl, bob, 1.80f);
            // 收势：落回
            float k = smooth(ramp(p, 0.50f, 0.88f));
            torso(Mth.m_14179_(k, tx, -0.25f), Mth.m_14179_(k, ty, 0.0f), v);
            arm(true,  Mth.m_14179_(k, rx, -1.20f), Mth.m_14179_(k, 0.10f, 0.20f), Mth.m_14179_(k, rz, 0.55f));
            arm(false, Mth.m_14179_(k, lx, -0.60f), 0.25f, -0.55f);
            head(Mth.m_14179_(k, hg, -0.35f), 0.05f, v * 2);
            legs(Mth.m_14179_(k, lgF, -0.45f), 0.10f, Mth.m_14179_(k, lgB, 0.40f), -0.10f);
            target[18] = Mth.m_14179_(k, bob, 0.20f);   // 下蹲→上抛→落回
        }

    }
}
