/*
 * Describes one guide-overlay Component for the guideview library, with a fixed anchor, fit
 * position and x/y offsets, and a view inflated from activity_ai_guide.
 */
package com.dratavia.ideallife.view

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.binioter.guideview.Component
import com.dratavia.ideallife.R

class SimpleComponent: Component {



    override fun getAnchor(): Int {
        return 4
    }

    override fun getFitPosition(): Int {
        return 48
    }

    override fun getXOffset(): Int {
        return 50
    }

    override fun getYOffset(): Int {
        return 5
    }

    override fun getView(inflater: LayoutInflater): View {

        // Inflating with a null root means the layout's own root layout params are not applied.
        // The cast throws if that root is not a LinearLayout.
        val ll = inflater.inflate(R.layout.activity_ai_guide,null) as LinearLayout
        // Setting any click listener makes the view clickable, so taps on it are consumed rather
        // than passed through.
        ll.setOnClickListener {
        }
        return ll
    }
}
