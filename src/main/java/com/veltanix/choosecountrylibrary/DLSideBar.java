/*
 * A vertical index bar that draws a column of letters and turns finger movement into letter
 * selections. Construction reads the letters, colours, sizes and backgrounds from XML attributes,
 * falls back to resource defaults, and builds a LetterDialog from the dialog settings. onDraw
 * splits the height evenly among the letters and draws the selected one bold in the select colour.
 * dispatchTouchEvent maps the touch y to a letter index; each time the index changes it notifies
 * the listener, shows the letter in the dialog and redraws. Lifting or cancelling the touch clears
 * the selection, hides the dialog and makes the background transparent.
 */
package com.veltanix.choosecountrylibrary;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

public class DLSideBar extends View {

    private Paint selectedPaint;
    private Paint textPaint;
    /**
     * Receives each newly selected letter; it may stay null, and the touch code checks for that.
     */
    private OnLetterChangedListener touchListener;

    private Context context;

    /**
     * 侧边栏的字符内容
     */
    private CharSequence[] letters;
    /**
     * 字符颜色值
     */
    private int textColor;

    /**
     * 选中的字符颜色值
     */
    private int selectColor;
    /**
     * 字符大小
     */
    private float textSize;
    /**
     * 侧边栏背景资源文件
     */
    private Drawable background;

    /**
     * 弹出的图框内字符颜色值
     */
    private int dialogTextColor;
    /**
     * 弹出的图框内字符大小
     */
    private float dialogTextSize;
    /**
     * 弹出的图框背景
     */
    private Drawable dialogBackground;

    /**
     * 对话框宽度
     */
    private int dialogWidth;

    /**
     * 对话框高度
     */
    private int dialogHeight;

    /**
     * Index of the letter under the finger, or -1 when there is none. onDraw highlights it, and
     * dispatchTouchEvent compares against it so callbacks fire only when the index changes.
     */
    private int selectedIndex = -1;
    /**
     * Built once at the end of applyAttributes from the dialog fields read there.
     */
    private LetterDialog dialog;

    public DLSideBar(Context context) {
        super(context);
        this.context = context;
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        applyAttributes(null);
    }

