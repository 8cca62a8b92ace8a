/*
 * Holds one cloud type's tunable parameters as public mutable fields. Their initializers are the
 * defaults Gson keeps for keys absent from clouds.json. Consumers read most values through
 * accessors that clamp them into fixed ranges, and several of these return the default when a
 * double is NaN or infinite. scaledTo derives a resized copy for an actual entity radius. The
 * nested EyeSpec and ArcSpec group the eye and lightning-arc settings, each with its own color
 * parsing and clamps.
 */
package cn.ixvemex.generated.thundercloud.config;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * clouds.json 中一种云的超参数。
 */
public final class CloudTypeSpec {
    // --- 形状 ---
    public double radius = 64.0d;
    // 云层厚度，scaledTo 时随半径等比例缩放
    public double thickness = 7.0d;
    public int vortexBands = 16;
    public double eyeOpening = 0.16d;
    public double eyeDepression = 0.86d;

    // --- 运动 / 呼吸 ---
    public double rotationPeriodSeconds = 48.0d;
    public int swirlArms = 3;
    public double swirlTurns = 0.65d;
    public double corePeriodSeconds = 3.0d;
    public double edgePeriodSeconds = 12.0d;

    // --- 颜色：底部阴影 / 顶部明亮高光 ---
    public String colorBottom = "#10091D";
    public String colorTop = "#665080";

    // --- 体块预算 ---
    @SerializedName(value = "budget", alternate = "puffCount")
    public int budget = 960;

    // --- 生命周期 ---
    public double durationSeconds = 0.0d;
    public double formationSeconds = 3.0d;
    public double dissipationSeconds = 3.0d;

    // --- core/edge 纹理池；为空时回退内置三枚 puff 纹理 ---
    public List<String> textures = new ArrayList<>(List.of(
            "cloud/cloud_core_a.png",
            "cloud/cloud_core_b.png",
            "cloud/cloud_edge.png"));

    public EyeSpec eye = new EyeSpec();
    public ArcSpec arcs = new ArcSpec();

    /**
     * A non-finite radius falls back to 64; otherwise it is bounded to 1–128, so 200 gives 128 and
     * 0.5 gives 1.
     */
    public double clampedRadius() {
        return Double.isFinite(radius) ? Math.max(1.0d, Math.min(128.0d, radius)) : 64.0d;
    }

    /**
     * Shallow copy: textures, eye and arcs are the same objects as in the original. Mutating them
     * through the copy also changes the source spec.
     */
    public CloudTypeSpec copy() {
        CloudTypeSpec copy = new CloudTypeSpec();
        copy.radius = this.radius;
        copy.thickness = this.thickness;
        copy.vortexBands = this.vortexBands;
        copy.eyeOpening = this.eyeOpening;
        copy.eyeDepression = this.eyeDepression;
        copy.rotationPeriodSeconds = this.rotationPeriodSeconds;
        copy.swirlArms = this.swirlArms;
        copy.swirlTurns = this.swirlTurns;
        copy.corePeriodSeconds = this.corePeriodSeconds;
        copy.edgePeriodSeconds = this.edgePeriodSeconds;
        copy.colorBottom = this.colorBottom;
        copy.colorTop = this.colorTop;
        copy.budget = this.budget;
        copy.durationSeconds = this.durationSeconds;
        copy.formationSeconds = this.formationSeconds;
        copy.dissipationSeconds = this.dissipationSeconds;
        copy.textures = this.textures;
        copy.eye = this.eye;
        copy.arcs = this.arcs;
        return copy;
    }

    /** 从 clouds.json 的设计半径缩放到实际实体半径，厚度随半径等比例缩放。 */
    public CloudTypeSpec scaledTo(double actual_radius) {
        CloudTypeSpec copy = copy();
        // A non-finite target radius reuses the raw radius field. The result is then bounded to
        // 1–128, as in clampedRadius.
        double actual = Double.isFinite(actual_radius) ? actual_radius : this.radius;
        actual = Math.max(1.0d, Math.min(128.0d, actual));
        double ratio = actual / clampedRadius();
        copy.radius = actual;
        // Thickness scales with the ratio of actual to design radius and is clamped again to
        // 0.3–32. Design 64 with thickness 7.0, scaled to 32, gives ratio 0.5 and thickness 3.5.
        // Design 6 with thickness 1.9, scaled to 128, gives about 40.5, which is clamped to 32.
        copy.thickness = Math.max(0.3d, Math.min(32.0d, clampedThickness() * ratio));
        return copy;
    }

    public double clampedThickness() {
        return Double.isFinite(thickness) ? Math.max(0.3d, Math.min(32.0d, thickness)) : 7.0d;
    }

    public double clampedEyeOpening() {
        return Math.max(0.08d, Math.min(0.45d, eyeOpening));
    }

