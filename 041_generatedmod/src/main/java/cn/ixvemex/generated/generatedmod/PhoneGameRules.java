/*
 * Static rules for four phone mini-games, each kept as a flat int array: a 9x10 board game with
 * signed piece codes, a 15x15 gomoku grid, a 10-slot ludo state and a 54-slot card state that is
 * only length-checked. Boards come from the new* factories and are checked by the isValid*
 * methods. moveLudo and placeGomoku change boards in place, and encodeBoard and decodeBoard turn
 * boards into strings and back. A board-game move is checked for shape first, then replayed on a
 * copy and refused if it leaves the mover's king missing or attacked. isValidSynchronizedState
 * combines the validity, winner and legal-move checks to test that a board and a turn value agree.
 */
package cn.ixvemex.generated.generatedmod;

import java.util.Arrays;

public final class PhoneGameRules {
    public static final String CHESS = "chess";
    public static final String GOMOKU = "gomoku";
    public static final String LUDO = "ludo";
    public static final String DOU_DIZHU = "dou_dizhu";

    /**
     * Checked only for its length by isValidBoard; no rule here reads its slots.
     */
    public static final int DOU_DIZHU_BOARD_SIZE = 54;

    /**
     * Board-game cells are stored row by row, index = y * 9 + x, so row 9 starts at index 81.
     * Positive codes belong to side 1 in the bottom rows and negative codes to side -1 in the top
     * rows.
     */
    public static final int CHESS_WIDTH = 9;
    public static final int CHESS_HEIGHT = 10;
    public static final int GOMOKU_SIZE = 15;
    /**
     * Ludo layout: slots 0-3 hold side 1's pieces and slots 4-7 hold side 2's. Each holds a
     * progress from -1 (not yet entered) up to LUDO_FINISH. Slot 8 is the die, 0 to 6, and slot 9
     * is the last moved piece or -1.
     */
    public static final int LUDO_BOARD_SIZE = 10;
    public static final int LUDO_DIE_INDEX = 8;
    public static final int LUDO_LAST_PIECE_INDEX = 9;
    /**
     * Progress 0 to 51 lies on the shared 52-cell loop (see ludoTrackIndex). Progress 52 to 57 is
     * off the loop and cannot be captured, and exactly 57 means the piece has finished.
     */
    public static final int LUDO_FINISH = 57;

    private PhoneGameRules() {
    }

    public static int[] newChessBoard() {
        int[] board = new int[CHESS_WIDTH * CHESS_HEIGHT];
        // Piece codes by size: 1 slides straight, 2 jumps with a leg that can be blocked, 3 jumps
        // two squares diagonally, 4 steps diagonally inside the palace, 5 is the king, 6 captures
        // over a screen and 7 steps forward. This array is side -1's back row, placed in row 0.
        int[] back = {-1, -2, -3, -4, -5, -4, -3, -2, -1};
        System.arraycopy(back, 0, board, 0, back.length);
        set(board, 1, 2, -6);
        set(board, 7, 2, -6);
        // Five pawns per side on columns 0, 2, 4, 6 and 8, which matches the limit of 5 in
        // isValidChessBoard.
        for (int x = 0; x < CHESS_WIDTH; x += 2) {
            set(board, x, 3, -7);
        }
        for (int x = 0; x < CHESS_WIDTH; x += 2) {
            set(board, x, 6, 7);
        }
        set(board, 1, 7, 6);
        set(board, 7, 7, 6);
        int[] redBack = {1, 2, 3, 4, 5, 4, 3, 2, 1};
        // Side 1's back row fills row 9, indices 81 to 89.
        System.arraycopy(redBack, 0, board, 9 * CHESS_WIDTH, redBack.length);
        return board;
    }

    public static int[] newGomokuBoard() {
        return new int[GOMOKU_SIZE * GOMOKU_SIZE];
    }

