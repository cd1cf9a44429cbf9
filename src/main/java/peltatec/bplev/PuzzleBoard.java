package peltatec.bplev;

import android.graphics.Canvas;

import java.util.Objects;

/**
 * Owns the eight arrow buttons, the menu button and four labels. The arrows[] index order is what
 * hitTest reports, so keep the constructor's setKind order and hitTest in step.
 */
class PuzzleBoard {

    private static final int[] menuButtonIds = new int[]{20};

    private GameBoard game;
    private final ArrowButton[] arrows = new ArrowButton[8];
    private ArrowButton topArrow;
    private ArrowButton upArrow;
    private ArrowButton cwArrow;
    private ArrowButton downArrow;
    private ArrowButton ccwArrow;
    final TextLabel holdLabel = new TextLabel();
    final TextLabel nextLabel = new TextLabel();
    private final TextLabel headerLabel = new TextLabel();
    private final TextLabel scoreLabel = new TextLabel();
    private final StringBuilder textBuffer = new StringBuilder(80);
    Board2 scene;
    Reel menuButton;
    private float cellSize;
    PaintBuilder skinTiles, skinFrame,skinBg;

    /**
     * Needs scene to be set because the range comes from scene.current, so relayout creates
     * scene first. An existing Reel is re-themed rather than rebuilt.
     */
    void layoutMenuButton() {
        if (menuButton == null) {
            menuButton = new Reel(PuzzleBoard.menuButtonIds, GameBoard.dimPaint, FillMode.FLAT, skinFrame, cellSize);
        } else {
            menuButton.applyTheme(PuzzleBoard.menuButtonIds, GameBoard.dimPaint, FillMode.FLAT, skinFrame, cellSize);
        }
        menuButton.setDigitCount(1);
        menuButton.setDigit(0, scene.current + 1);
        menuButton.setSize(game.leftPanelLeft, game.topPanelTop, game.leftPanelWidth, game.buttonWidth);
    }

