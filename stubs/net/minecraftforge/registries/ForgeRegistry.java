// Stand-in for the host: Forge 47 for Minecraft 1.20.1 is served by no registry here. Called members only.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> {
    private final Map<ResourceLocation, V> values = new LinkedHashMap<>();

    /**
     * Accepts any key anytime, overwriting duplicates; Forge refuses registration once frozen.
     */
    public V register(ResourceLocation key, V value) {
        values.put(key, value);
        return value;
    }

    public ResourceLocation getKey(V value) {
        for (Map.Entry<ResourceLocation, V> entry : values.entrySet()) {
            if (entry.getValue() == value) return entry.getKey();
        }
        return null;
    }

    public V getValue(ResourceLocation key) {
        return values.get(key);
    }

    public Set<ResourceLocation> getKeys() {
        return values.keySet();
    }
}
