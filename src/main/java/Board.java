/**
 * Chess position on a 12x12 mailbox board; squares outside the inner 8x8 area hold OFF_BOARD.
 * A square value is piece type + color (0 or 1), plus UNMOVED_FLAG while the piece has not moved.
 */
public class Board implements Constants {
    /**
     * Fills the two-square border around the 8x8 area, so a knight jump of up to 25 from any inner
     * square (26 to 117) stays inside the 144-entry array and lands on this value instead of
     * wrapping onto another row.
     */
    public static final int OFF_BOARD = 8888;
    /**
     * Java's remainder keeps the sign, so colorAt gives -1 for this value and pieceTypeAt gives 0;
     * emptiness is tested throughout as colorAt(sq) == -1.
     */
    public static final int EMPTY_SQUARE = -1;
    /**
     * Piece types are even so the low bit can carry the color, e.g. a black knight is stored as 7.
     */
    public static final int PAWN = 2;
    public static final int ROOK = 4;
    public static final int KNIGHT = 6;
    public static final int BISHOP = 8;
    public static final int QUEEN = 10;
    public static final int KING = 12;
    /**
     * Added to a piece's value until its first move; only kings and rooks start with it, applyMove
     * strips it, and only revertMove puts it back.
     */
    public static final int UNMOVED_FLAG = 64;
    /**
     * KING + UNMOVED_FLAG for white, 77 for black; UNMOVED_ROOK is likewise 68 or 69.
     */
    public static final int UNMOVED_KING = 76;
    public static final int UNMOVED_ROOK = 68;
    public static final int BYTE_MASK = 255;
    public static final int WORD_MASK = 65535;
    /**
     * Low 22 bits of a stack entry, the from, to and flag fields without the unmoved marker or
     * captured piece.
     */
    public static final int SQUARE_BITS_MASK = 4194303;
    public static final int COLOR_BIT = 1;
    /**
     * 190 clears bit 0 (color) and bit 6 (UNMOVED_FLAG), leaving the type: 77 & 190 = 12.
     */
    public static final int TYPE_MASK = 190;
    /**
     * 191 clears only the UNMOVED_FLAG bit and keeps type and color.
     */
    public static final int SAVED_PIECE_MASK = 191;
    public static final int BIT_8 = 8;
    public static final int BIT_24 = 24;
    public static final int BIT_30 = 1073741824;
    /**
     * Marker set in a stack entry when the moving piece lost UNMOVED_FLAG on that move.
     */
    public static final int BIT_22 = 4194304;
    /**
     * Special move flags are odd, so they never equal a promotion flag, which is an even piece
     * type.
     */
    public static final int EN_PASSANT = 3;
    public static final int CASTLE_SHORT = 5;
    public static final int CASTLE_LONG = 7;
    public static final int WHITE = 0;
    public static final int BLACK = 1;
    private static final int MOVE_STACK_INITIAL = 32;
    private static final int STACK_GROWTH = 8;
    // the most moves a side can have (9 queens, 2 rooks, 2 bishops, 2 knights, king, 2 castlings) and a null move
    private static final int LIST_CAPACITY = 324;
    /**
     * pseudoLegalMoves generates moves only while status is STATUS_CHECK or STATUS_PLAYING.
     */
    public static final int STATUS_CHECKMATE = 0;
    public static final int STATUS_CHECK = 1;
    public static final int STATUS_STALEMATE = 2;
    public static final int STATUS_PLAYING = 3;
    /**
     * On the 12-wide board a knight moves by 12 plus or minus 2 or by 24 plus or minus 1; a king
     * moves by 1, 11, 12 or 13.
     */
    private static final int[] KNIGHT_OFFSETS = new int[]{-10, 10, -14, 14, -23, 23, -25, 25};
    public static final int[] KING_OFFSETS = new int[]{-1, 1, -13, -12, -11, 13, 12, 11};
    /**
     * Index dir of this table and ORTHOGONAL_OFFSETS are walked in the same loop in isAttacked and
     * in the queen case.
     */
    private static final int[] DIAGONAL_OFFSETS = new int[]{13, -13, 11, -11};
    private static final int[] ORTHOGONAL_OFFSETS = new int[]{1, -1, 12, -12};
    /**
     * Move value 0 is a pass: applyMove only pushes it and flips the side to move, and revertMove
     * only pops it.
     */
    public static final int NULL_MOVE = 0;
    /**
     * Files a to h; rooks and king carry UNMOVED_FLAG so castling can later check that they never
     * moved.
     */
    private static final int[] BACK_RANK_VALUES = new int[]{UNMOVED_ROOK, KNIGHT, BISHOP, QUEEN, UNMOVED_KING, BISHOP, KNIGHT, UNMOVED_ROOK};
    /**
     * Index is file + 12 * row, with files and rows 2 to 9 on the board; row 2 is black's back
     * rank and row 9 white's.
     */
    public int[] squares = new int[144];
    /**
     * One entry per applied move, null moves included, in the format written by pushMove.
     */
    public int[] moveStack;
    /**
     * Number of used moveStack entries; its parity is also the side to move, 0 white and 1 black.
     */
    public int moveCount;
    public int status;

