/*
 * Controls the active piece: it keeps the level's queue of upcoming pieces filled, tracks the
 * piece's pivot cell (hintCount with progress or progressSteps) and its screen position, and draws
 * it together with marks for its possible landing rows. Moves, rotations and snaps are requested
 * by setting mode and target on the shared MoveAnimation, and update() then eases
 * currentX/currentY toward the target or applies the rotation before calling moveTo. Landing rows
 * come from findTargetRow, which combines canPlace with a breadth-first flood over the board's
 * slot indices (placeInRow when config.level < 2, tryChain otherwise). commitPlacement writes the
 * piece into the board and, when it scores nothing, keeps a copy so restoreSaved can lift it back
 * out.
 */
package peltatec.bplev;

import android.graphics.Canvas;
import android.graphics.Paint;

// Stores the current piece draw position and processes controlled/automatic moves.
class BoardController {
    /**
     * Source of the board, cell sizes, screen/grid conversions, the renderer and the sound player.
     */
    private GameBoard view;

    /**
     * Taken from view.board once in the constructor and used for every board and level query.
     */
    private Board game;

    /**
     * Read from the static GameBoard.gameSettings; config.level below 2 or at least 2 selects
     * between two rule sets throughout this class.
     */
    private AppState config;

    /**
     * Set to true at the end of every update() call; nothing in this class clears it.
     */
    boolean dirty = false;

    // Current draw point in screen coordinates.
    private float currentX = 0;

    /**
     * Screen y of the pivot row; for config.level < 2 the piece is drawn at getDrawY() instead,
     * which lifts it by half a cell plus the wobble.
     */
    private float currentY = 0;

    /**
     * Triangle wave between -0.2 and 0.2 (in cells), stepped in update() and reset by nextPiece().
     */
    private float wobble = 0;

    /**
     * Direction of the wobble, +1 or -1, flipped when the wobble reaches either limit.
     */
    private int wobbleDir = 1;

    /**
     * Color written into the board by commitPlacement; it is set from stats.y1 only when a snap
     * animation (mode 3) finishes.
     */
    private int colorIndex = 0;

    /**
     * Set when a snap finishes and cleared by restartLevel.
     */
    boolean locked = false;

    /**
     * Pixels moved per unit of dt by the move and snap animations in update().
     */
    float speed;

    /**
     * Shared animation state; every input method checks isActive() or overwrites its mode, and
     * update() performs and resets it.
     */
    final MoveAnimation animation = new MoveAnimation(this);

    /**
     * Weighted by resetLevel from Piece.variantWeights for the current piece length.
     */
    private final Randomizer randomizer = new Randomizer();

    /**
     * Scratch state: fillHistory draws new pieces into it, and swapHold parks the outgoing piece
     * here while exchanging it with the stored one.
     */
    private final CellState pendingMove = new CellState();

    /**
     * Copy of the last committed piece when it scored nothing, with its pivot in savedX/savedY;
     * hasSaved tells restoreSaved whether these are valid.
     */
    private final CellState savedMove = new CellState();
    private boolean hasSaved = false;
    private int savedX;
    private int savedY;

    /**
     * Side length of the dot mark and stroke width of the cross, capped at 1 by initPaint.
     */
    private float markSize;

    /**
     * One flag per board row, set by findTargetRow for rows where the piece can land; the level
     * height must not exceed 20 or the row loop indexes past the end.
     */
    private final int[] hitRows = new int[20];
    /**
     * Number of flagged rows in hitRows; scrollCandidate keeps the candidate index within 0 to
     * hitCount - 1.
     */
    private int hitCount = 0;

    /**
     * Paint passed to initPaint and used for both dot and cross marks.
     */
    private PaintBuilder markPaint;

    // ctor

    BoardController(GameBoard view) {
        // The view's board and the static settings are read once here, so a later replacement of
        // view.board is not seen by this controller.
        this.view = view;
        game = this.view.board;
        config = GameBoard.gameSettings;
    }

    // logic

    private void fillHistory(int pieceLength, boolean noRepeats) {
        // Random pieces are appended until the history is full. With noRepeats set, a draw matching
        // the last entry's x1 and x2 is discarded and redrawn, so such repeats never sit next to
        // each other.
        while (game.level.history.hasRoom()) {
            // Each draw overwrites pendingMove, which is then appended.
            pickPiece(pendingMove, pieceLength);

            int top = game.level.history.size();
            boolean dup = false;
            // The top > 0 guard keeps stateAt from being asked for index -1 on an empty history.
            if( noRepeats && top > 0 ) {
                CellState last = game.level.history.stateAt(top - 1);
                if( last.x1 == pendingMove.x1 && last.x2 == pendingMove.x2 ) dup = true;
            }
            if( dup ) continue;

            game.level.history.append(pendingMove);
        }
    }

    // draw logic

