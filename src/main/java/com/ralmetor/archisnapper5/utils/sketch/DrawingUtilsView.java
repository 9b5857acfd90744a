package com.ralmetor.archisnapper5.utils.sketch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.ManagerSharedPreferences;
import com.ralmetor.archisnapper5.utils.sketch.objects.DrawingUtilsArrow;
import com.ralmetor.archisnapper5.utils.sketch.objects.DrawingUtilsCircle;
import com.ralmetor.archisnapper5.utils.sketch.objects.DrawingUtilsLine;
import com.ralmetor.archisnapper5.utils.sketch.objects.DrawingUtilsPath;
import com.ralmetor.archisnapper5.utils.sketch.objects.DrawingUtilsSquare;
import com.ralmetor.archisnapper5.utils.sketch.objects.DrawingUtilsText;

import java.util.ArrayList;

/**
 * A view that implements the drawing surface. Normally it supports free-hand drawing mode, but can
 * be changed to other modes, such as figure drawing or text writing on the canvas.
 */
public class DrawingUtilsView extends AppCompatImageView {

    /** Edit (drawing) modes */
    public static final int EDIT_SHAPE_SKETCH = 0;
    /**
     * These values are persisted as the paint tool and stored in modesList, so renumbering them
     * changes the meaning of saved values.
     */
    public static final int EDIT_SHAPE_CIRCLE = 1;
    public static final int EDIT_SHAPE_SQUARE = 2;
    public static final int EDIT_SHAPE_EXISTING = 3;
    public static final int EDIT_SHAPE_LINE = 4;
    public static final int EDIT_SHAPE_TEXT = 5;
    public static final int EDIT_SHAPE_ARROW = 6;

    /** Compress quality */
    public static final int COMPRESS_QUALITY = 100;

    /** Minimal movement to detect as a new motion event */
    private static final float TOUCH_TOLERANCE = 4;

    /** Current motion point coordinates */
    private float mX, mY;

    /** Path along which a text item is drawn */
    private Path mTextPath;

    /** Current paint settings */
    public int currentColor;
    public int currentMode;
    public float currentThickness;

    /** A list of all motion events to re-draw on screen */
    private final ArrayList<DrawingUtilsPath> paths = new ArrayList<>();
    private final ArrayList<DrawingUtilsPath> undonePaths = new ArrayList<>();
    private final ArrayList<DrawingUtilsLine> lines = new ArrayList<>();
    private final ArrayList<DrawingUtilsLine> undoneLines = new ArrayList<>();
    private final ArrayList<DrawingUtilsCircle> circles = new ArrayList<>();
    private final ArrayList<DrawingUtilsCircle> undoneCircles = new ArrayList<>();
    private final ArrayList<DrawingUtilsSquare> squares = new ArrayList<>();
    private final ArrayList<DrawingUtilsSquare> undoneSquares = new ArrayList<>();
    private final ArrayList<DrawingUtilsText> texts = new ArrayList<>();
    private final ArrayList<DrawingUtilsText> undoneTexts = new ArrayList<>();
    private final ArrayList<DrawingUtilsArrow> arrows = new ArrayList<>();
    private final ArrayList<DrawingUtilsArrow> undoneArrows = new ArrayList<>();

    /** A list of modes per item, to support the undo feature */
    private final ArrayList<Integer> modesList = new ArrayList<>();
    private final ArrayList<Integer> undoneModesList = new ArrayList<>();

    /** Paint settings */
    private Paint mPaint;

    /** A "path item" to handle the input events to the draw/re-draw event */
    private DrawingUtilsPath mPath;

    /** A line object to handle the line function */
    private DrawingUtilsLine mLine;

    /** A circle object to handle the circle function */
    private DrawingUtilsCircle mCircle;
    private DrawingUtilsCircle mEditingCircle;

    /** A rectangle/square object to handle the square function */
    private DrawingUtilsSquare mSquare;
    private DrawingUtilsSquare mEditingSquare;

    /** A text item to handle the text function */
    private DrawingUtilsText mText;

    /** An arrow object to handle the arrow function */
    private DrawingUtilsArrow mArrow;

    /** Text that is set for the text mode */
    private CharSequence textModeText;

    /** Scaled image width and height */
    public int scaledW = 0, scaledH = 0;

    /** Global X and Y offsets */
    public int globalX = 0, globalY = 0;

    /**
     * Constructor method
     * @param c : the activity context
     * @param attr : the attributes for the canvas
     */
    public DrawingUtilsView(Context c, AttributeSet attr) {
        super(c, attr);

        this.textModeText = c.getString(R.string.text_dialog_default_text);
        initView();
    }

