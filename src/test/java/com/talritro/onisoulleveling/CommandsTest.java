/*
 * Drives the four command trees through a TestServer started on a fresh temporary world, with
 * Steve joined as an op and Alex joined without op rights. Each test sends command lines as the
 * console or as a named player through host.run and compares the returned transcript, in which
 * each line carries its receiver in brackets and refusals are marked as errors. Player attributes
 * are also read straight from host.player after a command, so the tests cover both the reply text
 * and the values the commands change. Each test starts its own server in its own temporary
 * directory, so no setting carries from one test to the next.
 */
package com.talritro.onisoulleveling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The four command trees from the console, an op player (Steve) and a player who is not an op (Alex). */
class CommandsTest {
    /**
     * JUnit supplies a new empty directory for each test, so the saved world data starts at its
     * defaults every time.
     */
    @TempDir
    Path world;
    TestServer host;

    @BeforeEach
    void start() throws Exception {
        host = TestServer.start(world);
        // The op flag on the join line is what lets Steve reach the branches that Alex is refused
        // below.
        host.run("join Steve op", "join Alex");
    }

    @Test
    void statsShowsTheSourcesOwnOrANamedPlayersStats() {
        // Under the default scaling, level 25 reads XP 0/1570 with +10 health, +2 damage and +4%
        // speed; the XP field is progress within the level, not the total.
        host.run("/oni_level set 25 Alex");
        assertEquals("""
                [Alex] Soul Level Stats
                [Alex] Level: 25/50
                [Alex] XP: 0/1570
                [Alex] Total XP: 0
                [Alex] Health Bonus: +10
                [Alex] Damage Bonus: +2
                [Alex] Speed Bonus: +4%
                """, host.run("Alex: /oni_stats"));
        // An op who names another player gets that player's stats, with the name added to the
        // heading, while the reply still goes to the op.
        assertTrue(host.run("Steve: /oni_stats Alex").startsWith("[Steve] Soul Level Stats - Alex\n[Steve] Level: 25/50\n"));
        // For a non-op the player argument is not part of the tree at all, so the parser reports
        // the name as unknown input rather than as a permission error.
        assertEquals("[Alex error] Unknown or incomplete command at 'Steve'\n", host.run("Alex: /oni_stats Steve"));
    }

    @Test
    void levelGetAddxpSetAndResetChangeTheTargetsSoulLevel() {
        // The regex drops any lines sent to Alex, such as a level-up notice, so only the console's
        // confirmation is compared. The next check follows from it: 150 XP fills level 1's 102 and
        // leaves 48 of level 2's 109.
        assertEquals("[console] Added 150 Soul XP to Alex.\n", host.run("/oni_level addxp 150 Alex").replaceAll("\\[Alex.*\n", ""));
        assertEquals("[Alex] Alex: Level 2, XP 48/109, Total 150\n", host.run("Alex: /oni_level get"));
        // Steve runs set without a target, so it applies to himself.
        host.run("Steve: /oni_level set 50");
        // At the cap the XP field reads MAX, and set leaves the total at 0 instead of back-filling
        // it.
        assertEquals("[console] Steve: Level 50, XP MAX, Total 0\n", host.run("/oni_level get Steve"));
        assertEquals(40.0F, host.player("Steve").m_21233_());
        // Reset tells the target as well as the sender, and the target's line comes first.
        assertEquals("[Alex] Soul Level reset.\n[console] Reset Soul Level for Alex.\n", host.run("/oni_level reset Alex"));
        assertEquals("[Steve] Alex: Level 1, XP 0/102, Total 0\n", host.run("Steve: /oni_level get Alex"));
        // Each refused form needs op rights: another player's level, any change to a level, or the
        // scaling branch.
        for (String refused : new String[] {"get Steve", "addxp 5", "set 2", "reset", "scaling"}) {
            assertTrue(host.run("Alex: /oni_level " + refused).startsWith("[Alex error] Unknown or incomplete command"), refused);
        }
    }

