/*
 * Single-method callback that passes implementers one int index through onItemSelected.
 */
package com.dalvofen.controller.weight.wheelView;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
