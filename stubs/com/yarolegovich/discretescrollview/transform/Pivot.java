// Stand-in for the DiscreteScrollView library, which no registry here serves: see README.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

/**
 * Each constant puts the pivot at ordinal()/2 of the view's size, so CENTER on a 200 px view gives
 * 100.
 */
public class Pivot {

    public enum X {
        LEFT, CENTER, RIGHT;

        void apply(View view) {
            view.setPivotX(view.getWidth() * ordinal() / 2f);
        }
    }

    public enum Y {
        TOP, CENTER, BOTTOM;

        void apply(View view) {
            view.setPivotY(view.getHeight() * ordinal() / 2f);
        }
    }
}
