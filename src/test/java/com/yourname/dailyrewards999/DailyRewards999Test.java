/*
 * End-to-end JUnit tests that load the compiled plug-in from target/classes into a server rooted
 * at a fresh temporary folder, feed it console lines through run, and check the printed text and
 * the files under plugins/DailyRewards999. Each test prepares its files first: claimed writes
 * data.yml, and start or configure writes config.yml, so claimed must come before start for the
 * plug-in to read it on enable. The update API property points at port 1 on the local host by
 * default; the nested UpdateCheck tests swap in a local HttpServer and restore the property
 * afterward.
 */
package com.yourname.dailyrewards999;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZoneId;
import java.time.Instant;
import java.util.UUID;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpServer;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

// Runs the plug-in in the stand-in server on a temporary folder, as its start command does,
// and drives it with console lines
class DailyRewards999Test {
    /**
     * Name of the system property that holds the update API base; it is set in the static block
     * and swapped per test in UpdateCheck.
     */
    private static final String UPDATE_API = "dailyrewards999.update_api";
    private static final String NO_UPDATE_SERVER = "http://127.0.0.1:1/v2";
    /**
     * Seconds in one day, for the secondsAgo argument of claimed.
     */
    private static final long DAY = 86400;

    static {
        // A static initializer runs when the class loads, so the property is set before any test
        // starts the plug-in.
        System.setProperty(UPDATE_API, NO_UPDATE_SERVER);
    }

    /**
     * JUnit gives each test a fresh empty directory, so config.yml, data.yml and plugins/update
     * never carry over between tests.
     */
    @TempDir
    File folder;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    /**
     * One configuration shared by every claimed call in a test, so each call adds a player and
     * saves them all; for example, claimed Alice then claimed Bob leaves both in data.yml.
     */
    private final YamlConfiguration data = new YamlConfiguration();
    private StandInServer server;

    private File dataFolder() {
        return new File(folder, "plugins/DailyRewards999");
    }