    /**
     * Checks piece counts, keeps codes 4 and 5 inside their palace and keeps code 3 on its own
     * half; no other placement is checked. Only one king in total is needed, so a board with one
     * king captured still passes.
     */
    public static boolean isValidChessBoard(int[] board) {
        if (board == null || board.length != CHESS_WIDTH * CHESS_HEIGHT) return false;
        // Row 0 counts the negative side and row 1 the positive side, indexed by piece type 1 to
        // 7; index 0 is unused.
        int[][] counts = new int[2][8];
        for (int index = 0; index < board.length; index++) {
            int piece = board[index];
            if (piece == 0) continue;
            int type = Math.abs(piece);
            if (type < 1 || type > 7) return false;
            int side = Integer.signum(piece);
            int sideIndex = side > 0 ? 1 : 0;
            int maximum = switch (type) {
                case 1, 2, 3, 4, 6 -> 2;
                case 5 -> 1;
                case 7 -> 5;
                default -> 0;
            };
            if (++counts[sideIndex][type] > maximum) return false;
            // Example: index 85 gives x = 85 % 9 = 4 and y = 8 + 1 = 9, the middle of side 1's
            // palace.
            int x = index % CHESS_WIDTH;
            int y = index / CHESS_WIDTH;
            if ((type == 4 || type == 5) && !inPalace(side, x, y)) return false;
            // Code 3 may not cross the middle: side 1 stays in rows 5-9 and side -1 in rows 0-4.
            if (type == 3 && (side > 0 ? y < 5 : y > 4)) return false;
        }
        return counts[0][5] + counts[1][5] >= 1;
    }

    public static boolean isValidGomokuBoard(int[] board) {
        if (board == null || board.length != GOMOKU_SIZE * GOMOKU_SIZE) return false;
        int black = 0;
        int white = 0;
        for (int stone : board) {
            if (stone == 1) {
                black++;
            } else if (stone == 2) {
                white++;
            } else if (stone != 0) {
                return false;
            }
        }
        // Black (1) moves first, so black must equal white or lead by exactly one: 3 black and 2
        // white passes, while 2 black and 3 white fails.
        return black == white || black == white + 1;
    }

    public static boolean isValidBoard(String game, int[] board) {
        if (CHESS.equals(game)) return isValidChessBoard(board);
        if (GOMOKU.equals(game)) return isValidGomokuBoard(board);
        if (LUDO.equals(game)) return isValidLudoBoard(board);
        return DOU_DIZHU.equals(game) && board != null && board.length == DOU_DIZHU_BOARD_SIZE;
    }

    /**
     * For chess, turn 0 means the game is over, so it needs a missing king or a side with no legal
     * move. A nonzero turn needs both kings and a legal move for that side. playerSide is only
     * checked for range, as ±1 for chess and 1 or 2 otherwise.
     */
    public static boolean isValidSynchronizedState(String game, int[] board, int turn, int playerSide) {
        if (!isValidBoard(game, board)) return false;
        if (CHESS.equals(game)) {
            if ((playerSide != 1 && playerSide != -1)
                || (turn != 0 && turn != 1 && turn != -1)) return false;
            int capturedWinner = chessWinner(board);
            if (turn == 0) {
                return capturedWinner != 0
                    || !hasLegalChessMove(board, 1) || !hasLegalChessMove(board, -1);
            }
            return capturedWinner == 0 && hasLegalChessMove(board, turn);
        }
        // Games other than chess share the 1-or-2 side numbers and a turn from 0 (finished) to 2.
        if ((playerSide != 1 && playerSide != 2) || turn < 0 || turn > 2) return false;
        if (GOMOKU.equals(game)) {
            int winnerMask = gomokuWinnerMask(board);
            // Both colours having five in a row cannot come from alternating play, so such a board
            // is refused.
            if (winnerMask == 3) return false;
            boolean finished = winnerMask != 0 || isGomokuFull(board);
            if (turn == 0) return finished;
            if (finished) return false;
            int black = 0;
            int white = 0;
            for (int stone : board) {
                if (stone == 1) black++;
                else if (stone == 2) white++;
            }
            // Equal counts mean black is to move; for example, 4 black and 3 white requires turn
            // 2.
            return turn == (black == white ? 1 : 2);
        }
        // Any other game is read with the ludo layout. A finished game needs a winner and a die of
        // 0. During play, a nonzero die must leave the mover at least one legal move.
        int winner = ludoWinner(board);
        int die = board[LUDO_DIE_INDEX];
        if (turn == 0) return winner != 0 && die == 0;
        if (winner != 0) return false;
        return die == 0 || hasLegalLudoMove(board, turn, die);
    }

