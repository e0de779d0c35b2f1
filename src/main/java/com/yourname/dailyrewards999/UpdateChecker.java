/*
 * checkForUpdates only schedules check, which reads the version list through send, compares the
 * version_number of its first entry with currentVersion through compareVersions and, when that is
 * newer and autoDownload is set, hands the entry's files to download. Both requests share one
 * client and pass through send, so a bad status or an I/O, JSON or runtime error ends as a single
 * warning logged by check.
 */
package com.yourname.dailyrewards999;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.time.Duration;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

// Asks Modrinth for the project's newest version, off the main thread, and puts it into the
// server's update folder when auto_download is on, so that the server installs it at its next restart
public class UpdateChecker {
    private static final String DEFAULT_API = "https://api.modrinth.com/v2";

    private final JavaPlugin plugin;
    private final String projectSlug;
    private final String currentVersion;
    private final boolean autoDownload;
    /**
     * Shared by both requests; it follows redirects except from HTTPS to HTTP, and send adds a 30
     * second limit on each whole request.
     */
    private final HttpClient client = HttpClient.newBuilder()
            .followRedirects(HttpClient.Redirect.NORMAL)
            .connectTimeout(Duration.ofSeconds(10))
            .build();

    public UpdateChecker(JavaPlugin plugin, String projectSlug, String currentVersion, boolean autoDownload) {
        this.plugin = plugin;
        this.projectSlug = projectSlug;
        this.currentVersion = currentVersion;
        this.autoDownload = autoDownload;
    }

    public void checkForUpdates() {
        // send blocks on the network, so the whole check runs off the main thread.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, this::check);
    }

    private void check() {
        try {
            // A JVM system property of this name overrides the base URL.
            String api = System.getProperty("dailyrewards999.update_api", DEFAULT_API);
            String body = send(api + "/project/" + projectSlug + "/version", HttpResponse.BodyHandlers.ofString());
            // The first array entry is taken as the newest; an empty list makes get(0) throw, and
            // that ends as the warning below.
            JsonObject latest = JsonParser.parseString(body).getAsJsonArray().get(0).getAsJsonObject();
            String latestVersion = latest.get("version_number").getAsString();
            // Equal or older counts as current: latest 1.9 against running 1.10 gives -1, so only
            // the up-to-date line is logged.
            if (compareVersions(latestVersion, currentVersion) <= 0) {
                plugin.getLogger().info("DailyRewards999 is up to date (" + currentVersion + ").");
                return;
            }
            plugin.getLogger().warning("A new version of DailyRewards999 is available: " + latestVersion
                    + " (running " + currentVersion + ").");
            if (autoDownload) {
                download(latest.getAsJsonArray("files"), latestVersion);
            }
        } catch (IOException | URISyntaxException | RuntimeException e) {
            plugin.getLogger().warning("Could not check for updates: " + e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void download(JsonArray files, String latestVersion) throws IOException, InterruptedException, URISyntaxException {
        // The first file is the fallback, and the loop then takes the last entry flagged primary;
        // an empty files array throws here and check logs it.
        JsonObject file = files.get(0).getAsJsonObject();
        for (JsonElement element : files) {
            JsonElement primary = element.getAsJsonObject().get("primary");
            if (primary != null && primary.getAsBoolean()) file = element.getAsJsonObject();
        }
        byte[] jar = send(file.get("url").getAsString(), HttpResponse.BodyHandlers.ofByteArray());

        // The server swaps in a file of the update folder that has the name of the plug-in's own jar
        String jarName = new File(plugin.getClass().getProtectionDomain().getCodeSource().getLocation().toURI()).getName();
        File target = new File(Bukkit.getUpdateFolderFile(), jarName);
        // If mkdirs fails, Files.write throws and check logs the warning.
        target.getParentFile().mkdirs();
        Files.write(target.toPath(), jar);
        plugin.getLogger().info("Downloaded DailyRewards999 " + latestVersion + " to " + target.getPath()
                + "; it is installed at the next restart.");
    }

    private <T> T send(String url, HttpResponse.BodyHandler<T> bodyHandler) throws IOException, InterruptedException {
        HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                .header("User-Agent", "DailyRewards999/" + currentVersion)
                .timeout(Duration.ofSeconds(30))
                .build();
        HttpResponse<T> response = client.send(request, bodyHandler);
        // Any other status, such as 404, becomes an IOException that check logs.
        if (response.statusCode() != 200) {
            throw new IOException("HTTP " + response.statusCode() + " from " + url);
        }
        return response.body();
    }

    // Dotted versions compared number by number, so 1.10 is newer than 1.9
    private static int compareVersions(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        // Runs to the longer array with 0 past its end, so 1.2 and 1.2.0 compare equal.
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int diff = Integer.compare(versionPart(left, i), versionPart(right, i));
            if (diff != 0) return diff;
        }
        return 0;
    }

    private static int versionPart(String[] parts, int index) {
        if (index >= parts.length) return 0;
        // Keeps the first run of digits after any leading non-digits: v2 gives 2 and beta gives 0,
        // so 1.2-beta equals 1.2.
        String digits = parts[index].replaceAll("^\\D*(\\d*).*$", "$1");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
