/*
 * Callbacks reporting that a card's insert or delete animation has finished.
 */
package com.dallevik.entretiempos.util.helper;

public interface ICardAnimationListener {
    void onInsertAnimationEnd();
    void onDeleteAnimationEnd();
}
