/*
 * Builds human-readable descriptions for configuration keys. Labels come from a UTF-8 properties
 * resource loaded once at class initialization, and fixed hints plus the full key in brackets are
 * appended.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

final class ConfigLabels {
    static final Properties LABELS = new Properties();
    static {
        // A missing resource leaves LABELS empty, so every lookup falls back to the leaf name;
        // only a read error aborts class initialization.
        try (InputStream stream = ConfigLabels.class.getResourceAsStream("/assets/terraria_echoes/config_labels.properties")) {
            if (stream != null) LABELS.load(new InputStreamReader(stream, StandardCharsets.UTF_8));
        } catch (IOException exception) {
            throw new IllegalStateException("配置说明读取失败", exception);
        }
    }
    static String description(String key) {
        // A key with no dot gives lastIndexOf -1, so the whole key is the leaf;
        // "client.sigilTriggerKey" gives "sigilTriggerKey".
        String leaf = key.substring(key.lastIndexOf('.') + 1);
        String text = LABELS.getProperty(leaf, leaf);
        if (leaf.equals("override")) text += "：关闭时继承全局同阶段设置；开启才使用本招下面的七个倍率";
        if (key.startsWith("content.recipes.")) text += "；修改后重新进入世界或执行 /reload";
        if (leaf.equals("sigilTriggerKey")) text += "：jump 跟随游戏跳跃键，也可填 key.keyboard.g";
        return text + " [" + key + "]";
    }
}
