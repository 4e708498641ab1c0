package ua.co.zenlario.movethsbba;

import java.util.List;

/**
 * One level as its pack describes it: the starting board, the goal in turns, the id, the help
 * image (-1 for none) and the moves that solve it.
 */
final class LevelInfo {
    final State.Turn turn;
    final int goal;
    final String name;
    final int help;
    final List<Hint> hints;

    LevelInfo(State.Turn turn, int goal, String name, int help, List<Hint> hints) {
        this.turn = turn;
        this.goal = goal;
        this.name = name;
        this.help = help;
        this.hints = hints;
    }
}