    Board() {
        // Every square starts off-board and setupStartPosition overwrites the inner 64, leaving
        // the border.
        for(int sq = 0; sq < 144; ++sq) {
            this.squares[sq] = OFF_BOARD;
        }

        this.setupStartPosition();
        this.moveStack = new int[MOVE_STACK_INITIAL];
    }

    /**
     * The copy gets new arrays holding the same values, so moves applied to it leave the source
     * board untouched.
     */
    Board(Board other) {
        this.moveStack = new int[other.moveStack.length];
        System.arraycopy(other.squares, 0, this.squares, 0, 144);
        System.arraycopy(other.moveStack, 0, this.moveStack, 0, other.moveStack.length);
        this.moveCount = other.moveCount;
        this.status = other.status;
    }

    private final void setupStartPosition() {
        for(int file = 2; file < 10; ++file) {
            for(int rank = 2; rank < 10; ++rank) {
                this.squares[file + 12 * rank] = EMPTY_SQUARE;
            }

            // Row 2 takes black pieces (+1) and row 9 white ones; pawns go on rows 3 (value 3,
            // black) and 8 (value 2, white) without UNMOVED_FLAG, so the pawn double step is
            // decided by row instead.
            this.squares[file + 24] = BACK_RANK_VALUES[file - 2] + 1;
            this.squares[file + 108] = BACK_RANK_VALUES[file - 2] + 0;
            this.squares[file + 36] = 3;
            this.squares[file + 96] = 2;
        }

        this.moveCount = 0;
        this.status = STATUS_PLAYING;
    }

    private final void updateStatus() {
        // Setting moveCount to 0 also makes white the side to move before the check test.
        this.moveCount = 0;
        if (this.isInCheck(this.sideToMove())) {
            this.status = STATUS_CHECK;
        } else {
            this.status = STATUS_PLAYING;
        }

    }

    final int sideToMove() {
        return this.moveCount & 1;
    }

    /**
     * Matches the king with or without UNMOVED_FLAG and returns -1 when the side has no king on
     * the board.
     */
    private final int findKing(int side) {
        int wanted = KING + side;
        int other = UNMOVED_KING + side;

        for(int sq = 26; sq < 119; ++sq) {
            int piece = this.squares[sq];
            if (piece == wanted || piece == other) {
                return sq;
            }
        }

        return -1;
    }