    public DLSideBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        applyAttributes(attrs);
    }

    public DLSideBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        applyAttributes(attrs);
    }

    /**
     * Reads every default from resources first, then replaces each one with the XML attribute when
     * it is present. The letters and both drawables fall back only on null, and the letters also
     * on an empty array, because getTextArray and getDrawable take no default argument. attrs is
     * null for the code-only constructor, which yields the defaults throughout.
     */
    private void applyAttributes(@Nullable AttributeSet attrs) {
        Resources resources = getResources();

        CharSequence[] defLetters = resources.getTextArray(R.array.dl_side_bar_def_list);
        int defTextColor = resources.getColor(R.color.default_side_text_color);
        int defSelectColor = resources.getColor(R.color.default_side_text_select_color);
        float defSize = resources.getDimension(R.dimen.default_side_text_size);
        Drawable defBackground = resources.getDrawable(R.drawable.default_side_background);
        int defDialogTextColor = resources.getColor(R.color.default_dialog_text_color);
        float defDialogTextSize = resources.getDimension(R.dimen.default_dialog_text_size);
        Drawable defDialogBackground = resources.getDrawable(R.drawable.default_dialog_text_background);

        int defDialogWidth = resources.getDimensionPixelSize(R.dimen.default_dialog_text_background_width);
        int defDialogHeight = resources.getDimensionPixelSize(R.dimen.default_dialog_text_background_height);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DLSideBar);

        letters = typedArray.getTextArray(R.styleable.DLSideBar_sideTextArray);
        if (null == letters || letters.length <= 0) {
            letters = defLetters;
        }

        textColor = typedArray.getColor(R.styleable.DLSideBar_sideTextColor, defTextColor);
        selectColor = typedArray.getColor(R.styleable.DLSideBar_sideTextSelectColor, defSelectColor);
        textSize = typedArray.getDimension(R.styleable.DLSideBar_sideTextSize, defSize);
        background = typedArray.getDrawable(R.styleable.DLSideBar_sideBackground);

        if (null == background) {
            background = defBackground;
        }

        dialogTextColor = typedArray.getColor(R.styleable.DLSideBar_dialogTextColor, defDialogTextColor);
        dialogTextSize = typedArray.getDimension(R.styleable.DLSideBar_dialogTextSize, defDialogTextSize);
        dialogBackground = typedArray.getDrawable(R.styleable.DLSideBar_dialogTextBackground);
        if (null == dialogBackground) {
            dialogBackground = defDialogBackground;
        }

        dialogWidth = typedArray.getDimensionPixelSize(R.styleable.DLSideBar_dialogTextBackgroundWidth, defDialogWidth);
        dialogHeight = typedArray.getDimensionPixelSize(R.styleable.DLSideBar_dialogTextBackgroundHeight, defDialogHeight);

        // Recycled only after every attribute has been read; reading from a recycled TypedArray
        // throws.
        typedArray.recycle();

        dialog = new LetterDialog(this.context, dialogWidth, dialogHeight, dialogTextColor, dialogTextSize, dialogBackground);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getHeight();
        int width = getWidth();
        // Integer division: with 800 px and 26 letters each slot is 30 px, and the 20 px remainder
        // stays empty at the bottom.
        int singleHeight = height / letters.length;

        // The paints are reconfigured on every draw so the current colour and size fields always
        // apply.
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.DEFAULT);

        selectedPaint.setColor(this.selectColor);
        selectedPaint.setTextSize(textSize);
        selectedPaint.setTypeface(Typeface.DEFAULT);
        selectedPaint.setFakeBoldText(true);

        for (int i = 0; i < letters.length; i++) {

            String letter = letters[i].toString();
            if (i == selectedIndex) {
                float xPos = width / 2f - selectedPaint.measureText(letter) / 2f;
                // y is the text baseline, placed at the bottom of slot i; for example slot 2 with
                // 30 px slots draws at 90.
                float yPos = singleHeight * i + singleHeight;
                canvas.drawText(letter, xPos, yPos, selectedPaint);
            } else {
                // x坐标等于中间-字符串宽度的一半.
                float xPos = width / 2f - textPaint.measureText(letter) / 2f;
                float yPos = singleHeight * i + singleHeight;
                canvas.drawText(letter, xPos, yPos, textPaint);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        int action = event.getAction();
        float y = event.getY();

        int oldSelectIndex = selectedIndex;

        // Maps y to a slot by proportion; for example y=95 on an 800 px bar with 26 letters gives
        // (int)3.0875 = 3. A touch at or below the bottom edge gives an index at or past the
        // letter count, which the range check below filters out.
        int currSelectIndex = (int) (y / getHeight() * letters.length);


        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A transparent drawable replaces the touch background, so the bar shows its
                // background only while it is touched.
                setBackgroundDrawable(new ColorDrawable(0x00000000));
                selectedIndex = -1;
                invalidate();
                if (null != dialog) {
                    dialog.dismissDialog();
                }
                break;
            default:
                // setBackground exists from API 16; on older releases no background is shown
                // during a touch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    setBackground(background);
                }
                // 判断currSelectIndex大于等于0， 并且currSelectIndex小于字符数量.
                // oldSelectIndex != currSelectIndex 表示点击到新的一栏，然后执行绘制.
                if (oldSelectIndex != currSelectIndex) {

                    if (currSelectIndex >= 0 && currSelectIndex < letters.length) {

                        if (null != touchListener) {
                            touchListener.onLetterChanged(letters[currSelectIndex].toString());
                        }

                        if (null != dialog) {
                            dialog.showLetter(letters[currSelectIndex].toString());
                        }

                        // Updated only for an in-range index, so sliding past the ends keeps the
                        // last letter highlighted.
                        selectedIndex = currSelectIndex;
                        invalidate();
                    }
                }
                break;
        }

        // Consuming every event keeps the following move and up events coming to this view.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnLetterChangedListener listener) {
        this.touchListener = listener;
    }


    public interface OnLetterChangedListener {
        void onLetterChanged(String letter);
    }
}
