// Stand-in for the DiscreteScrollView library, which no registry here serves: see README.
package com.yarolegovich.discretescrollview;

/**
 * DiscreteScrollView.setOrientation maps each constant onto the layout manager's direction.
 */
public enum DSVOrientation {
    HORIZONTAL,
    VERTICAL
}