    /**
     * Works backwards from square: a piece of side attacks it when that piece stands where the
     * same move pattern, started from square, would land.
     */
    public final boolean isAttacked(int square, int side) {
        // Knight and king patterns both have eight offsets, so one loop checks both.
        for(int dir = 0; dir < 8; ++dir) {
            int target = square + KNIGHT_OFFSETS[dir];
            if (this.isOccupied(target) && this.pieceTypeAt(target) == KNIGHT && this.colorAt(target) == side) {
                return true;
            }

            int kingTarget = square + KING_OFFSETS[dir];
            if (this.isOccupied(kingTarget) && this.pieceTypeAt(kingTarget) == KING && this.colorAt(kingTarget) == side) {
                return true;
            }
        }

        int steps;
        for(int dir = 0; dir < 4; ++dir) {
            int orth = square;

            for(steps = 0; steps < 7; ++steps) {
                orth += ORTHOGONAL_OFFSETS[dir];
                if (!this.isOccupied(orth)) {
                    break;
                }

                // The ray has reached a piece, which blocks it whatever its color.
                if (this.colorAt(orth) != -1) {
                    int type = this.pieceTypeAt(orth);
                    if (this.colorAt(orth) == side && (type == ROOK || type == QUEEN)) {
                        return true;
                    }
                    break;
                }
            }

            int diag = square;

            for(steps = 0; steps < 7; ++steps) {
                diag += DIAGONAL_OFFSETS[dir];
                if (!this.isOccupied(diag)) {
                    break;
                }

                if (this.colorAt(diag) != -1) {
                    int type = this.pieceTypeAt(diag);
                    if (this.colorAt(diag) == side && (type == BISHOP || type == QUEEN)) {
                        return true;
                    }
                    break;
                }
            }
        }

        // A white pawn captures towards lower indexes (-11 and -13), so it attacks square from
        // square + 11 or square + 13, e.g. a pawn on 66 attacks 53 because 53 + 13 = 66; for black
        // the signs flip.
        int dir = side == 0 ? 1 : -1;
        int pawnSquare = square + dir * 11;

        for(int attempt = 0; attempt < 2; ++attempt) {
            if (this.isOccupied(pawnSquare) && this.pieceTypeAt(pawnSquare) == PAWN && this.colorAt(pawnSquare) == side) {
                return true;
            }

            pawnSquare = square + dir * 13;
        }

        return false;
    }

    // Move encoding: bits 0-7 from square, bits 8-15 to square, bits 16+ flag.
    public static final int packMove(int from, int to) {
        // e2-e4 for white is 102 to 78, packed as 102 | 78 << 8 = 20070.
        return from | to << 8;
    }

    public static final int packMoveWithFlag(int from, int to, int flag) {
        // The flag is 0 for a plain move, EN_PASSANT or a castling constant, or the promotion
        // piece type.
        return from | to << 8 | flag << 16;
    }

    private static final int getFromSquare(int move) {
        return move & 255;
    }

    public static final int getToSquare(int move) {
        return move >> 8 & 255;
    }

    public static final int getMoveFlags(int move) {
        // Unmasked, so any bits above the flag field come along too.
        return move >> 16;
    }

    private final boolean isOccupied(int sq) {
        // True for every on-board square, empty or holding a piece; false only on the border.
        return this.squares[sq] != OFF_BOARD;
    }

    public final int colorAt(int sq) {
        // Gives 0, the same as WHITE, for an off-board square, so callers test isOccupied first
        // where that matters; gives -1 for an empty square.
        if (!this.isOccupied(sq)) {
            return 0;
        } else {
            return this.squares[sq] % 2;
        }
    }

    public final int pieceTypeAt(int sq) {
        // % 64 strips UNMOVED_FLAG and % 2 the color: 69 gives 5 - 1 = 4, a rook, and an empty
        // square gives 0.
        return this.squares[sq] % 64 - this.squares[sq] % 2;
    }

    public final boolean isMarkedSquare(int sq) {
        // True while the piece on sq still carries UNMOVED_FLAG.
        return this.squares[sq] > UNMOVED_FLAG;
    }