    static void drawPiece(Canvas canvas, GameBoard view, CellState stats, boolean useAnim, int animRot, float left, float top) {
        // Field roles as used across this class: x1 is the piece length, x2 the variant, y1 the
        // color index and y2 the rotation.
        int ci = stats.y1;
        int pieceLength = stats.x1;
        int pieceNum = stats.x2;
        // useAnim lets a caller draw the piece in a rotation other than the stored one.
        int rotNum = useAnim ? animRot : stats.y2;

        // Unlike drawCells, cells are placed relative to the piece's fractional center rather than
        // its start cell, so (left, top) is where the piece's center lands.
        int size = Piece.getMaxColumn(pieceLength);
        float centerX = Piece.getCenterX(pieceLength, pieceNum, rotNum);
        float centerY = Piece.getCenterY(pieceLength, pieceNum, rotNum);

        for( int y = 0; y <= size; ++y ) {
            for( int x = 0; x <= size; ++x ) {
                if( !Piece.isFilledAt(pieceLength, pieceNum, rotNum, x, y) ) continue;

                // Offsets are in cells; for example a cell at x = 2 with centerX 1.5 is drawn half
                // a cell width right of left.
                float gapX = x - centerX;
                float gapY = y - centerY;

                float px = left + gapX * view.cellWidth;
                float py = top + gapY * view.cellHeight;

                // Positions are rounded to whole pixels before the cell is drawn.
                int rx = MathUtils.roundToInt(px);
                int ry = MathUtils.roundToInt(py);
                view.renderer.drawCell(canvas, ci, rx, ry, view.cellWidth, view.cellHeight, view.pieceSize, false);
            }
        }
    }

    /**
     * The variant comes from the weighted randomizer; the color is looked up from pieceColors[0]
     * by length and variant.
     */
    private void pickPiece(CellState out, int pieceLength) {
        out.x1 = pieceLength;
        out.x2 = randomizer.nextSample();

        // Only pieces shorter than 3 start in a random rotation; longer ones start at rotation 0.
        if( pieceLength < 3 ) {
            out.y2 = randomizer.pickIndex();
        } else {
            out.y2 = 0;
        }

        out.y1 = Piece.pieceColors[0][out.x1][out.x2];
    }

    // board logic

    private boolean fillCell(int col, int row, int iteration) {
        // One flood step: a cell is stamped with the current iteration only if it is on the board,
        // empty, not yet visited (slot 0) and the piece fits with its pivot there.
        if( !game.inBounds(col, row) ) return false;
        if( game.isFilled(col, row) ) return false;
        // Slot 0 means unvisited; cells already reached or rejected are skipped, so each cell is
        // tested at most once per flood.
        if( game.getSlotIndex(col, row) != 0 ) return false;

        // The non-strict check lets parts of the piece lie outside the board's rows but not
        // outside its columns.
        if( canPlace(col, row, false, false) ) {
            game.setSlotIndex(col, row, iteration);
            return true;
        }

        // Rejected cells are marked -1, which never equals prev (prev is at least 1), so they are
        // neither expanded nor retested.
        game.setSlotIndex(col, row, -1);
        return false;
    }

    // Grows the reachable region by one step; stops (returns false) once the target cell is reached.
    private boolean canConnect(int iteration, int targetCol, int targetRow, boolean topDown) {
        // Only cells stamped prev are expanded; cells stamped in this same pass hold iteration,
        // not prev, so stamps stay equal to breadth-first distances from the seeds.
        boolean found = false;
        int prev = iteration - 1;

        for( int y = 0; y < game.level.height; ++y ) {
            for( int x = 0; x < game.level.width; ++x ) {
                int slot = game.getSlotIndex(x, y);
                if( slot != prev ) continue;

                int leftX = x - 1;
                if( fillCell(leftX, y, iteration) ) {
                    // Returning at once leaves the rest of this pass unexpanded, but the target
                    // slot is already positive, which is all that tryChain and placeInRow read.
                    if( leftX == targetCol && y == targetRow ) return false;
                    found = true;
                }

                int rightX = x + 1;
                if( fillCell(rightX, y, iteration) ) {
                    if( rightX == targetCol && y == targetRow ) return false;
                    found = true;
                }

                // Upward moves are allowed only when topDown is set; placeInRow passes true,
                // tryChain passes false so the piece can only go sideways or down.
                if( topDown ) {
                    int upY = y - 1;
                    if( fillCell(x, upY, iteration) ) {
                        if( x == targetCol && upY == targetRow ) return false;
                        found = true;
                    }
                }

                int downY = y + 1;
                if( fillCell(x, downY, iteration) ) {
                    if( x == targetCol && downY == targetRow ) return false;
                    found = true;
                }
            }
        }

        // False here means no new cell was reached, which ends the caller's loop.
        return found;
    }

    /**
     * The piece's start cell (findStartColumn/findStartRow) is put at the pivot, and each filled
     * mask cell maps to (x - maskX + pivotX, y - maskY + pivotY). With marker set, the result also
     * requires at least one cell to rest on the bottom edge or on a filled cell, i.e. a landing
     * position.
     */
    boolean canPlace(int pivotX, int pivotY, boolean strict, boolean marker) {
        boolean touch = false;
        int pieceLength = game.level.stats.x1;
        int pieceNum = game.level.stats.x2;
        int rotNum = game.level.stats.y2;
        int size = Piece.getMaxColumn(pieceLength);
        int maskX = Piece.findStartColumn(pieceLength, pieceNum, rotNum);
        int maskY = Piece.findStartRow(pieceLength, pieceNum, rotNum);

        for( int y = 0; y <= size; ++y ) {
            for( int x = 0; x <= size; ++x ) {
                if( !Piece.isFilledAt(pieceLength, pieceNum, rotNum, x, y) ) continue;

                int k = x - maskX + pivotX;
                int v = y - maskY + pivotY;

                // Strict mode needs every cell on the board; the non-strict branch rejects bad
                // columns but skips cells whose row isValidRow rejects.
                if( strict ) {
                    if( !game.inBounds(k, v) ) return false;
                    if( game.isFilled(k, v) ) return false;
                    if( marker ) {
                        // A cell in the bottom row has no row below it, so it counts as resting;
                        // for example a cell at row height - 1 sets touch.
                        if( !game.inBounds(k, v + 1) ) touch = true;
                        else if( game.isFilled(k, v + 1) ) touch = true;
                    }
                } else {
                    if( !game.isValidColumn(k) ) return false;
                    if( !game.isValidRow(v) ) continue;

                    if( game.isFilled(k, v) ) return false;
                    if( marker ) {
                        if( !game.inBounds(k, v + 1) ) touch = true;
                        else if( game.isFilled(k, v + 1) ) touch = true;
                    }
                }
            }
        }

        // Without marker every cell has already passed, so the result is true.
        return marker ? touch : true;
    }

