/*
 * Checks the shared game rules by calling them directly: chess move legality for each piece, Go
 * capture and suicide, gomoku placement, wins and synchronized states, and dou dizhu runs.
 */
package cn.ixvemex.generated.emelectronicsmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.junit.jupiter.api.Test;

/** The rules the local and remote games rest on. */
class PhoneGameRulesTest {
    @Test
    void chessMovesFollowEachPiecesRule() {
        int[] board = PhoneGameRules.newChessBoard();
        // The second argument is the side to move; 1 and -1 are the two sides, as the last case
        // shows.
        assertTrue(PhoneGameRules.isLegalChessMove(board, 1, 1, 9, 2, 7), "horse with a free leg");
        assertTrue(PhoneGameRules.isLegalChessMove(board, 1, 1, 7, 1, 0), "cannon captures over one screen");
        assertFalse(PhoneGameRules.isLegalChessMove(board, 1, 1, 7, 1, 2), "cannon captures only over a screen");
        assertFalse(PhoneGameRules.isLegalChessMove(board, 1, 0, 6, 1, 6), "pawn goes sideways only past the river");
        assertFalse(PhoneGameRules.isLegalChessMove(board, -1, 1, 7, 1, 0), "not the mover's piece");
    }

    @Test
    void goCapturesAndRefusesSuicide() {
        int[] board = PhoneGameRules.newGoBoard();
        int size = PhoneGameRules.GO_SIZE;
        // Cells are indexed y * GO_SIZE + x, so player 1's stones at (1,0) and (0,1) leave (0,0)
        // with no liberty for player 2.
        board[1] = 1;
        board[size] = 1;
        assertFalse(PhoneGameRules.placeGo(board, 2, 0, 0), "a stone without liberties");
        // With (2,0) and (1,1) held by player 2, a stone at (0,0) takes the last liberty of (1,0),
        // so it captures and is legal.
        board[size + 1] = 2;
        board[2] = 2;
        assertTrue(PhoneGameRules.placeGo(board, 2, 0, 0));
        assertTrue(PhoneGameRules.placeGo(board, 2, 0, 2), "closes the last liberty of the stone at 0,1");
        // Player 2 at (0,2) closes in (0,1) with (0,0) and (1,1), which empties index GO_SIZE.
        assertEquals(0, board[size]);
    }

    @Test
    void gomokuWinsOnFiveAndSynchronizedStatesMustAddUp() {
        int[] board = PhoneGameRules.newGomokuBoard();
        PhoneGameRules.placeGomoku(board, 1, 3, 5);
        assertTrue(PhoneGameRules.isValidSynchronizedState("gomoku", board, 2, 1), "one black stone: white's turn");
        assertFalse(PhoneGameRules.isValidSynchronizedState("gomoku", board, 1, 1));
        for (int x = 4; x < 7; x++) PhoneGameRules.placeGomoku(board, 1, x, 5);
        // Four in a row at x 3 to 6 on y 5 is no win; the stone at x 7 makes five.
        assertEquals(0, PhoneGameRules.gomokuWinner(board, 6, 5));
        PhoneGameRules.placeGomoku(board, 1, 7, 5);
        assertEquals(1, PhoneGameRules.gomokuWinner(board, 7, 5));
        assertFalse(PhoneGameRules.placeGomoku(board, 2, 7, 5), "a taken point");
    }

    @Test
    void douDizhuRunsMustBeConsecutive() {
        // The messages treat 0 to 16 in steps of four as five ranks in a row, and 28 as a card
        // standing apart from them.
        assertTrue(PhoneGameRules.isLegalDizhuPlay(List.of(0, 4, 8, 12, 16), List.of()), "five ranks in a row");
        assertFalse(PhoneGameRules.isLegalDizhuPlay(List.of(0, 4, 8, 12, 16, 28), List.of()), "and a distant single");
        assertFalse(PhoneGameRules.isLegalDizhuPlay(List.of(0, 1, 4, 5, 8, 9, 28, 29), List.of()), "three pairs in a row and a distant pair");
    }
}
