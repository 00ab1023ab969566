// Stand-in for the host: Forge 47 for Minecraft 1.20.1 is served by no registry here. Called members only.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

/** The context of the mod being constructed; it records the configs that the mod registers. */
public class ModLoadingContext {
    private static ModLoadingContext current = new ModLoadingContext("");
    private final String modId;
    private final List<ModConfig> configs = new ArrayList<>();

    private ModLoadingContext(String modId) {
        this.modId = modId;
    }

    public static ModLoadingContext get() {
        return current;
    }

    /** A fresh context for the mod about to be constructed. */
    public static ModLoadingContext begin(String modId) {
        current = new ModLoadingContext(modId);
        return current;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        configs.add(new ModConfig(type, spec, modId));
    }

    public List<ModConfig> configs() {
        return configs;
    }
}