    public static int[] newLudoBoard() {
        int[] board = new int[LUDO_BOARD_SIZE];
        // All eight pieces start off the board at -1, with no die value and no last piece.
        java.util.Arrays.fill(board, 0, LUDO_DIE_INDEX, -1);
        board[LUDO_DIE_INDEX] = 0;
        board[LUDO_LAST_PIECE_INDEX] = -1;
        return board;
    }

    public static boolean isValidLudoBoard(int[] board) {
        if (board == null || board.length != LUDO_BOARD_SIZE) return false;
        for (int piece = 0; piece < LUDO_DIE_INDEX; piece++) {
            if (board[piece] < -1 || board[piece] > LUDO_FINISH) return false;
        }
        return board[LUDO_DIE_INDEX] >= 0 && board[LUDO_DIE_INDEX] <= 6
            && board[LUDO_LAST_PIECE_INDEX] >= -1
            && board[LUDO_LAST_PIECE_INDEX] < LUDO_DIE_INDEX;
    }

    /**
     * Side 1 may move only pieces 0-3, and side 2 only pieces 4-7. A piece off the board enters
     * only on a 6. A piece on the track may not overshoot the finish: progress 54 with die 3
     * reaches 57, while die 4 is refused.
     */
    public static boolean isLegalLudoMove(int[] board, int side, int piece, int die) {
        if (!isValidLudoBoard(board) || (side < 1 || side > 2) || die < 1 || die > 6) return false;
        int start = side == 1 ? 0 : LUDO_DIE_INDEX / 2;
        if (piece < start || piece >= start + LUDO_DIE_INDEX / 2) return false;
        int progress = board[piece];
        return progress < 0 ? die == 6 : progress < LUDO_FINISH && progress + die <= LUDO_FINISH;
    }

    /**
     * Makes a legal move in place and returns true only when the moved piece lands exactly on 57.
     * False covers both a refused move, which leaves the board untouched, and an ordinary move. A
     * piece that enters goes to progress 0, not to the die value.
     */
    public static boolean moveLudo(int[] board, int side, int piece, int die) {
        if (!isLegalLudoMove(board, side, piece, die)) return false;
        int progress = board[piece];
        board[piece] = progress < 0 ? 0 : progress + die;
        int absolute = ludoTrackIndex(side, board[piece]);
        // Captures happen only on the shared loop. Every opponent piece on the same cell goes back
        // to -1, even several at once, and the mover's own pieces never capture each other.
        // Example: side 1 moving to progress 30 hits a side 2 piece at progress 4, since (4 + 26)
        // mod 52 = 30.
        if (absolute >= 0 && board[piece] < 52) {
            int otherStart = side == 1 ? LUDO_DIE_INDEX / 2 : 0;
            int otherSide = side == 1 ? 2 : 1;
            for (int other = otherStart; other < otherStart + LUDO_DIE_INDEX / 2; other++) {
                if (board[other] >= 0 && board[other] < 52
                    && ludoTrackIndex(otherSide, board[other]) == absolute) {
                    board[other] = -1;
                }
            }
        }
        board[LUDO_LAST_PIECE_INDEX] = piece;
        return board[piece] == LUDO_FINISH;
    }

    /**
     * Returns 1 or 2 when all four of that side's pieces sit at 57, and 0 otherwise. Side 1 is
     * checked first, and an invalid board gives 0.
     */
    public static int ludoWinner(int[] board) {
        if (!isValidLudoBoard(board)) return 0;
        boolean first = true;
        boolean second = true;
        for (int i = 0; i < LUDO_DIE_INDEX / 2; i++) first &= board[i] == LUDO_FINISH;
        for (int i = LUDO_DIE_INDEX / 2; i < LUDO_DIE_INDEX; i++) {
            second &= board[i] == LUDO_FINISH;
        }
        return first ? 1 : second ? 2 : 0;
    }

    public static boolean hasLegalLudoMove(int[] board, int side, int die) {
        if (!isValidLudoBoard(board) || (side < 1 || side > 2) || die < 1 || die > 6) return false;
        int start = side == 1 ? 0 : LUDO_DIE_INDEX / 2;
        for (int piece = start; piece < start + LUDO_DIE_INDEX / 2; piece++) {
            if (isLegalLudoMove(board, side, piece, die)) return true;
        }
        return false;
    }