    public void playMove(int move) {
        // Applies the move unchecked, then sets the status for the new side to move: no legal
        // moves means mate if in check, else stalemate.
        this.applyMove(move);
        if (moveListSize(this.legalMoves()) > 0) {
            if (this.isInCheck(this.sideToMove())) {
                this.status = STATUS_CHECK;
            } else {
                this.status = STATUS_PLAYING;
            }
        } else if (this.isInCheck(this.sideToMove())) {
            this.status = STATUS_CHECKMATE;
        } else {
            this.status = STATUS_STALEMATE;
        }

    }

    void takeBackMove() {
        // Status after undo is only check or playing, which lets pseudoLegalMoves generate again
        // after an undone mate or stalemate.
        this.revertMove();
        if (this.isInCheck(this.sideToMove())) {
            this.status = STATUS_CHECK;
        } else {
            this.status = STATUS_PLAYING;
        }

    }

    // Stack entry: move bits, bit 22 for a moved piece that was unmoved, captured piece from bit 24.
    private final void pushMove(int move, int savedPiece, boolean marked) {
        // savedPiece goes into bits 24 and up; an empty capture (-1) fills all of them and makes
        // the entry negative, which getSavedPiece reads back as -1. The entry is written at
        // moveCount, so callers increment moveCount afterwards.
        int count = this.moveCount;
        if (count >= this.moveStack.length) {
            // Grows by STACK_GROWTH entries at a time, copying the old ones.
            int[] grown = new int[this.moveStack.length + STACK_GROWTH];
            System.arraycopy(this.moveStack, 0, grown, 0, this.moveStack.length);
            this.moveStack = grown;
        }

        if (marked) {
            move |= BIT_22;
        }

        this.moveStack[count] = move | savedPiece << 24;
    }

    public final int getStoredMove(int index) {
        // Masks off the marker and captured piece, leaving the move as it was packed.
        return this.moveStack[index] & SQUARE_BITS_MASK;
    }

    private final int getSavedPiece() {
        // Reads the entry at moveCount, so it is meaningful only after revertMove has decremented
        // it; e.g. a captured black knight is stored as 7 << 24 and read back as 7.
        int entry = this.moveStack[this.moveCount];
        return entry < 0 ? -1 : entry >> 24 & 255;
    }

    private final boolean wasSquareMarked() {
        return (this.moveStack[this.moveCount] & BIT_22) != 0;
    }

    public final void applyMove(int move) {
        // Plays the move without any legality test, records what revertMove needs, and flips the
        // side to move by incrementing moveCount.
        if (move == 0) {
            this.pushMove(move, 0, false);
            ++this.moveCount;
        } else {
            int from = move & 255;
            int to = move >> 8;
            int toSq = to & 255;
            int flag = to >> 8 & 255;
            boolean marked = false;
            if (this.squares[from] > UNMOVED_FLAG) {
                // Remembers that the piece was unmoved so revertMove can add the flag back.
                marked = true;
                this.squares[from] -= UNMOVED_FLAG;
            }

            int captured = this.squares[toSq];
            this.squares[toSq] = this.squares[from];
            this.squares[from] = EMPTY_SQUARE;
            // These cases call sideToMove() before moveCount is incremented, so it still names the
            // moving side.
            if (flag != 0) {
                if (flag == EN_PASSANT) {
                    // The captured pawn sits beside the mover, on the target's file and the
                    // mover's row: 66 to 53 clears 53 % 12 + 12 * 5 = 65.
                    this.squares[toSq % 12 + 12 * (from / 12)] = EMPTY_SQUARE;
                } else if (flag == CASTLE_SHORT) {
                    // from - from % 12 is the row's first index; the h-file rook (+9) moves to the
                    // f-file (+7) without UNMOVED_FLAG, e.g. 117 to 115 for white.
                    this.squares[from - from % 12 + 9] = EMPTY_SQUARE;
                    this.squares[from - from % 12 + 7] = ROOK + this.sideToMove();
                } else if (flag == CASTLE_LONG) {
                    // Long castling moves the a-file rook (+2) to the d-file (+5).
                    this.squares[from - from % 12 + 2] = EMPTY_SQUARE;
                    this.squares[from - from % 12 + 5] = ROOK + this.sideToMove();
                } else {
                    // Any other flag is the promotion piece type, given the mover's color.
                    this.squares[toSq] = flag + this.sideToMove();
                }
            }

            this.pushMove(move, captured, marked);
            ++this.moveCount;
        }
    }

