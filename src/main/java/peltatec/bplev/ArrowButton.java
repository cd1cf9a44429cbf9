/*
 * Draws an arrow button's icon as stroked lines inside the button's bounds, with the shape picked
 * by kind: chevrons for the UP and DOWN kinds, a four-point figure for LEFT and RIGHT, and an open
 * arc with an arrowhead for the two turns. setKind and setStrokeSize both have to run before
 * drawIcon, which switches on kind and reads size. Each shape keeps a margin made of stroke size,
 * corner radius and 2 px.
 */
package peltatec.bplev;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

class ArrowButton extends ArrowBase {
    /**
     * PuzzleBoard skips disabled buttons in both draw and hitTest.
     */
    boolean enabled = true;
    private float size, halfSize;
    private ArrowKind kind;
    private final RectF bounds = new RectF();
    /**
     * Sine and cosine of -20 degrees place the arrowhead 20 degrees above the horizontal through
     * the arc's center.
     */
    private static final float sinTilt = MathUtils.sin(MathUtils.toRadians(-20.0f));
    private static final float cosTilt = MathUtils.cos(MathUtils.toRadians(-20.0f));

    private void drawArc(Canvas canvas, boolean clockwise) {
        float finalRadius;
        // Inset by the full stroke width plus corner radius plus 2; the +1 terms treat right and
        // bottom as inclusive edges.
        float off = size + getRadius() + 2;

        float frameWidth = (getRight() - off) - (getLeft() + off) + 1;
        float frameHeight = (getBottom() - off) - (off + getTop()) + 1;
        finalRadius = MathUtils.minFloat(frameWidth, frameHeight) * 0.5f;
        // The center sits 1.4 radii above the bottom: an inner frame of 100 by 120 px gives radius
        // 50 and a center 70 px up.
        int yOffset = getBottom() - MathUtils.roundToInt(finalRadius * 1.4f);
        float leftX = getCenterX() - finalRadius;
        float rightX = getCenterX() + finalRadius;
        bounds.set(leftX, yOffset - finalRadius, rightX, yOffset + finalRadius);
        Paint paint = skin.getPaint();
        // Canvas angles run clockwise from 3 o'clock, so 300 degrees from 40 ends at 340 (-20) and
        // leaves the gap on the right; from 200 it ends at 140 with the gap on the left, and the
        // point below is mirrored to 200.
        float startAngle = clockwise ? 40 : 200;
        canvas.drawArc(bounds, startAngle, 300.0f, false, paint);
        float dx = cosTilt * finalRadius;
        float dy = sinTilt * finalRadius;
        float xOffset = getCenterX() + dx;
        float yPos = yOffset + dy;
        if (!clockwise) {
            xOffset = getCenterX() - dx;

        }
        // Arrowhead at the open end of the arc
        float edgeOffset = finalRadius * 0.7f;
        float firstX = xOffset - edgeOffset;
        float lastY = yPos - edgeOffset;
        float firstY;
        float lastX;
        // Arrowhead legs are 0.7 radius long, 35 px at radius 50, running left and up from the
        // point when clockwise and up and right when counter-clockwise.
        if (!clockwise) {
            firstY = yPos - edgeOffset;
            lastX = xOffset + edgeOffset;
            lastY = yPos;
            firstX = xOffset;
        } else {
            lastX = xOffset;
            firstY = yPos;
        }
        PaintBuilder.drawThreePoints(canvas, skin, firstX, firstY, xOffset, yPos, lastX, lastY);
    }

