/*
 * Chooses a computer move on a background thread: run sleeps until wakeUp or requestStop, then
 * computeMove searches every legal root move on a Board built from game and publishes the result
 * through ChessGame's static fields. The search is negamax with alpha-beta. shallowSearch tries
 * all legal moves, ordered by scoreMoves, up to depthLimit. alphaBeta then keeps only high-scoring
 * pseudo-legal moves plus a null move, up to quiesceDepth. quiescence ends with a material score
 * and recaptures on the last destination square. Every step applies a move, recurses with a
 * negated and swapped window, then reverts it.
 */
import java.util.Random;

public
class AiSearchThread extends Thread
{

	Board game;
	Board board;
	/**
	 * Both depth fields are static, so they are shared by every instance; setDepthLimit rewrites
	 * both, and the next search on any thread uses the new values.
	 */
	public static int depthLimit = 3;
	public static int quiesceDepth = 7;
	/**
	 * A mate scores -65534, so even a move that leads to being mated still beats the root's
	 * starting bestScore of -65535; SCORE_LIMIT_PLUS_ONE lies outside every window.
	 */
	private static final int SCORE_LIMIT_LESS_ONE = 65534;
	private static final int SCORE_LIMIT          = 65535;
	private static final int SCORE_LIMIT_PLUS_ONE = 65536;
    /**
     * Pawn bonus table for a 12-by-12 square array, indexed by square; it is filled once and
     * shared by all instances.
     */
    private static int[] positionValues;
	int nodeCount;
	private boolean stopped;
	/**
	 * Volatile because computeMove polls it between root moves while another thread sets it.
	 */
	private volatile boolean stopRequested;
	/**
	 * Guarded by this monitor; run clears it after each wake, so several wakes before that point
	 * yield one search.
	 */
	private boolean wakeRequested;
	public boolean finished;



    /**
     * Starts the thread at once with depthLimit 2 and quiesceDepth 3; the thread then waits for
     * wakeUp or requestStop before it searches.
     */
    AiSearchThread
	      (Board game)
	   {
		initPositionValues();
		this.game = game;
		stopRequested = false;
		finished      = false;
		setDepthLimit(0);
		start();
	   }



    private static final
    void initPositionValues()
	   {
		if (positionValues != null) return;
		positionValues = new int[144];
		// The bonus rises by 5 every 12 indices. For example, i = 50 writes index 93 with 100 + 5
		// * 4 = 120, while i = 0 and i = 1 truncate to 0 and give 100.
		for (int i = 0; i < 144; i++)
		   {
			positionValues[143 - i] =
			        100 + 5 * ((i - 2) / 12);
		   }
		// Overrides two whole rows: indices 36 to 47 get 240 and indices 48 to 59 get 160.
		for (int i = 0; i < 12; i++)
		   {
			positionValues[143 - (96 + i)] = 240;
			positionValues[143 - (84 + i)] = 160;
		   }
		// These four indices get a fixed 180 in place of their row value.
		positionValues[65] =
		positionValues[66] =
		positionValues[77] =
		positionValues[78] = 180;
	   }



    /**
     * Only sets the flag; a wake sent during a search makes run start one more search once the
     * current one ends.
     */
    public synchronized
    void wakeUp
        ()
       {
        wakeRequested = true;
        notifyAll();
       }



    public
    void setDepthLimit
	      (int depth)
	   {
		// Depth 0 gives depthLimit 2 and quiesceDepth 3, depth 1 gives 3 and 6, and depth 2 gives
		// 4 and 9. For any depth of zero or more the quiescence stage therefore ends deeper than
		// the full-width stage.
		depthLimit = depth + 2;
		quiesceDepth = (2 * depthLimit) + depth - 1;
	   }



    public synchronized
    void requestStop
	      ()
	   {
		// finished stays false until run sees this flag and leaves its loop; notifyAll ends a wait
		// that is in progress.
		stopRequested = true;
		finished = false;
		try
		   { notifyAll(); }
		 catch (IllegalMonitorStateException e)
		   { }
	   }



