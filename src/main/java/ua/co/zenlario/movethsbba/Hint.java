package ua.co.zenlario.movethsbba;

/**
 * One move: the box at column and row is swapped with its right neighbour, or, when vertical,
 * with the box above it.
 */
final class Hint {
    final int column;
    final int row;
    final boolean vertical;

    Hint(int column, int row, boolean vertical) {
        this.column = column;
        this.row = row;
        this.vertical = vertical;
    }
}