    @Test
    void scalingChangesTheLevel50ValuesAndUpdatesOnlinePlayers() {
        // Steve at level 10 shows the live health update, and Alex with 150 total XP is the player
        // that the later curve change promotes.
        host.run("/oni_level set 10 Steve", "/oni_level addxp 150 Alex");
        assertEquals("[console] Player level 50 max health bonus set to +40. Online players updated.\n", host.run("/oni_level scaling health 40"));
        // Level 10 reads 28.0 here with a +40 maximum and 24.0 after reset with +20, so the
        // level-10 bonus is 8 and then 4. The bonus scales in proportion to the maximum, and the
        // base works out at 20.
        assertEquals(28.0F, host.player("Steve").m_21233_());
        host.run("/oni_level scaling damage 0", "/oni_level scaling speed 20");
        // A damage maximum of 0 leaves this attribute at 1.0, so the level adds nothing to it.
        assertEquals(1.0D, host.player("Steve").m_21051_(Attributes.f_22281_).m_22135_());
        // With the speed maximum doubled to 20%, level 10 yields 0.104; the tolerance absorbs
        // floating-point error in the multiplier.
        assertEquals(0.104D, host.player("Steve").m_21051_(Attributes.f_22279_).m_22135_(), 1e-9);
        // With only 49 XP needed to reach level 50, Alex's stored total of 150 is worth level 42.
        // The recheck promotes Alex, and Alex's notice arrives before the console confirmation.
        assertEquals("""
                [Alex] Soul Level increased to 42 after XP curve update.
                [console] Total XP required to reach Soul Level 50 set to 49. Online players rechecked.
                """, host.run("/oni_level scaling maxxp 49"));
        assertEquals("[console] Player scaling: level 50 total XP 49; max bonuses health +40, damage +0, speed +20%.\n", host.run("/oni_level scaling"));
        // Reset restores all four defaults, as the 100000 total and the +20, +5 and +10% maxima in
        // the next report show.
        host.run("/oni_level scaling reset");
        assertEquals("[console] Player scaling: level 50 total XP 100000; max bonuses health +20, damage +5, speed +10%.\n", host.run("/oni_level scaling"));
        assertEquals(24.0F, host.player("Steve").m_21233_());
    }

    @Test
    void worldTierGetApplyAndSetBroadcastAndApplyTheArmorPenalty() {
        // A tier change is broadcast to everyone, hence the [all] receiver.
        assertEquals("[all] World Tier set to 3. Player armor reduced by 50%.\n", host.run("/oni_worldtier set 3"));
        // A raw armor value of 10 is set so the tier penalty can be measured: at tier 3 it reads
        // 5, a 50% cut.
        host.player("Alex").m_21051_(Attributes.f_22284_).m_22100_(10.0D);
        assertEquals(5.0D, host.player("Alex").m_21051_(Attributes.f_22284_).m_22135_());
        assertEquals("[Alex] World Tier 3. Player armor reduced by 50%. WT3 armor=none, weapon=none.\n", host.run("Alex: /oni_worldtier get"));
        // This call on the tier modifier's fixed UUID leaves the attribute without the penalty, so
        // apply must put it back for the value to read 5.0 again.
        host.player("Alex").m_21051_(Attributes.f_22284_).m_22120_(SoulConfig.WORLD_TIER_ARMOR_UUID);
        assertEquals("[console] World Tier effects reapplied to online players.\n", host.run("/oni_worldtier apply"));
        assertEquals(5.0D, host.player("Alex").m_21051_(Attributes.f_22284_).m_22135_());
        // Dropping to tier 1 lifts the penalty from online players at once, and the full 10
        // returns.
        host.run("Steve: /oni_worldtier set 1");
        assertEquals(10.0D, host.player("Alex").m_21051_(Attributes.f_22284_).m_22135_());
        // Both commands are refused for Alex, so the output is exactly two error lines.
        assertTrue(host.run("Alex: /oni_worldtier set 4", "Alex: /oni_worldtier apply").matches("(\\[Alex error] Unknown[^\n]*\n){2}"));
    }

    @Test
    void armorAndWeaponSettingsAreReadByAnyoneAndSetByOps() {
        // Without the tier keyword the armor setting goes to WT1. The randomize flag changes the
        // reply to explain that each slot is rolled on its own and may stay empty.
        assertEquals("[console] WT1 armor setting changed to iron-netherite randomize. Newly scaled WT1 mobs will roll each armor slot independently, with empty slots allowed.\n",
                host.run("/oni_worldtier armor iron-netherite randomize"));
        // The alias mail is stored as chainmail.
        assertEquals("[Steve] WT2 armor setting changed to chainmail. Newly scaled WT2 mobs will use this setting.\n", host.run("Steve: /oni_worldtier armor tier 2 mail"));
        // The weapon command also defaults to WT1, and golden and wooden are stored as gold and
        // wood. In the listing, WT4 armor reads iron and the WT2 and WT3 weapons read none because
        // those were left at their defaults.
        host.run("/oni_worldtier armor tier 3 gold randomize", "/oni_worldtier weapon tier 4 wooden", "/oni_worldtier weapon golden-diamond");
        assertEquals("""
                [Alex] World tier armor settings: WT1=iron-netherite randomize, WT2=chainmail, WT3=gold randomize, WT4=iron.
                [Alex] WT2 armor setting: chainmail.
                [Alex] World tier weapon settings: WT1=gold-diamond, WT2=none, WT3=none, WT4=wood.
                [Alex] WT4 weapon setting: wood.
                """, host.run("Alex: /oni_worldtier armor", "Alex: /oni_worldtier armor tier 2", "Alex: /oni_worldtier weapon", "Alex: /oni_worldtier weapon tier 4"));
        // Anyone may read the settings but not change them, in both the plain and the tier form.
        assertTrue(host.run("Alex: /oni_worldtier armor iron").startsWith("[Alex error]"));
        assertTrue(host.run("Alex: /oni_worldtier weapon tier 2 iron").startsWith("[Alex error]"));
    }