    public final void revertMove() {
        // Undoes the last stack entry and does nothing with an empty history; moveCount is
        // decremented first so sideToMove() again names the mover and getSavedPiece reads this
        // entry.
        if (this.moveCount == 0) {
            return;
        }

        --this.moveCount;
        int entry = this.getStoredMove(this.moveCount);
        if (entry == 0) {
            return;
        }

        int from = entry & 255;
        int to = entry >> 8;
        int toSq = to & 255;
        int flag = to >> 8;
        this.squares[from] = this.squares[toSq];
        // Restores the captured piece, or EMPTY_SQUARE after a quiet move or en passant.
        this.squares[toSq] = this.getSavedPiece();
        if (this.wasSquareMarked()) {
            this.squares[from] += UNMOVED_FLAG;
        }

        if (flag != 0) {
            if (flag == EN_PASSANT) {
                // The pawn taken en passant belonged to the mover's opponent.
                this.squares[toSq % 12 + 12 * (from / 12)] = PAWN + (1 - this.sideToMove());
            } else if (flag == CASTLE_SHORT) {
                this.squares[from - from % 12 + 7] = EMPTY_SQUARE;
                // The rook goes back with UNMOVED_FLAG, since castling required that it had never
                // moved.
                this.squares[from - from % 12 + 9] = UNMOVED_ROOK + this.sideToMove();
            } else if (flag == CASTLE_LONG) {
                this.squares[from - from % 12 + 5] = EMPTY_SQUARE;
                this.squares[from - from % 12 + 2] = UNMOVED_ROOK + this.sideToMove();
            } else {
                // Promotion: the piece just moved back to from is replaced by a pawn of the
                // mover's color.
                this.squares[from] = PAWN + this.sideToMove();
            }
        }

    }

    // Move lists keep their size in element 0.
    private static final int[] newMoveList() {
        // Moves live at indexes 1 to size, so the array has one slot more than LIST_CAPACITY.
        int[] moves = new int[LIST_CAPACITY + 1];
        moves[0] = 0;
        return moves;
    }

    private static final int moveListSize(int[] moves) {
        return moves[0];
    }

    public static final void addMove(int[] moves, int move) {
        // Increments the size first, so the new move lands at index size.
        moves[++moves[0]] = move;
    }

    public static final void removeMoveAt(int[] moves, int index) {
        // Overwrites index with the last move and shrinks the list, so order is not kept and a
        // scan that removes must recheck the same index.
        moves[index] = moves[moves[0]];
        moves[0]--;
    }

    private static final void addPromotionMoves(int[] moves, int from, int to) {
        // One move per promotion piece, queen first, each with the piece type as flag.
        addMove(moves, packMoveWithFlag(from, to, QUEEN));
        addMove(moves, packMoveWithFlag(from, to, KNIGHT));
        addMove(moves, packMoveWithFlag(from, to, ROOK));
        addMove(moves, packMoveWithFlag(from, to, BISHOP));
    }

