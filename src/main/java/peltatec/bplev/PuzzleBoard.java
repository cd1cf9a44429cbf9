package peltatec.bplev;

import android.graphics.Canvas;

import java.util.Objects;

/**
 * Owns the eight arrow buttons, the grid and four labels. The arrows[] index order is what hitTest
 * reports, so keep the constructor's setKind order and hitTest in step.
 */
class PuzzleBoard {

    private static final int[] cellSizes = new int[]{20};

    private GameBoard config;
    private final ArrowButton[] arrows = new ArrowButton[8];
    private ArrowButton topArrow;
    private ArrowButton upArrow;
    private ArrowButton cwArrow;
    private ArrowButton downArrow;
    private ArrowButton ccwArrow;
    final TextLabel topLabel = new TextLabel();
    final TextLabel bottomLabel = new TextLabel();
    private final TextLabel headerLabel = new TextLabel();
    private final TextLabel scoreLabel = new TextLabel();
    private final StringBuilder textBuffer = new StringBuilder(80);
    Board2 scene;
    Reel grid;
    private float cellSize;
    PaintBuilder skinTiles, skinFrame,skinBg;

    /**
     * Needs scene to be set because the range comes from scene.current, so relayout creates
     * scene first. An existing Reel is re-themed rather than rebuilt.
     */
    void layoutGrid() {
        if (grid == null) {
            grid = new Reel(PuzzleBoard.cellSizes, GameBoard.dimPaint, FillMode.FLAT, skinFrame, cellSize);
        } else {
            grid.applyTheme(PuzzleBoard.cellSizes, GameBoard.dimPaint, FillMode.FLAT, skinFrame, cellSize);
        }
        grid.setDigitCount(1);
        grid.setDigit(0, scene.current + 1);
        grid.setSize(config.leftPanelLeft, config.topPanelTop, config.leftPanelWidth, config.buttonWidth);
    }

    /**
     * Index order: 0 LEFT, 1 RIGHT, 2 UP, 3 DOWN, 4 TURNCCW, 5 TURNCW, 6 DOWN2, 7 UP2. The named
     * fields below are aliases into this array, not separate buttons.
     */
    PuzzleBoard(PaintBuilder _skinTiles, PaintBuilder _skinFrame, PaintBuilder _skinBg, GameBoard g) {
        config = g;
        this.skinTiles = _skinTiles;
        this.skinFrame = _skinFrame;
        this.skinBg = _skinBg;
        int i = 0;
        while (i < 8) {
            arrows[i] = new ArrowButton();
            i++;
        }
        arrows[0].setKind(ArrowKind.LEFT);
        arrows[1].setKind(ArrowKind.RIGHT);
        arrows[2].setKind(ArrowKind.UP);
        arrows[3].setKind(ArrowKind.DOWN);
        arrows[4].setKind(ArrowKind.TURNCCW);
        arrows[5].setKind(ArrowKind.TURNCW);
        arrows[6].setKind(ArrowKind.DOWN2);
        arrows[7].setKind(ArrowKind.UP2);

        topArrow = arrows[7];
        upArrow = arrows[2];
        downArrow = arrows[3];
        ccwArrow = arrows[4];
        cwArrow = arrows[5];
    }

    /**
     * Clears sb, then left-pads with zeros up to width. For example, n=42 and width=5 gives
     * "00042". Longer numbers are kept whole, not cut.
     */
    static void padNumber(StringBuilder sb, int n, int width) {
        sb.setLength(0);
        sb.append(n);
        while (sb.length() < width) {
            sb.insert(0, '0');
        }
    }

    /**
     * Returns the arrow index 0-7 for an enabled arrow, 8 for the grid, 9 for the top label, 10
     * for the bottom label, and -1 for a miss. Arrows are tested first, so an arrow wins over an
     * overlapping grid or label. Needs grid, so relayout must have run.
     */
    int hitTest(int x, int y) {
        int i = 0;
        while (i < 8) {
            if (arrows[i].enabled && arrows[i].contains( x, y)) {
                return i;
            }
            i++;
        }
        if (grid.contains(x, y)) {
            return 8;
        }
        if (topLabel.contains(x, y)) {
            return 9;
        }
        if (bottomLabel.contains( x, y)) {
            return 10;
        }
        return -1;
    }