    /**
     * Maps a side's progress to a cell on the shared 52-cell loop, shifting side 2 by 26 so the
     * two sides enter on opposite cells. Progress -1 or 52 and above gives -1. Example: side 2 at
     * progress 30 gives (30 + 26) mod 52 = 4.
     */
    public static int ludoTrackIndex(int side, int progress) {
        return progress < 0 || progress >= 52
            ? -1 : Math.floorMod(progress + (side == 1 ? 0 : 26), 52);
    }

    /**
     * For board-game coordinates only, with no bounds check, so callers must keep x within 0-8 and
     * y within 0-9.
     */
    public static int get(int[] board, int x, int y) {
        return board[y * CHESS_WIDTH + x];
    }

    public static void set(int[] board, int x, int y, int value) {
        board[y * CHESS_WIDTH + x] = value;
    }

    /**
     * Full move check: bounds, an own piece at the start, no own piece at the target, and the
     * piece's movement shape. The move is then replayed on a copy, so the caller's board is never
     * changed.
     */
    public static boolean isLegalChessMove(
        int[] board, int turn, int fromX, int fromY, int toX, int toY
    ) {
        if (board == null || board.length != CHESS_WIDTH * CHESS_HEIGHT
            || (turn != 1 && turn != -1)
            || !inChess(fromX, fromY) || !inChess(toX, toY)
            || fromX == toX && fromY == toY) {
            return false;
        }
        int piece = get(board, fromX, fromY);
        int target = get(board, toX, toY);
        if (Integer.signum(piece) != turn || Integer.signum(target) == turn
            || !isPseudoLegalChessMove(board, piece, fromX, fromY, toX, toY)) {
            return false;
        }

        int[] copy = java.util.Arrays.copyOf(board, board.length);
        set(copy, toX, toY, piece);
        set(copy, fromX, fromY, 0);
        // kingMove lets a king capture along a clear column, so two kings facing each other count
        // as check, and any move that opens that column is refused.
        return findKing(copy, turn) >= 0 && !isKingInCheck(copy, turn);
    }

    /**
     * Checks only movement shape and blocking. It ignores who owns the target and whether the king
     * is left attacked, which lets isKingInCheck use it as the attack test.
     */
    private static boolean isPseudoLegalChessMove(
        int[] board, int piece, int fromX, int fromY, int toX, int toY
    ) {
        int side = Integer.signum(piece);
        int type = Math.abs(piece);
        int dx = toX - fromX;
        int dy = toY - fromY;
        int adx = Math.abs(dx);
        int ady = Math.abs(dy);
        return switch (type) {
            case 1 -> (dx == 0 || dy == 0) && clearLine(board, fromX, fromY, toX, toY);
            case 2 -> knightMove(board, fromX, fromY, dx, dy, adx, ady);
            // Code 3 moves exactly two squares diagonally, stays on its own half and needs the
            // middle square empty; from (2,9) to (4,7) the middle square is (3,8).
            case 3 -> adx == 2 && ady == 2
                && (side > 0 ? toY >= 5 : toY <= 4)
                && get(board, fromX + dx / 2, fromY + dy / 2) == 0;
            case 4 -> adx == 1 && ady == 1 && inPalace(side, toX, toY);
            case 5 -> kingMove(board, side, fromX, fromY, toX, toY, adx, ady);
            case 6 -> cannonMove(board, fromX, fromY, toX, toY);
            case 7 -> pawnMove(side, fromY, dx, dy);
            default -> false;
        };
    }

    /**
     * The leg square is one step along the longer direction. From (1,9) with dx = 2 and dy = 1 it
     * is (2,9), and any piece there blocks the move.
     */
    private static boolean knightMove(
        int[] board, int x, int y, int dx, int dy, int adx, int ady
    ) {
        if (adx == 2 && ady == 1) {
            return get(board, x + Integer.signum(dx), y) == 0;
        }
        if (adx == 1 && ady == 2) {
            return get(board, x, y + Integer.signum(dy)) == 0;
        }
        return false;
    }

    /**
     * A king may take one straight step inside its palace, or capture the enemy king along a clear
     * column at any distance.
     */
    private static boolean kingMove(
        int[] board, int side, int fromX, int fromY, int toX, int toY, int adx, int ady
    ) {
        int target = get(board, toX, toY);
        if (adx + ady == 1 && inPalace(side, toX, toY)) return true;
        return fromX == toX && Math.abs(target) == 5
            && Integer.signum(target) == -side
            && clearLine(board, fromX, fromY, toX, toY);
    }

