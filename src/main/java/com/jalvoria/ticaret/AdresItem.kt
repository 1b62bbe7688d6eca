package com.jalvoria.ticaret

import android.view.View
import androidx.constraintlayout.widget.ConstraintSet

/**
 * Connects all four edges of view to the same edges of parentView. Constraints are keyed by id, so
 * both views need ids.
 */
fun ConstraintSet.match(view : View, parentView : View) {
    this.connect(view.id, ConstraintSet.TOP, parentView.id, ConstraintSet.TOP)
    this.connect(view.id, ConstraintSet.START, parentView.id, ConstraintSet.START)
    this.connect(view.id, ConstraintSet.END, parentView.id, ConstraintSet.END)
    this.connect(view.id, ConstraintSet.BOTTOM, parentView.id, ConstraintSet.BOTTOM)
}