    // Writes config.yml: the shipped one with these paths set to these values
    private void configure(Object... settings) throws IOException {
        // The shipped config is read relative to the working directory, so the tests must run from
        // the project root.
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new File("src/main/resources/config.yml"));
        // Settings are alternating path and value pairs, for example ("grace_period", 1); an odd
        // count throws ArrayIndexOutOfBoundsException on the missing value.
        for (int i = 0; i < settings.length; i += 2) {
            config.set((String) settings[i], settings[i + 1]);
        }
        // save creates the missing parent folders, so configure works before the server has made
        // the data folder.
        config.save(new File(dataFolder(), "config.yml"));
    }

    private void start(Object... settings) throws Exception {
        // With no settings, no config.yml is written, and the plug-in has to create its own, as
        // the first test checks.
        if (settings.length > 0) configure(settings);
        // Autoflush is on, so every printed line is already in output when run reads it back.
        server = new StandInServer(folder, new PrintStream(output, true, StandardCharsets.UTF_8));
        server.start(new File("target/classes"));
    }

    // What the server printed for these console lines
    private String run(String... lines) {
        // Dropping earlier text, such as the log from start, makes each call return only what its
        // own lines produced.
        output.reset();
        // The lines used here are "join <name>", optionally followed by "op", "<name> /command",
        // "<name> click <slot>", "<name> tab <text>", "<name> papi <text>", and a bare "/command"
        // for the console.
        for (String line : lines) server.handle(line);
        return output.toString(StandardCharsets.UTF_8);
    }

    // data.yml as the plug-in leaves it when the player claimed that streak day so long ago
    private void claimed(String player, long secondsAgo, int streakDay) throws IOException {
        // This is the name-based (version 3) UUID that offline-mode servers derive from
        // "OfflinePlayer:" plus the name.
        String uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + player).getBytes(StandardCharsets.UTF_8)).toString();
        // The value is in epoch seconds; 10 seconds ago gives the remaining "23h 59m" that several
        // tests expect.
        data.set(uuid + ".lastClaim", Instant.now().getEpochSecond() - secondsAgo);
        // streakDay is the last day claimed, so claimed(..., 3) makes Day 4, in slot 3, the next
        // one to click.
        data.set(uuid + ".streakDay", streakDay);
        data.save(new File(dataFolder(), "data.yml"));
    }

    private static void assertContains(String text, String... parts) {
        for (String part : parts) assertTrue(text.contains(part), "missing: " + part + "\nin:\n" + text);
    }

    @Test
    void enableCreatesFilesAndRegistersAllAndDisableSavesData() throws Exception {
        start();
        assertTrue(new File(dataFolder(), "config.yml").isFile());
        File dataFile = new File(dataFolder(), "data.yml");
        // data.yml is deleted after enable, so its presence after stop proves that disabling wrote
        // it again.
        assertTrue(dataFile.delete());

        assertContains(run("/daily"), "[Console] [DailyRewards] Only players can use this command.");
        assertContains(run("join Alice", "Alice papi streak cap %dailyrewards999_max_streak%"), "[Alice] streak cap 100");
        server.stop();
        assertTrue(dataFile.isFile());
    }

    @Test
    void dailyOpensTheMenu() throws Exception {
        start();
        // Slot n shows Day n + 1; for example, slot 6 is the Day 7 milestone.
        assertContains(run("join Alice", "Alice /daily"),
                "[Alice] opens \"Daily Rewards\" (27 slots)",
                "0 GREEN_STAINED_GLASS_PANE \"Day 1 - Click to claim!\" | Click to claim your reward. | Reward: IRON_INGOT (5)",
                "3 RED_STAINED_GLASS_PANE \"Day 4\" | Reward: Random Reward",
                "6 RED_STAINED_GLASS_PANE \"★ Day 7 ★ MILESTONE\" | Reward: DIAMOND (3) | ☆ Milestone Bonus: DIAMOND (2)");
    }

    @Test
    void dailyWithoutRewardsSaysSo() throws Exception {
        // A null rewards value leaves the plug-in with no rewards to show.
        start("rewards", null);
        assertContains(run("join Alice", "Alice /daily"), "[Alice] [DailyRewards] No rewards configured.");
    }

    @Test
    void claimGivesTheRewardAndSavesTheStreak() throws Exception {
        start();
        // The menu must be open before a click; click 0 claims Day 1.
        assertContains(run("join Alice", "Alice /daily", "Alice click 0"),
                "[Alice] receives IRON_INGOT x5",
                "[Alice] hears ENTITY_PLAYER_LEVELUP",
                "[Alice] [DailyRewards] You claimed your Day 1 reward: IRON_INGOT (5)!",
                "[Alice] closes \"Daily Rewards\"");
        assertContains(Files.readString(new File(dataFolder(), "data.yml").toPath()), "streakDay: 1", "lastClaim: ");
        // Only the leading "2" of the remaining time is matched, so the exact seconds don't affect
        // the check.
        assertContains(run("Alice /daily"),
                "0 GREEN_STAINED_GLASS_PANE \"Day 1 - Claimed\"",
                "1 YELLOW_STAINED_GLASS_PANE \"Day 2 - Next\" | Next reward: GOLD_INGOT (3) | Time remaining: 2");
    }

    @Test
    void streakRunsThroughARandomDayAndAMilestoneThenWrapsToDayOne() throws Exception {
        claimed("Alice", 10, 3);
        // A cooldown of 0 lets Alice claim Days 4 to 7 back to back, right after her Day 3 claim
        // ten seconds ago.
        start("claim_cooldown_seconds", 0);
        String randomDay = run("join Alice", "Alice /daily", "Alice click 3");
        // Day 4 gives a random reward, so any of the three outcomes passes; (?s) lets .* cross
        // line breaks.
        assertTrue(randomDay.matches("(?s).*receives (EXPERIENCE_BOTTLE x8|GOLDEN_APPLE x1|ENDER_PEARL x4).*"), randomDay);

        assertContains(run("Alice /daily", "Alice click 4", "Alice /daily", "Alice click 5", "Alice /daily", "Alice click 6"),
                "[Alice] receives DIAMOND x3",
                "[Alice] hears UI_TOAST_CHALLENGE_COMPLETE",
                "[Alice] [DailyRewards] ★ Milestone reached! Day 7 streak! ★",
                "[Alice] receives DIAMOND x2",
                "[Alice] [DailyRewards] Bonus Reward: DIAMOND (2)");

        // After Day 7, the next claim is Day 1 again, announced with the maximum-streak message.
        assertContains(run("Alice /daily", "Alice click 0"),
                "Congratulations! You've reached the maximum streak! Starting a new streak.",
                "You claimed your Day 1 reward: IRON_INGOT (5)!");
    }

    @Test
    void streakIsKeptWithinTheGracePeriodAndResetBeyondIt() throws Exception {
        // With grace_period 1, a gap of 2 days keeps Alice's streak (Day 3 in slot 2), while a gap
        // of 3 days resets Bob's to Day 1.
        claimed("Alice", 2 * DAY, 2);
        claimed("Bob", 3 * DAY, 2);
        start("grace_period", 1);
        assertContains(run("join Alice", "Alice /daily", "Alice click 2"), "You claimed your Day 3 reward: BREAD (16)!");
        assertContains(run("join Bob", "Bob /daily", "Bob click 0"),
                "[Bob] [DailyRewards] Your daily reward streak has been reset! Claim Day 1 to start a new streak.",
                "[Bob] hears ENTITY_VILLAGER_NO",
                "You claimed your Day 1 reward");
    }

    @Test
    void aClaimFromAStaleMenuIsRefusedInsideTheCooldownAndForAWrongDay() throws Exception {
        claimed("Alice", 10, 1);
        start("claim_cooldown_seconds", 0);
        // The menu opens while the cooldown is 0, and it stays in use after the reload raises the
        // cooldown.
        run("join Alice op", "Alice /daily");
        configure("claim_cooldown_seconds", 3600);
        // The claim was 10 seconds ago, so 3600 - 10 = 3590 seconds = 59m 50s remain, matched as
        // "59m 5".
        assertContains(run("/dailyrewards999 reload", "Alice click 1"),
                "[Alice] [DailyRewards] You have already claimed your daily reward. Come back in 59m 5");
        // A streak of 4 makes Day 5 the expected day, so slot 1 (Day 2) is refused as a wrong day.
        assertContains(run("/daily setstreak Alice 4", "Alice click 1"),
                "[Alice] [DailyRewards] You cannot claim this reward right now. Expected Day 5.");
    }

    @Test
    void nextTellsTheNextRewardOrTheTimeLeft() throws Exception {
        start();
        assertContains(run("join Alice", "Alice /daily next"), "Next claimable reward: Day 1 - IRON_INGOT x5");
        assertContains(run("Alice /daily", "Alice click 0", "Alice /daily next"), "[DailyRewards] Time until next reward: 2");
        assertContains(run("/daily next"), "[Console] [DailyRewards] Only players can use this command.");
    }

    @Test
    void streakShowsOwnOrAnotherPlayersStatistics() throws Exception {
        claimed("Bob", 10, 3);
        start();
        assertContains(run("join Alice op", "join Bob", "Alice /daily streak"), "Your Streak Statistics:", "Current Streak: 0 days");
        // Bob claimed 10 seconds ago, so his next claim is 23h 59m away.
        assertContains(run("Alice /daily streak Bob"), "Bob's Streak Statistics:", "Current Streak: 3 days", "Next Claim: 23h 59m");
    }

    @Test
    void leaderboardRanksActiveStreaksHighestFirst() throws Exception {
        claimed("Alice", 10, 3);
        claimed("Bob", 10, 5);
        // Carol's claim is 5 days old, so her stored streak of 6, the highest, is left off the
        // board.
        claimed("Carol", 5 * DAY, 6);
        start();
        String board = run("join Alice", "join Bob", "join Carol", "Alice /daily lb");
        assertContains(board, "#1 Bob - 5 days", "#2 Alice - 3 days", "Showing top 10 players");
        assertFalse(board.contains("Carol -"), board);
    }

    @Test
    void resetClearsThePlayersData() throws Exception {
        claimed("Bob", 10, 3);
        start();
        assertContains(run("join Alice op", "join Bob", "Alice /daily reset Bob"),
                "[Alice] [DailyRewards] Successfully reset daily rewards for player: Bob",
                "[Bob] [DailyRewards] Your daily reward streak has been reset by an admin.");
        // "{}\n" is how an empty map is saved, so no player entries remain.
        assertEquals("{}\n", Files.readString(new File(dataFolder(), "data.yml").toPath()));
    }

    @Test
    void checkShowsThePlayersStatus() throws Exception {
        claimed("Bob", 10, 3);
        start();
        assertContains(run("join Bob", "/daily check Bob"),
                "[Console] [DailyRewards] Daily Reward Status for Bob:", "- Current Streak: 3", "- Time Until Next Claim: 23h 59m");
    }

    @Test
    void setstreakSetsTheStreak() throws Exception {
        claimed("Bob", 10, 3);
        start("claim_cooldown_seconds", 0);
        // With the cooldown at 0, Bob can claim right away; a streak of 6 makes Day 7 (slot 6)
        // next.
        assertContains(run("join Bob", "/daily setstreak Bob 6"),
                "[Console] [DailyRewards] Set Bob's streak from 3 to 6 days.",
                "[Bob] [DailyRewards] Your daily reward streak has been set to 6 by an admin.");
        assertContains(run("Bob /daily", "Bob click 6"), "You claimed your Day 7 reward: DIAMOND (3)!");
    }

    @Test
    void adminCommandsCheckPermissionUsageTargetAndNumber() throws Exception {
        start();
        String refused = "[Bob] [DailyRewards] You do not have permission to claim this reward.";
        // split with limit -1 keeps trailing empty strings, so the piece count minus one is the
        // number of refusals, which is one for each of the five commands.
        assertEquals(5, run("join Alice op", "join Bob", "Bob /daily reset Alice", "Bob /daily check Alice",
                "Bob /daily streak Alice", "Bob /daily admin", "Bob /dailyrewards999 reload").split(Pattern.quote(refused), -1).length - 1);
        // Each bad argument has its own message; 101 is above the cap of 100 but is only warned
        // about.
        assertContains(run("Alice /daily setstreak Bob", "Alice /daily check Nobody", "Alice /daily setstreak Bob x",
                        "Alice /daily setstreak Bob -1", "Alice /daily setstreak Bob 101"),
                "Usage: /daily setstreak <player> <streak>",
                "Player not found or not online: Nobody",
                "Invalid number: x",
                "Streak cannot be negative.",
                "Warning: Setting streak above max cap (100).");
    }

    @Test
    void adminPanelItemsAnswerWhenClicked() throws Exception {
        start();
        String panel = "Alice /daily admin";
        // The panel is reopened before each click; slots 10, 12 and 14 print hints, and slot 49
        // closes the panel.
        assertContains(run("join Alice op", panel, "Alice click 10", panel, "Alice click 12", panel, "Alice click 14", panel, "Alice click 49"),
                "[Alice] opens \"Daily Rewards Admin Panel\" (54 slots)",
                "Use /daily reset <player> to reset a player's data.",
                "Use /daily check <player> to view player status.",
                "Configuration can be edited in config.yml file.",
                "[Alice] closes \"Daily Rewards Admin Panel\"");
    }

    @Test
    void reloadReadsTheChangedConfig() throws Exception {
        start();
        // The file changes after start, so the new reward appears only through the reload command
        // that follows.
        configure("rewards.day1", "DIAMOND (9)");
        assertContains(run("/dailyrewards999 reload", "join Alice", "Alice /daily"),
                "[Console] [DailyRewards] DailyRewards999 configuration reloaded.", "Reward: DIAMOND (9)");
        assertContains(run("/dailyrewards999"), "[Console] [DailyRewards] Usage: /dailyrewards999 reload", "[Console] /dailyrewards999 reload");
    }

    @Test
    void tabCompletesSubcommandsByPermissionAndOnlinePlayers() throws Exception {
        start();
        // The trailing space asks for completions of an empty second word; Bob, who is not op, is
        // offered only the player subcommands.
        assertContains(run("join Alice op", "join Bob", "Alice tab /daily ", "Bob tab /daily ", "Alice tab /daily check B", "Bob tab /dailyrewards999 r"),
                "[Alice] tab completions: reset, check, admin, setstreak, next, streak, leaderboard, lb, top",
                "[Bob] tab completions: next, streak, leaderboard, lb, top",
                "[Alice] tab completions: Bob",
                "[Bob] tab completions: reload");
    }

    @Test
    void placeholdersAreFilled() throws Exception {
        claimed("Alice", 10, 2);
        start("grace_period", 2);
        // Alice claimed 10 seconds ago, so 23h 59m 50s remain, matched as "23h 59m 5"; the
        // timezone is the JVM default.
        assertContains(run("join Alice", "Alice papi %dailyrewards999_current_streak%|%dailyrewards999_max_streak%|%dailyrewards999_timezone%"
                        + "|%dailyrewards999_grace_period%|%dailyrewards999_next_claim_time%"),
                "[Alice] 2|100|" + ZoneId.systemDefault().getId() + "|2|23h 59m 5");
    }

    @Test
    void invalidConfigValuesFallBack() throws Exception {
        // The expected fallbacks are: gui_rows 9 gives 27 slots, max_streak 0 gives 100,
        // grace_period -2 gives 0, and the unknown zone gives the system default.
        start("gui_rows", 9, "fill_item", "NOT_AN_ITEM", "grace_period", -2, "max_streak", 0, "timezone", "Nowhere/Town");
        assertContains(run("join Alice", "Alice /daily", "Alice papi %dailyrewards999_max_streak% %dailyrewards999_grace_period% %dailyrewards999_timezone%"),
                "(27 slots)", "[Alice] 100 0 " + ZoneId.systemDefault().getId());
    }

    @Nested
    class UpdateCheck {
        private final ByteArrayOutputStream log = new ByteArrayOutputStream();
        private final StreamHandler handler = new StreamHandler(log, new SimpleFormatter());
        /**
         * Logger.getLogger returns the same named logger in every test, so the handler is added
         * per test and removed in stopApi.
         */
        private final Logger pluginLogger = Logger.getLogger("DailyRewards999");
        private HttpServer api;

        // Starts the plug-in against a local version list whose newest entry is that version
        private void startAgainst(String newest, int status) throws Exception {
            // Port 0 lets the system pick a free port, which is read back for the base URL.
            api = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            String base = "http://127.0.0.1:" + api.getAddress().getPort();
            // The newest version comes first and has a non-primary sources.jar and a primary
            // plugin.jar; only the primary file's body, "new jar", should be downloaded.
            String versions = "[{\"version_number\": \"" + newest + "\", \"files\": ["
                    + "{\"url\": \"" + base + "/sources.jar\", \"filename\": \"sources.jar\", \"primary\": false},"
                    + "{\"url\": \"" + base + "/plugin.jar\", \"filename\": \"DailyRewards999.jar\", \"primary\": true}]},"
                    + "{\"version_number\": \"0.9.0\", \"files\": []}]";
            serve("/v2/project/dailyrewards999/version", status, versions);
            serve("/plugin.jar", 200, "new jar");
            serve("/sources.jar", 200, "sources");
            api.start();
            // The property is set before start, so the plug-in's update check reaches this local
            // server.
            System.setProperty(UPDATE_API, base + "/v2");
            pluginLogger.addHandler(handler);
            start();
            server.stop();
            // StreamHandler buffers its records; without flush, log could still be empty when the
            // assertions read it.
            handler.flush();
        }

        private void serve(String path, int status, String body) {
            api.createContext(path, exchange -> {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                // The status comes from the caller, so the version endpoint can answer 500 for the
                // failure test.
                exchange.sendResponseHeaders(status, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
        }

        @AfterEach
        void stopApi() {
            api.stop(0);
            // The default is restored so that later tests don't reach a server that has already
            // stopped.
            System.setProperty(UPDATE_API, NO_UPDATE_SERVER);
            pluginLogger.removeHandler(handler);
        }

        @Test
        void aNewerVersionIsDownloadedIntoTheUpdateFolder() throws Exception {
            startAgainst("1.10.0", 200);
            File[] downloaded = new File(folder, "plugins/update").listFiles();
            assertEquals(1, downloaded.length);
            assertEquals("new jar", Files.readString(downloaded[0].toPath()));
            assertContains(log.toString(), "WARNING: A new version of DailyRewards999 is available: 1.10.0 (running 1.0.0).");
        }

        @Test
        void theRunningVersionDownloadsNothing() throws Exception {
            startAgainst("1.0.0", 200);
            // Matching the running version must not even create the update folder.
            assertFalse(new File(folder, "plugins/update").exists());
            assertContains(log.toString(), "INFO: DailyRewards999 is up to date (1.0.0).");
        }

        @Test
        void aFailingServerGivesAWarningAndThePluginStaysEnabled() throws Exception {
            startAgainst("2.0.0", 500);
            assertContains(log.toString(), "WARNING: Could not check for updates: java.io.IOException: HTTP 500");
            // After the failed check, the plug-in still answers commands.
            assertContains(run("/daily"), "Only players can use this command.");
        }
    }
}
