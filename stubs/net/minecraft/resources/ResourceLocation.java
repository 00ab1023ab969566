// Stand-in for the host: Minecraft 1.20.1 is served by no registry here. Called members only.
package net.minecraft.resources;

/** namespace:path, or a bare path in namespace minecraft; [a-z0-9_.-] and '/' in the path only. */
public final class ResourceLocation {
    private final String namespace;
    private final String path;

    public ResourceLocation(String id) {
        int separator = id.indexOf(':');
        this.namespace = separator < 0 ? "minecraft" : id.substring(0, separator);
        this.path = id.substring(separator + 1);
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+")) {
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in location: " + id);
        }
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceLocation location && location.toString().equals(toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
