package com.brinemex.pdfone;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * The action of the Escape key of the print setup dialog: closes the dialog.
 */
class CloseDialogAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private PrintSetupDialog dialog;

	CloseDialogAction(PrintSetupDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Disposing, not hiding, releases the dialog's window; the event itself is not looked at.
	 */
	public void actionPerformed(ActionEvent e) {
		dialog.dispose();
	}
}
