// Stand-in for Sophisticated Core's MemorySettingsCategory: the slots a storage remembers items for (none here).
package net.p3pp3rf1y.sophisticatedcore.settings.memory;

public class MemorySettingsCategory {
}
