// Stand-in for the DiscreteScrollView library, which no registry here serves: see README.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

/**
 * DiscreteScrollView calls it for every child after each layout and each scroll.
 */
public interface DiscreteScrollItemTransformer {
    /** position: the item's offset from the centre, in items (0 is centred). */
    void transformItem(View item, float position);
}