    /** Initialize the variables and paint state */
    protected void initView() {
        // initialize with shared preferences
        this.currentColor = ManagerSharedPreferences.getPaintColor();
        // Tool, color and brush size were persisted by setMode, setColor and setThickness, so a
        // new view starts with the last used settings.
        this.currentMode = ManagerSharedPreferences.getPaintTool();
        this.currentThickness = ManagerSharedPreferences.getPaintBrushSize();

        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setDrawingCacheEnabled(true);

        // Initialize the paint settings
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(this.currentColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(this.currentThickness);

        // Create a new path item for drawing
        mPath = new DrawingUtilsPath(this.currentColor, this.currentThickness);

        // Add the path item to the list
        this.paths.add(mPath);

        // Reset the text path
        this.mTextPath = new Path();
    }

    /** Called when the view should render its content */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateImageBounds();

        // trim the canvas
        canvas.clipRect(this.globalX, this.globalY,
                this.globalX + this.scaledW, this.globalY + this.scaledH);

        // draw paths
        for (DrawingUtilsPath p : paths) {
            // mPaint is shared by all items, so each item's own color and width are set before it
            // is drawn.
            mPaint.setColor(p.color);
            mPaint.setStrokeWidth(p.thickness);
            canvas.drawPath(p, mPaint);
        }

        // draw lines
        for(DrawingUtilsLine l : lines) {
            mPaint.setColor(l.color);
            mPaint.setStrokeWidth(l.thickness);
            canvas.drawLine(l.x1, l.y1, l.x2, l.y2, mPaint);
        }

        // draw arrow
        for(DrawingUtilsArrow a : arrows) {
            a.draw(canvas, mPaint);
        }

        // draw circles
        for(DrawingUtilsCircle cir : circles) {
            mPaint.setColor(cir.color);
            mPaint.setStrokeWidth(cir.thickness);
            canvas.drawCircle(cir.x, cir.y, cir.radius, mPaint);
        }

        // draw squares
        for(DrawingUtilsSquare sq : squares) {
            mPaint.setColor(sq.color);
            mPaint.setStrokeWidth(sq.thickness);
            canvas.drawRect(sq.left, sq.top, sq.right, sq.bottom, mPaint);
        }

        // draw texts
        for(DrawingUtilsText t : texts) {
            mPaint.setColor(t.color);
            mPaint.setStrokeWidth(t.thickness);

            mTextPath.reset();
            mTextPath.moveTo(t.x1, t.y1);
            mTextPath.lineTo(t.x2, t.y2);

            float x = t.x2 - t.x1;
            float y = t.y2 - t.y1;
            float dist = (float) Math.sqrt(x*x + y*y);

            // Text size is recomputed every frame from the current path length. A zero-length path
            // gives size 0.
            setTextSizeForWidth(mPaint, dist, t.text.toString());

            canvas.drawTextOnPath(t.text.toString(), mTextPath, 0.0F,0.0F, mPaint);
        }

    }

    /**
     * Scales the text so its measured width equals desiredWidth. At the 48 px test size a word
     * measuring 240 px wide, drawn along a 120 px path, gets size 48 * 120 / 240 = 24. The text
     * must have a non-zero measured width.
     */
    private static void setTextSizeForWidth(Paint paint, float desiredWidth, String text) {
        // Pick a reasonably large value for the test. Larger values produce
        // more accurate results, but may cause problems with hardware
        // acceleration.
        final float testTextSize = 48f;
        paint.setTextSize(testTextSize);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);

        // Calculate the desired size as a proportion of our testTextSize.
        float desiredTextSize = testTextSize * desiredWidth / bounds.width();

