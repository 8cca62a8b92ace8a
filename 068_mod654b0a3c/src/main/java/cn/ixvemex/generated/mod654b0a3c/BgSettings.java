/*
 * Holds an editable set of background options for the config screen, read from and written back to
 * the client config values, with each number clamped to its allowed range.
 */
package cn.ixvemex.generated.mod654b0a3c;

/**
 * 模组配置页面背景设置的载体，读写客户端配置 chainminer-client.toml。
 */
public final class BgSettings {

    /**
     * The mode numbers match the 0–3 range of ClientConfig.BG_MODE.
     */
    public static final int MODE_TRANSPARENT = 0;
    public static final int MODE_RAINBOW = 1;
    public static final int MODE_COLOR = 2;
    public static final int MODE_IMAGE = 3;

    public boolean presetOn;
    public int mode;
    public int speed;       // 1~100，彩虹变色速度
    public int color;       // 0xRRGGBB
    public String image;

    public BgSettings() {
    }

    public BgSettings(boolean presetOn, int mode, int speed, int color, String image) {
        this.presetOn = presetOn;
        this.mode = mode;
        this.speed = speed;
        this.color = color;
        // A null image becomes the empty string, so later readers need no null check.
        this.image = image == null ? "" : image;
    }

    public static BgSettings load() {
        return new BgSettings(
                ClientConfig.BG_PRESET_ON.get(),
                clamp(ClientConfig.BG_MODE.get(), MODE_TRANSPARENT, MODE_IMAGE),
                clamp(ClientConfig.BG_SPEED.get(), 1, 100),
                clamp(ClientConfig.BG_COLOR.get(), 0, 0xFFFFFF),
                ClientConfig.BG_IMAGE.get());
    }

    public BgSettings copy() {
        return new BgSettings(presetOn, mode, speed, color, image);
    }

    public void save() {
        ClientConfig.BG_PRESET_ON.set(presetOn);
        ClientConfig.BG_MODE.set(clamp(mode, MODE_TRANSPARENT, MODE_IMAGE));
        ClientConfig.BG_SPEED.set(clamp(speed, 1, 100));
        ClientConfig.BG_COLOR.set(clamp(color, 0, 0xFFFFFF));
        ClientConfig.BG_IMAGE.set(image == null ? "" : image);
        // The spec's own save runs only once the config is loaded; otherwise the values are set
        // but not written to the file.
        if (ClientConfig.SPEC.isLoaded()) {
            ClientConfig.SPEC.save();
        }
    }

    private static int clamp(Integer v, int lo, int hi) {
        // A null config value falls back to the lower bound: clamp(null, 1, 100) gives 1 and
        // clamp(150, 1, 100) gives 100.
        int i = v == null ? lo : v;
        return Math.max(lo, Math.min(hi, i));
    }

    private static int clamp(int v, int lo, int hi) {
        return Math.max(lo, Math.min(hi, v));
    }
}
