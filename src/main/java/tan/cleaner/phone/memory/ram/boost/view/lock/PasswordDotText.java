/*
 * Shows password progress as a row of dots instead of text: each typed character fills one dot and
 * the remaining dots are drawn as outlines. The view listens to its own text changes, keeps a copy
 * of the text and redraws. The dot count comes from the stored password length through
 * setPrefType, or directly from setTextSize, and each of these also sets a matching input length
 * limit.
 */
package tan.cleaner.phone.memory.ram.boost.view.lock;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatTextView;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.h.lock.PasswordConfig;

public class PasswordDotText extends AppCompatTextView implements TextWatcher {
    String text = "";
    Paint dotPaint;
    private float density = 0.f;
    private int dotColor = 0;
    private int dotCount;
    private int prefType;

    public PasswordDotText(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray dotColorAttr = context.obtainStyledAttributes(attrs, R.styleable.PasswordDotText);
            if (dotColorAttr != null) {
                // Uses the default color from resources, replaced by the dotColor attribute when
                // it is set.
                dotColor = context.getResources().getColor(R.color.color_FF00C858);
                dotColor = dotColorAttr.getColor(R.styleable.PasswordDotText_dotColor, dotColor);
            }
            if (dotColorAttr != null) dotColorAttr.recycle();
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            // Density scales the 1dp stroke here and the 6dp dot radius used in onDraw.
            this.density = displayMetrics.density;
            this.dotPaint = new Paint();
            this.dotPaint.setStrokeWidth(density * 1.f);
            this.dotPaint.setAntiAlias(true);
            this.dotPaint.setColor(dotColor);
        }
        addTextChangedListener(this);
    }

    private int getPrefLength(Context context) {
        // Length of the stored password for this type, or 0 when none is stored.
        String pwd = new PasswordConfig(context, prefType).password;
        if (pwd != null) return pwd.length();
        return 0;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so the typed characters themselves are never painted.
        float length;
        float dotSpace;

        float width = getWidth();
        float height = getHeight();
        // A count of zero, as when no password is stored, falls back to four dots and keeps that
        // value.
        if (dotCount == 0) dotCount = 4;
        // Each dot gets an equal slot: a width of 400 with 4 dots gives 100px slots centered at
        // 50, 150, 250 and 350.
        dotSpace = width / dotCount;

        length = this.text.length();

        for (int i = 0; i < dotCount; i++) {
            // Dots before the text length are filled and the later ones outlined, so two
            // characters fill the first two of four dots.
            if (i >= length) {
                this.dotPaint.setStyle(Paint.Style.STROKE);
            } else {
                this.dotPaint.setStyle(Paint.Style.FILL);
            }
            canvas.drawCircle((i * dotSpace) + (dotSpace / 2.f), height / 2.f, this.density * 6.f, this.dotPaint);

        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Keeps a String copy of the text for onDraw, then redraws.
        this.text = "" + s;
        invalidate();
    }

    public void setPrefType(int type) {
        prefType = type;

        dotCount = getPrefLength(getContext());
        InputFilter[] inputFilters;
        // With no stored password, input allows 6 characters while dotCount stays 0 until onDraw
        // sets it to 4.
        if (dotCount == 0) {
            inputFilters = new InputFilter[1];
            inputFilters[0] = new InputFilter.LengthFilter(6);
        } else {
            inputFilters = new InputFilter[1];
            inputFilters[0] = new InputFilter.LengthFilter(dotCount);
        }
        setFilters(inputFilters);
    }

    /**
     * Sets the dot count and the input limit, not the font size. An int argument selects this
     * overload over TextView's float setTextSize, and zero is ignored.
     */
    public void setTextSize(int size) {
        if (size != 0) {
            dotCount = size;
            InputFilter[] inputFilters = new InputFilter[1];
            inputFilters[0] = new InputFilter.LengthFilter(dotCount);
            setFilters(inputFilters);
            invalidate();
        }
    }


}
