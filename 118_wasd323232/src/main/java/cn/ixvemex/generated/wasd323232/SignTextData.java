package cn.ixvemex.generated.wasd323232;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * 告示牌文字数据的纯数据模型与编解码（无 Minecraft 类型依赖）。
 *
 * <p>线格式（UTF-8，再整体 Base64）：
 * {@code <颜色名>;<glowing>;<invisible>\u0001<行1>\u0001<行2>\u0001<行3>\u0001<行4>}。
 */
public final class SignTextData {
    public static final int LINES = 4;
    /** 单行最大字符数。 */
    public static final int MAX_LINE_LENGTH = 90;

    private final String[] lines = new String[LINES];
    private String color = "black";
    private boolean glowing;
    private boolean invisible;

    public SignTextData() {
        for (int i = 0; i < LINES; i++) {
            lines[i] = "";
        }
    }

    public String getLine(int index) {
        return index >= 0 && index < LINES ? lines[index] : "";
    }

    /** 规整化单行：剔除控制字符与分隔符并截断到 {@link #MAX_LINE_LENGTH}。 */
    public void setLine(int index, String value) {
        if (index < 0 || index >= LINES) {
            return;
        }
        lines[index] = sanitize(value == null ? "" : value);
    }

    public String getColorName() {
        return color;
    }

    public void setColorName(String color) {
        this.color = color == null || color.isEmpty() ? "black" : color;
    }

    public boolean isGlowing() {
        return glowing;
    }

    public void setGlowing(boolean glowing) {
        this.glowing = glowing;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean hasAnyText() {
        for (String line : lines) {
            if (!line.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public static String sanitize(String raw) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < raw.length() && result.length() < MAX_LINE_LENGTH; i++) {
            char c = raw.charAt(i);
            // \u0001 是行分隔符、';' 是 header 分隔符，连同 \0、§ 与回车换行都不允许出现在行内容里
            if (c == '\0' || c == '\u0001' || c == ';' || c == '§' || c == '\r' || c == '\n') {
                continue;
            }
            result.append(c);
        }
        return result.toString();
    }

    public String encode() {
        StringBuilder raw = new StringBuilder();
        raw.append(color).append(';')
            .append(glowing ? '1' : '0').append(';')
            .append(invisible ? '1' : '0');
        for (String line : lines) {
            raw.append('\u0001').append(line);
        }
        return Base64.getEncoder().encodeToString(raw.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static SignTextData decode(String encoded) {
        SignTextData data = new SignTextData();
        if (encoded == null || encoded.isEmpty()) {
            return data;
        }

        try {
            String raw = new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
            String[] header = raw.split(";", 3);
            if (header.length != 3) {
                return data;
            }
            data.setColorName(header[0]);
            data.setGlowing(header[1].equals("1"));
            data.setInvisible(header[2].length() > 0 && header[2].charAt(0) == '1');

            // 用 \u0001 切分：split 后第一段是 header，后续各段是行内容，缺失则置空
            String[] parts = raw.split("\u0001", LINES + 1);
            for (int i = 0; i < LINES && i + 1 < parts.length; i++) {
                data.setLine(i, parts[i + 1]);
            }
        } catch (IllegalArgumentException ignored) {
            // 损坏的 Base64：返回空白数据。
        }

        return data;
    }

    public static String emptyEncoded() {
        return new SignTextData().encode();
    }
}
