package com.bradetro.slots.model;

/**
 * Called by ModalDialog.delete() when a dialog is removed from the stage.
 */
public interface DialogCallbackHandler {

	public void onDialogFinished();
}
