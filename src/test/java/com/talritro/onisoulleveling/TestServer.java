package com.talritro.onisoulleveling;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.registries.ForgeRegistries;

/** The stand-in server with the mod loaded as the console loads it, driven by console lines. */
final class TestServer {
    final Path world;
    final MinecraftServer server;

    private TestServer(Path world) throws ReflectiveOperationException {
        this.world = world;
        this.server = Main.start(world);
    }

    static TestServer start(Path world) throws ReflectiveOperationException {
        return new TestServer(world);
    }

    /** Writes the server config file first; null leaves the world without one. */
    static TestServer start(Path world, String config) throws IOException, ReflectiveOperationException {
        Files.createDirectories(world.resolve("serverconfig"));
        Files.writeString(world.resolve("serverconfig/oni_soul_leveling-server.toml"), config);
        return new TestServer(world);
    }

    /** Runs console lines and returns what they printed. */
    String run(String... lines) {
        PrintStream console = System.out;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        System.setOut(new PrintStream(output, true, StandardCharsets.UTF_8));
        try {
            for (String line : lines) {
                Main.handle(server, line);
            }
        } finally {
            System.setOut(console);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    /** Summons a mob and returns it. */
    LivingEntity summon(String arguments) {
        return entity(Integer.parseInt(run("summon " + arguments).replaceAll("(?s)#(\\d+) .*", "$1")));
    }

    WorldTierData data() {
        return WorldTierData.get(server);
    }

    ServerPlayer player(String name) {
        return server.m_6846_().m_11255_(name);
    }

    LivingEntity entity(int id) {
        return (LivingEntity) server.m_129783_().entities().stream().filter(entity -> entity.getId() == id).findFirst().orElseThrow();
    }

    /** A mob of this id that has not joined the world, so nothing scales it. */
    Mob mob(String id, double maxHealth) {
        ResourceLocation key = new ResourceLocation(id);
        EntityType type = ForgeRegistries.ENTITY_TYPES.getValue(key);
        if (type == null) type = ForgeRegistries.ENTITY_TYPES.register(key, new EntityType());
        return new Mob(type, server.m_129783_(), 0.0D, 64.0D, 0.0D, maxHealth);
    }
}
