// Stand-in for GeckoLib's raw geo model: the parsed .geo.json file.
package software.bernie.geckolib.loading.json.raw;

import com.google.gson.JsonObject;

/**
 * Only the raw JSON; GeckoLib's Model holds parsed geometry fields.
 */
public record Model(JsonObject json) {
}