    /**
     * Order matters: scene must exist and cellSize must be set before layoutGrid reads them, and
     * the header label later copies the grid's top and height.
     */
    void relayout(int maxCellPadding, float layoutSpacing) {
        float strokeSize = layoutSpacing * config.panelWidth;
        if (this.scene == null) {
            this.scene = new Board2(Objects.requireNonNull(config), GameBoard.levelSpriteIds, GameBoard.dimPaint, this.skinBg, 2.0f);
        } else {
            this.scene.applyTheme(GameBoard.dimPaint, this.skinBg);
        }
        this.cellSize = maxCellPadding;
        layoutGrid();
        this.scene.reset();

        // Uses origin plus width and height; the other arrows use inclusive corners through
        // placeArrow.
        placeArrowFixed(this.topArrow, config.rightPanelLeft, config.topPanelTop, config.rightPanelWidth, config.buttonWidth, maxCellPadding, strokeSize);

        this.topLabel.resetStyle(GameBoard.dimPaint);
        this.topLabel.setFill(FillMode.FLAT, this.skinFrame, maxCellPadding);
        int labelTop = config.buttonRowTop;
        int labelBottom = config.boardLeft;
        this.topLabel.setBounds(config.leftPanelLeft, labelTop, config.leftPanelRight, labelBottom);
        this.topLabel.setIndex(21);

        this.bottomLabel.resetStyle(GameBoard.dimPaint);
        this.bottomLabel.setFill(FillMode.FLAT, this.skinFrame, maxCellPadding);
        this.bottomLabel.setBounds(config.rightPanelLeft, labelTop, config.rightPanelRight, labelBottom);
        this.bottomLabel.setIndex(22);

        // Left column: up, down and counter-clockwise buttons stacked with a 2px gap
        int left = config.leftPanelLeft;
        int right = config.leftPanelRight;
        int upTop = config.boardRight;
        // Bottom is inclusive, so the button is exactly iconSize tall. With boardTop=100 and
        // iconSize=40, up covers 100-139 and down starts at 142 after a 2px gap.
        int upBottom = config.buttonHeight + upTop - 1;
        placeArrow(this.upArrow, left, upTop, right, upBottom, maxCellPadding, strokeSize);
        int downTop = upBottom + 1 + 2;
        int downBottom = config.buttonHeight + downTop - 1;
        placeArrow(this.downArrow, left, downTop, right, downBottom, maxCellPadding, strokeSize);
        // The counter-clockwise button takes whatever height is left down to boardBottom.
        placeArrow(this.ccwArrow, left, downBottom + 1 + 2, right, config.boardTop, maxCellPadding, strokeSize);
        placeArrow(this.cwArrow, config.rightPanelLeft, config.boardRight, config.rightPanelRight, config.boardTop, maxCellPadding, strokeSize);

        // Bottom row: left, drop and right buttons share the panel width
        int rowTop = config.boardBottom;
        int rowHeight = config.buttonHeight;
        // The middle button gets 90% of a third of the panel, and the 4 covers two 2px gaps. With
        // panelWidth=300: middle=90, left=(300-90-4)/2=103, right=103. Right takes the remainder,
        // so odd pixels from the integer division land there.
        int middleWidth = MathUtils.roundToInt(0.9f * config.panelWidth / 3.0f);
        int leftWidth = (config.panelWidth - middleWidth - 4) / 2;
        int rightWidth = config.panelWidth - leftWidth - middleWidth - 4;
        int x = config.leftPanelLeft;
        this.arrows[0].setSize(x, rowTop, leftWidth, rowHeight);
        int middleLeft = leftWidth + 2 + x;
        this.arrows[6].setSize(middleLeft, rowTop, middleWidth, rowHeight);
        this.arrows[1].setSize(middleWidth + 2 + middleLeft, rowTop, rightWidth, rowHeight);

        // Only the bottom row is styled here; the other arrows were styled inside
        // placeArrow/placeArrowFixed.
        int[] indices = {0, 6, 1};

        int i2 = 0;
        while (i2 < 3) {
            ArrowButton arbtn = this.arrows[indices[i2]];
            arbtn.setFill(FillMode.FLAT, this.skinFrame, maxCellPadding);
            arbtn.setSkin(this.skinTiles);
            arbtn.setStrokeSize(strokeSize);
            i2++;
        }

        this.headerLabel.resetStyle(GameBoard.normalPaint);
        int gridHeight = this.grid.getHeight();
        this.headerLabel.setSize(config.headerTop, this.grid.getTop(), config.boardWidth, gridHeight);
        this.headerLabel.setIndex(24);

        this.scoreLabel.resetStyle(config.getTimerPaint());
        // Insets the score label horizontally by the cell padding inside the counter-clockwise
        // button.
        int scoreLeft = this.ccwArrow.getLeft() + maxCellPadding + 1;
        int scoreWidth = this.ccwArrow.getWidth() - maxCellPadding * 2;
        this.scoreLabel.setSize(scoreLeft, this.ccwArrow.getTop(), scoreWidth, gridHeight);
        this.scoreLabel.setIndex(25);
    }