        // Set the paint for that size.
        paint.setTextSize(desiredTextSize);
    }

    /**
     * Scribble mode, user creates a free-hand line on the canvas
     * Pick a new position on the canvas when the screen is touched
     * @param x : x coordinate of the new position
     * @param y : y coordinate of the new position
     */
    private void touch_start(float x, float y) {
        switch(currentMode) {
            case EDIT_SHAPE_SKETCH:
                // initialize a new path for free-hand scribbling
                mPath = new DrawingUtilsPath(currentColor, currentThickness);
                mPath.reset();
                mPath.moveTo(x, y);
                mX = x;
                mY = y;
                this.paths.add(mPath);

                // add item to stack
                modesList.add(currentMode);
                // Drawing a new item discards the redo history.
                undoneModesList.clear();
                break;

            case EDIT_SHAPE_LINE:
                mLine = new DrawingUtilsLine(x, y, x, y, currentColor, currentThickness);
                mX = x;
                mY = y;
                this.lines.add(mLine);

                // add item to stack
                modesList.add(currentMode);
                undoneModesList.clear();
                break;

            case EDIT_SHAPE_CIRCLE:
                // Starts with radius 50 so a tap without dragging still leaves a visible circle.
                // The square below starts at 50 x 50 for the same reason.
                mCircle = new DrawingUtilsCircle(x, y, 50, currentColor, currentThickness);
                mX = x;
                mY = y;
                this.circles.add(mCircle);

                // add item to stack
                modesList.add(currentMode);
                undoneModesList.clear();
                break;

            case EDIT_SHAPE_ARROW:
                mArrow = new DrawingUtilsArrow(x, y, x, y, currentColor, currentThickness);
                mX = x;
                mY = y;
                this.arrows.add(mArrow);

                // add item to stack
                modesList.add(currentMode);
                undoneModesList.clear();
                break;

            case EDIT_SHAPE_SQUARE:
                mSquare = new DrawingUtilsSquare(x, y, x+50, y+50, currentColor, currentThickness);
                mX = x;
                mY = y;
                this.squares.add(mSquare);

                // add item to stack
                modesList.add(currentMode);
                undoneModesList.clear();
                break;

            // Moving an existing shape pushes nothing onto modesList, so undo and redo never
            // revert a move.
            case EDIT_SHAPE_EXISTING:

                // Cleared on every press so that a tap on empty space does not drag the shape
                // picked by the previous gesture.
                this.mEditingCircle = null;
                this.mEditingSquare = null;
                // shape mode, try to find the topmost existing shape under the current position
                for(int i = this.circles.size() - 1; i >= 0; i--) {
                    DrawingUtilsCircle cir = this.circles.get(i);
                    float dx = cir.x - x;
                    float dy = cir.y - y;
                    if(Math.sqrt(dx*dx + dy*dy) < cir.radius) {
                        mEditingCircle = cir;
                        break;
                    }
                }

                if(this.mEditingCircle == null) {
                    for(int i = this.squares.size() - 1; i >= 0; i--) {
                        DrawingUtilsSquare sq = this.squares.get(i);
                        if(sq.left < x && x < sq.right && sq.top < y && y < sq.bottom) {
                            mEditingSquare = sq;
                            break;
                        }
                    }
                }
                break;

            case EDIT_SHAPE_TEXT:
                mX = x;
                mY = y;
                mText = new DrawingUtilsText(this.textModeText, x, y, x, y, currentColor, currentThickness);
                this.texts.add(mText);

                // add item to stack
                modesList.add(currentMode);
                undoneModesList.clear();
                break;
        }
    }

    /**
     * Moving the pointer on the canvas to a new position.
     * In scribble mode, adds the new position to the current free-drawing line.
     * In other modes, changes the location of the current figure that is drawn on the screen.
     * @param x : current x position
     * @param y : current y position
     */
    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);

        // Moves under 4 px on both axes are ignored. Only sketch mode advances mX/mY. The shape
        // modes keep the press point as the fixed anchor.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            switch (currentMode) {
                case EDIT_SHAPE_SKETCH:
                    // add new segment to the path
                    mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                    mX = x;
                    mY = y;
                    break;

                case EDIT_SHAPE_LINE:
                    mLine = new DrawingUtilsLine(mX, mY, x, y, currentColor, currentThickness);
                    // Replaces the item added in touch_start. This relies on it still being the
                    // last element of the list.
                    this.lines.remove(this.lines.size()-1);
                    this.lines.add(mLine);
                    break;

                case EDIT_SHAPE_CIRCLE:
                    // The radius is the distance from the press point. Pressing at (100,100) and
                    // moving to (103,104) gives dx 3, dy 4, radius 5.
                    float dist = (float) Math.hypot(dx, dy);
                    mCircle = new DrawingUtilsCircle(mX, mY, dist, currentColor, currentThickness);
                    this.circles.remove(this.circles.size()-1);
                    this.circles.add(mCircle);
                    break;

                case EDIT_SHAPE_SQUARE:
                    // Normalizes so left <= right and top <= bottom whatever the drag direction,
                    // which the hit test in touch_start requires. Dragging from (200,150) to
                    // (120,90) gives left 120, top 90, right 200, bottom 150.
                    float right = mX > x ? mX : x;
                    float bottom = mY > y ? mY : y;
                    float left = mX > x ? x : mX;
                    float top = mY > y ? y : mY;
                    mSquare = new DrawingUtilsSquare(left, top, right, bottom, currentColor, currentThickness);
                    this.squares.remove(this.squares.size()-1);
                    this.squares.add(mSquare);
                    break;

                case EDIT_SHAPE_EXISTING:
                    if(this.mEditingCircle != null) {
                        // The circle's centre jumps to the finger position.
                        this.mEditingCircle.x = x;
                        this.mEditingCircle.y = y;
                    }
                    if(this.mEditingSquare != null) {
                        // Re-centres the square on the finger and keeps its size. An 80 px wide
                        // square with the finger at x 300 gets left 260 and right 340.
                        float sq_width = this.mEditingSquare.right - this.mEditingSquare.left;
                        float sq_height = this.mEditingSquare.bottom - this.mEditingSquare.top;
                        this.mEditingSquare.left = x - sq_width/2;
                        this.mEditingSquare.right = x + sq_width/2;
                        this.mEditingSquare.top = y - sq_height/2;
                        this.mEditingSquare.bottom = y + sq_height/2;
                    }
                    break;

                case EDIT_SHAPE_TEXT:
                    // Only x2 follows the finger, so y2 stays at the press y and the text runs
                    // horizontally. Dragging left makes x2 < x1, and the text is then laid out
                    // right to left.
                    mText.x2 = x;
                    // Same object, re-added so it stays last in the list.
                    this.texts.remove(this.texts.size()-1);
                    this.texts.add(mText);
                    break;

                case EDIT_SHAPE_ARROW:
                    mArrow = new DrawingUtilsArrow(mX, mY, x, y, currentColor, currentThickness);
                    this.arrows.remove(this.arrows.size()-1);
                    this.arrows.add(mArrow);
                    break;
            }
        }
    }

    /**
     * Undo an action; pop elements from the main content-array (like lines)
     * and put them into the undo-array (like undoneLines)
     */
    public void undoOrRedoAction(boolean isUndo) {
        // determine which action should be used
        ArrayList<Integer> lastModesOfAction;

        if(isUndo) {
            // undo button was clicked -> undo actions are stored in modesList
            lastModesOfAction = this.modesList;
        } else {
            // redo button was clicked -> redo actions are stored in undoneModesList
            lastModesOfAction = this.undoneModesList;
        }

        if(lastModesOfAction.size() > 0) {
            // Pops the mode, then moves the last item of that mode's list to its undone list. Redo
            // reverses this. Because both sides push the mode onto the opposite stack, undo and
            // redo can alternate indefinitely.
            int modeToUndoOrRedo = lastModesOfAction.remove(lastModesOfAction.size() - 1);

            // EDIT_SHAPE_EXISTING never reaches this stack, so it has no case here.
            switch (modeToUndoOrRedo) {
                case EDIT_SHAPE_SKETCH:
                    if(isUndo) {
                        this.undonePaths.add(this.paths.remove(this.paths.size()-1));
                        undoneModesList.add(modeToUndoOrRedo);
                    } else {
                        this.paths.add(this.undonePaths.remove(this.undonePaths.size()-1));
                        this.modesList.add(modeToUndoOrRedo);
                    }
                    break;

                case EDIT_SHAPE_CIRCLE:
                    if(isUndo) {
                        this.undoneCircles.add(this.circles.remove(this.circles.size()-1));
                        undoneModesList.add(modeToUndoOrRedo);
                    } else {
                        this.circles.add(this.undoneCircles.remove(this.undoneCircles.size()-1));
                        this.modesList.add(modeToUndoOrRedo);
                    }
                    break;

                case EDIT_SHAPE_SQUARE:
                    if(isUndo) {
                        this.undoneSquares.add(this.squares.remove(this.squares.size()-1));
                        undoneModesList.add(modeToUndoOrRedo);
                    } else {
                        this.squares.add(this.undoneSquares.remove(this.undoneSquares.size()-1));
                        this.modesList.add(modeToUndoOrRedo);
                    }
                    break;

                case EDIT_SHAPE_LINE:
                    if(isUndo) {
                        this.undoneLines.add(this.lines.remove(this.lines.size()-1));
                        undoneModesList.add(modeToUndoOrRedo);
                    } else {
                        this.lines.add(this.undoneLines.remove(this.undoneLines.size()-1));
                        this.modesList.add(modeToUndoOrRedo);
                    }
                    break;

                case EDIT_SHAPE_TEXT:
                    if(isUndo) {
                        this.undoneTexts.add(this.texts.remove(this.texts.size()-1));
                        undoneModesList.add(modeToUndoOrRedo);
                    } else {
                        this.texts.add(this.undoneTexts.remove(this.undoneTexts.size()-1));
                        this.modesList.add(modeToUndoOrRedo);
                    }
                    break;

                case EDIT_SHAPE_ARROW:
                    if(isUndo) {
                        this.undoneArrows.add(this.arrows.remove(this.arrows.size()-1));
                        undoneModesList.add(modeToUndoOrRedo);
                    } else {
                        this.arrows.add(this.undoneArrows.remove(this.undoneArrows.size()-1));
                        this.modesList.add(modeToUndoOrRedo);
                    }
                    break;
            }

            invalidate();
        }
        else {
            if(isUndo) {
                // Shown when the undo stack is empty. The redo message below covers an empty redo
                // stack.
                Toast.makeText(this.getContext(), R.string.picture_edit_action_undo_unavailable, Toast.LENGTH_LONG).show();
            }
            else {
                Toast.makeText(this.getContext(), R.string.picture_edit_action_redo_unavailable, Toast.LENGTH_LONG).show();
            }
        }
    }

    public void onClickUndo() {
        undoOrRedoAction(true);
    }

    public void onClickRedo() {
        undoOrRedoAction(false);
    }

    /** Perform an action when a touch event is dispatched */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        // Get the current position of the motion event
        float x = event.getX();
        float y = event.getY();

        // getAction() is not masked, so multi-touch pointer events carry the pointer index and
        // match none of these cases.
        switch (event.getAction()) {

            // A pressed gesture has started, the motion contains the initial starting location.
            case MotionEvent.ACTION_DOWN:
                // Start drawing a new path item
                touch_start(x, y);
                invalidate();
                break;

            // A change has happened during a press gesture (between ACTION_DOWN and ACTION_UP).
            case MotionEvent.ACTION_MOVE:
                // Add the new position to the current path item
                touch_move(x, y);
                invalidate();
                break;

            // A pressed gesture has finished.
            case MotionEvent.ACTION_UP:
                invalidate();
                break;
        }

        // Always consumes the event. Without this the view would not receive the following MOVE
        // and UP events.
        return true;
    }

    /**
     * Set a new color for the paint
     * @param color : new color for the drawing paint
     **/
    public void setColor(int color) {
        // Affects only items drawn from now on. Each existing item keeps its own color.
        this.mPaint.setColor(color);
        currentColor = color;
        ManagerSharedPreferences.setPaintColor(color);
    }

    /**
     * Set a new thickness for the paint
     * @param amount : paint's new thickness
     **/
    public void setThickness(int amount) {
        this.mPaint.setStrokeWidth(amount);
        currentThickness = amount;
        ManagerSharedPreferences.setPaintBrushSize(amount);
    }

    /**
     * Set a drawing mode
     * @param mode : new drawing mode for the application
     */
    public void setMode(int mode) {
        ManagerSharedPreferences.setPaintTool(mode);
        currentMode = mode;
    }

    /** Set the text string to write on the canvas
     *  @param t : string to write on the canvas when the text mode is in use
     */
    public void setTextModeText(CharSequence t) {
        this.textModeText = t;
    }

    public CharSequence getTextModeText() {
        return this.textModeText;
    }

    /**
     * This method is called to get the size of the image to know
     * where the canvas will start and where it will end
     **/
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateImageBounds();
    }

    /** Reads the image offsets and scaled size from the current image matrix */
    private void updateImageBounds() {
        //The image state
        float[] f = new float[9];
        Matrix m = this.getImageMatrix();
        m.getValues(f);

        // Extract the scales from the matrix
        final float scaleX = f[Matrix.MSCALE_X];
        final float scaleY = f[Matrix.MSCALE_Y];

        // Image-matrix translation gives the image's top-left inside the view. Negative offsets,
        // which occur when the image overflows the view, are clamped to 0.
        this.globalX = (int) f[Matrix.MTRANS_X];
        this.globalY = (int) f[Matrix. MTRANS_Y];
        this.globalX = (this.globalX < 0) ? 0 : this.globalX;
        this.globalY = (this.globalY < 0) ? 0 : this.globalY;

        // Get the drawable (could also get the bitmap behind the drawable and getWidth/getHeight)
        final Drawable d = this.getDrawable();
        // Without a drawable, the previous scaled size is kept.
        if (d != null) {
            final int origW = d.getIntrinsicWidth();
            final int origH = d.getIntrinsicHeight();

            // Calculate the actual dimensions
            this.scaledW = Math.round(origW * scaleX);
            this.scaledH = Math.round(origH * scaleY);
        }
    }
}
