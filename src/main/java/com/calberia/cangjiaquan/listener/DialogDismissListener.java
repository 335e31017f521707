/*
 * Callback reporting a dialog event by its type and which button was clicked.
 */
package com.calberia.cangjiaquan.listener;

public interface DialogDismissListener {

	void onDialogEvents(int dialogEventType,int whichClick);
}