    /**
     * Bounds are inclusive corners, not a size.
     */
    void placeArrow(ArrowButton arrowButton, int left, int top, int right, int bottom, int cell, float scale) {
        arrowButton.setBounds(left, top, right, bottom);
        arrowButton.setFill(FillMode.FLAT, this.skinFrame, cell);
        arrowButton.setSkin(this.skinTiles);
        arrowButton.setStrokeSize(scale);
    }

    void placeArrowFixed(ArrowButton arrowButton, int x, int y, int width, int height, int cell, float scale) {
        arrowButton.setSize(x, y, width, height);
        arrowButton.setFill(FillMode.FLAT, this.skinFrame, cell);
        arrowButton.setSkin(this.skinTiles);
        arrowButton.setStrokeSize(scale);
    }

    /**
     * Disabled arrows are neither drawn nor hit by hitTest. The bottom label always shows while
     * the menu is hidden, and only for option 0 while it is visible.
     */
    void draw(Canvas canvas) {
        for (int i = 0; i < 8; i++) {
            if (this.arrows[i].enabled) {
                this.arrows[i].draw(canvas);
            }
        }
        this.grid.draw(canvas);
        int option = Config.bonusCounts[Config.difficulty][GameBoard.gameSettings.level];
        this.bottomLabel.drawIf(canvas, this.config.menuVisible ? option == 0 : true);
        // The top label's text is drawn only while no piece is held.
        this.topLabel.drawIf(canvas, !this.config.board.level.history.hasRedoState());
    }

    /**
     * Both numbers share textBuffer, and padNumber clears it before each use. Combo is padded to 5
     * digits with an optional FPS suffix, the multiplier to 3.
     */
    void drawScore(Canvas canvas) {
        padNumber(this.textBuffer, this.config.board.level.combo, 5);
        if (this.config.fpsEnabled) {
            this.textBuffer.append(" F");
            this.textBuffer.append(this.config.framesPerSecond);
        }
        this.headerLabel.setLiteral(this.textBuffer.toString());
        this.headerLabel.drawWithText(canvas);
        int digits = 3;
        padNumber(this.textBuffer, this.config.board.level.multiplier, digits );
        this.scoreLabel.setLiteralWithStyle(this.textBuffer.toString(), this.config.getTimerPaint());
        this.scoreLabel.drawWithText(canvas);
    }

    /**
     * Redraws both labels with whatever text they were last given.
     */
    void drawLabels(Canvas canvas) {
        this.headerLabel.drawWithText(canvas);
        this.scoreLabel.drawWithText(canvas);

    }

    static boolean isNonNegative(int _drawLevel) {
        return _drawLevel >= 0;
    }

    static boolean isValidLevel(int level) {
        return MathUtils.inRange(0, level, 5);
    }

}
