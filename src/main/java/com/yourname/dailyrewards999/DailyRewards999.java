/*
 * Runs a daily-reward system on a Bukkit server: players open a chest GUI of numbered day panes,
 * click the one marked "Click to claim", and receive the item configured for the next day of their
 * streak, plus a bonus item on milestone days. onEnable fills the plugin's fields from config.yml
 * through loadConfigValues, loads data.yml into an in-memory YAML tree, and registers this one
 * object as listener, command executor and tab completer. A claim runs through onCommand,
 * createDailyInventory, onInventoryClick, extractDayFromDisplayName and handleClaim, which ends in
 * giveReward and setPlayerData. Each player's state is two values, lastClaim in epoch seconds and
 * streakDay. The GUI, the claim, /daily next, /daily streak, the leaderboard and the placeholders
 * each rebuild the streak status from those two values, using the configured timezone and grace
 * period, and every change is written to disk at once.
 */
package com.yourname.dailyrewards999;

import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * One instance is the plugin, the inventory listener, and the executor and completer for both
 * commands, so all configuration and player state live in its fields and every handler reads them
 * directly.
 */
public class DailyRewards999 extends JavaPlugin implements Listener, TabExecutor {
    /**
     * data.yml holds one top-level section per player UUID string, each with lastClaim and
     * streakDay children; it is read and written only through dataConfig and saved whole by
     * saveDataFile.
     */
    private File dataFile;
    private YamlConfiguration dataConfig;

    /**
     * Measured in seconds from the stored lastClaim instant, separately from calendar dates: a
     * claim needs this much time to have passed and also has to be for the expected streak day.
     */
    private long claimCooldownSeconds;
    private int guiRows;
    private Material fillItemMaterial;
    private List<String> claimedItemLore;
    private List<String> unclaimedItemLore;
    /**
     * Day number to reward, filled in ascending day order because the keys are sorted before
     * insertion; a null value marks a random day, and a day with no key at all also reads as null,
     * so a gap behaves like a random day.
     */
    private LinkedHashMap<Integer, Reward> rewardsMap;
    /**
     * Filled only when random_rewards.enabled is true; otherwise it stays empty and random days
     * cannot be claimed.
     */
    private List<Reward> randomRewards;
    private boolean randomRewardsEnabled;

    private boolean autoUpdateEnabled;
    private boolean autoDownloadUpdate;

    private String prefix;
    private String claimedRewardMessage;
    private String alreadyClaimedMessage;
    private String noPermissionMessage;
    private String streakResetMessage;
    /**
     * Every conversion from epoch seconds to a calendar date uses this zone, so the day boundaries
     * for grace-period checks and displayed claim dates follow it rather than UTC.
     */
    private ZoneId serverTimezone;
    /**
     * Caps the highest day shown and claimed even when rewards are configured past it; see
     * getEffectiveMaxDay.
     */
    private int maxStreakCap;

    private Sound claimSound;
    private float claimSoundVolume;
    private float claimSoundPitch;
    private Sound milestoneSound;
    private float milestoneSoundVolume;
    private float milestoneSoundPitch;
    private Sound streakResetSound;
    private float streakResetSoundVolume;
    private float streakResetSoundPitch;
    private boolean soundsEnabled;

    /**
     * Days that get the milestone star, name and sound; this can hold days with no bonus item, so
     * milestoneBonusRewards covers only some of these keys.
     */
    private Set<Integer> milestoneDays;
    private LinkedHashMap<Integer, Reward> milestoneBonusRewards;

    /**
     * Number of whole calendar days a player may skip between claims before the streak counts as
     * broken; zero means claims must fall on consecutive days.
     */
    private int gracePeriodDays;
    private int leaderboardSize;

    private static final String PERMISSION_DAILY_USE = "daily.use";
    /**
     * onInventoryClick recognises the rewards GUI only by comparing the open view's title with
     * this exact colored string, so the title and that check must stay identical.
     */
    private static final String INVENTORY_TITLE = ChatColor.DARK_GREEN + "Daily Rewards";
    /**
     * Used both for already-claimed days and for the day that can be claimed now; the two differ
     * only in display name, and the click handler acts only on the "Click to claim" name.
     */
    private static final Material CLAIMABLE_PANE_MATERIAL = Material.GREEN_STAINED_GLASS_PANE;
    private static final Material UNCLAIMED_PANE_MATERIAL = Material.RED_STAINED_GLASS_PANE;

    private static final String DATA_FILE_NAME = "data.yml";

    /**
     * Matches an upper-case material name, one space and a parenthesised whole number, e.g.
     * "DIAMOND (3)" gives group 1 = DIAMOND and group 2 = 3; lower-case names or extra spaces do
     * not match.
     */
    private static final Pattern REWARD_PATTERN = Pattern.compile("^([A-Z_]+) \\((\\d+)\\)$");

    /**
     * Startup order matters: the default config must exist before values are read, and the data
     * file must be loaded before any command or click can call getPlayerData.
     */
    @Override
    public void onEnable() {
        // Writes the bundled config.yml into the data folder only when no file is there, so
        // existing edits are kept.
        saveDefaultConfig();
        loadConfigValues();
        setupDataFile();
        // Registers this object so that onInventoryClick receives clicks for both the rewards GUI
        // and the admin panel.
        getServer().getPluginManager().registerEvents(this, this);

        // Both command names go to the same onCommand, which branches on command.getName() rather
        // than on the label typed.
        getCommand("daily").setExecutor(this);
        getCommand("daily").setTabCompleter(this);
        getCommand("dailyrewards999").setExecutor(this);
        getCommand("dailyrewards999").setTabCompleter(this);

        // The expansion is built only when PlaceholderAPI is loaded, so its PlaceholderAPI types
        // are touched only if that plugin is present.
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new DailyRewardsPlaceholderExpansion(this).register();
        }

        // Runs only when auto_update.enabled is true, which is the default; the download flag is
        // passed through as read from config.
        if (autoUpdateEnabled) {
            new UpdateChecker(this, "dailyrewards999", getDescription().getVersion(), autoDownloadUpdate)
                .checkForUpdates();
        }