    /**
     * Moving to an empty square needs nothing in between. Capturing needs exactly one piece in
     * between, of either side. Diagonal paths fail at once.
     */
    private static boolean cannonMove(
        int[] board, int fromX, int fromY, int toX, int toY
    ) {
        if (fromX != toX && fromY != toY) return false;
        int between = piecesBetween(board, fromX, fromY, toX, toY);
        return get(board, toX, toY) == 0 ? between == 0 : between == 1;
    }

    /**
     * Side 1 moves up toward row 0 and side -1 moves down. After crossing the middle (side 1 at
     * row 4 or above, side -1 at row 5 or below), a pawn may also step sideways, but never back.
     */
    private static boolean pawnMove(int side, int fromY, int dx, int dy) {
        int forward = side > 0 ? -1 : 1;
        if (dx == 0 && dy == forward) return true;
        boolean crossedRiver = side > 0 ? fromY <= 4 : fromY >= 5;
        return crossedRiver && Math.abs(dx) == 1 && dy == 0;
    }

    private static boolean inPalace(int side, int x, int y) {
        // Palace: columns 3-5, rows 7-9 for side 1 and rows 0-2 for side -1.
        return x >= 3 && x <= 5 && (side > 0 ? y >= 7 && y <= 9 : y >= 0 && y <= 2);
    }

    private static boolean clearLine(int[] board, int fromX, int fromY, int toX, int toY) {
        return piecesBetween(board, fromX, fromY, toX, toY) == 0;
    }

    /**
     * Counts occupied cells strictly between the two ends, so neighbouring squares give 0. Pairs
     * that are not in one row or column return Integer.MAX_VALUE, so both clearLine and the
     * cannon's 0-or-1 test fail.
     */
    private static int piecesBetween(int[] board, int fromX, int fromY, int toX, int toY) {
        if (fromX != toX && fromY != toY) return Integer.MAX_VALUE;
        int stepX = Integer.signum(toX - fromX);
        int stepY = Integer.signum(toY - fromY);
        int count = 0;
        for (int x = fromX + stepX, y = fromY + stepY; x != toX || y != toY;
            x += stepX, y += stepY) {
            if (get(board, x, y) != 0) count++;
        }
        return count;
    }

