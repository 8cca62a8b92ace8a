/*
 * Forces the shared config to load when the client initialises, then logs a readiness line;
 * failures are only logged.
 */
package cn.ixvemex.generated.minecraft1211fa8fc6;

import net.fabricmc.api.ClientModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 客户端入口。
 *
 * <p>触发一次配置加载并输出客户端就绪日志；初始化异常仅记录警告。
 */
public final class WjysFixPatchClient implements ClientModInitializer {

    private static final Logger LOGGER = LoggerFactory.getLogger("WJYsFixPatch/Client");

    @Override
    public void onInitializeClient() {
        // If the instance already exists, get() returns it without reloading the file.
        try {
            // 触发一次配置加载
            BugFixConfig.get();
            LOGGER.info("客户端修复项就绪（MC-302687 GUI丢弃动画拦截已随客户端加载）");
        } catch (Throwable t) {
            LOGGER.warn("客户端初始化日志输出失败（不影响修复）", t);
        }
    }
}
