/*
 * Click callback carrying the dialog, the chosen button index and a view.
 */
package com.dalvofen.controller.interfaces;

import android.content.DialogInterface;
import android.view.View;

public interface OnClickListener {
    void onClick(DialogInterface dialogInterface,int which,View view);
}