    /**
     * A missing king counts as in check. Otherwise, any enemy piece with a shape-legal move onto
     * the king's square gives check.
     */
    private static boolean isKingInCheck(int[] board, int side) {
        int kingIndex = findKing(board, side);
        if (kingIndex < 0) return true;
        int kingX = kingIndex % CHESS_WIDTH;
        int kingY = kingIndex / CHESS_WIDTH;
        for (int y = 0; y < CHESS_HEIGHT; y++) {
            for (int x = 0; x < CHESS_WIDTH; x++) {
                int piece = get(board, x, y);
                if (Integer.signum(piece) == -side
                    && isPseudoLegalChessMove(board, piece, x, y, kingX, kingY)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first cell holding side * 5 (5 or -5), or -1 if there is none.
     */
    private static int findKing(int[] board, int side) {
        int king = side * 5;
        for (int i = 0; i < board.length; i++) {
            if (board[i] == king) return i;
        }
        return -1;
    }

    /**
     * Returns the side whose opponent has lost its king, or 0 when both kings are present. If both
     * are missing it returns -1, because side 1's king is checked first.
     */
    public static int chessWinner(int[] board) {
        if (findKing(board, 1) < 0) return -1;
        if (findKing(board, -1) < 0) return 1;
        return 0;
    }

    /**
     * With both kings present, the side to move loses when it has no legal move; there is no
     * separate draw case. An invalid sideToMove gives 0.
     */
    public static int chessWinner(int[] board, int sideToMove) {
        int captured = chessWinner(board);
        if (captured != 0) return captured;
        if (sideToMove != 1 && sideToMove != -1) return 0;
        return hasLegalChessMove(board, sideToMove) ? 0 : -sideToMove;
    }

    /**
     * Tries every own piece against all 90 targets, and each try copies the board and scans it for
     * check, so this can be slow. It stops at the first legal move.
     */
    public static boolean hasLegalChessMove(int[] board, int side) {
        if (board == null || board.length != CHESS_WIDTH * CHESS_HEIGHT
            || (side != 1 && side != -1)) return false;
        for (int fromY = 0; fromY < CHESS_HEIGHT; fromY++) {
            for (int fromX = 0; fromX < CHESS_WIDTH; fromX++) {
                if (Integer.signum(get(board, fromX, fromY)) != side) continue;
                for (int toY = 0; toY < CHESS_HEIGHT; toY++) {
                    for (int toX = 0; toX < CHESS_WIDTH; toX++) {
                        if (isLegalChessMove(board, side, fromX, fromY, toX, toY)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Places a stone of colour turn if the cell is in range and empty. It does not check whose
     * turn it is or look for a win.
     */
    public static boolean placeGomoku(int[] board, int turn, int x, int y) {
        if (board == null || board.length != GOMOKU_SIZE * GOMOKU_SIZE
            || (turn != 1 && turn != 2) || x < 0 || y < 0 || x >= GOMOKU_SIZE || y >= GOMOKU_SIZE) {
            return false;
        }
        int index = y * GOMOKU_SIZE + x;
        if (board[index] != 0) return false;
        board[index] = turn;
        return true;
    }

    /**
     * Counts the run through (x,y) in four line directions, both ways, plus 1 for the stone
     * itself. Five or more wins, so longer lines also count. Example: stones in columns 3-7 of one
     * row, checked at column 5, give 1 + 2 + 2 = 5. An empty or out-of-range cell gives 0.
     */
    public static int gomokuWinner(int[] board, int x, int y) {
        if (board == null || board.length != GOMOKU_SIZE * GOMOKU_SIZE
            || x < 0 || y < 0 || x >= GOMOKU_SIZE || y >= GOMOKU_SIZE) return 0;
        int side = board[y * GOMOKU_SIZE + x];
        if (side != 1 && side != 2) return 0;
        int[][] directions = {{1, 0}, {0, 1}, {1, 1}, {1, -1}};
        for (int[] direction : directions) {
            int count = 1 + countGomoku(board, side, x, y, direction[0], direction[1])
                + countGomoku(board, side, x, y, -direction[0], -direction[1]);
            if (count >= 5) return side;
        }
        return 0;
    }

    /**
     * Bit 1 is set if black has any five and bit 2 if white does; the scan stops once both are
     * set.
     */
    private static int gomokuWinnerMask(int[] board) {
        int mask = 0;
        for (int y = 0; y < GOMOKU_SIZE; y++) {
            for (int x = 0; x < GOMOKU_SIZE; x++) {
                int winner = gomokuWinner(board, x, y);
                if (winner == 1) mask |= 1;
                else if (winner == 2) mask |= 2;
                if (mask == 3) return mask;
            }
        }
        return mask;
    }

    public static boolean isGomokuFull(int[] board) {
        // An invalid board is reported as not full.
        if (!isValidGomokuBoard(board)) return false;
        for (int stone : board) if (stone == 0) return false;
        return true;
    }

    /**
     * Counts matching stones starting one step away from (x,y), not counting the start, until it
     * reaches the edge or a different cell.
     */
    private static int countGomoku(int[] board, int side, int x, int y, int dx, int dy) {
        int count = 0;
        x += dx;
        y += dy;
        while (x >= 0 && y >= 0 && x < GOMOKU_SIZE && y < GOMOKU_SIZE
            && board[y * GOMOKU_SIZE + x] == side) {
            count++;
            x += dx;
            y += dy;
        }
        return count;
    }

    public static String encodeBoard(int[] board) {
        StringBuilder encoded = new StringBuilder(board.length);
        // Each value becomes one char shifted by 72, so codes -7 to 57 become chars 65 to 129.
        // board must not be null.
        for (int value : board) encoded.append((char) (72 + value));
        return encoded.toString();
    }

    /**
     * Reverses encodeBoard. Returns null when the string is null or the wrong length, or when
     * expectedLength is not positive. Chars are not range-checked, so the result still needs an
     * isValid* check.
     */
    public static int[] decodeBoard(String encoded, int expectedLength) {
        if (encoded == null || expectedLength <= 0 || encoded.length() != expectedLength) return null;
        int[] board = new int[expectedLength];
        for (int i = 0; i < expectedLength; i++) board[i] = encoded.charAt(i) - 72;
        return board;
    }

    private static boolean inChess(int x, int y) {
        return x >= 0 && y >= 0 && x < CHESS_WIDTH && y < CHESS_HEIGHT;
    }
}
