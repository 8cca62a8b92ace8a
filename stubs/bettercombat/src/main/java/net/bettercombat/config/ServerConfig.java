// Stand-in for Better Combat's ServerConfig: here the share of an attack's duration spent winding up that
// every weapon's upswing is multiplied by (1: as the weapon's attributes give it).
package net.bettercombat.config;

public class ServerConfig {
    public float upswing_multiplier = 1.0F;
}
