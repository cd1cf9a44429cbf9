/*
 * Renders a scrolling score table over a full-board background. setup stores sizes and paints,
 * spreads five column positions across the width and builds or re-themes the Reel panel; setScores
 * supplies the ScoreTable that drawTable and dragBy read. startDrag records the touch y and
 * enables dragBy, which turns vertical movement into a fractional scroll in rows. drawTable keeps
 * the player's row 0 fixed under the headers and lists the remaining rows after skipping those
 * scrolled past, stopping once a row passes the bottom.
 */
package peltatec.bplev;

import android.graphics.Canvas;
import android.graphics.Paint;

class ScoreBoard {
    ScoreTable scores = null;
    private int boardWidth;
    private int boardHeight;
    private PaintBuilder skin;
    private PaintSet accentPaints;
    private PaintSet textPaints;
    /**
     * String table slots for the headers, one per column; the data columns in drawTable follow the
     * same order: rank, pieces, moves, time, hints.
     */
    private static final int[] columnSlots = {5, 14, 2, 6, 7};
    private static final int columnCount = columnSlots.length;
    private final int[] columnX = new int[columnCount];
    private int dragStartY;
    boolean active = false;
    Reel panel = null;

    private final StringBuilder textBuffer = new StringBuilder(64);

    /**
     * Rounds the scroll to the count of rows scrolled past; the result comes only from
     * scores.scroll.
     */
    int rowAt(int y) {
        return MathUtils.roundToInt(this.scores.scroll);
    }

    /**
     * Works only after startDrag. Each call scrolls by the distance from the last position,
     * dragStartY, then moves it to y, so a drag's rate does not depend on how many moves carry it.
     * Dragging a full board height moves 6 rows; with boardHeight=600, 100px upward adds 1.
     * Returns true when the rounded row changes.
     */
    boolean dragBy(int startY, int y) {
        if (!this.active) {
            return false;
        }
        // Taken before scroll changes, so the return value reports whether the drag crossed a
        // rounding boundary.
        int lastRow = rowAt(startY);
        float newScroll = this.scores.scroll + (this.dragStartY - y) * 6.0f / this.boardHeight;
        this.dragStartY = y;
        // Scroll stays from 0 to size - 2; a 10-entry table scrolls at most 8 rows.
        this.scores.scroll = MathUtils.clampFloat(0.0f, newScroll, this.scores.size - 2.0f);
        return lastRow != rowAt(startY);
    }

    void setup(PaintSet accent, PaintSet text, PaintBuilder bgSkin, int w, int h) {
        this.boardWidth = w;
        this.boardHeight = h;
        this.accentPaints = accent;
        this.textPaints = text;
        this.skin = bgSkin;
        int i = 0;
        while (i < columnCount) {
            // Columns start at equal fifths of the width plus 8 px; for w=500 that is 8, 108, 208,
            // 308 and 408.
            this.columnX[i] = MathUtils.roundToInt((float) (this.boardWidth * i) / columnCount) + 8;
            i++;
        }
        if (this.panel == null) {
            this.panel = new Reel(new int[]{3}, this.accentPaints, FillMode.BG3D, this.skin, 2.0f);
        } else {
            this.panel.applyTheme(new int[]{3}, this.accentPaints, FillMode.BG3D, this.skin, 2.0f);
        }
        // Panel padding is 20% of the width across and three text heights down.
        int padX = MathUtils.roundToInt(0.2f * w);
        int padY = MathUtils.roundToInt(3.0f * this.panel.getTextHeight());
        this.panel.setBoundsPadded(2, 2, padX, padY);
    }

    void setScores(ScoreTable table) {
        this.scores = table;
    }

    void drawTable(int y, Canvas canvas, String title, int bestTime) {
        canvas.drawRect(0.0f, 0.0f, this.boardWidth, this.boardHeight, this.skin.getPaint());
        this.panel.draw(canvas);
        this.textBuffer.setLength(0);
        // The title line is the caller's title, string slot 15 and bestTime, drawn right of the
        // panel on its text baseline.
        this.textBuffer.append(title);
        this.textBuffer.append(StringTable.stringAt(15));
        this.textBuffer.append(bestTime);
        String titleText = this.textBuffer.toString();
        if (titleText != null) {
            canvas.drawText(titleText, this.panel.getRight() + 10, this.panel.getTextY(), this.textPaints.getPaint());
        }
        int hty = this.textPaints.getHeight();
        // The header baseline sits one text height plus 5 px below the panel; rows follow one text
        // height apart.
        int baseY = this.panel.getBottom() + 5 + hty;
        int i = 0;
        while (i < columnCount) {
            String headerText = StringTable.stringAt(columnSlots[i]);
            if (headerText != null) {
                canvas.drawText(headerText, this.columnX[i], baseY, this.textPaints.getPaint());
            }
            i++;
        }
        // The player's own entry (row 0) uses the accent paint, the rest the text paint
        Paint rowPaint = this.accentPaints.getPaint();
        int rowCount = this.scores.size;
        int firstVisible = rowAt(y);
        int i2 = 0;
        while (i2 < rowCount) {
            // Rows 1 through firstVisible are scrolled past and skipped; row 0 is always drawn.
            if (i2 != 0 && i2 <= firstVisible) {
                i2++;
            } else {
                ScoreEntry entry = this.scores.entries[i2];

                int rankValue = i2;
                // Row 0 shows the player's rank in the table instead of its index.
                if (i2 == 0) {
                    rankValue = this.scores.playerRank;
                }

                int col = 0;
                int dataY = 0;
                while (col < columnCount) {
                    int timeSeconds = 0;
                    int cellValue;
                    switch (col) {
                        case 1:
                            cellValue = entry.pieces;
                            break;
                        case 2:
                            cellValue = entry.moves;
                            break;
                        case 3:
                            // Seconds are split into minutes and a zero-padded remainder, so 125
                            // prints as 2:05.
                            cellValue = entry.seconds / 60;
                            timeSeconds = entry.seconds % 60;
                            break;
                        case 4:
                            cellValue = entry.hints;
                            break;
                        default:
                            cellValue = rankValue;
                            break;
                    }


                    this.textBuffer.setLength(0);
                    this.textBuffer.append(cellValue);


                    if (col == 3) {
                        this.textBuffer.append(':');
                        if (timeSeconds < 10) {
                            this.textBuffer.append('0');
                        }
                        this.textBuffer.append(timeSeconds);
                    }

                    String cellText = this.textBuffer.toString();


                    int textOffset = this.columnX[col] + 4;
                    // Scrolled rows move up by firstVisible lines, so the first shown row lands
                    // just below row 0; with hty 20 and firstVisible 3, row 0 is at baseY+20 and
                    // row 4 at baseY+40.
                    dataY = baseY + ((i2 + 1) * hty);
                    if (i2 != 0) {
                        dataY -= firstVisible * hty;
                    }

                    if (cellText != null) {
                        canvas.drawText(cellText, textOffset, dataY, rowPaint);
                    }


                    col++;
                }

                // The row whose baseline first passes the board's height is still drawn, then
                // drawing stops.
                if (dataY > this.boardHeight) {
                    return;
                }
                if (i2 == 0) {
                    rowPaint = this.textPaints.getPaint();
                }

                i2++;
            }
        }
    }

    void startDrag(int y) {
        this.dragStartY = y;
        this.active = true;
    }
}