        getLogger().info("DailyRewards999 enabled.");
    }

    /**
     * Writes the in-memory data tree one last time at shutdown; every claim, reset and setstreak
     * has already saved through setPlayerData or resetPlayerData.
     */
    @Override
    public void onDisable() {
        saveDataFile();
        getLogger().info("DailyRewards999 disabled.");
    }

    /**
     * Rebuilds every setting from the current FileConfiguration, replacing the reward and
     * milestone collections with new ones, so a reload drops entries removed from the file. Bad
     * values log a warning and fall back to a default instead of failing. It is called from
     * onEnable and from the reload subcommand.
     */
    private void loadConfigValues() {
        FileConfiguration config = getConfig();

        // The default 86400 seconds is 24 hours.
        claimCooldownSeconds = config.getLong("claim_cooldown_seconds", 86400L);

        // Chest inventories hold 9 slots per row and at most 6 rows, which gives the 1 to 6 range.
        guiRows = config.getInt("gui_rows", 3);
        if (guiRows < 1 || guiRows > 6) {
            getLogger().warning("Invalid gui_rows value in config.yml. Must be between 1 and 6. Defaulting to 3.");
            guiRows = 3;
        }

        String fillItemName = config.getString("fill_item", "GRAY_STAINED_GLASS_PANE");
        // Material.getMaterial does an exact, case-sensitive name lookup and returns null for an
        // unknown name, which the next check turns into the gray pane.
        fillItemMaterial = Material.getMaterial(fillItemName);
        if (fillItemMaterial == null) {
            getLogger().warning("Invalid fill_item material in config.yml. Defaulting to GRAY_STAINED_GLASS_PANE.");
            fillItemMaterial = Material.GRAY_STAINED_GLASS_PANE;
        }

        // getStringList yields an empty list when the key is missing, so the lore loops in
        // createDailyInventory then add no lines.
        claimedItemLore = config.getStringList("claimed_item_lore");
        unclaimedItemLore = config.getStringList("unclaimed_item_lore");

        rewardsMap = new LinkedHashMap<>();
        // A missing section only warns; keys becomes an empty list below, rewardsMap stays empty,
        // and /daily then answers "No rewards configured."
        ConfigurationSection rewardsSection = config.getConfigurationSection("rewards");
        if (rewardsSection == null) {
            getLogger().warning("No rewards section found in config.yml!");
        }

        // The random pool is parsed before the day entries; invalid pool strings are logged and
        // skipped, so the pool can end up smaller than the list or empty.
        randomRewardsEnabled = config.getBoolean("random_rewards.enabled", false);
        randomRewards = new ArrayList<>();
        if (randomRewardsEnabled) {
            List<String> randomRewardStrings = config.getStringList("random_rewards.rewards");
            for (String rewardString : randomRewardStrings) {
                Reward reward = parseReward(rewardString);
                if (reward != null) {
                    randomRewards.add(reward);
                } else {
                    getLogger().warning("Invalid random reward format: " + rewardString);
                }
            }
        }

        // Sorting by the parsed number puts "day10" after "day2" instead of the string order; keys
        // that fail to parse get -1, sort first and are dropped by the day < 1 check.
        List<String> keys = rewardsSection == null ? new ArrayList<>() : new ArrayList<>(rewardsSection.getKeys(false));
        keys.sort(Comparator.comparingInt(this::extractDayNumber));

        for (String key : keys) {
            String rewardString = rewardsSection.getString(key);
            // Examples: "day7" gives 7 and "Day12" gives 12, because the prefix check ignores
            // case.
            int day = extractDayNumber(key);

            // Rejects unparsable keys (-1), "day0" and negative numbers such as "day-3".
            if (day < 1) {
                getLogger().warning("Invalid reward day key: " + key);
                continue;
            }

            // A null entry marks a day that hands out a random reward
            if (rewardString.equalsIgnoreCase("random")) {
                // Looked up later by rewardsMap.get(day), where null sends createDailyInventory to
                // "Random Reward" and handleClaim to the random pool.
                rewardsMap.put(day, null);
                continue;
            }

            // An invalid entry is left out of rewardsMap, so that day also reads as null and is
            // shown and handled as a random day.
            Reward reward = parseReward(rewardString);
            if (reward == null) {
                getLogger().warning("Invalid reward format for " + key + ": " + rewardString);
                continue;
            }
            rewardsMap.put(day, reward);
        }

        // Milestones are rebuilt on every load, so a reload that removes the section falls back to
        // the default list below.
        milestoneDays = new HashSet<>();
        milestoneBonusRewards = new LinkedHashMap<>();

        ConfigurationSection milestoneSection = config.getConfigurationSection("milestones");
        if (milestoneSection != null) {
            // Milestone keys must be plain integers such as "7", unlike the "dayN" keys of the
            // rewards section; other keys are logged and skipped.
            for (String milestoneKey : milestoneSection.getKeys(false)) {
                try {
                    int milestoneDay = Integer.parseInt(milestoneKey);
                    milestoneDays.add(milestoneDay);
                    String bonusString = milestoneSection.getString(milestoneKey);
                    // An empty value still makes the day a milestone with star and sound, just
                    // without a bonus item.
                    if (bonusString != null && !bonusString.trim().isEmpty()) {
                        Reward bonusReward = parseReward(bonusString);
                        if (bonusReward != null) {
                            milestoneBonusRewards.put(milestoneDay, bonusReward);
                        } else {
                            getLogger().warning("Invalid milestone bonus reward format for day " + milestoneDay + ": " + bonusString);
                        }
                    }
                } catch (NumberFormatException e) {
                    getLogger().warning("Invalid milestone key (must be a number): " + milestoneKey);
                }
            }
            getLogger().info("Loaded " + milestoneDays.size() + " configurable milestone day(s): " + milestoneDays);
        } else {
            // Used only when the section is absent; a section that exists but has no keys leaves
            // milestoneDays empty.
            milestoneDays.addAll(Arrays.asList(7, 14, 21, 30, 60, 90, 100));
            getLogger().info("No milestones section found in config.yml. Using defaults: " + milestoneDays);
        }

        // Example with grace 0: last claim on Monday, next attempt on Wednesday gives one missed
        // day, which exceeds 0, so the streak resets.
        gracePeriodDays = config.getInt("grace_period", 0);
        if (gracePeriodDays < 0) {
            getLogger().warning("grace_period cannot be negative. Defaulting to 0.");
            gracePeriodDays = 0;
        }
        getLogger().info("Grace period set to " + gracePeriodDays + " day(s).");

        // Caps how many entries showLeaderboard prints and is echoed in its footer.
        leaderboardSize = config.getInt("leaderboard_size", 10);
        if (leaderboardSize < 1) {
            getLogger().warning("leaderboard_size must be at least 1. Defaulting to 10.");
            leaderboardSize = 10;
        }

        // '&' color codes are translated once here, so the stored messages already carry
        // section-sign codes and are sent as they are.
        prefix = ChatColor.translateAlternateColorCodes('&', config.getString("messages.prefix", "&6[&bDailyRewards&6] "));
        claimedRewardMessage = ChatColor.translateAlternateColorCodes('&', config.getString("messages.claimed_reward", "&aYou have claimed your daily reward!"));
        // %time% is replaced by formatSeconds output in handleClaim when the cooldown is still
        // running.
        alreadyClaimedMessage = ChatColor.translateAlternateColorCodes('&', config.getString("messages.already_claimed", "&cYou have already claimed your daily reward. Come back in %time%!"));
        noPermissionMessage = ChatColor.translateAlternateColorCodes('&', config.getString("messages.no_permission", "&cYou do not have permission to claim this reward."));
        streakResetMessage = ChatColor.translateAlternateColorCodes('&', config.getString("messages.streak_reset", "&cYour daily reward streak has been reset! Claim Day 1 to start a new streak."));

        String timezoneString = config.getString("timezone", "server");
        // "server" in any case selects the JVM default zone; other values go to ZoneId.of, which
        // accepts region IDs such as "Europe/Paris" or offsets such as "+02:00" and throws on
        // anything else.
        if (timezoneString.equalsIgnoreCase("server")) {
            serverTimezone = ZoneId.systemDefault();
        } else {
            try {
                serverTimezone = ZoneId.of(timezoneString);
            } catch (Exception e) {
                getLogger().warning("Invalid timezone '" + timezoneString + "' in config.yml. Using server default.");
                serverTimezone = ZoneId.systemDefault();
            }
        }
        getLogger().info("Using timezone: " + serverTimezone.getId());

        // Values below 1 would make getEffectiveMaxDay zero or negative and hide every day, so
        // they fall back to 100.
        maxStreakCap = config.getInt("max_streak", 100);
        if (maxStreakCap < 1) {
            getLogger().warning("Invalid max_streak value in config.yml. Must be at least 1. Defaulting to 100.");
            maxStreakCap = 100;
        }

        // sounds.enabled switches off all three sounds in playSound; an invalid name for any sound
        // falls back to ENTITY_PLAYER_LEVELUP rather than that sound's own default.
        soundsEnabled = config.getBoolean("sounds.enabled", true);
        claimSound = parseSound(config.getString("sounds.claim.sound", "ENTITY_PLAYER_LEVELUP"));
        claimSoundVolume = (float) config.getDouble("sounds.claim.volume", 1.0);
        claimSoundPitch = (float) config.getDouble("sounds.claim.pitch", 1.0);

        milestoneSound = parseSound(config.getString("sounds.milestone.sound", "UI_TOAST_CHALLENGE_COMPLETE"));
        milestoneSoundVolume = (float) config.getDouble("sounds.milestone.volume", 1.0);
        milestoneSoundPitch = (float) config.getDouble("sounds.milestone.pitch", 1.0);

        streakResetSound = parseSound(config.getString("sounds.streak_reset.sound", "ENTITY_VILLAGER_NO"));
        streakResetSoundVolume = (float) config.getDouble("sounds.streak_reset.volume", 1.0);
        streakResetSoundPitch = (float) config.getDouble("sounds.streak_reset.pitch", 1.0);

        // Read last but used by onEnable, which runs only after loadConfigValues has returned.
        autoUpdateEnabled = config.getBoolean("auto_update.enabled", true);
        autoDownloadUpdate = config.getBoolean("auto_update.auto_download", true);
    }

    /**
     * Upper-cases the name first, so "entity_villager_no" works as well; Sound.valueOf throws
     * IllegalArgumentException for unknown names, which maps to the default sound.
     */
    private Sound parseSound(String soundName) {
        if (soundName == null) return Sound.ENTITY_PLAYER_LEVELUP;
        try {
            return Sound.valueOf(soundName.toUpperCase());
        } catch (IllegalArgumentException e) {
            getLogger().warning("Invalid sound '" + soundName + "' in config.yml. Using default.");
            return Sound.ENTITY_PLAYER_LEVELUP;
        }
    }

    /**
     * player.playSound is heard only by that player, at their own location; nothing plays when the
     * global switch is off or the sound is null.
     */
    private void playSound(Player player, Sound sound, float volume, float pitch) {
        if (soundsEnabled && sound != null) {
            player.playSound(player.getLocation(), sound, volume, pitch);
        }
    }

    /**
     * Used for display names, sounds and the bonus; milestoneBonusRewards is looked up separately
     * because some milestone days have no bonus.
     */
    private boolean isMilestoneDay(int day) {
        return milestoneDays.contains(day);
    }

    // A streak breaks once more whole days were skipped than the grace period allows
    private boolean hasExceededGracePeriod(LocalDate lastClaimDate, LocalDate today) {
        // A player with no claim date can never have exceeded the grace period, so first-time
        // players are not shown a reset.
        if (lastClaimDate == null) return false;
        long daysBetween = ChronoUnit.DAYS.between(lastClaimDate, today);
        // Example with grace 1: last claim on the 10th and today the 12th gives between 2 and
        // missed 1, which is allowed; on the 13th missed is 2, which exceeds it. On the day of the
        // claim itself missed is -1.
        long missedDays = daysBetween - 1;
        return missedDays > gracePeriodDays;
    }

    /**
     * The local date in the configured zone, compared with getDateFromEpochSeconds results so that
     * both sides use the same day boundary.
     */
    private LocalDate getTodayInTimezone() {
        return LocalDate.now(serverTimezone);
    }

    /**
     * The same instant can fall on different dates depending on the zone; for example, 23:30 UTC
     * is already the next day in a zone two hours ahead.
     */
    private LocalDate getDateFromEpochSeconds(long epochSeconds) {
        return Instant.ofEpochSecond(epochSeconds)
                .atZone(serverTimezone)
                .toLocalDate();
    }

    /**
     * Returns -1 for anything that is not "day" followed by an integer: "weekly" fails the prefix
     * test and a bare "day" gives an empty substring that fails to parse; callers treat any value
     * below 1 as invalid.
     */
    private int extractDayNumber(String key) {
        if (key == null || !key.toLowerCase().startsWith("day")) return -1;
        try {
            return Integer.parseInt(key.substring(3));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Tries the spaced form and then the unspaced form, resolves the material, and raises the
     * amount to at least 1. It returns null after logging on any failure, and callers log their
     * own warning as well. Example: "IRON_INGOT(16)" fails REWARD_PATTERN, matches the second
     * pattern and gives IRON_INGOT x16.
     */
    private Reward parseReward(String rewardString) {
        if (rewardString == null) return null;

        String trimmed = rewardString.trim();
        String materialName = null;
        int amount = 0;

        Matcher matcher = REWARD_PATTERN.matcher(trimmed);
        if (matcher.matches()) {
            // Group 2 holds only digits, so parseInt fails only when the number is too large for
            // an int.
            try {
                materialName = matcher.group(1);
                amount = Integer.parseInt(matcher.group(2));
            } catch (IndexOutOfBoundsException | NumberFormatException e) {
                getLogger().warning("Error parsing reward string (format 1): " + rewardString + " - " + e.getMessage());
                return null;
            }
        } else {
            // Same as REWARD_PATTERN without the space, so "GOLD_INGOT(5)" is accepted too; it is
            // compiled on each call that reaches this branch.
            Pattern altPattern = Pattern.compile("^([A-Z_]+)\\((\\d+)\\)$");
            Matcher altMatcher = altPattern.matcher(trimmed);
            if (altMatcher.matches()) {
                try {
                    materialName = altMatcher.group(1);
                    amount = Integer.parseInt(altMatcher.group(2));
                } catch (IndexOutOfBoundsException | NumberFormatException e) {
                    getLogger().warning("Error parsing reward string (format 2): " + rewardString + " - " + e.getMessage());
                    return null;
                }
            } else {
                getLogger().warning("Invalid reward format: " + rewardString + ". Expected: MATERIAL_NAME (amount) or MATERIAL_NAME(amount)");
                return null;
            }
        }

        Material material = Material.getMaterial(materialName);
        if (material == null) {
            getLogger().warning("Invalid material name: " + materialName);
            return null;
        }

        // Amounts of 0 are raised to 1, so "DIAMOND (0)" still gives one diamond.
        if (amount < 1) amount = 1;

        return new Reward(material, amount);
    }

    /**
     * Immutable material and amount pair shared by day rewards, the random pool and milestone
     * bonuses.
     */
    private static class Reward {
        final Material material;
        final int amount;
        Reward(Material material, int amount) {
            this.material = material;
            this.amount = amount;
        }
        /**
         * Produces the same spaced form that REWARD_PATTERN accepts, e.g. "DIAMOND (3)", and this
         * text is what GUI lore and claim messages show.
         */
        @Override
        public String toString() {
            return material.name() + " (" + amount + ")";
        }
    }

    /**
     * On first run it creates the plugin folder and an empty data.yml; an empty file loads as an
     * empty configuration, so every player then reads as never-claimed.
     */
    private void setupDataFile() {
        dataFile = new File(getDataFolder(), DATA_FILE_NAME);
        if (!dataFile.exists()) {
            try {
                getDataFolder().mkdirs();
                dataFile.createNewFile();
            } catch (IOException e) {
                getLogger().severe("Could not create data file: " + e.getMessage());
            }
        }
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);
    }

    /**
     * Writes the whole tree synchronously on the calling thread; an IOException is only logged, so
     * memory can stay ahead of disk until a later save succeeds.
     */
    private void saveDataFile() {
        try {
            dataConfig.save(dataFile);
        } catch (IOException e) {
            getLogger().severe("Could not save data file: " + e.getMessage());
        }
    }

    /**
     * Mutable snapshot of one player's stored values; changes reach disk only through
     * setPlayerData. A lastClaim of 0 means the player has never claimed.
     */
    private static class PlayerData {
        long lastClaim;
        int streakDay;
        PlayerData(long lastClaim, int streakDay) {
            this.lastClaim = lastClaim;
            this.streakDay = streakDay;
        }
    }

    /**
     * Missing paths default to 0 and 0, so an unknown UUID reads as a player who has never
     * claimed.
     */
    private PlayerData getPlayerData(UUID uuid) {
        String uuidString = uuid.toString();
        long lastClaim = dataConfig.getLong(uuidString + ".lastClaim", 0L);
        int streakDay = dataConfig.getInt(uuidString + ".streakDay", 0);
        return new PlayerData(lastClaim, streakDay);
    }

    /**
     * Writes both fields and saves the file at once, so a claim or a setstreak survives a crash
     * straight after it.
     */
    private void setPlayerData(UUID uuid, PlayerData data) {
        String uuidString = uuid.toString();
        dataConfig.set(uuidString + ".lastClaim", data.lastClaim);
        dataConfig.set(uuidString + ".streakDay", data.streakDay);
        saveDataFile();
    }

    /**
     * Setting the UUID's root path to null removes its whole section, so the next getPlayerData
     * call returns the 0 and 0 defaults.
     */
    private void resetPlayerData(UUID uuid) {
        String path = uuid.toString();
        dataConfig.set(path, null);
        saveDataFile();
    }

    /**
     * Required only to open the GUI through the plain /daily fallback; subcommands check
     * daily.admin or nothing.
     */
    private boolean hasPermission(Player player) {
        return player.hasPermission(PERMISSION_DAILY_USE);
    }

    /**
     * Highest configured day, random days included, because their null values still count as keys;
     * returns 0 only when no day was loaded.
     */
    private int getMaxDay() {
        if (rewardsMap == null || rewardsMap.isEmpty()) return 0;
        try {
            return Collections.max(rewardsMap.keySet());
        } catch (Exception e) {
            getLogger().warning("Error getting max day: " + e.getMessage());
            return 0;
        }
    }

    /**
     * Examples: rewards up to day 30 with a cap of 100 give 30; rewards up to day 120 with a cap
     * of 100 give 100, so days 101 to 120 are never shown or claimable.
     */
    private int getEffectiveMaxDay() {
        int maxDay = getMaxDay();
        return Math.min(maxDay, maxStreakCap);
    }

    /**
     * Builds a fresh GUI on every open from the stored player data; slot index is day minus one.
     * Returns null when no rewards exist, which onCommand reports to the player.
     */
    private Inventory createDailyInventory(Player player) {
        int maxDay = getMaxDay();
        if (maxDay == 0) return null;

        int effectiveMax = getEffectiveMaxDay();
        int size = guiRows * 9;
        Inventory inv = Bukkit.createInventory(null, size, INVENTORY_TITLE);

        // Every slot gets the filler first, so slots past the last day, and any slot whose day is
        // skipped, show the filler.
        for (int i = 0; i < size; i++) {
            inv.setItem(i, new ItemStack(fillItemMaterial));
        }

        PlayerData pdata = getPlayerData(player.getUniqueId());
        long now = Instant.now().getEpochSecond();
        LocalDate today = getTodayInTimezone();

        LocalDate lastClaimDate = null;
        if (pdata.lastClaim > 0) {
            try {
                lastClaimDate = getDateFromEpochSeconds(pdata.lastClaim);
            } catch (Exception e) {
                lastClaimDate = null;
                getLogger().warning("Invalid last claim date for player, resetting: " + e.getMessage());
            }
        }

        // A broken streak or a player who has never claimed is shown from zero, so day 1 becomes
        // the next day while the stored streakDay stays untouched until a claim.
        boolean missedDay = hasExceededGracePeriod(lastClaimDate, today);
        int currentStreakDisplay = pdata.streakDay;
        if (missedDay || pdata.lastClaim == 0L) currentStreakDisplay = 0;

        // Wraps to day 1 after the cap; for example, a stored streak of 7 with an effective
        // maximum of 7 gives 8, which becomes 1.
        int nextDayToClaim = currentStreakDisplay + 1;
        if (nextDayToClaim > effectiveMax) nextDayToClaim = 1;

        // For a player who has never claimed, lastClaim is 0, so the elapsed time is the whole
        // epoch and always exceeds the cooldown.
        boolean canClaimNext = (now - pdata.lastClaim) >= claimCooldownSeconds;

        for (int day = 1; day <= effectiveMax; day++) {
            List<String> lore = new ArrayList<>();
            Reward reward = rewardsMap.get(day);
            String rewardString = reward != null ? reward.toString() : "Random Reward";

            String bonusInfo = "";
            if (isMilestoneDay(day) && milestoneBonusRewards.containsKey(day)) {
                bonusInfo = milestoneBonusRewards.get(day).toString();
            }

            ItemStack pane;
            String displayName;

            // Excluding nextDayToClaim keeps day 1 from showing as claimed after a wrap; with
            // streak 7 of 7, days 2 to 7 show as claimed and day 1 shows as the next day.
            if (day <= pdata.streakDay && !missedDay && day != nextDayToClaim) {
                pane = new ItemStack(CLAIMABLE_PANE_MATERIAL);
                displayName = ChatColor.GREEN + "Day " + day + " - Claimed";
                if (isMilestoneDay(day)) {
                    displayName = ChatColor.GOLD + "★ " + ChatColor.GREEN + "Day " + day + " - Claimed " + ChatColor.GOLD + "★";
                }
                for (String line : claimedItemLore) {
                    lore.add(ChatColor.translateAlternateColorCodes('&', line.replace("%reward_item%", rewardString)));
                }
                if (!bonusInfo.isEmpty()) {
                    lore.add(ChatColor.LIGHT_PURPLE + "Milestone Bonus: " + bonusInfo + " (Claimed)");
                }
            } else {
                // Only this branch puts "Click to claim" into the name, and onInventoryClick
                // ignores any pane without it.
                if (day == nextDayToClaim && canClaimNext) {
                    pane = new ItemStack(CLAIMABLE_PANE_MATERIAL);
                    displayName = ChatColor.GREEN + "Day " + day + " - Click to claim!";
                    if (isMilestoneDay(day)) {
                        displayName = ChatColor.GOLD + "★ " + ChatColor.GREEN + "Day " + day + " - Click to claim! " + ChatColor.GOLD + "★ MILESTONE";
                    }
                    lore.add(ChatColor.YELLOW + "Click to claim your reward.");
                    lore.add(ChatColor.GOLD + "Reward: " + rewardString);
                    if (!bonusInfo.isEmpty()) {
                        lore.add(ChatColor.LIGHT_PURPLE + "☆ Milestone Bonus: " + bonusInfo);
                    }
                    for (String line : unclaimedItemLore) {
                        lore.add(ChatColor.translateAlternateColorCodes('&', line.replace("%reward_item%", rewardString)));
                    }
                } else {
                    // The next day while the cooldown is still running, shown yellow with the
                    // remaining time instead of being clickable.
                    if (day == nextDayToClaim && !canClaimNext) {
                        pane = new ItemStack(Material.YELLOW_STAINED_GLASS_PANE);
                        displayName = ChatColor.YELLOW + "Day " + day + " - Next";
                        if (isMilestoneDay(day)) {
                            displayName = ChatColor.GOLD + "★ " + ChatColor.YELLOW + "Day " + day + " - Next " + ChatColor.GOLD + "★ MILESTONE";
                        }
                        lore.add(ChatColor.GRAY + "Next reward: " + rewardString);
                        if (!bonusInfo.isEmpty()) {
                            lore.add(ChatColor.LIGHT_PURPLE + "☆ Milestone Bonus: " + bonusInfo);
                        }
                        // Clamped at zero so the countdown never shows a negative time.
                        long timeUntilNextClaim = Math.max(0, (pdata.lastClaim + claimCooldownSeconds) - now);
                        lore.add(ChatColor.GRAY + "Time remaining: " + formatSeconds(timeUntilNextClaim));
                    } else {
                        pane = new ItemStack(UNCLAIMED_PANE_MATERIAL);
                        displayName = ChatColor.RED + "Day " + day;
                        if (isMilestoneDay(day)) {
                            displayName = ChatColor.GOLD + "★ " + ChatColor.RED + "Day " + day + " " + ChatColor.GOLD + "★ MILESTONE";
                        }
                        lore.add(ChatColor.GRAY + "Reward: " + rewardString);
                        if (!bonusInfo.isEmpty()) {
                            lore.add(ChatColor.LIGHT_PURPLE + "☆ Milestone Bonus: " + bonusInfo);
                        }
                        // After a broken streak, day 1 carries the reset notice instead of the
                        // normal lore; color is stripped so the message does not carry its own
                        // color codes into the pane.
                        if (day == 1 && missedDay) {
                            lore.add(ChatColor.stripColor(streakResetMessage));
                            lore.add(ChatColor.GRAY + "Claim Day 1 to start again.");
                        } else {
                            for (String line : unclaimedItemLore) {
                                lore.add(ChatColor.translateAlternateColorCodes('&', line.replace("%reward_item%", rewardString)));
                            }
                        }
                    }
                }
            }

            ItemMeta meta = pane.getItemMeta();
            meta.setDisplayName(displayName);
            meta.setLore(lore);
            pane.setItemMeta(meta);
            // Days with no slot are logged on every open; with 3 rows there are 27 slots, so day
            // 28 and later are skipped with a warning.
            if (day - 1 < size) {
                inv.setItem(day - 1, pane);
            } else {
                getLogger().warning("Reward day " + day + " cannot be placed: not enough GUI rows. Increase gui_rows in config.yml or reduce number of reward days.");
            }
        }

        return inv;
    }

    /**
     * addItem returns the stacks that did not fit, keyed by index, and each of them is dropped at
     * the player's feet so a full inventory does not lose the reward.
     */
    private void giveReward(Player player, Reward reward) {
        ItemStack item = new ItemStack(reward.material, reward.amount);
        Map<Integer, ItemStack> leftover = player.getInventory().addItem(item);
        if (!leftover.isEmpty()) {
            leftover.values().forEach(i -> player.getWorld().dropItemNaturally(player.getLocation(), i));
        }
    }

    /**
     * The click only proves that a "Click to claim" pane was clicked, so this recomputes the
     * expected day and the cooldown from stored data before giving anything. Order: check the day,
     * check the cooldown, pick the reward, give it, advance the streak, save, send the messages,
     * close the GUI.
     */
    private void handleClaim(Player player, int day) {
        UUID uuid = player.getUniqueId();
        PlayerData pdata = getPlayerData(uuid);
        long now = Instant.now().getEpochSecond();
        LocalDate today = getTodayInTimezone();

        LocalDate lastClaimDate = null;
        if (pdata.lastClaim > 0) {
            try {
                lastClaimDate = getDateFromEpochSeconds(pdata.lastClaim);
            } catch (Exception e) {
                lastClaimDate = null;
                getLogger().warning("Invalid last claim date for player, resetting: " + e.getMessage());
            }
        }

        boolean missedDay = hasExceededGracePeriod(lastClaimDate, today);
        int effectiveMax = getEffectiveMaxDay();
        int targetDay = 1;

        // New players and broken streaks must claim day 1; otherwise the target is the day after
        // the stored streak, wrapping to 1 after the cap.
        if (!missedDay && pdata.lastClaim != 0L) {
            targetDay = pdata.streakDay + 1;
            if (targetDay > effectiveMax) targetDay = 1;
        }

        // Example: with a stored streak of 3 and no break, clicking a day-5 pane is refused with
        // "Expected Day 4".
        if (day != targetDay) {
            player.sendMessage(prefix + ChatColor.RED + "You cannot claim this reward right now. Expected Day " + targetDay + ".");
            return;
        }

        // Example: with an 86400-second cooldown and a claim 3600 seconds ago the wait is 82800,
        // which formatSeconds shows as "23h 0s" because a zero minute count is left out.
        if (pdata.lastClaim > 0 && (now - pdata.lastClaim) < claimCooldownSeconds) {
            long wait = claimCooldownSeconds - (now - pdata.lastClaim);
            player.sendMessage(prefix + alreadyClaimedMessage.replace("%time%", formatSeconds(wait)));
            return;
        }

        // Null means a random day or a gap; if there is no pool, the method returns before
        // lastClaim changes, so the player can try again after the config is fixed.
        Reward reward = rewardsMap.get(day);
        if (reward == null) {
            if (!randomRewardsEnabled || randomRewards.isEmpty()) {
                player.sendMessage(prefix + ChatColor.RED + "Random rewards are not configured or enabled.");
                return;
            }
            // Each random pool entry has an equal chance, whatever order the list is in.
            Random rand = new Random();
            reward = randomRewards.get(rand.nextInt(randomRewards.size()));
        }

        // The item is handed over before the data is changed and saved, so giveReward has to
        // succeed before the claim is recorded.
        giveReward(player, reward);

        pdata.lastClaim = now;
        // A broken streak restarts at 1 with the reset sound and message; this branch skips
        // milestone handling.
        if (missedDay) {
            pdata.streakDay = 1;
            player.sendMessage(prefix + streakResetMessage);
            playSound(player, streakResetSound, streakResetSoundVolume, streakResetSoundPitch);
        } else {
            // A first claim, or a claim after resetPlayerData, starts the streak at 1 with the
            // normal sound.
            if (pdata.streakDay == 0) {
                pdata.streakDay = 1;
                playSound(player, claimSound, claimSoundVolume, claimSoundPitch);
            } else {
                pdata.streakDay++;
                // A full cycle ends this way: with an effective maximum of 30 and a stored streak
                // of 30, the target is day 1, the increment gives 31, and the value goes back to 1
                // with the congratulation message.
                if (pdata.streakDay > effectiveMax) {
                    pdata.streakDay = 1;
                    player.sendMessage(prefix + ChatColor.GOLD + "Congratulations! You've reached the maximum streak! Starting a new streak.");
                }
                // Checks the new streak value; the bonus is given on top of the day's own reward,
                // and only when milestoneBonusRewards has an entry for that day.
                if (isMilestoneDay(pdata.streakDay)) {
                    playSound(player, milestoneSound, milestoneSoundVolume, milestoneSoundPitch);
                    player.sendMessage(prefix + ChatColor.GOLD + "★ Milestone reached! Day " + pdata.streakDay + " streak! ★");
                    Reward bonusReward = milestoneBonusRewards.get(pdata.streakDay);
                    if (bonusReward != null) {
                        giveReward(player, bonusReward);
                        player.sendMessage(prefix + ChatColor.LIGHT_PURPLE + "Bonus Reward: " + bonusReward.toString());
                    }
                } else {
                    playSound(player, claimSound, claimSoundVolume, claimSoundPitch);
                }
            }
        }

        // Saved only after every change above, so lastClaim and streakDay are written together.
        setPlayerData(uuid, pdata);

        // For random days %reward_item% shows the item actually drawn, not "Random Reward".
        player.sendMessage(prefix + claimedRewardMessage
                .replace("%day%", String.valueOf(day))
                .replace("%reward_item%", reward.toString()));

        // Closing the GUI means the player has to reopen it to see the updated panes.
        player.closeInventory();
    }

    /**
     * Scans every top-level key of the data file and lists players whose streak is still within
     * the grace period, sorted by streak from highest to lowest. Entries are keyed by resolved
     * name, so two UUIDs with the same name keep only the later streak; the sort is stable, so
     * ties stay in scan order.
     */
    private void showLeaderboard(CommandSender sender) {
        LocalDate today = getTodayInTimezone();
        Map<String, Integer> streakMap = new LinkedHashMap<>();

        // Keys that do not parse as UUIDs are skipped.
        for (String key : dataConfig.getKeys(false)) {
            UUID uuid;
            try {
                uuid = UUID.fromString(key);
            } catch (IllegalArgumentException e) {
                continue;
            }

            long lastClaim = dataConfig.getLong(key + ".lastClaim", 0L);
            int streakDay = dataConfig.getInt(key + ".streakDay", 0);

            // Players who have never claimed, or whose streak is zero, have no active streak and
            // are left out.
            if (lastClaim <= 0 || streakDay <= 0) continue;

            LocalDate lastClaimDate;
            try {
                lastClaimDate = getDateFromEpochSeconds(lastClaim);
            } catch (Exception e) {
                continue;
            }

            // Streaks that are already broken count as zero and are left out, even though
            // streakDay still holds the old value.
            if (hasExceededGracePeriod(lastClaimDate, today)) continue;

            // Falls back to the first eight characters of the UUID when the server has no stored
            // name for it.
            String playerName = Bukkit.getOfflinePlayer(uuid).getName();
            if (playerName == null) playerName = uuid.toString().substring(0, 8) + "...";

            streakMap.put(playerName, streakDay);
        }

        // Sorts by value in descending order, then keeps at most leaderboardSize entries.
        List<Map.Entry<String, Integer>> sorted = streakMap.entrySet().stream()
                .sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                .limit(leaderboardSize)
                .collect(Collectors.toList());

        sender.sendMessage("");
        sender.sendMessage(prefix + ChatColor.GOLD + "★ Daily Streak Leaderboard ★");
        sender.sendMessage(ChatColor.GRAY + "────────────────────────────────");

        if (sorted.isEmpty()) {
            sender.sendMessage(ChatColor.GRAY + "  No players have an active streak.");
        } else {
            int rank = 1;
            for (Map.Entry<String, Integer> entry : sorted) {
                ChatColor rankColor;
                String medal;
                // The top three ranks get their own color and symbol; every later rank is gray
                // with no symbol.
                switch (rank) {
                    case 1:
                        rankColor = ChatColor.GOLD;
                        medal = "♕ ";
                        break;
                    case 2:
                        rankColor = ChatColor.WHITE;
                        medal = "♖ ";
                        break;
                    case 3:
                        rankColor = ChatColor.RED;
                        medal = "♗ ";
                        break;
                    default:
                        rankColor = ChatColor.GRAY;
                        medal = "";
                }
                sender.sendMessage(rankColor + "  " + medal + "#" + rank + " " + ChatColor.AQUA + entry.getKey()
                        + ChatColor.GRAY + " - " + ChatColor.GREEN + entry.getValue() + " day" + (entry.getValue() != 1 ? "s" : ""));
                rank++;
            }
        }

        sender.sendMessage(ChatColor.GRAY + "────────────────────────────────");
        // Shows the configured size even when fewer players are listed.
        sender.sendMessage(ChatColor.DARK_GRAY + "  Showing top " + leaderboardSize + " players");
        sender.sendMessage("");
    }

    /**
     * Example: 3725 seconds gives 1 hour, 2 minutes and 5 seconds, printed as "1h 2m 5s"; a zero
     * hour or minute count is left out, while seconds are always printed, so 0 gives "0s".
     */
    private String formatSeconds(long seconds) {
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        StringBuilder sb = new StringBuilder();
        if (h > 0) sb.append(h).append("h ");
        if (m > 0) sb.append(m).append("m ");
        sb.append(s).append("s");
        return sb.toString();
    }

    /**
     * Handles reload for /dailyrewards999 first, then the /daily subcommands in order; an
     * unrecognised /daily argument falls through to opening the GUI as if no argument had been
     * given.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // reloadConfig re-reads config.yml from disk and loadConfigValues rebuilds every field
        // from it; data.yml and any open GUIs are left as they are.
        if (command.getName().equalsIgnoreCase("dailyrewards999")) {
            if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
                if (!sender.hasPermission("daily.admin")) {
                    sender.sendMessage(prefix + noPermissionMessage);
                    return true;
                }
                reloadConfig();
                loadConfigValues();
                sender.sendMessage(prefix + ChatColor.GREEN + "DailyRewards999 configuration reloaded.");
                return true;
            }
        }

        // Any /dailyrewards999 call other than reload prints the usage line and returns false, and
        // Bukkit then also shows the command's usage text.
        if (!command.getName().equalsIgnoreCase("daily")) {
            if (command.getName().equalsIgnoreCase("dailyrewards999")) {
                sender.sendMessage(prefix + ChatColor.RED + "Usage: /" + label + " reload");
            }
            return false;
        }

        // Subcommand names are matched without regard to case.
        if (args.length >= 1) {
            if (args[0].equalsIgnoreCase("leaderboard") || args[0].equalsIgnoreCase("lb") || args[0].equalsIgnoreCase("top")) {
                showLeaderboard(sender);
                return true;
            }

            if (args[0].equalsIgnoreCase("reset")) {
                if (!sender.hasPermission("daily.admin")) {
                    sender.sendMessage(prefix + noPermissionMessage);
                    return true;
                }
                if (args.length != 2) {
                    sender.sendMessage(prefix + ChatColor.RED + "Usage: /daily reset <player>");
                    return true;
                }
                // Bukkit.getPlayer looks only at online players, so reset, check, setstreak and
                // streak cannot name offline players.
                Player targetPlayer = Bukkit.getPlayer(args[1]);
                if (targetPlayer == null) {
                    sender.sendMessage(prefix + ChatColor.RED + "Player not found or not online: " + args[1]);
                    return true;
                }
                // The whole UUID section is removed, so the player's next claim counts as a first
                // claim for day 1.
                resetPlayerData(targetPlayer.getUniqueId());
                sender.sendMessage(prefix + ChatColor.GREEN + "Successfully reset daily rewards for player: " + targetPlayer.getName());
                targetPlayer.sendMessage(prefix + ChatColor.YELLOW + "Your daily reward streak has been reset by an admin.");
                return true;
            }

            if (args[0].equalsIgnoreCase("check")) {
                if (!sender.hasPermission("daily.admin")) {
                    sender.sendMessage(prefix + noPermissionMessage);
                    return true;
                }
                if (args.length != 2) {
                    sender.sendMessage(prefix + ChatColor.RED + "Usage: /daily check <player>");
                    return true;
                }
                Player targetPlayer = Bukkit.getPlayer(args[1]);
                if (targetPlayer == null) {
                    sender.sendMessage(prefix + ChatColor.RED + "Player not found or not online: " + args[1]);
                    return true;
                }

                PlayerData targetData = getPlayerData(targetPlayer.getUniqueId());
                long now = Instant.now().getEpochSecond();
                // For a player who has never claimed, the sum is negative and is clamped to 0.
                long timeUntilNextClaim = Math.max(0, (targetData.lastClaim + claimCooldownSeconds) - now);

                sender.sendMessage(prefix + ChatColor.GOLD + "Daily Reward Status for " + targetPlayer.getName() + ":");
                sender.sendMessage(ChatColor.AQUA + "- Current Streak: " + targetData.streakDay);
                sender.sendMessage(ChatColor.AQUA + "- Last Claim: " + (targetData.lastClaim > 0
                        ? Instant.ofEpochSecond(targetData.lastClaim).atZone(serverTimezone).toLocalDate().toString()
                        : "Never"));
                sender.sendMessage(ChatColor.AQUA + "- Time Until Next Claim: " + formatSeconds(timeUntilNextClaim));
                sender.sendMessage(ChatColor.AQUA + "- Grace Period: " + gracePeriodDays + " day(s)");
                return true;
            }

            // For random days this shows the first pool entry, while handleClaim draws from the
            // whole pool at random.
            if (args[0].equalsIgnoreCase("next")) {
                if (sender instanceof Player) {
                    Player player = (Player) sender;
                    PlayerData pdata = getPlayerData(player.getUniqueId());
                    long now = Instant.now().getEpochSecond();
                    long timeUntilNextClaim = Math.max(0, (pdata.lastClaim + claimCooldownSeconds) - now);

                    if (timeUntilNextClaim <= 0) {
                        // The cooldown has passed at this point, so a 0 from getNextClaimableDay
                        // here means no rewards are configured.
                        int nextDayToClaim = getNextClaimableDay(player);
                        if (nextDayToClaim > 0) {
                            Reward nextReward = rewardsMap.get(nextDayToClaim);
                            if (nextReward == null && randomRewardsEnabled && !randomRewards.isEmpty()) {
                                nextReward = randomRewards.get(0);
                            }
                            if (nextReward != null) {
                                player.sendMessage(prefix + ChatColor.GREEN + "Next claimable reward: Day " + nextDayToClaim +
                                        " - " + nextReward.material.name() + " x" + nextReward.amount);
                            } else {
                                player.sendMessage(prefix + ChatColor.GREEN + "Next claimable reward: Day " + nextDayToClaim +
                                        " - Random reward");
                            }
                        } else {
                            player.sendMessage(prefix + ChatColor.YELLOW + "No pending reward to claim");
                        }
                    } else {
                        player.sendMessage(prefix + ChatColor.YELLOW + "Time until next reward: " + formatSeconds(timeUntilNextClaim));
                    }
                    return true;
                } else {
                    sender.sendMessage(prefix + ChatColor.RED + "Only players can use this command.");
                    return true;
                }
            }

            // A console sender is refused even when a target name is given.
            if (args[0].equalsIgnoreCase("streak")) {
                if (sender instanceof Player) {
                    Player player = (Player) sender;

                    Player targetPlayer = player;
                    // Looking up another player needs daily.admin; with no name the sender sees
                    // their own stats.
                    if (args.length >= 2) {
                        if (!sender.hasPermission("daily.admin")) {
                            sender.sendMessage(prefix + noPermissionMessage);
                            return true;
                        }
                        targetPlayer = Bukkit.getPlayer(args[1]);
                        if (targetPlayer == null) {
                            sender.sendMessage(prefix + ChatColor.RED + "Player not found or not online: " + args[1]);
                            return true;
                        }
                    }

                    PlayerData targetData = getPlayerData(targetPlayer.getUniqueId());
                    long now = Instant.now().getEpochSecond();
                    long timeUntilNextClaim = Math.max(0, (targetData.lastClaim + claimCooldownSeconds) - now);
                    LocalDate today = getTodayInTimezone();
                    LocalDate lastClaimDate = targetData.lastClaim > 0 ? getDateFromEpochSeconds(targetData.lastClaim) : null;
                    boolean missedDay = hasExceededGracePeriod(lastClaimDate, today);
                    // Shows zero once the grace period is exceeded, while the stored streak is
                    // kept until the next claim resets it.
                    int displayStreak = missedDay ? 0 : targetData.streakDay;

                    String targetName = targetPlayer.equals(player) ? "Your" : targetPlayer.getName() + "'s";
                    sender.sendMessage(prefix + ChatColor.GOLD + targetName + " Streak Statistics:");
                    sender.sendMessage(ChatColor.AQUA + "  Current Streak: " + ChatColor.WHITE + displayStreak + " days");
                    sender.sendMessage(ChatColor.AQUA + "  Last Claim: " + ChatColor.WHITE +
                            (targetData.lastClaim > 0 ? getDateFromEpochSeconds(targetData.lastClaim).toString() : "Never"));
                    sender.sendMessage(ChatColor.AQUA + "  Next Claim: " + ChatColor.WHITE +
                            (timeUntilNextClaim <= 0 ? "Ready now!" : formatSeconds(timeUntilNextClaim)));
                    sender.sendMessage(ChatColor.AQUA + "  Max Streak Cap: " + ChatColor.WHITE + maxStreakCap + " days");
                    sender.sendMessage(ChatColor.AQUA + "  Grace Period: " + ChatColor.WHITE + gracePeriodDays + " day(s)");

                    if (missedDay) {
                        sender.sendMessage(ChatColor.RED + "  Warning: Streak will reset on next claim (exceeded grace period)");
                    }
                    return true;
                } else {
                    sender.sendMessage(prefix + ChatColor.RED + "Only players can use this command.");
                    return true;
                }
            }

            // Changes streakDay only, leaving lastClaim as it is; for a player who has never
            // claimed, lastClaim stays 0, so the GUI and handleClaim still expect day 1 until a
            // claim is made.
            if (args[0].equalsIgnoreCase("setstreak")) {
                if (!sender.hasPermission("daily.admin")) {
                    sender.sendMessage(prefix + noPermissionMessage);
                    return true;
                }
                if (args.length != 3) {
                    sender.sendMessage(prefix + ChatColor.RED + "Usage: /daily setstreak <player> <streak>");
                    return true;
                }
                Player targetPlayer = Bukkit.getPlayer(args[1]);
                if (targetPlayer == null) {
                    sender.sendMessage(prefix + ChatColor.RED + "Player not found or not online: " + args[1]);
                    return true;
                }
                int newStreak;
                try {
                    newStreak = Integer.parseInt(args[2]);
                } catch (NumberFormatException e) {
                    sender.sendMessage(prefix + ChatColor.RED + "Invalid number: " + args[2]);
                    return true;
                }
                // Zero is accepted, and then the next claim follows the first-claim path in
                // handleClaim.
                if (newStreak < 0) {
                    sender.sendMessage(prefix + ChatColor.RED + "Streak cannot be negative.");
                    return true;
                }
                // Values above the cap are stored after a warning; handleClaim then computes a
                // target past the cap and wraps it to day 1.
                if (newStreak > maxStreakCap) {
                    sender.sendMessage(prefix + ChatColor.YELLOW + "Warning: Setting streak above max cap (" + maxStreakCap + ").");
                }
                PlayerData targetData = getPlayerData(targetPlayer.getUniqueId());
                int oldStreak = targetData.streakDay;
                // The rest of targetData is written back unchanged by setPlayerData.
                targetData.streakDay = newStreak;
                setPlayerData(targetPlayer.getUniqueId(), targetData);
                sender.sendMessage(prefix + ChatColor.GREEN + "Set " + targetPlayer.getName() + "'s streak from " + oldStreak + " to " + newStreak + " days.");
                targetPlayer.sendMessage(prefix + ChatColor.YELLOW + "Your daily reward streak has been set to " + newStreak + " by an admin.");
                return true;
            }

            // Opens the admin panel, whose buttons only print hints; see onInventoryClick.
            if (args[0].equalsIgnoreCase("admin")) {
                if (sender instanceof Player) {
                    Player player = (Player) sender;
                    if (!sender.hasPermission("daily.admin")) {
                        sender.sendMessage(prefix + noPermissionMessage);
                        return true;
                    }
                    openAdminGUI(player);
                    return true;
                } else {
                    sender.sendMessage(prefix + ChatColor.RED + "Only players can use this command.");
                    return true;
                }
            }
        }

        // Reached by plain /daily and by unrecognised arguments; needs daily.use and a configured
        // reward list.
        if (sender instanceof Player) {
            Player player = (Player) sender;
            if (!hasPermission(player)) {
                player.sendMessage(prefix + noPermissionMessage);
                return true;
            }
            // A new inventory is built on every call, so the panes reflect the state at the moment
            // of opening.
            Inventory inv = createDailyInventory(player);
            if (inv == null) {
                player.sendMessage(prefix + ChatColor.RED + "No rewards configured.");
                return true;
            }
            player.openInventory(inv);
            return true;
        } else {
            sender.sendMessage(prefix + ChatColor.RED + "Only players can use this command.");
            return true;
        }
    }

    /**
     * Prefix completion is compared in lower case; admin-only subcommands and player-name
     * completion are offered only to senders with daily.admin.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (command.getName().equalsIgnoreCase("dailyrewards999")) {
            if (args.length == 1) {
                List<String> completions = new ArrayList<>();
                if ("reload".startsWith(args[0].toLowerCase())) {
                    completions.add("reload");
                }
                return completions;
            }
        } else if (command.getName().equalsIgnoreCase("daily")) {
            if (args.length == 1) {
                List<String> completions = new ArrayList<>();
                // These four are listed first and only for admins; next, streak and the
                // leaderboard aliases are offered to everyone.
                if (sender.hasPermission("daily.admin")) {
                    if ("reset".startsWith(args[0].toLowerCase())) completions.add("reset");
                    if ("check".startsWith(args[0].toLowerCase())) completions.add("check");
                    if ("admin".startsWith(args[0].toLowerCase())) completions.add("admin");
                    if ("setstreak".startsWith(args[0].toLowerCase())) completions.add("setstreak");
                }
                if ("next".startsWith(args[0].toLowerCase())) completions.add("next");
                if ("streak".startsWith(args[0].toLowerCase())) completions.add("streak");
                if ("leaderboard".startsWith(args[0].toLowerCase())) completions.add("leaderboard");
                if ("lb".startsWith(args[0].toLowerCase())) completions.add("lb");
                if ("top".startsWith(args[0].toLowerCase())) completions.add("top");
                return completions;
            }
            // Second-argument names come from online players only, which matches the
            // Bukkit.getPlayer lookups in onCommand.
            if (args.length == 2 && sender.hasPermission("daily.admin")) {
                String sub = args[0].toLowerCase();
                if (sub.equals("reset") || sub.equals("check") || sub.equals("setstreak") || sub.equals("streak")) {
                    List<String> completions = new ArrayList<>();
                    String partialPlayer = args[1].toLowerCase();
                    for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
                        if (onlinePlayer.getName().toLowerCase().startsWith(partialPlayer)) {
                            completions.add(onlinePlayer.getName());
                        }
                    }
                    return completions;
                }
            }
        }
        return Collections.emptyList();
    }

    /**
     * Routes clicks by the title of the open view; inside either GUI every click is cancelled,
     * including clicks in the player's own inventory area, so nothing can be moved while it is
     * open.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Only players can claim, so other entities are ignored.
        if (!(event.getWhoClicked() instanceof Player)) return;

        Player player = (Player) event.getWhoClicked();
        String title = event.getView().getTitle();

        if (title.equals(INVENTORY_TITLE)) {
            // Cancelled before any check, so even a click on filler or a claimed pane cannot take
            // the item.
            event.setCancelled(true);

            ItemStack clicked = event.getCurrentItem();
            if (clicked == null) return;
            if (!clicked.hasItemMeta()) return;

            ItemMeta meta = clicked.getItemMeta();
            if (meta == null) return;

            String displayName = meta.getDisplayName();
            if (displayName == null) return;

            // Only the pane built by the claimable branch of createDailyInventory has this text;
            // claimed, next, locked and filler items do nothing.
            if (!displayName.contains("Click to claim")) return;

            // handleClaim checks the parsed day again against stored data, so a wrong number is
            // refused with a message rather than paid out.
            int day = extractDayFromDisplayName(displayName);
            if (day < 1) return;

            handleClaim(player, day);
        }
        else if (title.equals(ChatColor.DARK_RED + "Daily Rewards Admin Panel")) {
            event.setCancelled(true);

            if (event.getCurrentItem() == null) return;
            ItemStack clicked = event.getCurrentItem();
            if (!clicked.hasItemMeta()) return;

            ItemMeta meta = clicked.getItemMeta();
            if (meta == null) return;

            String displayName = meta.getDisplayName();
            if (displayName == null) return;

            // Each button is matched by the exact colored name set in openAdminGUI; the buttons
            // close the panel and either print a hint or do nothing more.
            if (displayName.equals(ChatColor.WHITE + "Back to Main Menu")) {
                player.closeInventory();
            } else if (displayName.equals(ChatColor.RED + "Reset Player Data")) {
                player.closeInventory();
                player.sendMessage(prefix + ChatColor.YELLOW + "Use /daily reset <player> to reset a player's data.");
            } else if (displayName.equals(ChatColor.BLUE + "View Player Status")) {
                player.closeInventory();
                player.sendMessage(prefix + ChatColor.YELLOW + "Use /daily check <player> to view player status.");
            } else if (displayName.equals(ChatColor.YELLOW + "Configuration Editor")) {
                player.closeInventory();
                player.sendMessage(prefix + ChatColor.YELLOW + "Configuration can be edited in config.yml file.");
            }
        }
    }

    // Reads the day number back out of a pane name like "★ Day 7 - Click to claim! ★ MILESTONE"
    private int extractDayFromDisplayName(String displayName) {
        // Trace for the example: stripping color gives "★ Day 7 - Click to claim! ★ MILESTONE",
        // removing the stars and trimming gives "Day 7 - Click to claim!  MILESTONE", and
        // splitting on spaces gives parts[1] = "7".
        String plain = ChatColor.stripColor(displayName);
        plain = plain.replaceAll("[★☆]", "").trim();
        if (!plain.toLowerCase().startsWith("day ")) return -1;
        try {
            // Any failure, such as a missing or non-numeric second token, falls to -1, which the
            // click handler ignores.
            String[] parts = plain.split(" ");
            return Integer.parseInt(parts[1]);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * PlaceholderAPI expansion with the identifier dailyrewards999, so placeholders take the form
     * %dailyrewards999_current_streak%; persist keeps it registered when PlaceholderAPI reloads
     * its expansions.
     */
    private class DailyRewardsPlaceholderExpansion extends PlaceholderExpansion {
        private final DailyRewards999 plugin;
        public DailyRewardsPlaceholderExpansion(DailyRewards999 plugin) { this.plugin = plugin; }
        @Override public String getIdentifier() { return "dailyrewards999"; }
        @Override public String getAuthor() { return plugin.getDescription().getAuthors().toString(); }
        @Override public String getVersion() { return plugin.getDescription().getVersion(); }
        @Override public boolean persist() { return true; }

        @Override
        public String onPlaceholderRequest(Player player, String identifier) {
            // Requests without a player context get an empty string.
            if (player == null) return "";
            PlayerData pdata = plugin.getPlayerData(player.getUniqueId());
            long now = Instant.now().getEpochSecond();

            // For a player who has never claimed, the sum is negative, so the result is "Ready to
            // claim!".
            if (identifier.equals("next_claim_time")) {
                long timeRemaining = (pdata.lastClaim + plugin.claimCooldownSeconds) - now;
                if (timeRemaining <= 0) return "Ready to claim!";
                return formatSeconds(timeRemaining);
            }
            // Uses the same grace-period rule as the GUI, so a broken streak reads as 0 before the
            // next claim resets it.
            if (identifier.equals("current_streak")) {
                LocalDate today = plugin.getTodayInTimezone();
                LocalDate lastClaimDate = null;
                if (pdata.lastClaim > 0) {
                    try {
                        lastClaimDate = plugin.getDateFromEpochSeconds(pdata.lastClaim);
                    } catch (Exception e) {
                        lastClaimDate = null;
                        plugin.getLogger().warning("Invalid last claim date in placeholder, resetting: " + e.getMessage());
                    }
                }
                boolean missedDay = plugin.hasExceededGracePeriod(lastClaimDate, today);
                return String.valueOf(missedDay ? 0 : pdata.streakDay);
            }
            if (identifier.equals("max_streak")) return String.valueOf(plugin.maxStreakCap);
            if (identifier.equals("timezone")) return plugin.serverTimezone.getId();
            if (identifier.equals("grace_period")) return String.valueOf(plugin.gracePeriodDays);
            // Returning null tells PlaceholderAPI the identifier is unknown.
            return null;
        }
    }

    /**
     * Repeats the next-day calculation of createDailyInventory and returns 0 both when no rewards
     * exist and when the cooldown is still running.
     */
    private int getNextClaimableDay(Player player) {
        PlayerData pdata = getPlayerData(player.getUniqueId());
        int effectiveMax = getEffectiveMaxDay();
        if (effectiveMax == 0) return 0;
        long now = Instant.now().getEpochSecond();
        // A player who has never claimed has lastClaim 0 and always passes this check.
        boolean canClaimNext = (now - pdata.lastClaim) >= claimCooldownSeconds;
        LocalDate today = getTodayInTimezone();
        LocalDate lastClaimDate = pdata.lastClaim > 0 ? getDateFromEpochSeconds(pdata.lastClaim) : null;
        boolean missedDay = hasExceededGracePeriod(lastClaimDate, today);
        int currentStreakDisplay = pdata.streakDay;
        if (missedDay || pdata.lastClaim == 0L) currentStreakDisplay = 0;
        int nextDayToClaim = currentStreakDisplay + 1;
        if (nextDayToClaim > effectiveMax) nextDayToClaim = 1;
        // Returns the next day only once the cooldown has passed.
        if (canClaimNext) return nextDayToClaim;
        else return 0;
    }

    private void openAdminGUI(Player player) {
        // 54 slots is six rows; the title must match the string onInventoryClick compares against.
        Inventory adminInv = Bukkit.createInventory(null, 54, ChatColor.DARK_RED + "Daily Rewards Admin Panel");

        ItemStack resetItem = new ItemStack(Material.BARRIER);
        ItemMeta resetMeta = resetItem.getItemMeta();
        resetMeta.setDisplayName(ChatColor.RED + "Reset Player Data");
        List<String> resetLore = Arrays.asList(
                ChatColor.GRAY + "Click to reset a player's daily reward data",
                ChatColor.YELLOW + "Permission: daily.admin"
        );
        resetMeta.setLore(resetLore);
        resetItem.setItemMeta(resetMeta);

        ItemStack viewItem = new ItemStack(Material.COMPASS);
        ItemMeta viewMeta = viewItem.getItemMeta();
        viewMeta.setDisplayName(ChatColor.BLUE + "View Player Status");
        List<String> viewLore = Arrays.asList(
                ChatColor.GRAY + "Click to view a player's daily reward status",
                ChatColor.YELLOW + "Permission: daily.admin"
        );
        viewMeta.setLore(viewLore);
        viewItem.setItemMeta(viewMeta);

        ItemStack configItem = new ItemStack(Material.REDSTONE);
        ItemMeta configMeta = configItem.getItemMeta();
        configMeta.setDisplayName(ChatColor.YELLOW + "Configuration Editor");
        List<String> configLore = Arrays.asList(
                ChatColor.GRAY + "Click to edit plugin configuration",
                ChatColor.YELLOW + "Permission: daily.admin"
        );
        configMeta.setLore(configLore);
        configItem.setItemMeta(configMeta);

        // Slots 10, 12 and 14 are in the second row, and slot 49 is the middle of the bottom row.
        adminInv.setItem(10, resetItem);
        adminInv.setItem(12, viewItem);
        adminInv.setItem(14, configItem);

        ItemStack backItem = new ItemStack(Material.ARROW);
        ItemMeta backMeta = backItem.getItemMeta();
        backMeta.setDisplayName(ChatColor.WHITE + "Back to Main Menu");
        backItem.setItemMeta(backMeta);
        // Clicking this button only closes the panel.
        adminInv.setItem(49, backItem);

        player.openInventory(adminInv);
    }

}