    public double clampedEyeDepression() {
        return Double.isFinite(eyeDepression) ? Math.max(0.0d, Math.min(0.9d, eyeDepression)) : 0.86d;
    }

    public int clampedVortexBands() {
        return Math.max(8, Math.min(32, vortexBands));
    }

    public int clampedSwirlArms() {
        return Math.max(2, Math.min(5, swirlArms));
    }

    public double clampedSwirlTurns() {
        return Double.isFinite(swirlTurns) ? Math.max(0.2d, Math.min(1.2d, swirlTurns)) : 0.65d;
    }

    /**
     * A non-finite period falls back to 48 seconds; otherwise it is bounded to 8–240.
     */
    public double rotationPeriod() {
        return Double.isFinite(rotationPeriodSeconds)
                ? Math.max(8.0d, Math.min(240.0d, rotationPeriodSeconds))
                : 48.0d;
    }

    public double corePeriod() {
        return Math.max(0.25d, corePeriodSeconds);
    }

    public double edgePeriod() {
        // The edge period is never shorter than the core period: core 4 with edge 2 gives an edge
        // period of 4.
        return Math.max(corePeriod(), edgePeriodSeconds);
    }

    public int clampedBudget(int nominal_cap) {
        // Returns the smallest of the spec's own budget, the caller's cap and 1536, floored at 0.
        // Budget 960 with cap 1024 gives 960; budget 2000 with cap 1600 gives 1536; a negative
        // budget gives 0.
        return Math.max(0, Math.min(Math.min(this.budget, nominal_cap), 1536));
    }

    public int colorBottomRgb() {
        return CloudTypeSpec.parseColor(this.colorBottom, 0x10091D);
    }

    public int colorTopRgb() {
        return CloudTypeSpec.parseColor(this.colorTop, 0x665080);
    }

    /** "#RRGGBB"→0xRRGGBB；非法则回落默认。 */
    public static int parseColor(String text, int fallback) {
        if (text == null || text.isBlank()) {
            return fallback;
        }
        // One leading # is dropped. A lone "#" leaves an empty string, which fails to parse and
        // returns the fallback.
        String hex = text.startsWith("#") ? text.substring(1) : text;
        try {
            // Parsing as a long and masking to the low 24 bits keeps only RGB, so FF10091D yields
            // 0x10091D. Non-hex characters, or values too large for a long, throw and return the
            // fallback.
            return (int) (Long.parseLong(hex, 16) & 0xffffffL);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** 云眼的渲染参数。 */
    public static final class EyeSpec {
        public boolean enabled = true;
        public int layers = 3;
        public double sizeScale = 3.0d;
        public double speedScale = 1.4d;
        public double alpha = 0.55d;
        public String colorEyeGlow = "#F4F0FF";
        public String texture = "cloud/cloud_eye_swirl.png";

        public int resolveEyeGlow() {
            return CloudTypeSpec.parseColor(this.colorEyeGlow, 0xf4f0ff);
        }
    }

    /** 闪电弧的参数。 */
    public static final class ArcSpec {
        public boolean enabled = true;
        // 闪电数量，限制在 0-16。
        public int count = 12;
        // 间隔秒数，计算存续时间时限制在 0.5-30。
        public double intervalSeconds = 1.3d;
        public double flashSeconds = 0.18d;
        public double crawlSeconds = 0.35d;
        // 同时出现的最大数量，限制在 0-16；count 不大于 0 时为 0。
        public int maxConcurrent = 6;
        // 概率，限制在 0.0-1.0。
        public double topChance = 0.15d;
        public double lengthScale = 1.0d;
        public double width = 0.18d;
        public String color = "#CFB0FF";
        public String coreColor = "#FAF3FF";

        public int clampedCount() {
            return Math.max(0, Math.min(16, this.count));
        }

        public int clampedConcurrent() {
            return clampedCount() <= 0 ? 0 : Math.max(0, Math.min(16, this.maxConcurrent));
        }

        public double clampedTopChance() {
            // A non-finite probability falls back to 0.15.
            return Double.isFinite(this.topChance) ? Math.max(0.0d, Math.min(1.0d, this.topChance)) : 0.15d;
        }

        // 存续时间至少 0.24 秒，但不超过间隔的 88%
        public double lifeSeconds() {
            // The interval is clamped to 0.5–30 first, so the 88% cap is at least 0.44 and never
            // falls below the 0.24 floor. The defaults, interval 1.3 and crawl 0.35, give
            // min(1.144, 0.35) = 0.35.
            double interval = Math.max(0.5d, Math.min(30.0d, this.intervalSeconds));
            return Math.min(interval * 0.88d, Math.max(0.24d, this.crawlSeconds));
        }
    }
}
