// Stand-in for the host: Forge 47 for Minecraft 1.20.1 is served by no registry here. Called members only.
package net.minecraftforge.fml.config;

import net.minecraftforge.common.ForgeConfigSpec;

/** A registered config: its spec is read from <modid>-<type>.toml. */
public record ModConfig(Type type, ForgeConfigSpec spec, String modId) {
    public enum Type {
        COMMON, CLIENT, SERVER
    }

    public String fileName() {
        return modId + "-" + type.name().toLowerCase(java.util.Locale.ROOT) + ".toml";
    }
}