    @Test
    void mobScaleDebugBossesAndBlacklistKeepTheirSettings() {
        // Debug with no argument reports the current state rather than toggling it.
        assertEquals("[console] Mob scaling debug enabled.\n[console] Mob scaling debug is on.\n[console] Mob scaling debug disabled.\n",
                host.run("/oni_mobscale debug on", "/oni_mobscale debug", "/oni_mobscale debug off"));
        // Boss modes accept any letter case, and an op player can change them as well as the
        // console.
        host.run("/oni_mobscale bosses scaling On", "Steve: /oni_mobscale bosses elite off");
        assertEquals("[console] Boss mob scaling: scaling=on, elite=off.\n", host.run("/oni_mobscale bosses"));
        // A bare zombie is stored as minecraft:zombie, and an id given without add is added too. A
        // duplicate reports Already blacklisted and changes nothing, and clear counts the one
        // entry left after zombie was removed.
        assertEquals("""
                [console] Added minecraft:zombie to the mob scaling blacklist. Newly spawned matching mobs will not be scaled.
                [console] Already blacklisted minecraft:zombie to the mob scaling blacklist. Newly spawned matching mobs will not be scaled.
                [console] Added mymod:imp to the mob scaling blacklist. Newly spawned matching mobs will not be scaled.
                [console] Mob scaling blacklist: minecraft:zombie, mymod:imp.
                [console] Removed minecraft:zombie from mob scaling blacklist.
                [console] Was not blacklisted minecraft:cow from mob scaling blacklist.
                [console] Cleared 1 mob scaling blacklist entry.
                [console] Mob scaling blacklist is empty.
                """, host.run("/oni_mobscale blacklist add zombie", "/oni_mobscale blacklist minecraft:zombie", "/oni_mobscale blacklist mymod:imp",
                "/oni_mobscale blacklist list", "/oni_mobscale blacklist remove zombie", "/oni_mobscale blacklist remove cow",
                "/oni_mobscale blacklist clear", "/oni_mobscale blacklist"));
        // The whole mob scale tree is op-only, including its read forms.
        for (String refused : new String[] {"debug on", "bosses", "blacklist"}) {
            assertTrue(host.run("Alex: /oni_mobscale " + refused).startsWith("[Alex error] Unknown or incomplete command"), refused);
        }
    }

    @Test
    void suggestionsOfferSelectorsModesRegisteredIdsAndTheStoredBlacklist() {
        host.run("/oni_mobscale blacklist add minecraft:husk", "/oni_mobscale blacklist add mymod:imp");
        // Suggestions follow the typed prefix: selectors starting with l or w, the three boss
        // modes, registered ids starting with minecraft:pig, and for remove the stored entries
        // rather than the registry. Alex is offered only the tier branch of armor and nothing
        // under mob scale, matching what a non-op may run. The \s keeps the trailing space of that
        // empty line.
        assertEquals("""
                [suggest] leather, leather-iron
                [suggest] wood, wood-iron
                [suggest] off, on, random
                [suggest] minecraft:pig, minecraft:piglin, minecraft:piglin_brute
                [suggest] minecraft:husk, mymod:imp
                [suggest] clear
                [suggest] tier
                [suggest]\s
                """, host.run("suggest Steve: /oni_worldtier armor l", "suggest console: /oni_worldtier weapon tier 2 w",
                "suggest console: /oni_mobscale bosses elite ", "suggest console: /oni_mobscale blacklist add minecraft:pig",
                "suggest console: /oni_mobscale blacklist remove ", "suggest console: /oni_mobscale blacklist c",
                "suggest Alex: /oni_worldtier armor ", "suggest Alex: /oni_mobscale "));
    }

    @Test
    void mistakesGiveTheCodesMessageAndChangeNothing() {
        // Each bad input is refused with the parser's or the command's own message: no player at
        // the console, the level cap of 50, a reversed armor range, an unknown boss mode, an id
        // with upper-case letters, an unknown player and a negative bonus.
        assertEquals("""
                [console error] A player is required to run this command here
                [console error] Integer must not be more than 50, found 51
                [console error] Invalid armor range: diamond-iron
                [console error] Invalid boss mode: sometimes. Expected off, on, or random.
                [console error] Non [a-z0-9_.-] character in location: Bad:Id
                [console error] No player was found: Nobody
                [console error] Double must not be less than 0.0, found -1
                """, host.run("/oni_stats", "/oni_level set 51", "/oni_worldtier armor diamond-iron", "/oni_mobscale bosses scaling sometimes",
                "/oni_mobscale blacklist add Bad:Id", "/oni_level get Nobody", "/oni_level scaling health -1"));
        // These reads show that none of the refused commands stored anything, since every value is
        // still its default.
        assertEquals("""
                [console] World Tier 1. Player armor penalty removed. WT1 armor=none, weapon=none.
                [console] Boss mob scaling: scaling=off, elite=random.
                [console] Mob scaling blacklist is empty.
                [console] Steve: Level 1, XP 0/102, Total 0
                """, host.run("/oni_worldtier get", "/oni_mobscale bosses", "/oni_mobscale blacklist", "/oni_level get Steve"));
    }
}
