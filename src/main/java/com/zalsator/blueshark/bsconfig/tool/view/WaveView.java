/*
 * Draws a rectangle filled to a percentage by two scrolling waves made of quadratic curves,
 * painting the back layer first and the front layer over it. The first measure pass builds one
 * shared list of nine points spanning two view widths. Each draw bends a path through those
 * points, shifts it right by that layer's offset and up by the progress share of the height, then
 * closes it along the bottom edge. Each draw also posts a delayed message whose handler advances
 * both offsets and invalidates, so drawing and ticking drive each other until progress reaches
 * 100.
 */
package com.zalsator.blueshark.bsconfig.tool.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.zalsator.blueshark.R;

import java.util.ArrayList;
import java.util.List;

public class WaveView extends View {
    /**
     * Milliseconds between an onDraw and the next offset step, so about 20 steps a second.
     */
    private int refreshDelay = 50;
    /**
     * 控件宽度
     */
    private int viewWidth;
    /**
     * 控件高度
     */
    private int viewHeight;
    /**
     * 控件显示的进度
     */
    private int progress;
    /**
     * Pixels added to each offset per step; at 50 ms the front layer scrolls 120 px/s and the back
     * one 60 px/s, so the layers drift apart.
     */
    private int frontSpeed = 6;
    private int backSpeed = 3;
    /**
     * Cleared by setmProgress when progress is 100; advance then stops calling invalidate, which
     * ends the draw/tick cycle until something else invalidates.
     */
    private boolean animating = true;
    private int waterLevelY;

    private Paint wavePaint;
    private Paint wave2Paint;
    private Paint borderPaint;
    private Paint bitmapPaint;
    private Paint textPaint;
    private Path wavePath;
    private Path wave2Path;
    private int waveColor;
    private int wave2Color;
    private int waveHeight;
    private List<Point> wavePoints;
    /**
     * Horizontal shifts of each layer, kept in [0, measuredWidth) by advance.
     */
    private int frontOffset;
    private int backOffset;
    private int measuredWidth;
    private int strokeWidth;
    private RectF borderRect;
    private boolean initialized;
    private Bitmap backgroundBitmap;
    private Context context;

    private void advance() {
        frontOffset += frontSpeed;
        // Wrapping at one view width shows no jump because the points repeat their shape every
        // measuredWidth (points 0 to 4 make one full cycle). The span from -width to +width still
        // covers the view for any offset in that range.
        if (frontOffset >= measuredWidth) {
            frontOffset = 0;
        }
        backOffset += backSpeed;
        if (backOffset >= measuredWidth) {
            backOffset = 0;
        }

        if (animating) {
            invalidate();
        }
    }

