package com.dallevik.entretiempos.util.helper;

import android.view.View;
import android.view.ViewGroup;

/**
 * Ayudas para las vistas.
 */
public class UIHelper {

    /**
     * Marca como activada (o no) la vista y todas las vistas que contiene, para que sus selectores
     * muestren el estado activado.
     */
    public static void setGroupViewTreeActived(View view, boolean activated) {
        view.setActivated(activated);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setGroupViewTreeActived(group.getChildAt(i), activated);
            }
        }
    }
}
