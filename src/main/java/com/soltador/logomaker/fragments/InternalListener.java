/*
 * A click listener that also receives each new search text.
 */
package com.soltador.logomaker.fragments;

import android.view.View;

interface InternalListener extends View.OnClickListener{
    void onSearchTextChanged(String text);
}