	public
	void run
	   ()
	  {
	   // Each pass waits under the monitor but searches outside it, so wakeUp and requestStop can
	   // still take the lock while a search runs.
	   for (;;)
	   {
	    if (stopRequested) break;
        synchronized (this)
        {
         try { while (!wakeRequested && !stopRequested) wait(); }
		 catch (InterruptedException e) {}
		 wakeRequested = false;
        }
	    if (stopRequested) break;
		computeMove();
	   }
	  finished = true;
	 }



    private final
    void computeMove
	    ()
	{
	 try
	   {
	    nodeCount = 0;
	    ChessGame.progress = 0;
	    ChessGame.progressMax = 0;
	    ChessGame.pendingMove = 0;
	    board = new Board(game);

		var moves = board.legalMoves();
		var bestMoveIndex = -1;
		var bestScore = -SCORE_LIMIT;
		// legalMoves returns the count in element 0 and the moves at indices 1 through count.
		var numMoves = moves[0];
		ChessGame.setTotal(numMoves + 1);

		try {
		for (var i = 1; i <= numMoves; i++)
		   {
			ChessGame.updateProgress(i);
			board.applyMove(moves[i]);
			// Giving the reply a beta of -bestScore lets it cut off once this move cannot beat the
			// best so far; the strict > below keeps the earlier move on ties.
			var result = -shallowSearch(-SCORE_LIMIT, -bestScore, 1);
			board.revertMove();

			if (result > bestScore)
			   {
				bestMoveIndex = i;
				bestScore = result;
				ChessGame.pendingMove = moves[bestMoveIndex];
				ChessGame.setSquareCode(2,
				                        moves[bestMoveIndex], false);
			   }
			// Stopping returns after the revert, so no move is published.
			if (stopRequested) return;
		   }
		} catch (Exception e) {}
		// no best move found: pick a random one
    if (bestMoveIndex < 0)
       {
        // The remainder is in -(numMoves-1)..numMoves-1, so after abs and +1 the index is
        // 1..numMoves. For example, numMoves 20 and a remainder of -7 give 8. With no legal moves
        // the modulo by zero throws, and the outer catch only prints the trace.
        bestMoveIndex = Math.abs(
                               (new Random()).nextInt() % numMoves)+1;
        System.out.println("AiSearchThread.computeMove()"+
                           " - bestMoveIndex="+bestMoveIndex+
                           ", numMoves="+numMoves+
                           ", list.length="+moves.length);
       }

	    // decode from square, to square and flag
	    var bestMove = moves[bestMoveIndex];
	    ChessGame.fromSquare  =  bestMove
                                & 0xff;
	    ChessGame.toSquare    = (bestMove >> 8)
                                & 0xff;
        ChessGame.moveFlag   = (bestMove >> 16)
                                & 0xff;
	    ChessGame.chosenMove = bestMove;
	    // Only a nonzero even flag is copied to promotionPiece.
	    if ((ChessGame.moveFlag != 0) &&
        ((ChessGame.moveFlag & 1) == 0))
			  ChessGame.promotionPiece = ChessGame.moveFlag;
	    ChessGame.pieceType = board.squares[ChessGame.fromSquare];

	    ChessGame.setState(ChessGame.STATE_AI_MOVE_FOUND);
	  }
	 catch (Exception e)
	   { e.printStackTrace(); }
	}



    private static final
	void sortMoves
        (int[] values,
         int[] scores,
         int   lo0,
         int   hi0)
       {
		// Quicksort over indices lo0..hi0 inclusive; values and scores are swapped in step, so
		// each move keeps its score.
		if (lo0 < hi0)
		   {
			var s = partition(values, scores, lo0, hi0);
			sortMoves(values, scores, lo0, s);
			sortMoves(values, scores, s + 1, hi0);
		   }
	   }



    private static final
    int partition
        (int[] values,
         int[] scores,
         int   lo0,
         int   hi0)
       {
        var i = lo0 - 1;
		var j = hi0 + 1;
		// Hoare partition around the first score. j stops at scores not below the pivot and i
		// stops at scores not above it, so higher scores end on the left and the order comes out
		// descending. The returned j splits the range into lo0..j and j+1..hi0.
		var z = scores[lo0];
		do
		   {
			do	j--;
			while (scores[j] < z);
			do	i++;
			while (scores[i] > z);
			if (i < j)
			   {
				var t = values[i];
				values[i] = values[j];
				values[j] = t;
				var y = scores[i];
				scores[i] = scores[j];
				scores[j] = y;
			   }
			 else return j;
		   }
        while (true);
	   }



