/*
 * Rule logic for several two-player games whose state is a flat int array, plus one card game
 * scored from lists of card ids. isValidBoard and isValidSynchronizedState pick a per-game
 * validator by game id, and the move helpers (placeGo, placeGomoku, moveLudo) change the caller's
 * array only when the move is legal, reporting the result as a boolean. Chess legality is built in
 * layers: piece geometry and blockers first, then the move is tried on a copy and rejected if it
 * leaves the mover's king missing or attacked. The card game sorts a hand into a play type, main
 * rank and run length, then compares two plays. No static state is kept, and callers own every
 * array passed in.
 */
package cn.ixvemex.generated.emelectronicsmod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PhoneGameRules {
    /**
     * Chess cells are stored row by row, with index y * CHESS_WIDTH + x; row 0 holds the negative
     * side and row 9 the positive side.
     */
    public static final int CHESS_WIDTH = 9;
    public static final int CHESS_HEIGHT = 10;
    public static final int GOMOKU_SIZE = 15;
    public static final int GO_SIZE = 19;
    public static final String CHESS = "chess";
    public static final String GOMOKU = "gomoku";
    public static final String GO = "go";
    public static final String LUDO = "ludo";
    public static final String DOU_DIZHU = "dou_dizhu";
    /**
     * Card ids run from 0 to 53; ids 52 and 53 are the two cards that together form a rocket.
     */
    public static final int DOU_DIZHU_BOARD_SIZE = 54;
    public static final int LUDO_BOARD_SIZE = 10;
    public static final int LUDO_DIE_INDEX = 8;
    public static final int LUDO_LAST_PIECE_INDEX = 9;
    /**
     * Ludo progress 0-51 lies on the shared 52-cell track, 52-56 is each player's private stretch
     * (ludoTrackIndex returns -1 there), and 57 is finished.
     */
    public static final int LUDO_FINISH = 57;

    private PhoneGameRules() {
    }

    /**
     * Piece codes 1-7 give the type and the sign gives the side; the positive side starts at the
     * bottom and moves toward smaller y.
     */
    public static int[] newChessBoard() {
        int[] board = new int[CHESS_WIDTH * CHESS_HEIGHT];
        int[] black = {-1, -2, -3, -4, -5, -4, -3, -2, -1};
        System.arraycopy(black, 0, board, 0, CHESS_WIDTH);
        set(board, 1, 2, -6);
        set(board, 7, 2, -6);
        for (int x = 0; x < CHESS_WIDTH; x += 2) set(board, x, 3, -7);
        for (int x = 0; x < CHESS_WIDTH; x += 2) set(board, x, 6, 7);
        set(board, 1, 7, 6);
        set(board, 7, 7, 6);
        int[] red = {1, 2, 3, 4, 5, 4, 3, 2, 1};
        // 81 is 9 * 9, the first cell of row 9.
        System.arraycopy(red, 0, board, 81, CHESS_WIDTH);
        return board;
    }

    public static int[] newGomokuBoard() {
        return new int[GOMOKU_SIZE * GOMOKU_SIZE];
    }

    public static int[] newGoBoard() {
        return new int[GO_SIZE * GO_SIZE];
    }

    /**
     * Checks only the size and that each point is 0, 1 or 2; stone counts and turn order are not
     * checked.
     */
    public static boolean isValidGoBoard(int[] board) {
        if (board == null || board.length != GO_SIZE * GO_SIZE) {
            return false;
        }
        for (int stone : board) {
            if (stone != 0 && stone != 1 && stone != 2) {
                return false;
            }
        }
        return true;
    }

    /**
     * Works on a copy so that a rejected move leaves the caller's board untouched; enemy groups
     * are captured before the mover's own liberties are counted.
     */
    public static boolean placeGo(int[] board, int me, int x, int y) {
        if (!isValidGoBoard(board) || (me != 1 && me != 2)
                || x < 0 || y < 0 || x >= GO_SIZE || y >= GO_SIZE) {
            return false;
        }
        int index = y * GO_SIZE + x;
        if (board[index] != 0) {
            return false;
        }
        int[] candidate = Arrays.copyOf(board, board.length);
        candidate[index] = me;
        int enemy = me == 1 ? 2 : 1;
        // Capturing first is what allows a stone to be played on a point that has no liberty until
        // the capture empties a neighbour.
        for (int[] neighbor : goNeighbors(x, y)) {
            int neighborX = neighbor[0];
            int neighborY = neighbor[1];
            // If one capture already cleared a group that touches several sides of the new stone,
            // the later neighbours read 0 and are skipped.
            if (candidate[neighborY * GO_SIZE + neighborX] == enemy
                    && goGroupLiberties(candidate, neighborX, neighborY) == 0) {
                removeGoGroup(candidate, neighborX, neighborY, enemy);
            }
        }
        // After captures, a group with no liberties would be suicide, so the move is refused.
        if (goGroupLiberties(candidate, x, y) == 0) {
            return false;
        }
        // Copied back element by element, so the caller keeps the same array object.
        System.arraycopy(candidate, 0, board, 0, board.length);
        return true;
    }

    /**
     * Returns 0 for an invalid board rather than counting its cells.
     */
    public static int countGoStones(int[] board, int stone) {
        if (!isValidGoBoard(board)) {
            return 0;
        }
        int total = 0;
        for (int value : board) if (value == stone) total++;
        return total;
    }

    /**
     * Depth-first flood fill over same-colour stones; the liberty array makes sure an empty point
     * touching several stones is counted only once. For example, a lone stone at (0,0) on an empty
     * board gives 2.
     */
    private static int goGroupLiberties(int[] board, int x, int y) {
        int stone = board[y * GO_SIZE + x];
        // An empty point belongs to no group, so it has 0 liberties here.
        if (stone == 0) {
            return 0;
        }
        boolean[] visited = new boolean[board.length];
        boolean[] liberty = new boolean[board.length];
        ArrayList<Integer> stack = new ArrayList<>();
        stack.add(y * GO_SIZE + x);
        visited[y * GO_SIZE + x] = true;
        int liberties = 0;
        while (!stack.isEmpty()) {
            int current = stack.remove(stack.size() - 1);
            int cx = current % GO_SIZE;
            int cy = current / GO_SIZE;
            for (int[] neighbor : goNeighbors(cx, cy)) {
                int index = neighbor[1] * GO_SIZE + neighbor[0];
                if (board[index] == 0) {
                    if (!liberty[index]) {
                        liberty[index] = true;
                        liberties++;
                    }
                } else if (board[index] == stone && !visited[index]) {
                    visited[index] = true;
                    stack.add(index);
                }
            }
        }
        return liberties;
    }

    /**
     * Same flood fill as goGroupLiberties, but it clears each stone as it is popped.
     */
    private static void removeGoGroup(int[] board, int x, int y, int stone) {
        ArrayList<Integer> stack = new ArrayList<>();
        boolean[] visited = new boolean[board.length];
        stack.add(y * GO_SIZE + x);
        // visited stops a stone that is still on the stack from being pushed a second time before
        // it is cleared.
        visited[y * GO_SIZE + x] = true;
        while (!stack.isEmpty()) {
            int current = stack.remove(stack.size() - 1);
            int cx = current % GO_SIZE;
            int cy = current / GO_SIZE;
            board[current] = 0;
            for (int[] neighbor : goNeighbors(cx, cy)) {
                int index = neighbor[1] * GO_SIZE + neighbor[0];
                if (board[index] == stone && !visited[index]) {
                    visited[index] = true;
                    stack.add(index);
                }
            }
        }
    }

    /**
     * Orthogonal neighbours only, clipped at the edges: a corner gives 2, an edge 3, the interior
     * 4.
     */
    private static List<int[]> goNeighbors(int x, int y) {
        List<int[]> neighbors = new ArrayList<>(4);
        if (x > 0) neighbors.add(new int[]{x - 1, y});
        if (x + 1 < GO_SIZE) neighbors.add(new int[]{x + 1, y});
        if (y > 0) neighbors.add(new int[]{x, y - 1});
        if (y + 1 < GO_SIZE) neighbors.add(new int[]{x, y + 1});
        return neighbors;
    }

    /**
     * Checks piece codes, per-side piece limits and placement: types 4 and 5 must sit in their
     * side's palace, and type 3 must stay on its own half.
     */
    public static boolean isValidChessBoard(int[] board) {
        if (board == null || board.length != CHESS_WIDTH * CHESS_HEIGHT) {
            return false;
        }
        int[][] count = new int[2][8];
        for (int i = 0; i < board.length; i++) {
            int piece = board[i];
            if (piece == 0) continue;
            int type = Math.abs(piece);
            if (type < 1 || type > 7) return false;
            // count[1] holds the positive side and count[0] the negative side.
            int side = Integer.signum(piece) > 0 ? 1 : 0;
            int max = switch (type) {
                case 1, 2, 3, 4, 6 -> 2;
                case 5 -> 1;
                case 7 -> 5;
                default -> 0;
            };
            // Limits are two each of types 1, 2, 3, 4 and 6, one of type 5, and five of type 7.
            if (++count[side][type] > max) return false;
            int x = i % CHESS_WIDTH;
            int y = i / CHESS_WIDTH;
            if ((type == 4 || type == 5) && !inPalace(Integer.signum(piece), x, y)) return false;
            if (type == 3 && (Integer.signum(piece) > 0 ? y < 5 : y > 4)) return false;
        }
        // Only one king in total is required, so a board where one king has been captured is still
        // valid and can represent a finished game.
        return count[0][5] + count[1][5] >= 1;
    }

    /**
     * Player 1 moves first, so it has either as many stones as player 2 or one more.
     */
    public static boolean isValidGomokuBoard(int[] board) {
        if (board == null || board.length != GOMOKU_SIZE * GOMOKU_SIZE) {
            return false;
        }
        int host = 0;
        int guest = 0;
        for (int stone : board) {
            if (stone == 1) {
                host++;
            } else if (stone == 2) {
                guest++;
            } else if (stone != 0) {
                return false;
            }
        }
        return host == guest || host == guest + 1;
    }

    /**
     * An unknown game id always gives false; dou dizhu is checked for length only, because its
     * cards are not validated here.
     */
    public static boolean isValidBoard(String game, int[] board) {
        if (CHESS.equals(game)) {
            return isValidChessBoard(board);
        }
        if (GOMOKU.equals(game)) {
            return isValidGomokuBoard(board);
        }
        if (GO.equals(game)) {
            return isValidGoBoard(board);
        }
        if (LUDO.equals(game)) {
            return isValidLudoBoard(board);
        }
        if (DOU_DIZHU.equals(game)) {
            return board != null && board.length == DOU_DIZHU_BOARD_SIZE;
        }
        return false;
    }

    /**
     * Checks that the side to move (turn) and the local seat fit the board, where turn 0 means the
     * game is over.
     */
    public static boolean isValidSynchronizedState(String game, int[] board, int turn, int localPlayer) {
        if (!isValidBoard(game, board)) return false;
        if (CHESS.equals(game)) {
            if ((localPlayer != 1 && localPlayer != -1) || (turn != 0 && turn != 1 && turn != -1)) return false;
            int winner = chessWinner(board);
            // A finished chess game is accepted when a king is gone or when either side has no
            // legal move, not just the side to move.
            if (turn == 0) return winner != 0 || !hasLegalChessMove(board, 1) || !hasLegalChessMove(board, -1);
            // A game still in play needs no captured king and at least one legal move for the side
            // to move.
            return winner == 0 && hasLegalChessMove(board, turn);
        }
        // Dou dizhu seats players 0 to 3 and has no further board checks here.
        if (DOU_DIZHU.equals(game)) return true;
        // All other games use players 1 and 2, with 0 meaning finished. Go accepts any board
        // with a side to move and never accepts 0.
        if ((localPlayer != 1 && localPlayer != 2) || turn < 0 || turn > 2) return false;
        if (GO.equals(game)) return turn == 1 || turn == 2;
        if (GOMOKU.equals(game)) {
            // Bit 1 means player 1 has five in a row and bit 2 means player 2 has; a mask of 3
            // means both, which cannot happen in real play.
            int winnerMask = gomokuWinnerMask(board);
            if (winnerMask == 3) return false;
            boolean finished = winnerMask != 0 || isGomokuFull(board);
            if (turn == 0) return finished;
            if (finished) return false;
            int host = 0;
            int guest = 0;
            for (int stone : board) {
                if (stone == 1) host++;
                else if (stone == 2) guest++;
            }
            // Player 1 moves when the counts are equal; for example 4 and 3 stones means player 2
            // is next.
            return turn == (host == guest ? 1 : 2);
        }
        // Only ludo is left at this point, because isValidBoard accepts no other game id. Slot
        // LUDO_DIE_INDEX holds the pending die, and 0 means no roll is waiting.
        int winner = ludoWinner(board);
        int command = board[LUDO_DIE_INDEX];
        // A finished ludo game must have a winner and no pending die.
        if (turn == 0) return winner != 0 && command == 0;
        if (winner != 0) return false;
        // With a die rolled, the mover must have a piece that can use it.
        return command == 0 || hasLegalLudoMove(board, turn, command);
    }

    public static int[] newLudoBoard() {
        // Slots 0-7 hold piece progress (-1 = not yet entered), then the die and the last moved piece.
        int[] board = new int[LUDO_BOARD_SIZE];
        // Slots 0-3 belong to player 1 and slots 4-7 to player 2.
        Arrays.fill(board, 0, 8, -1);
        board[LUDO_DIE_INDEX] = 0;
        board[LUDO_LAST_PIECE_INDEX] = -1;
        return board;
    }

    /**
     * A piece waiting at -1 can enter only on a 6; a piece on the board must land exactly within
     * the finish. For example, progress 54 with a 4 gives 58 and is refused, while a 3 gives 57
     * and is allowed.
     */
    public static boolean isLegalLudoMove(int[] board, int player, int piece, int die) {
        if (!isValidLudoBoard(board) || player < 1 || player > 2 || die < 1 || die > 6) return false;
        int first = player == 1 ? 0 : 4;
        // Rejects a piece index that belongs to the other player.
        if (piece < first || piece >= first + 4) return false;
        int progress = board[piece];
        if (progress < 0) return die == 6;
        return progress < LUDO_FINISH && progress + die <= LUDO_FINISH;
    }

    public static boolean isValidLudoBoard(int[] board) {
        if (board == null || board.length != LUDO_BOARD_SIZE) return false;
        // Progress must lie from -1 to 57, the die from 0 to 6, and the last moved piece from -1
        // to 7.
        for (int i = 0; i < 8; i++) if (board[i] < -1 || board[i] > LUDO_FINISH) return false;
        return board[LUDO_DIE_INDEX] >= 0 && board[LUDO_DIE_INDEX] <= 6
                && board[LUDO_LAST_PIECE_INDEX] >= -1 && board[LUDO_LAST_PIECE_INDEX] < 8;
    }

    /**
     * Applies a move checked by isLegalLudoMove, sends back any enemy pieces on the landing cell
     * of the shared track, and records the moved piece. The die slot is left unchanged.
     */
    public static boolean moveLudo(int[] board, int player, int piece, int die) {
        if (!isLegalLudoMove(board, player, piece, die)) return false;
        int progress = board[piece];
        // An entering piece always starts at progress 0, whatever the die.
        board[piece] = progress < 0 ? 0 : progress + die;
        int absolute = ludoTrackIndex(player, board[piece]);
        // Pieces at progress 52 or more are off the shared track and cannot capture or be
        // captured. Example: player 1 reaches progress 30 (cell 30), and a player 2 piece at
        // progress 4 maps to (4 + 26) mod 52 = 30, so it returns to -1.
        if (absolute >= 0 && board[piece] < 52) {
            int enemyFirst = player == 1 ? 4 : 0;
            int enemyPlayer = player == 1 ? 2 : 1;
            for (int i = enemyFirst; i < enemyFirst + 4; i++) {
                if (board[i] >= 0 && board[i] < 52 && ludoTrackIndex(enemyPlayer, board[i]) == absolute) {
                    board[i] = -1;
                }
            }
        }
        board[LUDO_LAST_PIECE_INDEX] = piece;
        // True only when this move brings the piece to exactly 57.
        return board[piece] == LUDO_FINISH;
    }

    /**
     * Player 1 is checked first; the result is 0 when the board is invalid or neither player has
     * all four pieces at 57.
     */
    public static int ludoWinner(int[] board) {
        if (!isValidLudoBoard(board)) return 0;
        boolean one = true;
        boolean two = true;
        for (int i = 0; i < 4; i++) one &= board[i] == LUDO_FINISH;
        for (int i = 4; i < 8; i++) two &= board[i] == LUDO_FINISH;
        return one ? 1 : two ? 2 : 0;
    }

    public static boolean hasLegalLudoMove(int[] board, int player, int die) {
        if (!isValidLudoBoard(board) || player < 1 || player > 2 || die < 1 || die > 6) return false;
        int first = player == 1 ? 0 : 4;
        for (int piece = first; piece < first + 4; piece++) if (isLegalLudoMove(board, player, piece, die)) return true;
        return false;
    }

    /**
     * Turns a player's own progress into a shared-track cell. Player 2 starts 26 cells on, so
     * player 2 at progress 30 lands on (30 + 26) mod 52 = 4.
     */
    public static int ludoTrackIndex(int player, int progress) {
        if (progress < 0 || progress >= 52) return -1;
        return Math.floorMod(progress + (player == 1 ? 0 : 26), 52);
    }

    /**
     * No bounds check is done; callers must pass coordinates that are in range, or they will read
     * another row or fail.
     */
    public static int get(int[] board, int x, int y) {
        return board[y * CHESS_WIDTH + x];
    }

    public static void set(int[] board, int x, int y, int value) {
        board[y * CHESS_WIDTH + x] = value;
    }

    /**
     * Applies the board, side, bounds and ownership checks, then geometry, then plays the move on
     * a copy and rejects it if the mover's king is missing or attacked. Taking the enemy king is
     * allowed, because only a target of the mover's own sign is refused.
     */
    public static boolean isLegalChessMove(int[] board, int me, int fromX, int fromY, int toX, int toY) {
        if (board == null || board.length != CHESS_WIDTH * CHESS_HEIGHT
                || (me != 1 && me != -1) || !inChess(fromX, fromY) || !inChess(toX, toY)
                || (fromX == toX && fromY == toY)) {
            return false;
        }
        int piece = get(board, fromX, fromY);
        int target = get(board, toX, toY);
        if (Integer.signum(piece) != me || Integer.signum(target) == me
                || !isPseudoLegalChessMove(board, piece, fromX, fromY, toX, toY)) {
            return false;
        }
        int[] copy = Arrays.copyOf(board, board.length);
        set(copy, toX, toY, piece);
        set(copy, fromX, fromY, 0);
        return findKing(copy, me) >= 0 && !isKingInCheck(copy, me);
    }

    /**
     * Checks geometry and blocking pieces only, ignoring king safety and whether the target holds
     * a friendly piece. isKingInCheck reuses it to find attacks.
     */
    private static boolean isPseudoLegalChessMove(int[] board, int piece, int fromX, int fromY, int toX, int toY) {
        int side = Integer.signum(piece);
        int type = Math.abs(piece);
        int dx = toX - fromX;
        int dy = toY - fromY;
        int adx = Math.abs(dx);
        int ady = Math.abs(dy);
        return switch (type) {
            case 1 -> (dx == 0 || dy == 0) && clearLine(board, fromX, fromY, toX, toY);
            case 2 -> knightMove(board, fromX, fromY, dx, dy, adx, ady);
            // The piece moves two diagonal steps, may not cross to the far half, and is blocked by
            // a piece on the midpoint; for example, (2,9) to (4,7) checks (3,8).
            case 3 -> adx == 2 && ady == 2 && (side > 0 ? toY >= 5 : toY <= 4)
                    && get(board, fromX + dx / 2, fromY + dy / 2) == 0;
            // One diagonal step that must end inside the mover's palace.
            case 4 -> adx == 1 && ady == 1 && inPalace(side, toX, toY);
            case 5 -> kingMove(board, side, fromX, fromY, toX, toY, adx, ady);
            case 6 -> cannonMove(board, fromX, fromY, toX, toY);
            case 7 -> pawnMove(side, fromY, dx, dy);
            default -> false;
        };
    }

    /**
     * Blocked by the piece next to the start along the two-step direction; for example, dx = 2 and
     * dy = -1 from (1,9) checks (2,9).
     */
    private static boolean knightMove(int[] board, int fromX, int fromY, int dx, int dy, int adx, int ady) {
        if (adx == 2 && ady == 1) return get(board, fromX + Integer.signum(dx), fromY) == 0;
        if (adx == 1 && ady == 2) return get(board, fromX, fromY + Integer.signum(dy)) == 0;
        return false;
    }

    /**
     * Allows one orthogonal step inside the palace, or a capture straight along an open file onto
     * the enemy king. That capture is also how two facing kings count as check in isKingInCheck.
     */
    private static boolean kingMove(int[] board, int side, int fromX, int fromY, int toX, int toY, int adx, int ady) {
        int target = get(board, toX, toY);
        if (adx + ady == 1 && inPalace(side, toX, toY)) return true;
        return fromX == toX && Math.abs(target) == 5 && Integer.signum(target) == -side
                && clearLine(board, fromX, fromY, toX, toY);
    }

    /**
     * A move along a line to an empty cell needs a clear path, and a capture needs exactly one
     * piece in between; a diagonal move is refused.
     */
    private static boolean cannonMove(int[] board, int fromX, int fromY, int toX, int toY) {
        if (fromX != toX && fromY != toY) return false;
        int between = piecesBetween(board, fromX, fromY, toX, toY);
        return get(board, toX, toY) == 0 ? between == 0 : between == 1;
    }

    /**
     * Always one step forward; a sideways step is allowed only once the piece is on the far half,
     * and a backward step is never allowed.
     */
    private static boolean pawnMove(int side, int fromY, int dx, int dy) {
        int forward = side > 0 ? -1 : 1;
        if (dx == 0 && dy == forward) return true;
        boolean beyond = side > 0 ? fromY <= 4 : fromY >= 5;
        return beyond && Math.abs(dx) == 1 && dy == 0;
    }

    private static boolean inPalace(int side, int x, int y) {
        return x >= 3 && x <= 5 && (side > 0 ? y >= 7 && y <= 9 : y >= 0 && y <= 2);
    }

    private static boolean clearLine(int[] board, int fromX, int fromY, int toX, int toY) {
        return piecesBetween(board, fromX, fromY, toX, toY) == 0;
    }

    /**
     * Counts occupied cells strictly between the two ends. Integer.MAX_VALUE marks a move off any
     * line, so clearLine fails and cannonMove sees a count other than 1.
     */
    private static int piecesBetween(int[] board, int fromX, int fromY, int toX, int toY) {
        if (fromX != toX && fromY != toY) return Integer.MAX_VALUE;
        int stepX = Integer.signum(toX - fromX);
        int stepY = Integer.signum(toY - fromY);
        int x = fromX + stepX;
        int y = fromY + stepY;
        int total = 0;
        while (x != toX || y != toY) {
            if (get(board, x, y) != 0) total++;
            x += stepX;
            y += stepY;
        }
        return total;
    }

    /**
     * A missing king counts as being in check. Otherwise each enemy piece is tested for a
     * pseudo-legal move onto the king's cell.
     */
    private static boolean isKingInCheck(int[] board, int side) {
        int king = findKing(board, side);
        if (king < 0) return true;
        int kingX = king % CHESS_WIDTH;
        int kingY = king / CHESS_WIDTH;
        for (int sourceY = 0; sourceY < CHESS_HEIGHT; sourceY++) {
            for (int sourceX = 0; sourceX < CHESS_WIDTH; sourceX++) {
                int piece = get(board, sourceX, sourceY);
                if (Integer.signum(piece) == -side
                        && isPseudoLegalChessMove(board, piece, sourceX, sourceY, kingX, kingY)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int findKing(int[] board, int side) {
        // The king code is 5 with the side's sign, so the negative side looks for -5.
        int king = side * 5;
        for (int i = 0; i < board.length; i++) if (board[i] == king) return i;
        return -1;
    }

    /**
     * Decided by captured kings only: -1 when the positive king is gone (this is checked first), 1
     * when the negative king is gone, and 0 otherwise.
     */
    public static int chessWinner(int[] board) {
        if (findKing(board, 1) < 0) return -1;
        if (findKing(board, -1) < 0) return 1;
        return 0;
    }

    public static int chessWinner(int[] board, int currentSide) {
        int captured = chessWinner(board);
        if (captured != 0) return captured;
        if (currentSide != 1 && currentSide != -1) return 0;
        // A side with no legal move loses, so checkmate and a blocked position give the same
        // result.
        return hasLegalChessMove(board, currentSide) ? 0 : -currentSide;
    }

    /**
     * Brute force: every own piece is tried against all 90 cells, and each try runs a full check
     * test; it returns at the first legal move found.
     */
    public static boolean hasLegalChessMove(int[] board, int side) {
        if (board == null || board.length != CHESS_WIDTH * CHESS_HEIGHT
                || (side != 1 && side != -1)) {
            return false;
        }
        for (int fromY = 0; fromY < CHESS_HEIGHT; fromY++) {
            for (int fromX = 0; fromX < CHESS_WIDTH; fromX++) {
                if (Integer.signum(get(board, fromX, fromY)) != side) continue;
                for (int toY = 0; toY < CHESS_HEIGHT; toY++) {
                    for (int toX = 0; toX < CHESS_WIDTH; toX++) {
                        if (isLegalChessMove(board, side, fromX, fromY, toX, toY)) return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Places a stone only on an empty cell in range; turn order and whether the game is already
     * won are left to the caller.
     */
    public static boolean placeGomoku(int[] board, int me, int x, int y) {
        if (board == null || board.length != GOMOKU_SIZE * GOMOKU_SIZE
                || (me != 1 && me != 2) || x < 0 || y < 0 || x >= GOMOKU_SIZE || y >= GOMOKU_SIZE) {
            return false;
        }
        int index = y * GOMOKU_SIZE + x;
        if (board[index] != 0) {
            return false;
        }
        board[index] = me;
        return true;
    }

    /**
     * Looks along four lines through (x,y) and counts the stone plus its runs in both directions;
     * five or more wins, so a longer line also counts.
     */
    public static int gomokuWinner(int[] board, int x, int y) {
        if (board == null || board.length != GOMOKU_SIZE * GOMOKU_SIZE
                || x < 0 || y < 0 || x >= GOMOKU_SIZE || y >= GOMOKU_SIZE) {
            return 0;
        }
        int stone = board[y * GOMOKU_SIZE + x];
        if (stone != 1 && stone != 2) {
            return 0;
        }
        int[][] directions = {{1, 0}, {0, 1}, {1, 1}, {1, -1}};
        for (int[] direction : directions) {
            int count = 1 + countGomoku(board, stone, x, y, direction[0], direction[1])
                    + countGomoku(board, stone, x, y, -direction[0], -direction[1]);
            if (count >= 5) {
                return stone;
            }
        }
        return 0;
    }

    /**
     * Calls gomokuWinner on every cell and stops early once both bits are set.
     */
    private static int gomokuWinnerMask(int[] board) {
        int mask = 0;
        for (int y = 0; y < GOMOKU_SIZE; y++) {
            for (int x = 0; x < GOMOKU_SIZE; x++) {
                int winner = gomokuWinner(board, x, y);
                if (winner == 1) {
                    mask |= 1;
                } else if (winner == 2) {
                    mask |= 2;
                }
                if (mask == 3) {
                    return mask;
                }
            }
        }
        return mask;
    }

    /**
     * An invalid board is reported as not full.
     */
    public static boolean isGomokuFull(int[] board) {
        if (!isValidGomokuBoard(board)) {
            return false;
        }
        for (int stone : board) {
            if (stone == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Counts matching stones starting one step from (x,y), so the start cell itself is not
     * counted.
     */
    private static int countGomoku(int[] board, int stone, int x, int y, int dx, int dy) {
        int count = 0;
        x += dx;
        y += dy;
        while (x >= 0 && y >= 0 && x < GOMOKU_SIZE && y < GOMOKU_SIZE
                && board[y * GOMOKU_SIZE + x] == stone) {
            count++;
            x += dx;
            y += dy;
        }
        return count;
    }

    /**
     * Returns -1 when the cards do not form a recognised play.
     */
    public static int dizhuMainRank(List<Integer> cards) {
        DizhuPlay play = classifyDizhuPlay(cards);
        return play == null ? -1 : play.mainRank;
    }

    /**
     * An empty or null previous play means a new lead, so any recognised play is accepted. A
     * rocket beats everything, a bomb beats any non-bomb, and otherwise the type and run length
     * must match and the main rank must be higher; for example, a five-card straight cannot answer
     * a six-card one.
     */
    public static boolean isLegalDizhuPlay(List<Integer> played, List<Integer> previous) {
        DizhuPlay play = classifyDizhuPlay(played);
        if (play == null) {
            return false;
        }
        if (previous == null || previous.isEmpty()) {
            return true;
        }
        DizhuPlay last = classifyDizhuPlay(previous);
        // A previous play that cannot be classified makes every response illegal.
        if (last == null) {
            return false;
        }
        if (play.type == DizhuPlayType.ROCKET) {
            return true;
        }
        if (last.type == DizhuPlayType.ROCKET) {
            return false;
        }
        if (play.type == DizhuPlayType.BOMB && last.type != DizhuPlayType.BOMB) {
            return true;
        }
        if (play.type != last.type || play.length != last.length) {
            return false;
        }
        return play.mainRank > last.mainRank;
    }

    private static DizhuPlay classifyDizhuPlay(List<Integer> cards) {
        // Rejects empty or null lists, more than 20 cards, ids outside 0-53 and repeated ids, then
        // builds per-rank counts.
        if (cards == null || cards.isEmpty() || cards.size() > 20) {
            return null;
        }
        int[] counts = new int[15];
        boolean[] seen = new boolean[DOU_DIZHU_BOARD_SIZE];
        for (Integer raw : cards) {
            if (raw == null || raw < 0 || raw >= DOU_DIZHU_BOARD_SIZE || seen[raw]) {
                return null;
            }
            seen[raw] = true;
            counts[dizhuRank(raw)]++;
        }
        int size = cards.size();
        if (size == 1) {
            return new DizhuPlay(DizhuPlayType.SINGLE, dizhuRank(cards.get(0)), 1);
        }
        // Both cards 52 and 53 form a rocket with main rank 14.
        if (size == 2 && seen[52] && seen[53]) {
            return new DizhuPlay(DizhuPlayType.ROCKET, 14, 1);
        }
        int unique = 0;
        int pairs = 0;
        int triples = 0;
        int singles = 0;
        int bomb = -1;
        for (int rank = 0; rank < counts.length; rank++) {
            if (counts[rank] == 0) {
                continue;
            }
            unique++;
            if (counts[rank] == 4) {
                bomb = rank;
            } else if (counts[rank] == 3) {
                triples++;
            } else if (counts[rank] == 2) {
                pairs++;
            } else if (counts[rank] == 1) {
                singles++;
            } else {
                return null;
            }
        }
        if (size == 2 && unique == 1) {
            return new DizhuPlay(DizhuPlayType.PAIR, firstRank(counts, 2), 1);
        }
        if (size == 3 && triples == 1) {
            return new DizhuPlay(DizhuPlayType.TRIPLE, firstRank(counts, 3), 1);
        }
        if (size == 4 && bomb >= 0) {
            return new DizhuPlay(DizhuPlayType.BOMB, bomb, 1);
        }
        if (size == 4 && triples == 1 && singles == 1) {
            return new DizhuPlay(DizhuPlayType.TRIPLE_SINGLE, firstRank(counts, 3), 1);
        }
        if (size == 5 && triples == 1 && pairs == 1) {
            return new DizhuPlay(DizhuPlayType.TRIPLE_PAIR, firstRank(counts, 3), 1);
        }
        // Four of a kind with two different single cards; four with a pair gives pairs == 1, does
        // not match here, and goes on to the later checks.
        if (size == 6 && bomb >= 0 && singles == 2) {
            return new DizhuPlay(DizhuPlayType.FOUR_SINGLE, bomb, 1);
        }
        if (size == 8 && bomb >= 0 && pairs == 2) {
            return new DizhuPlay(DizhuPlayType.FOUR_PAIR, bomb, 1);
        }
        // Runs use only ranks 0-11, so ranks 12-14 never join a straight. Example: one card each
        // at ranks 3-7 gives straight = 7, and isRun checks 3 to 7.
        int straight = consecutiveRank(counts, 1, 5);
        if (straight >= 0 && unique == size && isRun(counts, straight, size, 1)) {
            return new DizhuPlay(DizhuPlayType.STRAIGHT, straight, size);
        }
        // At least three consecutive pairs; the stored length is the number of pairs.
        int pairStraight = consecutiveRank(counts, 2, 3);
        if (pairStraight >= 0 && size % 2 == 0 && unique == size / 2 && isRun(counts, pairStraight, unique, 2)) {
            return new DizhuPlay(DizhuPlayType.PAIR_STRAIGHT, pairStraight, unique);
        }
        int tripleStraight = consecutiveRank(counts, 3, 2);
        if (tripleStraight >= 0 && size % 3 == 0 && unique == size / 3 && isRun(counts, tripleStraight, unique, 3)) {
            return new DizhuPlay(DizhuPlayType.TRIPLE_STRAIGHT, tripleStraight, unique);
        }
        // Two or more consecutive ranks with at least three cards each, carrying either one single
        // or one pair per triple. For example, triples at 5 and 6 plus two singles gives 8 cards,
        // which is 2 * 4.
        int planeLength = consecutiveTripleLength(counts);
        if (planeLength >= 2 && size == planeLength * 4
                && hasAirplaneWings(counts, planeLength, 1)) {
            return new DizhuPlay(DizhuPlayType.AIRPLANE_SINGLE, airplaneMainRank(counts, planeLength), planeLength);
        }
        if (planeLength >= 2 && size == planeLength * 5
                && hasAirplaneWings(counts, planeLength, 2)) {
            return new DizhuPlay(DizhuPlayType.AIRPLANE_PAIR, airplaneMainRank(counts, planeLength), planeLength);
        }
        return null;
    }

    /**
     * Ids 0-51 give ranks 0-12 in groups of four (card 13 is rank 3); ids 52 and 53 give ranks 13
     * and 14.
     */
    private static int dizhuRank(int card) {
        return card >= 52 ? card - 39 : card / 4;
    }

    /**
     * Scans from the highest rank down, so it returns the highest rank with exactly count cards,
     * or -1 if none has.
     */
    private static int firstRank(int[] counts, int count) {
        for (int rank = counts.length - 1; rank >= 0; rank--) if (counts[rank] == count) return rank;
        return -1;
    }

    /**
     * Returns the top rank of the last streak of at least minimum ranks that each have exactly
     * count cards, or -1; isRun then checks that the run has the right length.
     */
    private static int consecutiveRank(int[] counts, int count, int minimum) {
        int streak = 0;
        int best = -1;
        for (int rank = 0; rank <= 11; rank++) {
            if (counts[rank] == count) {
                streak++;
                if (streak >= minimum) best = rank;
            } else {
                streak = 0;
            }
        }
        return best;
    }

    /**
     * True when every rank from high - length + 1 up to high has exactly count cards.
     */
    private static boolean isRun(int[] counts, int high, int length, int count) {
        if (high - length + 1 < 0) return false;
        for (int rank = high - length + 1; rank <= high; rank++) if (counts[rank] != count) return false;
        return true;
    }

    /**
     * Length of the longest streak of ranks 0-11 that have three or more cards, so a four-card
     * rank can be part of an airplane.
     */
    private static int consecutiveTripleLength(int[] counts) {
        int streak = 0;
        int best = 0;
        for (int rank = 0; rank <= 11; rank++) {
            if (counts[rank] >= 3) {
                streak++;
                best = Math.max(best, streak);
            } else {
                streak = 0;
            }
        }
        return best;
    }

    /**
     * The highest window of length ranks, ending at rank 11 or lower, in which every rank has at
     * least three cards.
     */
    private static int airplaneMainRank(int[] counts, int length) {
        for (int high = 11; high >= length - 1; high--) {
            boolean match = true;
            for (int value = high - length + 1; value <= high; value++) match &= counts[value] >= 3;
            if (match) return high;
        }
        return -1;
    }

    /**
     * Takes three cards off each rank in the airplane window and treats everything left as wings.
     * Each rank's leftover must be a multiple of wingLength, and the total must equal length *
     * wingLength; for example, a leftover of 4 on one rank counts as two pairs.
     */
    private static boolean hasAirplaneWings(int[] counts, int length, int wingLength) {
        int main = airplaneMainRank(counts, length);
        if (main < 0) return false;
        int wings = 0;
        for (int rank = 0; rank < counts.length; rank++) {
            boolean tripleCard = rank >= main - length + 1 && rank <= main;
            int wing = tripleCard ? counts[rank] - 3 : counts[rank];
            if (wing < 0 || wing % wingLength != 0) return false;
            wings += wing;
        }
        return wings == length * wingLength;
    }

    private enum DizhuPlayType {
        SINGLE, PAIR, TRIPLE, STRAIGHT, PAIR_STRAIGHT, TRIPLE_STRAIGHT, TRIPLE_SINGLE, TRIPLE_PAIR,
        AIRPLANE_SINGLE, AIRPLANE_PAIR, FOUR_SINGLE, FOUR_PAIR, BOMB, ROCKET
    }

    /**
     * length is 1 for fixed-size plays and the number of ranks for straights and airplanes.
     */
    private record DizhuPlay(DizhuPlayType type, int mainRank, int length) {
    }

    // Each cell is stored as one character offset from 'H'.
    public static String encodeBoard(int[] board) {
        StringBuilder text = new StringBuilder(board.length);
        // Negative cells become characters below 'H', so -1 is written as 'G' and 7 as 'O'.
        for (int value : board) text.append((char) ('H' + value));
        return text.toString();
    }

    public static int[] decodeBoard(String text, int length) {
        // Returns null when the text length does not match length. Values are not range-checked
        // here; the board validators above cover that.
        if (text == null || length <= 0 || text.length() != length) return null;
        int[] board = new int[length];
        for (int i = 0; i < length; i++) board[i] = text.charAt(i) - 'H';
        return board;
    }

    private static boolean inChess(int x, int y) {
        return x >= 0 && y >= 0 && x < CHESS_WIDTH && y < CHESS_HEIGHT;
    }
}
