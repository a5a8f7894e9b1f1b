/*
 * Declares a logout method that takes an Android Context and returns nothing.
 */
package com.dallevik.entretiempos.infraestructure.service;

import android.content.Context;

public class GooglePlusService {

    public void logout(Context context){
    }
}
