/*
 * Shows typed digits as dots in a row of drawn boxes, never as text. The init block sets the input
 * type, a length filter and the paints for six boxes. initStyle may later change the count,
 * colours and sizes. A text watcher redraws after every edit and calls the finish listener when
 * the length reaches the box count, so the filter and count must stay in step.
 */
package com.welvano.civilServantsTest.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.welvano.civilServantsTest.utils.ScreenRuler

/**
 * A numeric password field drawn as a row of boxes, one "●" per digit typed. When the last box is
 * filled, the finish listener gets the whole password.
 */
class PwdEditText : EditText {
    /**
     * The number of boxes. It also sets the length filter and the length that fires the finish
     * listener.
     */
    private var count = 6
    /**
     * While transparent, onDraw paints no background, and init has already removed the field's own
     * background.
     */
    private var bgColor = Color.TRANSPARENT
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var onTextFinish: ((String) -> Unit)? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    init {
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        filters = arrayOf<InputFilter>(InputFilter.LengthFilter(count))
        isCursorVisible = false
        isLongClickable = false
        background = null
        borderPaint.style = Paint.Style.STROKE
        borderPaint.color = Color.GRAY
        borderPaint.strokeWidth = ScreenRuler.dp2Px(context, 1f).toFloat()
        dotPaint.color = Color.BLACK
        dotPaint.textAlign = Paint.Align.CENTER
        dotPaint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20f, resources.displayMetrics)
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                invalidate()
                // The label reads the view's box count. The check is equality, so deleting the
                // last digit and typing it again fires the listener a second time.
                if (s != null && s.length == this@PwdEditText.count) {
                    onTextFinish?.invoke(s.toString())
                }
            }
        })
    }

    /**
     * Colours are resource ids. borderWidth is in dp and textSize, the size of the "●" marks, in sp.
     */
    fun initStyle(bgColorRes: Int, count: Int, borderWidth: Float, borderColorRes: Int, textColorRes: Int, textSize: Int) {
        this.count = count
        filters = arrayOf<InputFilter>(InputFilter.LengthFilter(count))
        bgColor = ContextCompat.getColor(context, bgColorRes)
        borderPaint.color = ContextCompat.getColor(context, borderColorRes)
        // Converted from dp by density and never thinner than 1 px: 0.5 dp at density 1.5 gives
        // 0.75, which becomes 1.
        borderPaint.strokeWidth = Math.max(1f, borderWidth * resources.displayMetrics.density)
        dotPaint.color = ContextCompat.getColor(context, textColorRes)
        dotPaint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat(), resources.displayMetrics)
        invalidate()
    }

    // Focuses the field and opens the number keyboard.
    fun setFocus() {
        isFocusable = true
        isFocusableInTouchMode = true
        requestFocus()
        // Posted so the keyboard request runs on a later pass of the UI thread, after the focus
        // request.
        post {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    fun setOnTextFinishListener(listener: (String) -> Unit) {
        onTextFinish = listener
    }

    override fun onDraw(canvas: Canvas) {
        val half = borderPaint.strokeWidth / 2
        // The stroke takes half its width on each side and the boxes share the rest: 606 px wide
        // with a 6 px stroke and six boxes gives 100 px per box.
        val boxWidth = (width - borderPaint.strokeWidth) / count
        if (bgColor != Color.TRANSPARENT) canvas.drawColor(bgColor)
        canvas.drawRect(half, half, width - half, height - half, borderPaint)
        for (i in 1 until count) {
            val x = half + boxWidth * i
            canvas.drawLine(x, 0f, x, height.toFloat(), borderPaint)
        }
        // Ascent is negative, so this centres each dot vertically on the view's middle.
        val baseline = height / 2f - (dotPaint.descent() + dotPaint.ascent()) / 2
        val typed = text?.length ?: 0
        // Capped at count, so text left over from a larger count draws no dots outside the boxes.
        for (i in 0 until Math.min(typed, count)) {
            canvas.drawText("●", half + boxWidth * i + boxWidth / 2, baseline, dotPaint)
        }
    }
}