    private void refillHistory() {
        int len = game.level.stats.x1;

        // Back-to-back repeats are only forbidden for pieces of length 3 or more.
        boolean noRepeats = len >= 3;
        fillHistory(len, noRepeats);
    }

    int findTargetRow(int pivotX) {
        // Every row is tried as a landing pivot row: it needs a resting fit and a reachable path
        // (placeInRow or tryChain by level). Then the game.level.pending-th flagged row counted
        // from the bottom is returned; for example with rows 5, 9 and 12 flagged and pending 1,
        // row 12 is index 0 and row 9 is returned.
        hitCount = 0;
        for( int row = 0; row < game.level.height; ++row ) {
            // Each row's flag is cleared before its tests so flags from an earlier call do not
            // survive the continue paths.
            hitRows[row] = 0;
            int startRow = row;
            // From level 2 on rows above the current pivot row are skipped, since the piece cannot
            // move up there.
            if( config.level >= 2 && startRow < game.level.progressSteps ) continue;

            if( !canPlace(pivotX, startRow, true, true) ) continue;

            boolean ok;
            if( config.level < 2 ) {
                ok = placeInRow(pivotX, startRow);
            } else {
                ok = tryChain(game.level.hintCount, game.level.progressSteps, pivotX, startRow);
            }

            if( ok ) {
                hitRows[row] = 1;
                hitCount += 1;
            }
        }

        // With no landing row, pending restarts at 0 and -1 is returned, which callers store as
        // selected and snapToTarget then refuses.
        if( hitCount == 0 ) {
            game.level.pending = 0;
            return -1;
        }
        // A candidate index left over from a longer list is pulled down to the last valid one; for
        // example pending 4 with three hits becomes 2.
        game.level.pending = MathUtils.minInt(game.level.pending, hitCount - 1);
        int count = 0;
        for( int y = game.level.height - 1; y >= 0; --y ) {
            if( hitRows[y] == 0 ) continue;
            if( count == game.level.pending ) return y;
            count++;
        }
        game.level.pending = 0;
        return -1;
    }

    void update(float dt) {
        // Mode 0 means no animation, so the screen position just follows the pivot.
        if( animation.mode == 0 ) {
            currentX = view.toScreenX(game.level.hintCount, true);
            currentY = view.toScreenYFromRow(game.level.progress);
        } else if( animation.mode == 2 || animation.mode == 3 ) {
            float sx = currentX;
            float sy = currentY;
            float tx = view.toScreenX(animation.targetX, true);
            float ty = view.toScreenYFromRow(animation.targetY);

            float dx = tx - sx;
            float dy = ty - sy;
            float dist = MathUtils.hypot(dx, dy);
            // The position moves straight toward the target by speed * dt; for example dist 100
            // and step 20 give mult 0.2, covering a fifth of the gap this frame.
            float step = speed * dt;
            // Once the step would overshoot, or the gap is under half a pixel, the move finishes;
            // the 0.5 limit also keeps the division away from a near-zero distance.
            if( step < dist && dist > 0.5f ) {
                float mult = step / dist;
                currentX += mult * dx;
                currentY += mult * dy;
            } else {
                // moveTo clamps the pivot and recomputes the landing rows; a finished snap (mode
                // 3) then locks and takes the piece's color for commitPlacement.
                moveTo(animation.targetX, animation.targetY);
                if( animation.mode == 3 ) {
                    locked = true;
                    colorIndex = game.level.stats.y1;
                }
                currentX = view.toScreenX(animation.targetX, true);
                currentY = view.toScreenYFromRow(animation.targetY);
                animation.reset();
            }
        } else if( animation.mode == 1 ) {
            // Mode 1 applies a rotation. The pivot is the start cell, which can shift when the
            // piece turns, so hintCount and progress move by the change in start column and row to
            // keep the piece in place; for example a start column going from 1 to 0 moves
            // hintCount left by 1.
            if( config.level < 2 ) {
                int x0 = getPieceLeft();
                int y0 = getPieceTop();
                game.level.stats.y2 = animation.rotation;
                int x1 = getPieceLeft();
                int y1 = getPieceTop();

                game.level.hintCount += x1 - x0;
                game.level.setProgress(game.level.progress + y1 - y0);
                moveTo(game.level.hintCount, game.level.progress);
                currentX = view.toScreenX(game.level.hintCount, true);
                currentY = view.toScreenYFromRow(game.level.progress);
                animation.reset();
            } else {
                // From level 2 on, pivot, row, progress and rotation are saved first so a rotation
                // that does not fit can be undone exactly.
                int x0 = getPieceLeft();
                int y0 = getPieceTop();
                int px = game.level.hintCount;
                int py = game.level.progressSteps;
                float pr = game.level.progress;
                int rot = game.level.stats.y2;

                game.level.stats.y2 = animation.rotation;
                int x1 = getPieceLeft();
                int y1 = getPieceTop();
                game.level.hintCount += x1 - x0;
                game.level.setProgress(game.level.progress + y1 - y0);

                // The rotated piece must fit non-strictly at the shifted pivot and the pivot row
                // must still be on the board.
                boolean fits = canPlace(game.level.hintCount, game.level.progressSteps, false, false) && game.level.progressSteps < game.level.height;
                if( fits ) {
                    game.level.selected = findTargetRow(game.level.hintCount);
                    currentX = view.toScreenX(game.level.hintCount, true);
                    currentY = view.toScreenYFromRow(game.level.progress);
                } else {
                    // The rotation is refused: all four saved values are put back and sound 6 is
                    // played.
                    game.level.hintCount = px;
                    game.level.progressSteps = py;
                    game.level.progress = pr;
                    game.level.stats.y2 = rot;
                    view.soundPlayer.play(6);
                }
                animation.reset();
            }
        }

        // With dt = 1 the wobble climbs 0.4 per unit, so it goes from 0 to the 0.2 limit in half a
        // unit and then turns back.
        wobble += wobbleDir * 0.4f * dt;
        if( wobble > 0.2f ) {
            wobble = 0.2f;
            wobbleDir = -1;
        } else if( wobble < -0.2f ) {
            wobble = -0.2f;
            wobbleDir = 1;
        }

        dirty = true;
    }