    /**
     * Index order: 0 LEFT, 1 RIGHT, 2 UP, 3 DOWN, 4 TURNCCW, 5 TURNCW, 6 DOWN2, 7 UP2. The named
     * fields below are aliases into this array, not separate buttons.
     */
    PuzzleBoard(PaintBuilder _skinTiles, PaintBuilder _skinFrame, PaintBuilder _skinBg, GameBoard g) {
        game = g;
        this.skinTiles = _skinTiles;
        this.skinFrame = _skinFrame;
        this.skinBg = _skinBg;
        int i = 0;
        while (i < arrows.length) {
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
     * Returns the arrow index 0-7 for an enabled arrow, 8 for the menu button, 9 for the hold
     * label, 10 for the next label, and -1 for a miss. Arrows are tested first, so an arrow wins
     * over an overlapping menu button or label. Needs menuButton, so relayout must have run.
     */
    int hitTest(int x, int y) {
        int i = 0;
        while (i < arrows.length) {
            if (arrows[i].enabled && arrows[i].contains( x, y)) {
                return i;
            }
            i++;
        }
        if (menuButton.contains(x, y)) {
            return 8;
        }
        if (holdLabel.contains(x, y)) {
            return 9;
        }
        if (nextLabel.contains( x, y)) {
            return 10;
        }
        return -1;
    }

    /**
     * Order matters: scene must exist and cellSize must be set before layoutMenuButton reads them,
     * and the header label later copies the menu button's top and height.
     */
    void relayout(int maxCellPadding, float layoutSpacing) {
        float strokeSize = layoutSpacing * game.panelWidth;
        if (this.scene == null) {
            this.scene = new Board2(Objects.requireNonNull(game), GameBoard.menuStringIds, GameBoard.dimPaint, this.skinBg, 2.0f);
        } else {
            this.scene.applyTheme(GameBoard.dimPaint, this.skinBg);
        }
        this.cellSize = maxCellPadding;
        layoutMenuButton();
        this.scene.reset();

        // Uses origin plus width and height; the other arrows use inclusive corners through
        // placeArrow.
        placeArrowFixed(this.topArrow, game.rightPanelLeft, game.topPanelTop, game.rightPanelWidth, game.buttonWidth, maxCellPadding, strokeSize);

        this.holdLabel.resetStyle(GameBoard.dimPaint);
        this.holdLabel.setFill(FillMode.FLAT, this.skinFrame, maxCellPadding);
        int labelTop = game.labelTop;
        int labelBottom = game.labelBottom;
        this.holdLabel.setBounds(game.leftPanelLeft, labelTop, game.leftPanelRight, labelBottom);
        this.holdLabel.setIndex(21);

        this.nextLabel.resetStyle(GameBoard.dimPaint);
        this.nextLabel.setFill(FillMode.FLAT, this.skinFrame, maxCellPadding);
        this.nextLabel.setBounds(game.rightPanelLeft, labelTop, game.rightPanelRight, labelBottom);
        this.nextLabel.setIndex(22);

        // Left column: up, down and counter-clockwise buttons stacked with a 2px gap
        int left = game.leftPanelLeft;
        int right = game.leftPanelRight;
        int upTop = game.sideTop;
        // Bottom is inclusive, so the button is exactly buttonHeight tall. With sideTop=100 and
        // buttonHeight=40, up covers 100-139 and down starts at 142 after a 2px gap.
        int upBottom = game.buttonHeight + upTop - 1;
        placeArrow(this.upArrow, left, upTop, right, upBottom, maxCellPadding, strokeSize);
        int downTop = upBottom + 1 + 2;
        int downBottom = game.buttonHeight + downTop - 1;
        placeArrow(this.downArrow, left, downTop, right, downBottom, maxCellPadding, strokeSize);
        // The counter-clockwise button takes whatever height is left down to sideBottom.
        placeArrow(this.ccwArrow, left, downBottom + 1 + 2, right, game.sideBottom, maxCellPadding, strokeSize);
        placeArrow(this.cwArrow, game.rightPanelLeft, game.sideTop, game.rightPanelRight, game.sideBottom, maxCellPadding, strokeSize);

        // Bottom row: left, drop and right buttons share the panel width
        int rowTop = game.bottomRowTop;
        int rowHeight = game.buttonHeight;
        // The middle button gets 90% of a third of the panel, and the 4 covers two 2px gaps. With
        // panelWidth=300: middle=90, left=(300-90-4)/2=103, right=103. Right takes the remainder,
        // so odd pixels from the integer division land there.
        int middleWidth = MathUtils.roundToInt(0.9f * game.panelWidth / 3.0f);
        int leftWidth = (game.panelWidth - middleWidth - 4) / 2;
        int rightWidth = game.panelWidth - leftWidth - middleWidth - 4;
        int x = game.leftPanelLeft;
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
        int menuButtonHeight = this.menuButton.getHeight();
        this.headerLabel.setSize(game.headerLeft, this.menuButton.getTop(), game.boardWidth, menuButtonHeight);
        this.headerLabel.setIndex(24);

        this.scoreLabel.resetStyle(game.getTimerPaint());
        // Insets the score label horizontally by the cell padding inside the counter-clockwise
        // button.
        int scoreLeft = this.ccwArrow.getLeft() + maxCellPadding + 1;
        int scoreWidth = this.ccwArrow.getWidth() - maxCellPadding * 2;
        this.scoreLabel.setSize(scoreLeft, this.ccwArrow.getTop(), scoreWidth, menuButtonHeight);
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
     * Disabled arrows are neither drawn nor hit by hitTest. The next label always shows while
     * the menu is hidden, and only for option 0 while it is visible.
     */
    void draw(Canvas canvas) {
        for (int i = 0; i < arrows.length; i++) {
            if (this.arrows[i].enabled) {
                this.arrows[i].draw(canvas);
            }
        }
        this.menuButton.draw(canvas);
        int option = Config.bonusCounts[Config.difficulty][GameBoard.gameSettings.level];
        this.nextLabel.drawIf(canvas, this.game.menuVisible ? option == 0 : true);
        // The hold label's text is drawn only while no piece is held.
        this.holdLabel.drawIf(canvas, !this.game.board.level.history.hasRedoState());
    }

    /**
     * Both numbers share textBuffer, and padNumber clears it before each use. Combo is padded to 5
     * digits with an optional FPS suffix, the multiplier to 3.
     */
    void drawScore(Canvas canvas) {
        padNumber(this.textBuffer, this.game.board.level.combo, 5);
        if (this.game.fpsEnabled) {
            this.textBuffer.append(" F");
            this.textBuffer.append(this.game.framesPerSecond);
        }
        this.headerLabel.setLiteral(this.textBuffer.toString());
        this.headerLabel.drawWithText(canvas);
        padNumber(this.textBuffer, this.game.board.level.multiplier, 3);
        this.scoreLabel.setLiteralWithStyle(this.textBuffer.toString(), this.game.getTimerPaint());
        this.scoreLabel.drawWithText(canvas);
    }

    /**
     * Redraws both labels with whatever text they were last given.
     */
    void drawLabels(Canvas canvas) {
        this.headerLabel.drawWithText(canvas);
        this.scoreLabel.drawWithText(canvas);

    }

    static boolean isNonNegative(int button) {
        return button >= 0;
    }

    static boolean repeatsWhenHeld(int button) {
        return MathUtils.inRange(0, button, 5);
    }

}