    private void drawArrow(Canvas canvas, boolean pointsLeft) {

        // The inset here uses half the stroke width; the side points sit 15% of the width in from
        // each edge, e.g. 15 px on a 100 px button.
        float radius = halfSize + getRadius() + 2;
        float width = getWidth();
        float halfW = 0.7f * width;
        float offset = (width - halfW) * 0.5f;
        float outerLeft = (getLeft() + radius);
        float outerTop = (getTop() + radius);
        float outerRight = (getRight() - radius);
        float outerBottom = (getBottom() - radius);
        float innerLeft = (getLeft() + offset);
        float innerRight = (getRight() - offset);
        float centerY = getCenterY();
        float centerX =getCenterX();
        if (pointsLeft) {
            PaintBuilder.drawFourPoints(canvas, skin, innerLeft, centerY, centerX, outerTop, innerRight, centerY, centerX, outerBottom);
        } else {
            PaintBuilder.drawFourPoints(canvas, skin, innerRight, centerY, centerX, outerTop, innerLeft, centerY, centerX, outerBottom);
        }
    }

    private void drawDownChevrons(Canvas canvas, boolean doubled) {

        float margin = halfSize + getRadius() + 2;
        float barThickness = size;
        float barSpacing = 2 * size;
        float leftxRef = getLeft() + margin;
        float yStart = getTop() + margin;
        float xStart = getCenterX();
        // The apex leaves 2 stroke widths below it for a second chevron, 8 px at size 4; a single
        // chevron is shifted down one stroke width instead.
        float yEnd = getBottom() - margin - barSpacing;
        float xEnd = getRight() - margin;
        if (!doubled) {
            yStart += barThickness;
            yEnd += barThickness;
        }

        PaintBuilder.drawThreePoints(canvas, this.skin, leftxRef, yStart, xStart, yEnd, xEnd, yStart);
        if (doubled) {
            PaintBuilder.drawThreePoints(canvas, this.skin, leftxRef, yStart + barSpacing, xStart, yEnd + barSpacing, xEnd, yStart + barSpacing);
        }
    }

    private void drawUpChevrons(Canvas canvas, boolean doubled) {
        float margin = halfSize + getRadius() + 2;
        float d = size;
        float base = 2 * size;
        // Up chevrons are spaced 2 stroke widths apart, or 2.2 when doubled, e.g. 8 or 8.8 px at
        // size 4.
        float stroke = doubled ? (base * 1.1f) : base;
        float minX = getLeft() + margin;
        float minY = getBottom() - margin - stroke;
        float maxX = getCenterX();
        float maxY = getTop() + margin;
        float edgeRight = getRight() - margin;
        float edgeBottom = minY;
        if (!doubled) {
            minY += d;
            maxY += d;
            edgeBottom += d;
        }

        PaintBuilder.drawThreePoints(canvas, this.skin, minX, minY, maxX, maxY, edgeRight, edgeBottom);
        if (doubled) {
            PaintBuilder.drawThreePoints(canvas, skin, minX, minY + stroke, maxX, maxY + stroke, edgeRight, edgeBottom + stroke);
        }
    }

    /**
     * Also restyles the skin to stroked, unfilled and shadowed, with a stroke width equal to the
     * size used in every margin.
     */
    void setStrokeSize(float _boxSize) {
        this.size = _boxSize;
        this.halfSize = 0.5f * _boxSize;
        skin.setFilled(false);
        skin.setStroked(true);
        skin.setShadowed(true);
        skin.setStrokeWidth(this.size);

    }

    void setKind(ArrowKind _kind) {
        this.kind = _kind;
    }

    @Override
    void drawIcon(Canvas canvas) {
        // A null kind, before setKind has run, makes this switch throw NullPointerException.
        switch (this.kind) {
            case UP:
                drawUpChevrons(canvas, false);
                break;
            case UP2:
                drawUpChevrons(canvas, true);
                break;
            case LEFT:
                drawArrow(canvas, true);
                break;
            case RIGHT:
                drawArrow(canvas, false);
                break;
            case DOWN:
                drawDownChevrons(canvas, false);
                break;
            case DOWN2:
                drawDownChevrons(canvas, true);
                break;
            case TURNCW:
                drawArc(canvas, true);
                break;
            case TURNCCW:
                drawArc(canvas, false);
                break;
            default:
                break;
        }


    }


}