    void initPaint(float value, PaintBuilder out) {
        // markSize is capped at 1, and the same value becomes the stroke width of markPaint.
        markSize = MathUtils.minFloat(1, value);
        markPaint = out;
        markPaint.setAntiAlias(false);
        markPaint.setDither(true);
        markPaint.setStroked(true);
        markPaint.setStrokeWidth(markSize);
    }

    void moveTo(int pivotX, float hintY) {
        // The column is clamped so every piece column is on the board, and the row is clamped to
        // -2 through height - 1, so the pivot may sit up to two rows above the board.
        game.level.hintCount = clampCol(pivotX);
        hintY = MathUtils.clampFloat(-2.0f, hintY, game.level.height - 1);
        game.level.setProgress(hintY);
        game.level.selected = findTargetRow(game.level.hintCount);
    }

    void startSnap(int targetCol, int targetRow) {
        // update() moves the piece to this cell and, on arrival, locks it and records its color.
        animation.mode = 3;
        animation.targetX = targetCol;
        animation.targetY = targetRow;
    }

    void draw(Canvas canvas) {
        // With animations on, each flagged landing row gets a mark at the pivot column: the
        // selected row shows the piece outline, the others a dot.
        if( config.animationsOn != 0 ) {
            if( game.level.selected >= 0 ) {
                for( int row = 0; row < game.level.height; ++row ) {
                    if( hitRows[row] != 0 ) {
                        int drawX = view.toScreenX(game.level.hintCount, false);
                        int drawY = view.toScreenY(row, false);

                        boolean primary = row == game.level.selected;
                        if( primary ) {
                            drawCells(canvas, drawX, drawY, false, false);
                        } else {
                            drawDot(canvas, false, drawX, drawY);
                        }
                    }
                }
            }
        }

        // Below level 2 the piece is drawn at getDrawY(), lifted by half a cell plus the wobble;
        // from level 2 on it is drawn at the pivot row's y.
        if( config.level < 2 ) {
            float py = getDrawY();
            drawCells(canvas, MathUtils.roundToInt(currentX), MathUtils.roundToInt(py), true, false);
        } else {
            drawCells(canvas, MathUtils.roundToInt(currentX), MathUtils.roundToInt(currentY), true, false);
        }
    }

    // render

    void drawFrame(Canvas canvas, int x, int y, int w, int h, PaintBuilder paint, boolean left, boolean right, boolean top, boolean bottom) {
        // Thickness is 5% of the cell width but at least 1 pixel; for example cellWidth 40 gives
        // 2, a stroke width of 4, and lines set 2 pixels in so each stroke covers the cell's outer
        // 4 pixels.
        int thickness = MathUtils.maxInt(1, MathUtils.roundToInt(0.05f * view.cellWidth));
        // The shared player-color builder is reset first so settings from its previous use do not
        // carry over, and released after drawing.
        paint.reset();
        paint.setAntiAlias(false);
        paint.setStrokeWidth(2 * thickness);
        paint.setStroked(false);
        Paint p = paint.getPaint();

        if( top ) {
            float tx = x;
            float ty = y + thickness;
            canvas.drawLine(tx, ty, tx + w, ty, p);
        }
        if( bottom ) {
            float bx = x;
            float by = y + h - thickness;
            canvas.drawLine(bx, by, bx + w, by, p);
        }
        if( left ) {
            float lx = x + thickness;
            float ly = y;
            canvas.drawLine(lx, ly, lx, ly + h, p);
        }
        if( right ) {
            float rx = x + w - thickness;
            float ry = y;
            canvas.drawLine(rx, ry, rx, ry + h, p);
        }
        paint.release();
    }

