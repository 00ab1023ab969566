// Stand-in for the host: Minecraft 1.20.1 is served by no registry here. Called members only.
package net.minecraft.world.entity.ai.attributes;

public record Attribute(String id, double defaultValue) {
    @Override
    public String toString() {
        return id;
    }
}
