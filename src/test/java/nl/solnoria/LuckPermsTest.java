/*
 * Checks that, with LuckPerms present, the tab list takes group weights and prefixes from it and
 * re-sorts when a user's groups change, without waiting for the refresh timer.
 */
package nl.solnoria;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LuckPermsTest extends PluginTest {

    @Test
    void tabOrderAndPrefixesFromLuckPermsResortedOnRecalculation() throws Exception {
        // The timer does not run again in this test, so only the recalculation event can re-sort.
        settings = "  update-interval: 100000\n";
        start("LuckPerms");
        run("lp group admin weight 100", "lp group default weight 1", "lp group admin prefix <red>Admin", "lp group mod weight 50");
        run("join Alex", "join Bo", "join Cy", "lp user Alex primary helper", "lp user Alex parent mod");
        run("lp user Bo primary admin");
        // Every viewer sees the new order and prefix, not only the player whose groups changed.
        for (String viewer : new String[] {"Alex", "Bo", "Cy"}) {
            assertTrue(show(viewer).endsWith("tab:\n  ᴀᴅᴍɪɴ • Bo\n  Alex\n  Cy\n"), show(viewer));
        }
    }
}
