/*
 * Client entry point that sets up nothing; all behavior comes from the common initializer.
 */
package cn.ixvemex.generated.ballisticarms.client;

import net.fabricmc.api.ClientModInitializer;

public final class BallisticArmsClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
    }
}