    void drawCells(Canvas canvas, int left, int top, boolean solid, boolean cross) {
        // This local colorIndex hides the field, so the current stats color is drawn here rather
        // than the color recorded at the end of a snap.
        int colorIndex = game.level.stats.y1;
        int pieceLength = game.level.stats.x1;
        int pieceNum = game.level.stats.x2;
        int rotNum = game.level.stats.y2;

        PaintBuilder builder = GameBoard.playerColors[colorIndex];

        int size = Piece.getMaxColumn(pieceLength);
        // The start cell (maskX, maskY) is drawn at (left, top), matching the pivot mapping in
        // canPlace.
        int maskX = Piece.findStartColumn(pieceLength, pieceNum, rotNum);
        int maskY = Piece.findStartRow(pieceLength, pieceNum, rotNum);

        for( int row = 0; row <= size; ++row ) {
            for( int col = 0; col <= size; ++col ) {
                if( !Piece.isFilledAt(pieceLength, pieceNum, rotNum, col, row) ) continue;

                int gapX = col - maskX;
                int gapY = row - maskY;

                int px = left + view.cellWidth * gapX;
                int py = top + view.cellHeight * gapY;

                if( solid ) {
                    view.renderer.drawCell(canvas, colorIndex, px, py, view.cellWidth, view.cellHeight, view.pieceSize, false);
                } else {
                    // In outline mode only sides without a neighboring filled mask cell get a
                    // line, so the outline traces the piece's outer edge.
                    boolean sideLeft = !Piece.isFilledWithin(pieceLength, pieceNum, rotNum, col - 1, row);
                    boolean sideRight = !Piece.isFilledWithin(pieceLength, pieceNum, rotNum, col + 1, row);
                    boolean sideTop = !Piece.isFilledWithin(pieceLength, pieceNum, rotNum, col, row - 1);
                    boolean sideBottom = !Piece.isFilledWithin(pieceLength, pieceNum, rotNum, col, row + 1);

                    drawFrame(canvas, px, py, view.cellWidth, view.cellHeight, builder, sideLeft, sideRight, sideTop, sideBottom);
                }

                // The pivot cell alone gets a dot or cross mark, and only when animations are on.
                if( config.animationsOn != 0 && gapX == 0 && gapY == 0 ) {
                    if( cross ) {
                        drawCross(canvas, false, px, py);
                    } else {
                        drawDot(canvas, false, px, py);
                    }
                }
            }
        }
    }

    void drawDot(Canvas canvas, boolean clip, int left, int top) {
        // Optional clipping to the renderer's rectangle is wrapped in save/restore so the clip
        // does not leak into later drawing.
        if( clip ) {
            canvas.save();
            canvas.clipRect(view.renderer.left, view.renderer.top, view.renderer.right, view.renderer.bottom);
        }

        // The square is centered using cellWidth on both axes; for example cellWidth 30 and
        // markSize 1 give an inset of 14.5.
        float inset = 0.5f * (view.cellWidth - markSize);
        float x = left + inset;
        float y = top + inset;

        canvas.drawRect(x, y, x + markSize, y + markSize, markPaint.getPaint());

        if( clip ) {
            canvas.restore();
        }
    }

    void resetLevel(boolean load) {
        int pieceLength = game.level.stats.x1;
        // The randomizer's weights come from Piece.variantWeights for the current piece length.
        int[] dist = Piece.variantWeights[pieceLength];
        randomizer.setWeights(0.25f, dist);

        if (load) {
            game.level.history.clear();
            refillHistory();
        }
        // The saved placement is dropped so restoreSaved cannot undo across a level reset.
        hasSaved = false;
    }

    boolean restoreSaved() {
        // Undo of the last placement that scored nothing, available only below level 2, when a
        // saved placement exists and history.isPending() is false. The current piece goes back
        // into the history with rotation 0, the saved cells are cleared from the board, the saved
        // piece becomes current and is put five rows above its old pivot (savedY + 1 - 6); for
        // example savedY 10 gives row 5, and moveToCell clamps the row to -2 at the lowest.
        if( config.level < 2 && !game.level.history.isPending() && hasSaved ) {
            game.level.stats.y2 = 0;
            game.level.history.saveCurrent(game.level.stats);

            restoreLast();

            CellState.copyFrom(game.level.stats, savedMove);
            hasSaved = false;
            moveToCell(savedX, savedY + 1 - 6);
            return true;
        }

        return false;
    }

    // Flood-fills reachable positions from the given start and reports whether the target is reached.
    boolean tryChain(int left, int top, int targetX, int targetY) {
        // A negative target row is reported reachable without searching.
        if(targetY >= 0 ) {
            game.clearSlots();
            // A start row above the board is moved to row 0; the start cell is seeded with 1
            // without a fit check.
            int top2 = MathUtils.maxInt(0, top);
            game.setSlotIndex(left, top2, 1);
            int iteration = 1;
            // Iterations run 2, 3, ... until canConnect reports the target reached or no growth;
            // the target's slot then tells the result.
            do {
                iteration += 1;
            } while( canConnect(iteration, targetX, targetY, false) );
            return game.getSlotIndex(targetX, targetY) > 0;
        }

        return true;
    }

    void moveToCell(int pivotX, int hintY) {
        // Integer-row form of moveTo, setting progressSteps instead of the float progress.
        game.level.hintCount = clampCol(pivotX);
        hintY = MathUtils.clampInt(-2, hintY, game.level.height - 1);
        game.level.setProgressSteps(hintY);
        game.level.selected = findTargetRow(game.level.hintCount);
    }

