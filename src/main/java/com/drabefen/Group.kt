/*
 * A ConstraintLayout group whose enabled state also reaches every view it references, so the views
 * it names can be switched on or off together.
 */
package com.drabefen

import android.content.Context
import android.util.AttributeSet
import android.view.ViewParent
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Propagates the enabled state to all views referenced by this group
 */
class Group @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : androidx.constraintlayout.widget.Group(context, attrs, defStyleAttr) {

    /**
     * Only works when the parent is a ConstraintLayout; mIds and mCount hold the referenced view
     * ids, which are looked up in that parent.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        (parent as? ConstraintLayout)?.apply {
            (0 until mCount).forEach { index ->
                getViewById(mIds[index]).isEnabled = enabled
            }
        }
    }

}