    private static final
    void sortMovesByScore
        (int[] moves,
         int[] scores)
       {
		// Sorting starts at index 1, so the count in element 0 of both arrays stays put.
		sortMoves(moves, scores, 1, moves[0]);
	   }



    private
    int[] scoreMoves
        (int[] moves)
       {
        // scores copies the moves layout, with the count in element 0, so the two arrays can be
        // sorted together.
        var scores = new int[moves[0] + 1];
        scores[0] = moves[0];
        for (var i = 1; i <= moves[0]; i++)
           {
            var move = moves[i];
            if (move == 0)
               {
                scores[i] = 0;
                continue;
               }
            var value = board.getMoveFlags(moves[i]);
            if (value == 0)
	           {
	            scores[i] =
	            pieceValue(board.pieceTypeAt(
	                 board.getToSquare(moves[i])));
	           }
            // A flagged move is scored by its flag: en passant 110, short castle 20, long castle
            // 16, and any other flag through pieceValue, so a flag equal to Board.QUEEN gives 850.
            if (value == Board.EN_PASSANT)
                scores[i] = 110;
              else if (value == Board.CASTLE_SHORT)
                scores[i] = 20;
              else if (value == Board.CASTLE_LONG)
                scores[i] = 16;
              else
                scores[i] = pieceValue(value);
		   }
        return scores;
	   }



    private final
    int[] generateMoves
	      ()
	   {
		var moves = board.legalMoves();
		// order moves by descending score
		sortMovesByScore(moves, scoreMoves(moves));
		return moves;
	   }



    private final
    int shallowSearch
	      (int alpha,
	       int beta,
	       int depth)
	   {
		// Past depthLimit the search switches to the narrowed alphaBeta stage, keeping the same
		// window.
		if (depth >= depthLimit)
			return alphaBeta(alpha, beta, depth);
		nodeCount++;

		var moves = generateMoves();
		// With no legal move, a side in check is mated and gets -65534; otherwise the position is
		// stalemate and scores 0.
		if (moves[0] == 0)
		   {
			if (board.isInCheck(board.sideToMove()))
		       return -SCORE_LIMIT_LESS_ONE;
		    return 0;
		   }
		var numMoves = moves[0];
		for (var i = 1; i <= numMoves; i++)
			{
			board.applyMove(moves[i]);
			var result =
                 -shallowSearch(-beta, -alpha, depth + 1);
			board.revertMove();
			// A result strictly above beta ends the loop, and returning result rather than beta
			// can pass a score outside the window upward.
			if (result > beta)
			    return result;
			if (result > alpha)
			    alpha = result;
			}
		return alpha;
	   }



    private final
    int[] legalMovesFiltered
	      ()
	   {
		var moves = board.pseudoLegalMoves();
		var sortScores = scoreMoves(moves);
		for (var i = 1; i <= moves[0];)
		   {
			// Moves scoring under 50 are dropped, so castling at 20 or 16 and any move scored 0
			// fall out. i advances only when a move is kept, because a removal shortens the list
			// in place.
			if (sortScores[i] < 50)
			   {
				board.removeMoveAt(moves, i);
			   }
			else
			 i++;
		   }
		board.addMove(moves, 0); // Null Move always tried
		return moves;
	   }



    private final
    int alphaBeta
        (int alpha,
         int beta,
         int depth)
       {
		nodeCount++;

		// At this stage the list always holds the null move, so there is no mate or stalemate test
		// here, and the stage ends only at quiesceDepth.
		if (depth >= quiesceDepth)
			return quiescence(alpha, beta);

		var moves = legalMovesFiltered();
		for (var i = 1; i <= moves[0]; i++)
		   {
			board.applyMove(moves[i]);
			var result = -alphaBeta(-beta, -alpha, depth + 1);
			board.revertMove();
			if (result > beta)    return result;
			if (result > alpha) alpha = result;
		   }
		return alpha;
	   }



