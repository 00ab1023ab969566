/*
 * Boots a server over a temporary world folder through TestServer, sometimes after writing a
 * server config file first, then drives it with console lines and compares the printed replies.
 * The first test checks that mod start registers one server config and the four oni command roots,
 * and that a joined player and a summoned mob get handled. The next two check how config values
 * seed new world data and how bad values or a missing file give defaults. The last sets world data
 * by command, stops the server and starts a new one over the same folder to read the values back.
 * JUnit gives each test method a fresh TempDir, so only the restart test shares a folder between
 * two servers.
 */
package com.talritro.onisoulleveling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod start, its server config and its world data across a restart, through the console. */
class ServerStartTest {
    /**
     * These six read-only commands together report tier, armor and weapon settings, player
     * scaling, boss modes and the blacklist. They are joined with newlines and split back later,
     * so run gets one command per element.
     */
    private static final String READS = String.join("\n", "/oni_worldtier get", "/oni_worldtier armor", "/oni_worldtier weapon",
            "/oni_level scaling", "/oni_mobscale bosses", "/oni_mobscale blacklist");

    @TempDir
    Path world;

    @Test
    void modStartRegistersItsConfigItsHandlersAndTheFourCommandRoots() throws Exception {
        TestServer host = TestServer.start(world);
        // Exactly one config must be registered: a SERVER config built from OniServerConfig.SPEC
        // with the name oni_soul_leveling.
        assertEquals(List.of(new ModConfig(ModConfig.Type.SERVER, OniServerConfig.SPEC, "oni_soul_leveling")), ModLoadingContext.get().configs());
        // Completing the partial word /oni from the console gives the four roots in sorted order
        // on one [suggest] line.
        assertEquals("[suggest] oni_level, oni_mobscale, oni_stats, oni_worldtier\n", host.run("suggest console: /oni"));
        // The three ticks give the mod's handlers time to act on Steve and on the new zombie
        // before the checks.
        host.run("join Steve", "summon minecraft:zombie", "tick 3");
        assertEquals(1, host.player("Steve").getPersistentData().m_128451_("oniLevel"));
        // Id 2 is the zombie, the entity created after Steve.
        assertTrue(host.entity(2).m_19880_().contains("oni_mob_scaled"));
    }

    @Test
    void configValuesShapeNewWorldData() throws Exception {
        TestServer host = TestServer.start(world, """
                [world_tier]
                initialWorldTier = 3
                tier2ArmorPenalty = -0.3
                [world_tier.enemy_gear]
                tier2Armor = "leather-iron"
                tier2ArmorRandomize = true
                tier2Weapon = "wooden-iron"
                [player_scaling]
                totalXpToLevel50 = 50000
                maxHealthBonusAtLevel50 = 40.0
                maxDamageBonusAtLevel50 = 10.0
                maxSpeedBonusPercentAtLevel50 = 20.0
                [mob_scaling]
                initialBlacklist = ["Minecraft:Husk", "bad id"]
                bossScalingMode = "on"
                bossEliteMode = "off"
                """);
        // The reads show normalised values. Minecraft:Husk comes back lowercased, "bad id" is
        // dropped, and wooden-iron prints as wood-iron. Tier 3 also brings a 50% armor penalty.
        assertEquals("""
                [console] World Tier 3. Player armor reduced by 50%. WT3 armor=none, weapon=none.
                [console] World tier armor settings: WT1=none, WT2=leather-iron randomize, WT3=none, WT4=iron.
                [console] World tier weapon settings: WT1=none, WT2=wood-iron, WT3=none, WT4=netherite.
                [console] Player scaling: level 50 total XP 50000; max bonuses health +40, damage +10, speed +20%.
                [console] Boss mob scaling: scaling=on, elite=off.
                [console] Mob scaling blacklist: minecraft:husk.
                """, host.run(READS.split("\n")));
        // Setting tier 2 applies the configured -0.3 penalty, printed as 30%, and the message goes
        // to all rather than only the console.
        assertEquals("[all] World Tier set to 2. Player armor reduced by 30%.\n", host.run("/oni_worldtier set 2"));
    }

    @Test
    void invalidConfigValuesFallBackToTheirDefaultsAsDoesAMissingFile() throws Exception {
        // The defaults are tier 1 with no penalty, gear only at tier 4, 100000 XP to level 50,
        // boss scaling off with random elites, and an empty blacklist.
        String defaults = """
                [console] World Tier 1. Player armor penalty removed. WT1 armor=none, weapon=none.
                [console] World tier armor settings: WT1=none, WT2=none, WT3=none, WT4=iron.
                [console] World tier weapon settings: WT1=none, WT2=none, WT3=none, WT4=netherite.
                [console] Player scaling: level 50 total XP 100000; max bonuses health +20, damage +5, speed +10%.
                [console] Boss mob scaling: scaling=off, elite=random.
                [console] Mob scaling blacklist is empty.
                """;
        // A fresh folder with no serverconfig file must give the same replies as the bad file
        // below.
        assertEquals(defaults, TestServer.start(world.resolve("plain")).run(READS.split("\n")));
        // Tier 9, diamond-iron, a number where a weapon string goes and unknown mode words each
        // fall back to their own default.
        assertEquals(defaults, TestServer.start(world, """
                [world_tier]
                initialWorldTier = 9
                [world_tier.enemy_gear]
                tier4Armor = "diamond-iron"
                tier4Weapon = 3
                [mob_scaling]
                bossScalingMode = "sometimes"
                bossEliteMode = "sometimes"
                """).run(READS.split("\n")));
    }

    @Test
    void worldDataSetByCommandsComesBackAfterARestart() throws Exception {
        TestServer host = TestServer.start(world);
        // Each part of world data that READS reports is changed here, so the restart check covers
        // all six replies.
        host.run("/oni_worldtier set 4", "/oni_worldtier armor tier 2 gold-diamond randomize", "/oni_worldtier weapon tier 3 stone",
                "/oni_level scaling maxxp 5000", "/oni_level scaling health 30", "/oni_mobscale blacklist add minecraft:husk",
                "/oni_mobscale bosses scaling random", "/oni_mobscale bosses elite on");
        // Stopping must write the world data file before a second server can load it.
        host.server.stop();
        assertTrue(Files.exists(world.resolve("data/oni_soul_leveling_world_tier.dat")));
        // A new server over the same folder must report these values rather than config defaults;
        // damage and speed stay at +5 and +10% because only maxxp and health were set.
        assertEquals("""
                [console] World Tier 4. Player armor reduced by 50%. WT4 armor=iron, weapon=netherite.
                [console] World tier armor settings: WT1=none, WT2=gold-diamond randomize, WT3=none, WT4=iron.
                [console] World tier weapon settings: WT1=none, WT2=none, WT3=stone, WT4=netherite.
                [console] Player scaling: level 50 total XP 5000; max bonuses health +30, damage +5, speed +10%.
                [console] Boss mob scaling: scaling=random, elite=on.
                [console] Mob scaling blacklist: minecraft:husk.
                """, TestServer.start(world).run(READS.split("\n")));
    }
}
