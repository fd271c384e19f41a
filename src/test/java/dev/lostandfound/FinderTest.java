/*
 * Checks the finder end to end through scripted sessions in a child JVM, looking at output lines
 * by index. playWithoutTheServerMod runs once, client-only, against a temporary game directory,
 * and every test reads its own steps from that single list, so adding or removing a command shifts
 * every later index. Two tests start extra sessions over the same directory: one with the server
 * mod loaded, and one that reads back the saved favorites. has and the rewriting in play keep the
 * assertions short and free of display names.
 */
package dev.lostandfound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Plays the stand-in client in a JVM of its own: a line per command, outlines first, listed items cut to paths. */
class FinderTest {
    /**
     * Static and shared by all tests, so a later session in the same class sees the favorites file
     * the shared session saved.
     */
    @TempDir
    static Path gameDir;
    /**
     * Entry n is the output of command n counted from 0, after play has folded the outline lines.
     */
    static List<String> out;

    /**
     * The child starts from this JVM's java.home and class path. option is always passed; an empty
     * string does nothing, because main only looks for --gameDir and --client-only.
     */
    static List<String> play(String option, String commands) throws IOException {
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "net.minecraft.client.main.Main", "--gameDir", gameDir.toString(), option).start();
        // Closing the child's input ends main's read loop, so the child exits and the read below
        // can return.
        try (var in = process.getOutputStream()) { in.write(commands.getBytes()); }
        // The first replace appends each outline line to the next line with " | ", so a render's
        // outlines and its status land in one entry. The second turns
        // {"id":"minecraft:stone","name":"Stone"}, with or without a path field, into stone.
        return new String(process.getInputStream().readAllBytes()).replaceAll("(outline.*)\n", "$1 | ")
                .replaceAll("\\{\"id\":\"minecraft:(\\w+)\",(\"path\":\"\\w+\",)?\"name\":\"[\\w ]*\"}", "$1").lines().toList();
    }

    /**
     * Fails with the whole line as the message when any part is missing.
     */
    static void has(int step, String... parts) { for (String part : parts) assertTrue(out.get(step).contains(part), out.get(step)); }

    @BeforeAll
    static void playWithoutTheServerMod() throws IOException {
        Files.createDirectories(gameDir.resolve("config"));
        // The empty and space-only lines between the two ids must be skipped, since step 5 expects
        // exactly [apple,bread].
        Files.writeString(gameDir.resolve("config/lostandfound-favorites.txt"), "minecraft:apple\n\n  \nminecraft:bread\n");
        StringBuilder coal = new StringBuilder();
        // 33 chests of 2 coal in a row at z=20, all within 64 blocks of (0,64,0), for the last
        // search.
        for (int x = 0; x < 33; x++) coal.append("chest ").append(x).append(" 64 20 minecraft:coal 2\n");
        // Steps 0 and 1 are K with no world and then at. Steps 2-4 place containers, 5 opens the
        // finder, 6-18 drive the page, 19 and 20 close and reopen it, and 21-30 render, move, use
        // and clear. Steps 31-63 place the coal chests, and 64 searches for coal.
        out = play("--client-only", "key\nat 0 64 0\nchest 3 64 0 minecraft:stone 20\nbarrel 0 64 5 minecraft:stone 4 minecraft:dirt 7\n"
                + "chest 20 64 0 minecraft:stone 1\nkey\nsend query \"sto\"\nsend query \"O\"\nsend query \" \"\n"
                + "send query \"zzz\"\nsend select \"minecraft:oak_planks\"\n"
                + "send search \"64|minecraft:stone,minecraft:dirt\"\nsend search \"5|minecraft:stone\"\n"
                + "send search \"300|minecraft:stone\"\nsend search \"64|minecraft:nothing,Stone\"\n"
                + "send search \"64|minecraft:sand,minecraft:coal,minecraft:apple,minecraft:dirt\"\nsend clear-history \"\"\n"
                + "send favorite \"minecraft:apple\"\nsend search \"64|minecraft:stone\"\nkey\nkey\nrender\n"
                + "at 200 64 0\nrender\nat 0 64 0\nuse 3 64 0\nrender\nesc\nkey\nsend clear \"\"\nrender\n" + coal + "send search \"64|minecraft:coal\"");
    }

    @Test
    void kOpensTheFinderOnlyInAWorld() {
        // At step 0 no world exists yet, so K opens nothing; step 1 is the at command.
        assertEquals(List.of("no screen", "no screen"), out.subList(0, 2));
        has(5, "\"favorites\":[apple,bread],\"status\":\"Search nearby");
    }

    @Test
    void suggestsAtMostEightItemsPrefixMatchesFirst() {
        // The four names beginning with stone come before cobblestone and redstone, which only
        // contain it.
        has(6, "[stone,stone_bricks,stone_pickaxe,stone_sword,cobblestone,redstone]");
        // A single letter matches more than eight items, so exactly eight are shown.
        assertTrue(out.get(7).matches("\\{\"suggestions\":\\[(\\w+,){7}\\w+].*"));
        // A blank query shows a prompt instead of the no-match message at step 9.
        has(8, "\"suggestions\":[]", "Choose an item");
        has(9, "No matching item.");
    }

    @Test
    void choosingAnItemMakesItReady() {
        has(10, "Ready to search for Oak Planks.");
    }

    @Test
    void theServerSearchesChunksTheClientHasNotLoaded() throws IOException {
        // x=100 is in chunk 6, outside the four-chunk view the driver gives the client, yet inside
        // the 128-block radius.
        String commands = "at 0 64 0\nchest 100 64 0 minecraft:iron_ingot 9\nkey\nsend search \"128|minecraft:iron_ingot\"";
        assertTrue(play("", commands).get(3).contains("\"100, 64, 0\",\"items\":[{\"id\":\"minecraft:iron_ingot\",\"name\":\"Iron Ingot\",\"count\":9}]}]"));
        assertTrue(play("--client-only", commands).get(3).contains("\"found\":false"));
    }

    @Test
    void searchesLoadedChunksWithinTheClampedRadiusListingAtMost32() {
        // 20 stone, plus 4 stone and 7 dirt, plus 1 stone makes 32 in three containers; this 32 is
        // an item count, not the listing cap.
        has(11, "\"count\":32,\"containers\":3");
        // Radius 5 is raised to 16, which keeps (3,64,0) and (0,64,5) but not (20,64,0), whose
        // squared distance is 400.
        has(12, "2 containers found within 16 ");
        // 300 is cut to 256, which still reaches all three containers.
        has(13, "3 containers found within 256 ");
        // 33 chests of 2 coal give 66 in total, but only 32 are listed.
        has(out.size() - 1, "\"count\":66,\"containers\":32", "Chest 32\"");
    }

    @Test
    void historyKeepsTheLastFourItemsOnce() {
        // The search at step 15 named sand, coal, apple and dirt; each went to the front in turn,
        // pushing stone out of the four slots.
        has(15, "\"history\":[dirt,apple,coal,sand]");
        has(16, "\"history\":[]");
    }

    @Test
    void aSearchForNoKnownItemKeepsTheResults() {
        // Step 14 named only unknown ids, so the step 13 results, which include (20,64,0), stay on
        // the page.
        has(14, "no longer available", "\"20, 64, 0\"");
    }

    @Test
    void outlinesMatchesInLoadedChunksUntilUsed() {
        // The outlines come from the stone search at step 18.
        has(21, "outline 3 64 0 on top | ", "outline 0 64 5 on top | ", "outline 20 64 0 on top | ");
        // At step 23 the player stands at x=200, so the chunks holding the matches are outside the
        // client's view and no outline comes before the status line.
        assertTrue(out.get(23).startsWith("{"));
        // After the chest at (3,64,0) is used at step 25, it loses its outline and its container
        // screen is shown.
        has(26, "outline 0 64 5 on top | ", "outline 20 64 0 on top | container 3 64 0");
        assertTrue(!out.get(26).contains("3 64 0 on"));
    }

    @Test
    void favoritesToggleAndAreSaved() throws IOException {
        // Step 17 toggled apple off, and the file now holds bread alone.
        has(17, "\"favorites\":[bread]");
        assertEquals("minecraft:bread\n", Files.readString(gameDir.resolve("config/lostandfound-favorites.txt")));
        // A new session over the same directory loads the saved file.
        assertTrue(play("--client-only", "at 0 64 0\nkey").get(1).contains("\"favorites\":[bread]"));
    }

    @Test
    void clearDropsOutlinesChoiceAndResults() {
        // Step 29 clears; step 30 then renders with no outline in front of the status line.
        has(29, "Highlights cleared.", "\"visible\":false", "\"matches\":[]");
        assertTrue(out.get(30).startsWith("{"));
    }

    @Test
    void kClosesTheFinderAndItsResultsShowAgain() {
        // With the finder open, K at step 19 closes it. Step 20 reopens it with the step 18
        // results: 20 + 4 + 1 stone = 25 in three containers.
        has(19, "no screen");
        has(20, "\"count\":25,\"containers\":3");
    }
}
