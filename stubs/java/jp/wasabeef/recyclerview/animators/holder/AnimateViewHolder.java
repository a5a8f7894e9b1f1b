package jp.wasabeef.recyclerview.animators.holder;

import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Stand-in for recyclerview-animators' AnimateViewHolder (the library is not served): a view
 * holder that runs its own add and remove animations. The item animator calls
 * preAnimateAddImpl before an add, then animateAddImpl or animateRemoveImpl, and finishes the
 * animation when the listener hears onAnimationEnd.
 */
public abstract class AnimateViewHolder extends RecyclerView.ViewHolder {

    public AnimateViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void preAnimateAddImpl();

    public abstract void animateAddImpl(ViewPropertyAnimatorListener listener);

    public abstract void animateRemoveImpl(ViewPropertyAnimatorListener listener);
}