    void drawCross(Canvas canvas, boolean clip, int left, int top) {
        if( clip ) {
            canvas.save();
            canvas.clipRect(view.renderer.left, view.renderer.top, view.renderer.right, view.renderer.bottom);
        }

        Paint paint = markPaint.getPaint();

        // Both arms stop pieceSize plus half the stroke from the cell edges, and the - 1 keeps the
        // far end inside the cell's last pixel.
        float inset = view.pieceSize + 0.5f * markSize;
        float sx0 = left + inset;
        float sx1 = left + view.cellWidth - 1 - inset;
        float sy = top + 0.5f * view.cellHeight;
        canvas.drawLine(sx0, sy, sx1, sy, paint);

        float sx = left + 0.5f * view.cellWidth;
        float sy0 = top + inset;
        float sy1 = top + view.cellHeight - 1 - inset;
        canvas.drawLine(sx, sy0, sx, sy1, paint);

        if( clip ) {
            canvas.restore();
        }
    }

    void stepSelection(boolean forward) {
        // Forward moves up one row (delta -1); a saved placement's row is shifted along with it.
        int delta = forward ? -1 : 1;
        if( hasSaved ) {
            savedY += delta;
        }

        float next = game.level.progress + delta;
        // Upward steps stop at row -2; downward steps are not bounded here.
        boolean legal = !forward || (forward && next >= -2.0f);
        if( legal ) {
            game.level.setProgress(next);
        }

        game.level.selected = findTargetRow(game.level.hintCount);
    }

    boolean swapHold() {
        // With nothing stored yet, the current piece is stored at rotation 0 and the next piece is
        // taken from the history.
        if( !game.level.history.hasRedoState() ) {
            game.level.stats.y2 = 0;
            game.level.history.saveNext(game.level.stats);
            nextPiece();
            return true;
        }

        // From level 2 on the incoming piece is turned through up to four rotations, starting at
        // its stored one, until it fits at the pivot; for example a fit after two turns leaves k =
        // 2 and y2 advanced by 2 mod 4.
        if( config.level >= 2 ) {
            CellState.copyFrom(pendingMove, game.level.stats);
            CellState.copyFrom(game.level.stats, game.level.history.getNext());

            int k = 0;
            while( k <= 4 ) {
                if( k == 4 ) break;
                if( canPlace(game.level.hintCount, game.level.progressSteps, false, false) ) break;

                game.level.stats.y2 = (game.level.stats.y2 + 1) % 4;
                ++k;
            }
            // No rotation fits, so the outgoing piece is put back and the swap fails.
            if( k == 4 ) {
                CellState.copyFrom(game.level.stats, pendingMove);
                return false;
            }

            // The outgoing piece is stored at rotation 0.
            pendingMove.y2 = 0;
            game.level.history.saveNext(pendingMove);
            game.level.selected = findTargetRow(game.level.hintCount);
        } else {
            CellState.copyFrom(pendingMove, game.level.stats);
            CellState.copyFrom(game.level.stats, game.level.history.getNext());
            pendingMove.y2 = 0;
            game.level.history.saveNext(pendingMove);

            // Below level 2 there is no fit check; moveTo reclamps the column for the new piece's
            // width.
            moveTo(game.level.hintCount, game.level.progress);
        }

        return true;
    }

    boolean scrollCandidate(int delta) {
        // The candidate index moves within 0 to hitCount - 1, and the row is found by counting
        // flagged rows from the bottom as in findTargetRow; for example hitCount 3, pending 2 and
        // delta 1 give 3, which is out of range, so false is returned.
        int next = game.level.pending + delta;
        if (!MathUtils.inRange(0, next, hitCount - 1)) return false;

        int idx = 0;
        for(int j = game.level.height - 1; j >= 0; --j) {
            if (hitRows[j] == 0) continue;
            if (idx == next) {
                game.level.pending = next;
                game.level.selected = j;
                return true;
            }
            ++idx;
        }
        game.level.pending = 0;
        game.level.selected = -1;

        return false;
    }

    boolean moveSelection(int pivotX, float hintY) {
        int nx = clampCol(pivotX);
        float ny = MathUtils.clampFloat(-2.0f, hintY, game.level.height - 1);
        // A target equal to the current position starts no animation.
        if( nx == game.level.hintCount && ny == game.level.progress ) return false;

        // From level 2 on the target must fit at its row rounded by LevelState.ceil and be
        // reachable from the current pivot.
        if( config.level >= 2 ) {
            int ceilY = LevelState.ceil(ny);
            if( !canPlace(nx, ceilY, false, false) ) return false;
            if( !tryChain(game.level.hintCount, game.level.progressSteps, nx, ceilY) ) return false;
        }

        animation.mode = 2;
        animation.targetX = nx;
        animation.targetY = ny;
        return true;
    }

    void restartLevel() {
        // The queue is cleared and refilled before the first piece is taken, and the lock from the
        // last snap is lifted.
        game.level.history.clear();
        refillHistory();
        locked = false;
        nextPiece();
    }

    boolean startRotation(int direction) {
        // Requests are ignored while any animation runs; the wrap of the rotation index happens in
        // setTarget.
        if( animation.isActive() ) return false;

        animation.setTarget(game.level.stats.y2, direction);
        return true;
    }

    boolean isOccupied(int worldX, int worldY) {
        // Uses the same y as draw(), so the hit test matches what is on screen.
        int snappedX = MathUtils.roundToInt(currentX);
        int snappedY = MathUtils.roundToInt(currentY);
        if( config.level < 2 ) {
            snappedY = MathUtils.roundToInt(getDrawY());
        }

        int relX = worldX - snappedX;
        int relY = worldY - snappedY;

        int originX = relX / view.cellWidth;
        int originY = relY / view.cellHeight;

        // Integer division truncates toward zero. Moving negative results with a remainder down one
        // maps a point just left of the pivot, relX -1, to cell -1 instead of 0.
        if( relX % view.cellWidth < 0 ) originX -= 1;
        if( relY % view.cellHeight < 0 ) originY -= 1;

        // The point is tested against the piece cells by their offsets from the pivot cell.
        return Piece.isCellFilledNear(game.level.stats.x1, game.level.stats.x2, game.level.stats.y2, originX, originY);
    }