    private final void addPawnMoves(int[] moves, int side, int from) {
        int opponent = 1 - side;
        int forward;
        int doubleRow;
        int promoRow;
        // Black moves towards higher indexes (row 3 towards 9), white towards lower ones.
        if (side == 1) {
            forward = 12;
            doubleRow = 3;
            promoRow = 8;
        } else {
            forward = -12;
            doubleRow = 8;
            promoRow = 3;
        }

        int row = from / 12;
        int target;
        // A pawn on the row before its last can only promote, so each move from here goes through
        // addPromotionMoves.
        if (row == promoRow) {
            target = from + forward;
            if (this.colorAt(target) == -1) {
                addPromotionMoves(moves, from, target);
            }

            // Captures go one file to the right, then after -2 one file to the left.
            target += 1;
            if (this.isOccupied(target) && this.colorAt(target) == opponent) {
                addPromotionMoves(moves, from, target);
            }

            target -= 2;
            if (this.isOccupied(target) && this.colorAt(target) == opponent) {
                addPromotionMoves(moves, from, target);
            }

        } else {
            target = from + forward;
            // The double step is tried only when the single step is free, since a pawn cannot
            // jump.
            if (this.colorAt(target) == -1) {
                addMove(moves, packMove(from, target));
                int twoAhead = target + forward;
                if (row == doubleRow && this.colorAt(twoAhead) == -1) {
                    addMove(moves, packMove(from, twoAhead));
                }
            }

            target = from + forward + 1;
            if (this.isOccupied(target) && this.colorAt(target) == opponent) {
                addMove(moves, packMove(from, target));
            }

            target -= 2;
            if (this.isOccupied(target) && this.colorAt(target) == opponent) {
                addMove(moves, packMove(from, target));
            }

            // en passant: the enemy pawn beside this one has just come two squares forward
            int last = this.moveCount > 0 ? this.getStoredMove(this.moveCount - 1) : 0;
            // With an empty history or after a null move last is 0, whose to-square is never
            // beside a pawn.
            target = getToSquare(last);
            // The last move must land beside this pawn and span two rows in the opponent's
            // direction (-2 * forward), e.g. white pawn on 66 and black 41 to 65: 65 - 41 = 24 =
            // -2 * -12, so 66 to 53 is added.
            if ((target == from + 1 || target == from - 1) && target - getFromSquare(last) == -2 * forward && this.squares[target] == PAWN + opponent) {
                addMove(moves, packMoveWithFlag(from, target + forward, EN_PASSANT));
            }

        }
    }

    private final void addLeaperMoves(int[] moves, int side, int from, int[] offsets) {
        // Each offset is tried once; the target must be on the board and not hold a piece of side.
        for(int dir = 0; dir < 8; ++dir) {
            int target = from + offsets[dir];
            if (this.isOccupied(target) && this.colorAt(target) != side) {
                addMove(moves, packMove(from, target));
            }
        }

    }

    private final void addSlidingMoves(int[] moves, int side, int from, int step) {
        // Walks one ray: stops without adding at the border or a friendly piece, and stops after
        // adding a capture; seven steps cover the longest ray.
        int target = from;
        int opponent = 1 - side;

        for(int i = 0; i < 7; ++i) {
            target += step;
            int color = this.colorAt(target);
            if (!this.isOccupied(target) || color == side) {
                break;
            }

            addMove(moves, packMove(from, target));
            if (color == opponent) {
                break;
            }
        }

    }

    public final boolean isInCheck(int side) {
        // A side with no king on the board counts as not in check.
        int king = this.findKing(side);
        return king == -1 ? false : this.isAttacked(king, 1 - side);
    }

    public final boolean opponentInCheck() {
        // Right after applyMove this asks whether the side that just moved left its own king
        // attacked.
        return this.isInCheck(1 - this.sideToMove());
    }

