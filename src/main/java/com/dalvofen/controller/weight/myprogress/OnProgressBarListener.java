/*
 * Callback contract: implementers receive a maximum and a current progress value together.
 */
package com.dalvofen.controller.weight.myprogress;

public interface OnProgressBarListener {

    void onProgressChange(int max,int current);
}