    private final
    int pieceValue
        (int type)
       {
		switch (type)
		   {
		    case Board.PAWN:
			    return 105;
		    case Board.ROOK:
			    return 450;
		    case Board.KNIGHT:
			    return 300;
		    case Board.BISHOP:
			    return 320;
		    case Board.QUEEN:
			    return 850;
		    case Board.KING:
			    return 3200;
		    default:
		        return 0;
		   }
	   }



    private final
    int quiescence
        (int alpha,
         int beta)
       {
		// Returns 65536 when opponentInCheck holds; the parent negates it to -65536, which lies
		// below the root's starting -65535.
		if (board.opponentInCheck())
		    return SCORE_LIMIT_PLUS_ONE;
		var stored =
		board.getStoredMove(board.moveCount - 1);
		// Needs at least one stored move; a destination of square 0 ends the search below, after
		// the stand-pat score.
		var lastSquare = board.getToSquare(stored);

        // evaluate material
		var result = evaluateMaterial();
        // Stand-pat: the static score serves as a lower bound, since the side to move may decline
        // every capture.
        if (result > beta)
            return result;
        if (result > alpha)
            alpha = result;

		if (lastSquare == 0)
		   { return alpha; }
        // Captures are tried only when the side to move attacks the last destination square.
        if (board.isAttacked(
		    lastSquare, board.sideToMove()))
        // Quiescence search position simplification.
        // Only pieces on the last square can be taken.
		   {
		    var list = tacticalMoves();
		    for (var i = 1; i <= list[0]; i++)
		       {
				board.applyMove(list[i]);
				result = -quiescence(-beta, -alpha);
				board.revertMove();
				if (result > beta)    return result;
				if (result > alpha) alpha = result;
			   }
		   }
		return alpha;
		}



    private final
    int[] tacticalMoves
	      ()
	   {
		var moves = board.pseudoLegalMoves();
		var stored =
		board.getStoredMove(board.moveCount - 1);
		var square = board.getToSquare(stored);
		// Keeps only moves that land on the last move's destination; the null move added after the
		// loop lets declining the recapture be searched too.
		for (var i = 1; i <= moves[0];)
		   {
			if (board.getToSquare(moves[i]) !=
				square)
				   {
					board.removeMoveAt(moves, i);
				   }
			 else i++;
		   }
		board.addMove(moves, 0); // Null Move always tried
		return moves;
	   }



    private final
    int evaluateMaterial
        ()
       {
		var score = new int[2];
		// Rows run from 24 to 108 in steps of 12 and columns from i0+2 to i0+9, so this visits the
		// 64 squares inside a two-square border of the 12-by-12 array.
		for (var i0 = 24; i0 < 120; i0 += 12) // row
		 for (var iN = i0 + 2; iN < i0 + 10; iN++) // col
		   {
		    var color = board.colorAt(iN);
		    if (color == -1) continue;
		    var piece = board.pieceTypeAt(iN);
		    switch (piece)
		       {
			    case Board.PAWN:
                     // Color 1 reads the table at 143 - iN, so both sides get the same bonus on
                     // mirrored squares.
                     if (color == 0)
					    score[color] +=
					    positionValues[iN];
					 else
					    score[color] +=
					    positionValues[143-iN];

	                 // A pawn loses 20 when the square one row on, at iN + 12, holds PAWN + color.
	                 if (board.squares[iN+12] ==
	                     Board.PAWN + color)
	                     score[color] -= 20;
	                 break;

			    case Board.ROOK:
                 score[color] += 450;
                 break;

			    case Board.KNIGHT:
                 score[color] += 295;
                 break;

			    case Board.BISHOP:
                 score[color] += 300;
                 break;

			    case Board.QUEEN:
				 score[color] += 850;
                 break;

	      	    case Board.KING:
                 score[color] += 3200;
                 break;
	           }
		   }
		// The score is color 0 minus color 1, negated when color 1 is to move; for example, 4100
		// against 3650 gives 450, or -450 with color 1 to move.
		var result = score[0] -
			         score[1];
		if (board.sideToMove() ==
			0) return result;
		  else return - result; // Negamax score
	   }

}