    public final int[] legalMoves() {
        // Tries each pseudo-legal move and drops those that leave the mover's king attacked,
        // restoring the board after each try; returns null if anything throws.
        try {
            int[] moves = this.pseudoLegalMoves();
            int index = 1;
            int count = 1;
            int size = moves[0];

            while(index <= size) {
                ++count;
                this.applyMove(moves[index]);
                boolean inCheck = this.opponentInCheck();
                this.revertMove();
                if (inCheck) {
                    // The removed slot now holds the former last move, so index stays put and that
                    // move is tested next.
                    removeMoveAt(moves, index);
                    --size;
                } else {
                    ++index;
                }
            }

            return moves;
        } catch (Exception e) {
            return null;
        }
    }

    public final int[] pseudoLegalMoves() {
        // Moves that follow the piece patterns, castling included, without checking the mover's
        // own king; an empty list once status is mate or stalemate.
        try {
            int[] moves = newMoveList();
            if (this.status != STATUS_PLAYING && this.status != STATUS_CHECK) {
                return moves;
            }

            int side = this.sideToMove();
            int other = 1 - side;

            // 26 to 118 spans all inner squares; border squares in between are skipped by the
            // OFF_BOARD test.
            for(int sq = 26; sq < 119; ++sq) {
                if (this.squares[sq] != OFF_BOARD && this.colorAt(sq) == side) {
                    // pieceTypeAt strips UNMOVED_FLAG, so unmoved kings and rooks fall into the
                    // KING and ROOK cases.
                    switch (this.pieceTypeAt(sq)) {
                        case PAWN:
                            this.addPawnMoves(moves, side, sq);
                            break;
                        case ROOK:
                            for(int dir = 0; dir < 4; ++dir) {
                                this.addSlidingMoves(moves, side, sq, ORTHOGONAL_OFFSETS[dir]);
                            }
                            break;
                        case KNIGHT:
                            this.addLeaperMoves(moves, side, sq, KNIGHT_OFFSETS);
                            break;
                        case BISHOP:
                            for(int dir = 0; dir < 4; ++dir) {
                                this.addSlidingMoves(moves, side, sq, DIAGONAL_OFFSETS[dir]);
                            }
                            break;
                        case QUEEN:
                            for(int dir = 0; dir < 4; ++dir) {
                                this.addSlidingMoves(moves, side, sq, ORTHOGONAL_OFFSETS[dir]);
                                this.addSlidingMoves(moves, side, sq, DIAGONAL_OFFSETS[dir]);
                            }
                            break;
                        case KING:
                            this.addLeaperMoves(moves, side, sq, KING_OFFSETS);
                            break;
                        default:
                            break;
                    }
                }
            }

            // Castling: king and rook must still be unmoved, the path empty and not attacked.
            int kingSq = side == 0 ? 108 : 24;
            // kingSq + 6 is the e-file square; the flag stays only on a piece that never left its
            // start square, so a flagged piece there is this side's king.
            if (this.isMarkedSquare(kingSq + 6)) {
                // Long: b, c and d files empty (+3 to +5), e, d and c files not attacked (+6, +5,
                // +4); the b-file may be attacked.
                if (this.isMarkedSquare(kingSq + 2) && this.colorAt(kingSq + 3) == -1 && this.colorAt(kingSq + 4) == -1 && this.colorAt(kingSq + 5) == -1 && !this.isAttacked(kingSq + 4, other) && !this.isAttacked(kingSq + 5, other) && !this.isAttacked(kingSq + 6, other)) {
                    addMove(moves, packMoveWithFlag(kingSq + 6, kingSq + 4, CASTLE_LONG));
                }

                // Short: f and g files empty, e, f and g files not attacked.
                if (this.isMarkedSquare(kingSq + 9) && this.colorAt(kingSq + 7) == -1 && this.colorAt(kingSq + 8) == -1 && !this.isAttacked(kingSq + 6, other) && !this.isAttacked(kingSq + 7, other) && !this.isAttacked(kingSq + 8, other)) {
                    addMove(moves, packMoveWithFlag(kingSq + 6, kingSq + 8, CASTLE_SHORT));
                }
            }

            return moves;
        } catch (Exception e) {
            return null;
        }
    }