    void nextPiece() {
        // The history is refilled before popping if empty, and again after, so it stays full.
        if( game.level.history.isEmpty() ) {
            refillHistory();
        }

        CellState next = game.level.history.pop();
        CellState.copyFrom(game.level.stats, next);
        refillHistory();
        game.level.pending = 0;

        wobble = 0;
        wobbleDir = 1;

        // The piece is centered horizontally; for example width 10, extent 3 and free width 1 give
        // column (10 - 3) / 2 + 1 = 4.
        int pieceW = Piece.getExtent(game.level.stats.x1, game.level.stats.x2, game.level.stats.y2);
        int offX = Piece.getFreeWidth(game.level.stats.x1, game.level.stats.x2, game.level.stats.y2);
        int cx = (game.level.width - pieceW) / 2 + offX;
        float cy = -2.0f;
        // Below level 2 the piece starts six rows above the top filled row but never lower than
        // row -2; for example topFilledRow 3 gives min(-3, -2) = -3.
        if (config.level < 2) {
            cy = MathUtils.minFloat(game.topFilledRow() - 6, -2.0f);
        } else {
            game.level.offsetY = game.averageHeight() - -2.0f;
        }

        moveTo(cx, cy);
    }

    boolean moveBy(int delta) {
        // Refused while an animation runs; moveSelection clamps and validates the new column.
        if( animation.isActive() ) return false;

        int nx = game.level.hintCount + delta;
        return moveSelection(nx, game.level.progress);
    }

    boolean onTouch(int worldX, int worldY) {
        // Touching the piece rotates it by +1; otherwise the touch chooses a target cell.
        if( animation.isActive() ) return false;

        if( isOccupied(worldX, worldY) ) {
            animation.setTarget(game.level.stats.y2, 1);
            return true;
        }

        if( config.level >= 2 ) {
            // From level 2 on the touch point is not taken above the piece's current screen y,
            // since the piece cannot move up.
            worldY = MathUtils.maxInt(worldY, MathUtils.roundToInt(currentY));
        }

        int col = view.toColumn(worldX, true);
        float colFloat = view.toRowFromY(worldY, true);
        int row = view.toRow(worldY, true);

        // A touch outside the board's horizontal range only moves the piece to that column.
        if( !MathUtils.inRange(view.boardOriginX, worldX, view.boardEndX) ) {
            return moveSelection(col, game.level.progress);
        }

        if( config.level < 2 ) {
            // A landing cell that is also reachable gets a snap; any other cell becomes a plain
            // move to the touched column and colFloat row.
            if( canPlace(col, row, true, true) && placeInRow(col, row) ) {
                startSnap(col, row);
            } else {
                return moveSelection(col, colFloat);
            }
        } else {
            if( canPlace(col, row, true, true) && tryChain(game.level.hintCount, game.level.progressSteps, col, row) ) {
                startSnap(col, row);
            } else {
                return moveSelection(col, colFloat);
            }
        }
        return true;
    }

    void syncTarget() {
        // Sets the screen position straight to the pivot, skipping any easing.
        currentX = view.toScreenX(game.level.hintCount, true);
        currentY = view.toScreenYFromRow(game.level.progress);
    }

    boolean slideBy(int delta) {
        if( animation.isActive() ) return false;

        // Changing the landing candidate comes first; only when that index runs out of range does
        // the piece itself move.
        if( scrollCandidate(delta) ) return true;

        // The piece moves by -delta rows; from level 2 on only delta <= 0, which moves it down or
        // not at all, is allowed.
        if( config.level < 2 || delta <= 0 ) {
            float ny = game.level.progress - delta;
            return moveSelection(game.level.hintCount, ny);
        }

        return false;
    }

    // Flood-fills from every free cell of the top row and reports whether the target is reached.
    boolean placeInRow(int pivotX, int pivotY) {
        // A negative target row is reported reachable without searching.
        if( pivotY < 0 ) return true;

        game.clearSlots();
        for( int x = 0; x < game.level.width; ++x ) {
            if( game.isFilled(x, 0) ) continue;

            // Every empty top-row cell is a seed with stamp 1, without a fit check.
            game.setSlotIndex(x, 0, 1);
        }

        int iteration = 1;
        do {
            iteration += 1;
        } while( canConnect(iteration, pivotX, pivotY, true) );

        return game.getSlotIndex(pivotX, pivotY) > 0;
    }

    float getDrawY() {
        // For example cellHeight 40 and wobble 0.1 lift the piece by (0.5 + 0.1) * 40 = 24 pixels.
        return currentY - (1.0f / 2 + wobble) * view.cellHeight;
    }

    int clampCol(int pivotX) {
        int cx = pivotX;
        int left = getLeftBound();
        // The left bound is the leftmost cell's offset from the pivot. Its negation as the pivot
        // column puts that cell at column 0.
        if( cx + left < 0 ) {
            cx = -left;
        }
        // The right bound is the rightmost cell's offset; the pivot is shifted left so that cell
        // ends at width - 1. For example width 10, right bound 2 and column 9 give 9 - (9 + 2 - 10
        // + 1) = 7. The right clamp runs last, so it wins for a piece wider than the board.
        int right = getRightBound();
        if( cx + right >= game.level.width ) {
            cx -= cx + right - game.level.width + 1;
        }
        return cx;
    }

