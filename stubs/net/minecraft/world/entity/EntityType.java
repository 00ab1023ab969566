// Stand-in for the host: Minecraft 1.20.1 is served by no registry here. Called members only.
package net.minecraft.world.entity;

/** A kind of entity; its id is its key in ForgeRegistries.ENTITY_TYPES. */
public final class EntityType {
}
