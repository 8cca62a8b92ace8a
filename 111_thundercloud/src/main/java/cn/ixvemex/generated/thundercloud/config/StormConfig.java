/*
 * Mirrors the top level of clouds.json: a format version, the name of the fallback type, render
 * options shared by all types and a map of named cloud types. createDefault builds the built-in
 * set, which StormConfigManager uses before any file is read and writes out when the file is
 * missing.
 */
package cn.ixvemex.generated.thundercloud.config;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * clouds.json 顶层结构。
 */
public final class StormConfig {
    public int version = 1;
    public String defaultType = "default";
    public RenderOptions render = new RenderOptions();
    /**
     * Insertion order makes default the first entry of the built-in config.
     */
    public Map<String, CloudTypeSpec> types = new LinkedHashMap<>();

    /** 渲染选项，所有云类型共享一份。 */
    public static final class RenderOptions {
        public boolean bakeAlpha = true;
        public int textureTargetSize = 512;
        /**
         * Reading accepts maxPuffs for budgetPerCloud and globalMaxPuffs for budgetTotal as
         * alternate keys.
         */
        @SerializedName(value = "budgetPerCloud", alternate = "maxPuffs")
        public int budgetPerCloud = 1024;
        @SerializedName(value = "budgetTotal", alternate = "globalMaxPuffs")
        public int budgetTotal = 1600;
        public double maxRenderDistance = 256.0;
        public double radialFalloff = 0.52;
        public int noiseFloor = 12;
    }

    /** 内置默认配置：default、small、monsoon、vortex 四种类型。 */
    public static StormConfig createDefault() {
        StormConfig cfg = new StormConfig();
        cfg.types.put("default", new CloudTypeSpec());

        // Only the assigned fields differ from the CloudTypeSpec defaults; vortex below has no
        // overrides at all.
        CloudTypeSpec little = new CloudTypeSpec();
        little.radius = 6.0d;
        little.thickness = 1.9d;
        little.vortexBands = 8;
        little.budget = 64;
        little.durationSeconds = 30.0d;
        cfg.types.put("small", little);

        CloudTypeSpec monsoon = new CloudTypeSpec();
        monsoon.radius = 64.0d;
        monsoon.thickness = 8.0d;
        monsoon.budget = 1024;
        monsoon.colorBottom = "#0C0716";
        monsoon.colorTop = "#59416F";
        monsoon.corePeriodSeconds = 4.0d;
        monsoon.edgePeriodSeconds = 16.0d;
        cfg.types.put("monsoon", monsoon);

        cfg.types.put("vortex", new CloudTypeSpec());
        return cfg;
    }
}
