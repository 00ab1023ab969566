// Stand-in for the host: Minecraft 1.20.1 is served by no registry here. Called members only.
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {
}
