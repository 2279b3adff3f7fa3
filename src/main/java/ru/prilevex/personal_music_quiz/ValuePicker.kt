/*
 * Builds a labelled row from a layout, takes its label, limits, defaults and display mode from
 * resources whose names are built from the key, and restores the saved value from the activity's
 * preferences. In this class, value changes go through applyValues, which saves the values,
 * notifies the listener and redraws the value text. Tapping the value opens a range-bar dialog
 * when there is no array resource and a choice dialog otherwise. Both dialogs pass their result
 * back to applyValues when they are dismissed.
 */
package ru.prilevex.personal_music_quiz

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A labelled setting whose limits, default and display mode come from resources named after key,
 * with the current value kept in the activity's private preferences under key and key+"2".
 */
class ValuePicker @JvmOverloads constructor(key: String, context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : LinearLayout(context, attrs, defStyle)
{
    var roman: Boolean
    var firstValue: Int
    var secondValue: Int
    val res: Resources
    private var valueListener: OnValueChangedListener? = null
    var max: Int
    var min: Int
    private val label: TextView
    private val valueView: TextView
    var list: Array<CharSequence>?
    private var single: Boolean
    private val prefs: SharedPreferences
    var key: String = key

    private val packageName: String = context.packageName

    init {
        firstValue = -1
        secondValue = -1
        res = context.getResources()
        single = true
        View.inflate(context, R.layout.kupet, this)
        tag = key
        label = findViewById<TextView>(R.id.opis)
        label.text = res.getString(
                    res.getIdentifier(key, "string", packageName))
        valueView = findViewById<TextView>(R.id.znach)
        valueView.setOnClickListener(ValueClickHandler(context))
        // The constructor needs an Activity context, because the preferences come from this cast.
        prefs = (context as Activity).getPreferences(Context.MODE_PRIVATE)
        // Settings are described by resources named after the key: "<key>2" marks a range setting
        val id2 = res.getIdentifier(key+"2", "integer", packageName)
        if (id2 == 0) {
            val b = res.getIdentifier(key, "bool", packageName)
            // The bool resource decides the display mode only when there is no "<key>2" integer.
            // If it is missing, the mode is single.
            single = if (b != 0) res.getBoolean(b) else true
            if (!single) {
                val paintText = label.getTextSize()
                // Multi-select text is drawn smaller than the label, for example 24px label text
                // gives 20px.
                valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, paintText / 1.2f)
            }
            roman = false
        } else {
            val b = res.getIdentifier(key, "bool", packageName)
            // For range settings, the same bool resource sets roman instead of single.
            roman = if (b == 0) false else res.getBoolean(b)
        }
        val arrId = res.getIdentifier(key, "array", packageName)
        list = if (arrId != 0) res.getTextArray(arrId) else null
        val id1 = res.getIdentifier(key, "integer", packageName)
        val defaultValue = if (id1 == 0) 0 else res.getInteger(id1)
        val defaultSecondValue = if (id2 == 0) -1 else res.getInteger(id2)
        // Stored values win over resource defaults; firstValue and secondValue start at -1 so this
        // first call never returns early and always fills the view.
        applyValues(prefs.getInt(key, defaultValue), prefs.getInt(key+"2", defaultSecondValue))
        val id1p = res.getIdentifier(key+"p", "integer", packageName)
        // With default 10 and "<key>p" 5 and no "<key>m", max is 15 and min is 5. Without
        // "<key>p", max equals the default and min is the "<key>2" default, or -1 if that is
        // missing.
        max = defaultValue + if (id1p == 0) 0 else res.getInteger(id1p)
        if (id1p != 0) {
            val id1m = res.getIdentifier(key + "m", "integer", packageName)
            val mValue = res.getInteger(id1p)
            min = defaultValue - if (id1m != 0) res.getInteger(id1m) else mValue
        } else {
            min = defaultSecondValue
        }
    }

    fun applyValues(value: Int, secondValue: Int = -1) {
        // A call with -1 never matches a stored second value, so on a range setting it always
        // writes and notifies. The old second value is kept.
        if (value == this.firstValue && secondValue == this.secondValue) return
        if (secondValue != -1) {
            prefs.edit().putInt(key+"2", secondValue).apply()
            this.secondValue = secondValue
        }
        prefs.edit().putInt(key, value).apply()
        // The listener runs before firstValue is updated, so reading firstValue inside the callback
        // still gives the previous value.
        valueListener?.onValueChanged(value, this.secondValue)
        this.firstValue = value
        valueView.text = if (single) {
            // firstValue must be a valid index into list when a list exists.
            val v = list?.get(this.firstValue) ?: this.firstValue.toString()
            var vv = "$v ${'\u25BC'}"
            // With second value 3 and value 7, the text becomes "3-7" followed by the marker.
            if (this.secondValue != -1) vv = "${this.secondValue}-$vv"
            vv
        } else {
            // multi-select: the value is a bitmask of the chosen list items
            list?.mapIndexed { index, s -> if ((value shr index) and 1 != 0) s else null }
                    ?.filterNotNull()?.joinToString()
        }
    }

    fun setSingle(single: Boolean) {
        this.single = single
    }

    fun setOnValueChanged(l: OnValueChangedListener) {
        valueListener = l
    }

    fun setTextColor(color: Int) {
        label.setTextColor(color)
        valueView.setTextColor(color)
    }

    fun setValue(value: Int) {
        applyValues(value, -1)
    }

    interface OnValueChangedListener {
        fun onValueChanged(newVal: Int, newSecondVal: Int)
    }

    /**
     * Reads the outer min, max and current values each time it is clicked, so the dialog reflects
     * the latest state.
     */
    private inner class ValueClickHandler(val context: Context) : View.OnClickListener {

        override fun onClick(v: View) {
            val dialog: BaseDialog
            if (list == null) {
                dialog = BaseDialog(context)
                val slider = RangeBar(context)
                slider.setListener(object : RangeBar.OnRangeBarChangeListener {
                    override fun onStartTracking(bar: RangeBar) {}

                    override fun onValueChanged(bar: RangeBar, left: Int, right: Int) {
                        val s = res.getString(
                                res.getIdentifier(key, "string", packageName))
                        // Slider indexes are offsets from min, so with min 5 a right index of 3
                        // shows 8.
                        val l = if (secondValue == -1) "${right+min}"
                                else "${left+min}-${right+min}"
                        dialog.setMessage("$s $l")
                    }

                    override fun onStopTracking(bar: RangeBar) {}

                })
                slider.setTickCount(max - min)
                slider.setFixedMin(secondValue == -1)
                slider.setRightIndex(firstValue - min)
                slider.setLeftIndex(secondValue - min)
                // Converts indexes back by adding min. The left index is used only when a second
                // value exists.
                dialog.setOnDismissListener { applyValues(slider.getRightIndex()+min
                    , if (secondValue != -1) slider.getLeftIndex()+min else -1) }
                dialog.setCustomView(slider)
            } else {
                // list is non-null in this branch. The dismissed choice is stored as a single
                // value.
                val choiceDialog = ChoiceDialog(firstValue, list!!, context)
                choiceDialog.setOnDismissListener { applyValues(choiceDialog.selectedIndex, -1) }
                dialog = choiceDialog
            }
            dialog.show()
        }
    }
}
