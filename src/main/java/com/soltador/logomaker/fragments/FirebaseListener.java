/*
 * Callback that delivers a loaded list of items, or signals failure.
 */
package com.soltador.logomaker.fragments;

import java.util.ArrayList;

public interface FirebaseListener<T> {

    public void onComplete(ArrayList<T> data);

    public void onError();
}
