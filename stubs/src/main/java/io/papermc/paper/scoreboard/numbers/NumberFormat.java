// Stand-in for the Paper API's io.papermc.paper.scoreboard.numbers.NumberFormat: blank hides a sidebar's scores.
package io.papermc.paper.scoreboard.numbers;

public final class NumberFormat {

    private static final NumberFormat BLANK = new NumberFormat();

    private NumberFormat() {
    }

    public static NumberFormat blank() { return BLANK; }
}