    /**
     * Built without a Looper, so messages run on the thread that created the view; it runs advance
     * when the delayed message from onDraw arrives.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            advance();
        }
    };

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet atrrs) {
        this(context, atrrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        strokeWidth = 4;
        waveHeight = 10;
        initialized = false;
        // Colors must be read before initPaints, which copies them into the paints.
        readAttributes(context, attrs, defStyleAttr);
        initPaints();
    }

    private int measureCount = 0;

    private void initPaints() {
        measureCount = 0;
        wavePoints = new ArrayList<>();

        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);
        wavePaint.setColor(waveColor);
        wavePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        wave2Paint = new Paint();
        wave2Paint.setAntiAlias(true);
        wave2Paint.setColor(wave2Color);
        wave2Paint.setStyle(Paint.Style.FILL_AND_STROKE);
        wavePath = new Path();
        wave2Path = new Path();

        textPaint = new Paint();
        textPaint.setColor(Color.RED);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(48);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(waveColor);
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderRect = new RectF(strokeWidth / 2, strokeWidth / 2, viewWidth - strokeWidth / 2, viewHeight - strokeWidth / 2);

        bitmapPaint = new Paint();
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.battery_info_bg_ic);
    }


    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.WaveView, defStyleAttr, 0);
        waveColor = typedArray.getColor(R.styleable.WaveView_waveFrontColor, Color.RED);
        wave2Color = typedArray.getColor(R.styleable.WaveView_waveRearColor, Color.RED);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureCount++;
        // Geometry is taken only once, on the first measure pass; later size changes do not
        // rebuild the points or the stored size.
        if (!initialized && measureCount > 0) {
            viewHeight = getMeasuredHeight();
            viewWidth = getMeasuredWidth();
            //起始水位在底部
            waterLevelY = viewHeight;
            // Example: height 200 and progress 40 give 200 * 60 / 100 = 120.
            waterLevelY = viewHeight * (100 - progress) / 100;
            if (waterLevelY < 0) {
                waterLevelY = 0;
            }
            measuredWidth = getMeasuredWidth();
            // Nine points sit a quarter width apart. Their y cycles through baseline, baseline +
            // waveHeight, baseline, baseline - waveHeight, so odd points act as control points and
            // even points lie on the baseline. The baseline starts at the bottom edge and onDraw
            // lifts it.
            for (int i = 0; i < 9; i++) {
                int y;
                switch (i % 4) {
                    case 0:
                        y = viewHeight;
                        break;
                    case 1:
                        y = viewHeight + waveHeight;
                        break;
                    case 2:
                        y = viewHeight;
                        break;
                    case 3:
                        y = viewHeight - waveHeight;
                        break;
                    default:
                        y = 0;
                        break;
                }
                // With width 400, i = 0, 4 and 8 give x = -400, 0 and 400.
                Point point = new Point(-measuredWidth + measuredWidth * i / 4, y);
                wavePoints.add(point);
            }
            initialized = true;
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        wave2Path.reset();
        // Subtracting viewHeight * progress / 100 raises the whole wave: height 200 and progress
        // 40 put the baseline at y 120, with crests at 110 and troughs at 130 for waveHeight 10.
        wave2Path.moveTo(wavePoints.get(0).x + backOffset, wavePoints.get(0).y - (viewHeight * progress) / 100);
        int i;
        // Steps i = 0, 2, 4, 6: each quadTo uses the odd point as control and the next even point
        // as end, giving four half-waves, and the loop leaves i at 8, the last point.
        for (i = 0; i < wavePoints.size() - 2; i += 2) {
            wave2Path.quadTo(
                    wavePoints.get(i + 1).x + backOffset, wavePoints.get(i + 1).y - (viewHeight * progress) / 100,
                    wavePoints.get(i + 2).x + backOffset, wavePoints.get(i + 2).y - (viewHeight * progress) / 100
            );
        }
        // Drops to the bottom edge under the last point and returns under the first, so close()
        // fills everything beneath the curve.
        wave2Path.lineTo(wavePoints.get(i).x + backOffset, viewHeight);
        wave2Path.lineTo(wavePoints.get(0).x + backOffset, viewHeight);
        wave2Path.close();
        canvas.drawPath(wave2Path, wave2Paint);
        // The front layer repeats the same shape with frontOffset and is drawn second so it covers
        // the back one.
        wavePath.reset();
        wavePath.moveTo(wavePoints.get(0).x + frontOffset, wavePoints.get(0).y - (viewHeight * progress) / 100);
        for (i = 0; i < wavePoints.size() - 2; i += 2) {
            wavePath.quadTo(
                    wavePoints.get(i + 1).x + frontOffset, wavePoints.get(i + 1).y - (viewHeight * progress) / 100,
                    wavePoints.get(i + 2).x + frontOffset, wavePoints.get(i + 2).y - (viewHeight * progress) / 100
            );
        }
        wavePath.lineTo(wavePoints.get(i).x + frontOffset, viewHeight);
        wavePath.lineTo(wavePoints.get(0).x + frontOffset, viewHeight);
        wavePath.close();
        canvas.drawPath(wavePath, wavePaint);
        // Schedules the next step; since advance only redraws while animating, this message is
        // what keeps the animation going.
        handler.sendEmptyMessageDelayed(0, refreshDelay);
    }

    /**
     * A value of 100 puts the baseline at the top edge and stops the animation; any other value
     * restarts it through the invalidate below.
     */
    public void setmProgress(int mProgress) {
        this.progress = mProgress;
        waterLevelY = viewHeight * (100 - progress) / 100;
        animating = progress != 100;
        invalidate();
    }

    public void setWaveHeight(int height) {
        this.waveHeight = height;
        // Only the odd control points change: indices 1 and 5 go below the baseline, 3 and 7
        // above. Before the first measure the list is empty, but onMeasure then builds the points
        // from the stored waveHeight.
        for (int i = 1; i < wavePoints.size(); i += 2) {
            wavePoints.get(i).y = (i % 4 == 1) ? viewHeight + waveHeight : viewHeight - waveHeight;
        }
        invalidate();
    }

    /**
     * Alias that forwards to setWaveHeight.
     */
    public void setmWaveHeight(int height) {
        setWaveHeight(height);
    }

    public void setmWaveColor(int mWaveColor) {
        this.waveColor = mWaveColor;
        // The paint holds its own copy of the color from initPaints, so it must be updated as
        // well.
        wavePaint.setColor(waveColor);
        invalidate();
    }

    public void setmWave2Color(int mWave2Color) {
        this.wave2Color = mWave2Color;
        wave2Paint.setColor(wave2Color);
        invalidate();
    }
}