    public static final int pieceIndexOf(int piece) {
        // Values outside the six types, EMPTY_SQUARE among them, also give 0.
        switch(piece & TYPE_MASK) {
            case PAWN:
                return 0;
            case ROOK:
                return 1;
            case KNIGHT:
                return 2;
            case BISHOP:
                return 3;
            case QUEEN:
                return 4;
            case KING:
                return 5;
            default:
                return 0;
        }
    }

    public static final String pieceSymbol(int piece) {
        String symbols = Resources.getText(38);
        if (piece == EMPTY_SQUARE) {
            return " ";
        } else {
            // Maps pawn 2 to 0, rook 4 to 1 and so on to king 12 to 5, an index into the text's
            // first six characters; black pieces are lower-cased.
            int index = ((piece & TYPE_MASK) >> 1) - 1;
            if ((piece & 1) == 0) {
                return symbols.substring(index, index + 1);
            } else {
                return symbols.substring(index, index + 1).toLowerCase();
            }
        }
    }

    public static final String squareName(int sq) {
        // File 2 becomes 'A' (65) and row 9 rank 1, so 114 gives E1.
        int file = sq % 12 + 63;
        int rank = 10 - sq / 12;
        return "" + (char)file + rank;
    }

    public final String moveText(int from, int to, int piece, int promoted, int extra) {
        // Reads squares[to] and status at call time, so the '-' or 'X' and the '+' describe the
        // board as it is when called.
        String text = pieceSymbol(piece) + " " + squareName(from);
        if (this.squares[to] == EMPTY_SQUARE) {
            text = text + "-";
        } else {
            text = text + "X";
        }

        text = text + squareName(to);
        if (piece != promoted) {
            text = text + pieceSymbol(promoted);
        }

        if (this.status == STATUS_CHECK) {
            text = text + "+";
        }

        return text;
    }

    public static final int squareIndex(int file, int rank) {
        // file and rank count from 0 at the top-left inner square: (0,0) is 26, A8, and (4,7) is
        // 114, E1.
        return rank * 12 + file + 26;
    }

    public final String moveDescription(int move) {
        if (move == 0) {
            return "(NULL)";
        } else {
            int from = move & 255;
            int to = move >> 8;
            int toSq = to & 255;
            int flag = to >> 8;
            // The last two numbers are bits 16 to 23 and 24 to 31 of move; in a raw stack entry
            // the latter hold the captured piece.
            return "(" + from + "->" + toSq + " [" + pieceSymbol(this.squares[from]) + " " + squareName(from) + "->" + squareName(toSq) + "], " + (flag & 255) + ", " + (flag >> 8 & 255) + ")";
        }
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer(120);
        // Each row starts with its first index padded to three digits; after 8 squares sq += 4
        // skips two border columns on each side, e.g. 34 to 38.
        int sq = 26;

        for(int rank = 0; rank < 8; ++rank) {
            String label = "" + sq;
            if (sq < 100) {
                label = "0" + label;
            }

            buffer.append("[" + label + "] " + (8 - rank)).append("|");

            for(int file = 0; file < 8; ++sq) {
                buffer.append(pieceSymbol(this.squares[sq]));
                ++file;
            }

            buffer.append("\n");
            sq += 4;
        }

        buffer.append("-------+--------\n");
        buffer.append("       |ABCDEFGH\n");
        int blackKing = this.findKing(1);
        buffer.append("Black king @" + blackKing + "\n");
        // 77 and 76 are the black and white kings still carrying UNMOVED_FLAG.
        if (this.squares[blackKing] == 77) {
            buffer.append("Black king is fresh\n");
        }

        int whiteKing = this.findKing(0);
        buffer.append("White king @" + whiteKing + "\n");
        if (this.squares[whiteKing] == 76) {
            buffer.append("White king is fresh\n");
        }

        return buffer.toString();
    }
}
