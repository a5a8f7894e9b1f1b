package com.dallevik.entretiempos.ui.component;

import android.view.View;

/**
 * Drag shadow of a card: the card itself at its own size, held by its centre.
 */
public class CardDragShadowBuilder extends View.DragShadowBuilder {

    public CardDragShadowBuilder(View view) {
        super(view);
    }
}