    boolean canPlaceAt(int pivotX, int pivotY) {
        // Uses the same pivot mapping as canPlace but only rejects cells at or below the bottom
        // edge or where isFilledInBounds is true.
        int pieceLength = game.level.stats.x1;
        int pieceNum = game.level.stats.x2;
        int rotNum = game.level.stats.y2;
        int size = Piece.getMaxColumn(pieceLength);
        int maskX = Piece.findStartColumn(pieceLength, pieceNum, rotNum);
        int maskY = Piece.findStartRow(pieceLength, pieceNum, rotNum);

        for( int y = 0; y <= size; ++y ) {
            for( int x = 0; x <= size; ++x ) {
                if( !Piece.isFilledAt(pieceLength, pieceNum, rotNum, x, y) ) continue;

                int k = x - maskX + pivotX;
                int v = y - maskY + pivotY;

                if( v >= game.level.height || game.isFilledInBounds(k, v) ) return false;
            }
        }

        return true;
    }

    boolean confirmMove() {
        return snapToTarget();
    }

    boolean stepRight() {
        return moveBy(1);
    }

    boolean stepLeft() {
        return moveBy(-1);
    }

    /**
     * slideBy(1) first moves the candidate index up, to the next flagged row above the selected
     * one.
     */
    boolean slideNext() {
        return slideBy(1);
    }

    boolean slidePrev() {
        return slideBy(-1);
    }

    boolean rotateNext() {
        return startRotation(1);
    }

    boolean rotatePrev() {
        return startRotation(-1);
    }

    boolean snapToTarget() {
        // Refused while animating or when no landing row was found.
        if( animation.isActive() ) return false;

        if( game.level.selected < 0 ) return false;

        startSnap(game.level.hintCount, game.level.selected);
        return true;
    }

    int commitPlacement() {
        // Each filled mask cell is written at the pivot with the color recorded when the snap
        // ended; cells off the board are dropped.
        int pieceLength = game.level.stats.x1;
        int pieceNum = game.level.stats.x2;
        int rotNum = game.level.stats.y2;
        int size = Piece.getMaxColumn(pieceLength);
        int maskX = Piece.findStartColumn(pieceLength, pieceNum, rotNum);
        int maskY = Piece.findStartRow(pieceLength, pieceNum, rotNum);

        for( int y = 0; y <= size; ++y ) {
            for( int x = 0; x <= size; ++x ) {
                if( !Piece.isFilledAt(pieceLength, pieceNum, rotNum, x, y) ) continue;

                int k = game.level.hintCount + (x - maskX);
                int v = game.level.progressSteps + (y - maskY);
                if( game.inBounds(k, v) ) {
                    game.setCell(k, v, true, colorIndex);
                }
            }
        }

        // A placement that scored nothing is remembered with its pivot so restoreSaved can lift
        // it; any score discards the saved copy.
        int scored = game.settle();
        if( scored == 0 ) {
            CellState.copyFrom(savedMove, game.level.stats);
            hasSaved = true;
            savedX = game.level.hintCount;
            savedY = game.level.progressSteps;
        } else {
            hasSaved = false;
        }
        return scored;
    }

    void restoreLast() {
        // Uses the same mapping as commitPlacement from the saved pivot, so it clears the cells
        // that call wrote.
        int pieceLength = savedMove.x1;
        int pieceNum = savedMove.x2;
        int rotNum = savedMove.y2;
        int size = Piece.getMaxColumn(pieceLength);
        int maskX = Piece.findStartColumn(pieceLength, pieceNum, rotNum);
        int maskY = Piece.findStartRow(pieceLength, pieceNum, rotNum);

        for( int y = 0; y <= size; ++y ) {
            for( int x = 0; x <= size; ++x ) {
                if( !Piece.isFilledAt(pieceLength, pieceNum, rotNum, x, y) ) continue;

                int k = savedX + (x - maskX);
                int v = savedY + (y - maskY);
                if( game.inBounds(k, v) ) {
                    game.setCell(k, v, false, 0);
                }
            }
        }
    }

    int getPieceLeft() {
        // Start column of the mask, used as the pivot column offset in canPlace and drawCells.
        return Piece.findStartColumn(game.level.stats.x1, game.level.stats.x2, game.level.stats.y2);
    }

    int getPieceTop() {
        return Piece.findStartRow(game.level.stats.x1, game.level.stats.x2, game.level.stats.y2);
    }

    int getLeftBound() {
        int pieceLength = game.level.stats.x1;
        int pieceNum = game.level.stats.x2;
        int rotNum = game.level.stats.y2;

        // Offset of the piece's leftmost cell from the pivot; for example a start column of 1 and
        // a minimum column of 0 give -1.
        return Piece.findMinColumn(pieceLength, pieceNum, rotNum) - Piece.findStartColumn(pieceLength, pieceNum, rotNum);
    }

    int getRightBound() {
        int pieceLength = game.level.stats.x1;
        int pieceNum = game.level.stats.x2;
        int rotNum = game.level.stats.y2;

        // Offset of the piece's rightmost cell from the pivot, used by clampCol.
        return Piece.findMaxColumn(pieceLength, pieceNum, rotNum) - Piece.findStartColumn(pieceLength, pieceNum, rotNum);
    }
}
