/*
 * Builds a Swing print setup window over a PdfPrinter, shows it, and writes each choice back to
 * that printer and its settings object. Each constructor calls initializeDialog. It builds the
 * whole component tree through lazily created getters, loads the current settings into the
 * controls with initializeComponentsValues, and only then shows the window, so for a modal dialog
 * the constructor returns only after the dialog is disposed. Combo boxes, radio buttons and check
 * boxes all report to itemStateChanged, which passes each change on to the printer at once. Text
 * fields are checked and stored by one shared FieldVerifier when focus leaves them.
 * actionPerformed starts printing on OK and only disposes the window on Cancel.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfCCITT4DecodeFilter;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterJob;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.Vector;

import javax.print.PrintService;
import javax.print.attribute.standard.MediaTray;
import javax.print.attribute.standard.SheetCollate;
import javax.print.attribute.standard.Sides;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/** A print setup dialog
 */

class PrintSetupDialog extends JDialog implements ItemListener, ActionListener, CaretListener
{
	/**
	 * Enabled only while the copy count is two or more. caretUpdate, the copies branch of the
	 * verifier and initializeComponentsValues all switch it, and its own item events set collated
	 * or uncollated sheets on the printer.
	 */
	private JCheckBox collateCheckBox;
	/**
	 * Shows and accepts the top margin in the unit held by marginUnit. The verifier stores what is
	 * typed through setTopMargin and restores the printer's value when the text cannot be used.
	 */
	private JTextField topMarginField;
	private JPanel pageRangePanel = null;
	private JPanel optionsPanel = null;
	/**
	 * Margin unit chooser built from unitNames. itemStateChanged turns indices 0, 1 and 2 into
	 * unit codes 1, 4 and 3, and initializeComponentsValues turns them back.
	 */
	private JComboBox unitComboBox;
	private JPanel rootPanel = null;
	private JRadioButton portraitButton = null;
	private JPanel pageRangeOptionsPanel = null;
	private JPanel buttonPanel = null;
	/**
	 * Its items run parallel to trayValues, so the selected index is used directly as an index
	 * into that array.
	 */
	private JComboBox trayComboBox;
	private JButton cancelButton = null;
	private JCheckBox autoRotateCheckBox = null;
	private JPanel printOptionsPanel = null;
	private JLabel heightLabel;
	private JTextField rightMarginField;
	/**
	 * Created only after initializeComponentsValues has picked the starting button, and it then
	 * keeps allPagesButton and pageRangeButton mutually exclusive.
	 */
	private ButtonGroup rangeButtonGroup = null;
	private JButton okButton = null;
	private JPanel pageSizePanel = null;
	/**
	 * A name's position is the page-size code. itemStateChanged passes the selected index straight
	 * to printer.setPageSize, and initializeComponentsValues picks the entry at
	 * settings.getPaperSize(), so reordering entries changes which size is printed. Index 8 is the
	 * entry that turns on the custom width and height fields.
	 */
	String[] paperSizeNames = new String[] { PdfPagePresentation.g(""), PdfTextFormatter.g(""),
			PdfPagePresentation.g(""), PdfTextFormatter.g(""),
			PdfPagePresentation.g(""), PdfTextFormatter.g(""),
			PdfPagePresentation.g(""), "",
			PrintDialogLabels.getString (PdfTextFormatter.g("")),
			PdfPagePresentation.g(""), PdfTextFormatter.g(""),
			PdfPagePresentation.g(""), PdfTextFormatter.g(""),
			PdfPagePresentation.g(""), PdfTextFormatter.g(""),
			PdfPagePresentation.g(""), PdfTextFormatter.g(""),
			PdfPagePresentation.g(""), PdfTextFormatter.g(""),
			PdfPagePresentation.g(""), PdfTextFormatter.g(""),
			PdfPagePresentation.g(""), PdfTextFormatter.g(""),
			PdfPagePresentation.g(""), PdfTextFormatter.g(""), PdfPagePresentation.g(""),
			PdfTextFormatter.g(""), PdfPagePresentation.g(""),
			PdfTextFormatter.g(""), PdfPagePresentation.g(""),
			PdfTextFormatter.g(""), PdfPagePresentation.g(""),
			PdfTextFormatter.g(""), PdfPagePresentation.g(""),
			PdfTextFormatter.g(""), PdfPagePresentation.g(""),
			PdfTextFormatter.g(""), PdfPagePresentation.g(""),
			PdfTextFormatter.g(""),
			PdfPagePresentation.g(""),
			PdfTextFormatter.g(""),
			PdfPagePresentation.g(""), PdfTextFormatter.g(""),
			PdfPagePresentation.g(""), PdfTextFormatter.g(""),
			PdfPagePresentation.g(""),
			PdfTextFormatter.g(""),
			PdfPagePresentation.g(""),
			PdfTextFormatter.g(""),
			PdfPagePresentation.g(""),
			PdfTextFormatter.g(""),
			PdfPagePresentation.g(""),
			PdfTextFormatter.g(""),
			PdfPagePresentation.g(""),
			PdfTextFormatter.g(""),
			PdfPagePresentation.g(""),
			PdfTextFormatter.g(""),
			PdfPagePresentation.g(""),
			PdfTextFormatter.g(""),
			PdfPagePresentation.g(""),
			PdfTextFormatter.g(""),
			PdfPagePresentation.g(""),
			PdfTextFormatter.g(""),
			PdfPagePresentation.g(""),
			PdfTextFormatter.g(""),
			PdfPagePresentation.g(""),
			PdfTextFormatter.g(""),
			PdfPagePresentation.g(""), PdfTextFormatter.g(""),
			PdfPagePresentation.g(""),
			PdfTextFormatter.g(""),
			PdfPagePresentation.g("") };
	private JRadioButton pageRangeButton = null;
	private JTextField bottomMarginField;
	private JTextField customWidthField = null;
	/**
	 * Display names in the same order as trayValues; the two arrays must stay the same length and
	 * order.
	 */
	private String[] trayNames;
	private JComboBox customUnitComboBox = null;
	private JRadioButton allPagesButton = null;
	private JTextField customHeightField = null;
	private JPanel copiesDetailPanel = null;
	private JLabel customSizeLabel;
	private JPanel printerPanel = null;
	private JPanel marginsPanel;
	private JPanel copiesGroupPanel = null;
	private JLabel pageDimensionsLabel;
	/**
	 * Its selected index is stored as it is through setSubsetPageRange, so the order of its items
	 * is part of the settings.
	 */
	private JComboBox subsetComboBox = null;
	/**
	 * Unit code for the custom width and height. It starts at 1 to match customUnitComboBox index
	 * 0, is set to 1, 4 or 3 for indices 0, 1 and 2, and is read by updatePageDimensionFields and
	 * setCustomPageUnit.
	 */
	private int customUnitCode = 1;
	private JComboBox paperSizeComboBox = null;
	private ButtonGroup orientationGroup = null;
	/**
	 * Shared item list for both unit combo boxes. Its order must match the index-to-code mapping
	 * 0→1, 1→4, 2→3 used in itemStateChanged and initializeComponentsValues.
	 */
	String[] unitNames = new String[] { PrintDialogLabels.getString (PdfTextFormatter.g("")),
										PrintDialogLabels.getString (PdfPagePresentation.g("")),
										PrintDialogLabels.getString (PdfTextFormatter.g("")) };
	private JLabel widthLabel;
	/**
	 * Print side values in the same order as sidesNames, indexed by the sides combo box selection.
	 */
	private Sides[] sidesValues;
	private JPanel orientationPanel = null;
	/**
	 * Unit code used to show and parse margins. It starts at 1, is reloaded from
	 * settings.marginUnit during initialization, and is changed by the margin unit combo box.
	 */
	private int marginUnit = 1;
	private JTextField copiesField = null;
	/**
	 * Filled only in getTrayPanel. initializeComponentsValues loops over it, so the printer panel
	 * must already have been built.
	 */
	private MediaTray[] trayValues;
	private JTextField pageRangeField = null;
	/**
	 * Receives every change as soon as it is made, either directly or through its settings field.
	 * Cancel only disposes the dialog and makes no call to undo the setter calls already made.
	 */
	protected PdfPrinter printer;
	private JPanel paperSizePanel = null;
	private JPanel layoutPanel = null;
	private JLabel pageSizeLabel;
	private JCheckBox reverseCheckBox = null;
	/**
	 * One verifier shared by every text field. Whichever getter runs first creates it, and its
	 * verify method tells the fields apart by reference.
	 */
	private FieldVerifier numericVerifier;
	private JComboBox printerComboBox = null;
	/**
	 * Its selected index goes unchanged to setPageScale.
	 */
	private JComboBox scaleComboBox = null;
	private static final long serialVersionUID = 1L;
	private JLabel unitLabel;
	private JPanel scalePanel = null;
	private String[] sidesNames;
	private JPanel subsetPanel = null;
	/**
	 * Print side chooser. It is disabled whenever the chosen pages add up to a single page,
	 * because choosing sides has no effect then.
	 */
	private JComboBox sidesComboBox;
	private JTextField leftMarginField;
	private JCheckBox printToFileCheckBox;
	private JRadioButton landscapeButton = null;

	/** the dialog constructor
	 * @param mainWindow An object of type Frame
	 * @param isModal the window style for this dialog
	 * @param pdfPrinter main Printing object passed in
	 * @exception com.brinemex.pdfone.PdfException 
	 */
	PrintSetupDialog (Frame mainWindow, boolean isModal, PdfPrinter pdfPrinter) throws PdfException
	{
		super(mainWindow, isModal);
		// Must be assigned before initializeDialog, because getPrinterComboBox and
		// initializeComponentsValues read from the printer while the dialog is being built.
		printer = pdfPrinter;

		// Also makes the dialog visible. For a modal dialog this call does not return until the
		// dialog is disposed.
		initializeDialog ();
	}

	/** the dialog constructor
	 * @param owner An object of type Dialog
	 * @param isModal the window style for this dialog
	 * @param pdfPrinter main Printing object passed in
	 * @exception com.brinemex.pdfone.PdfException 
	 */
	PrintSetupDialog (Dialog owner, boolean isModal, PdfPrinter pdfPrinter) throws PdfException
	{
		// Same setup as the Frame constructor, but with a Dialog owner.
		super(owner, isModal);
		printer = pdfPrinter;

		initializeDialog ();
	}

	/** set up main dialog
	 * @throws PdfException 
	 */
	private void initializeDialog () throws PdfException
	{	
		// The fixed size is used both for setSize and for the centering math. For example, a
		// 1920×1080 screen places the top-left corner at (660, 315).
		int dWidth = 600;
		int dHeight = 450;
	
		this.setSize (dWidth, dHeight);
		this.setResizable (false);
		this.setTitle (PrintDialogLabels.getString (PdfTextFormatter.g("")));
		// getRootPanel builds every control and panel through the getters.
		// initializeComponentsValues uses those fields directly, so it has to come after this
		// line.
		this.setContentPane (getRootPanel());
		// Loading the values changes selections, and that fires itemStateChanged, which writes
		// them back to the printer. The listeners are already attached at this point.
		initializeComponentsValues ();

		// Center on screen
		this.setLocation ((Toolkit.getDefaultToolkit ().getScreenSize ().width - dWidth) / 2,
				(Toolkit.getDefaultToolkit ().getScreenSize ().height - dHeight) / 2);
		
		// Close the dialog on Escape
		KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke (KeyEvent.VK_ESCAPE, 0, false);
		// Escape pressed in any focused component inside the dialog is mapped to an action key.
		this.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(escapeKeyStroke, PdfPagePresentation.g(""));
		// This action-map key must equal the input-map key on the line above, or Escape never
		// reaches CloseDialogAction.
		this.getRootPane().getActionMap().put (PdfTextFormatter.g(""), new CloseDialogAction(this));
		
		// Closing from the title bar disposes the dialog, the same way Cancel and Escape do.
		this.setDefaultCloseOperation (JDialog.DISPOSE_ON_CLOSE);
		
		// Shown last, because a modal dialog blocks here. Anything placed after this line would
		// run only after the dialog closes.
		this.setVisible (true);
	}

	/**
	 * This method initializes rootPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */    
	private JPanel getRootPanel()
	{
		// Built once. Later calls return the same panel, and that is why the getters can be called
		// again without making duplicate components.
		if (rootPanel == null)
		{
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.gridx = 0;
			constraints.weightx = 0.0D;
			constraints.gridy = 0;
			rootPanel = new JPanel ();
			rootPanel.setLayout (new GridBagLayout ());
			// The root holds a single cell containing the options panel.
			rootPanel.add (getOptionsPanel(), constraints);
		}

		return rootPanel;
	}
	    
	/**
	 * This method initializes optionsPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */    
	private JPanel getOptionsPanel()
	{
		// Stacks three rows: print options at row 0, page range and copies at row 1, and the
		// OK/Cancel buttons at row 2.
		if (optionsPanel == null)
		{
			GridBagConstraints buttonPanelConstraints = new GridBagConstraints();
			buttonPanelConstraints.gridx = 0;
			buttonPanelConstraints.gridy = 2;
			buttonPanelConstraints.insets = new Insets(2,2,2,2);
			GridBagConstraints layoutPanelConstraints = new GridBagConstraints();
			layoutPanelConstraints.gridx = 0;
			layoutPanelConstraints.gridy = 1;
			// Fill BOTH lets the two bordered groups stretch to the width of the widest row.
			layoutPanelConstraints.fill = GridBagConstraints.BOTH;
			layoutPanelConstraints.insets = new Insets(2,2,2,2);
			GridBagConstraints printOptionsPanelConstraints = new GridBagConstraints();
			printOptionsPanelConstraints.gridx = 0;
			printOptionsPanelConstraints.gridy = 0;
			printOptionsPanelConstraints.fill = GridBagConstraints.BOTH;
			printOptionsPanelConstraints.insets = new Insets(2,2,2,2);
			optionsPanel = new JPanel();
			optionsPanel.setLayout (new GridBagLayout ());
			optionsPanel.add (getPrintOptionsPanel (), printOptionsPanelConstraints);
			optionsPanel.add (getLayoutPanel (), layoutPanelConstraints);
			optionsPanel.add (getButtonPanel (), buttonPanelConstraints);
		}
		return optionsPanel;
	}

	/**
	 * This method initializes printOptionsPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */    
	private JPanel getPrintOptionsPanel()
	{
		// Six rows top to bottom: printer and tray, paper size, custom size, margins, orientation,
		// and print-to-file.
		if (printOptionsPanel == null)
		{
			GridBagConstraints printToFileConstraints = new GridBagConstraints();
			printToFileConstraints.gridx = 0;
			printToFileConstraints.anchor = GridBagConstraints.WEST;
			printToFileConstraints.insets = new Insets(2,2,2,2);
			printToFileConstraints.gridy = 5;
			GridBagConstraints orientationPanelConstraints = new GridBagConstraints();
			orientationPanelConstraints.gridx = 0;
			orientationPanelConstraints.anchor = GridBagConstraints.WEST;
			orientationPanelConstraints.insets = new Insets(2,2,2,2);
			orientationPanelConstraints.gridy = 4;
			GridBagConstraints marginsPanelConstraints = new GridBagConstraints();
			marginsPanelConstraints.gridx = 0;
			marginsPanelConstraints.anchor = GridBagConstraints.WEST;
			marginsPanelConstraints.insets = new Insets(2,2,2,2);
			marginsPanelConstraints.gridy = 3;
			GridBagConstraints paperSizePanelConstraints = new GridBagConstraints();
			paperSizePanelConstraints.gridx = 0;
			paperSizePanelConstraints.anchor = GridBagConstraints.WEST;
			paperSizePanelConstraints.insets = new Insets(2,2,2,2);
			paperSizePanelConstraints.gridy = 2;
			GridBagConstraints pageSizePanelConstraints = new GridBagConstraints();
			pageSizePanelConstraints.gridx = 0;
			pageSizePanelConstraints.anchor = GridBagConstraints.WEST;
			pageSizePanelConstraints.insets = new Insets(2,2,2,2);
			pageSizePanelConstraints.gridy = 1;
			GridBagConstraints printerPanelConstraints = new GridBagConstraints();
			printerPanelConstraints.gridx = 0;
			printerPanelConstraints.anchor = GridBagConstraints.WEST;
			printerPanelConstraints.insets = new Insets(2,2,2,2);
			printerPanelConstraints.gridy = 0;
			printOptionsPanel = new JPanel();
			printOptionsPanel.setLayout (new GridBagLayout ());
			printOptionsPanel.setBorder (BorderFactory.createTitledBorder (PrintDialogLabels.getString (PdfTextFormatter.g(""))));
			printOptionsPanel.add (getPrinterPanel(), printerPanelConstraints);
			// Creates pageSizeLabel and pageDimensionsLabel.
			printOptionsPanel.add (getPageSizePanel (), pageSizePanelConstraints);
			// Creates the custom-size labels and fields. disableCustomPageSizeFields and
			// enableCustomPageSizeFields touch components from both this panel and the previous
			// one, so they can run only after both lines.
			printOptionsPanel.add (getPaperSizePanel (), paperSizePanelConstraints);
			printOptionsPanel.add (getMarginsPanel (), marginsPanelConstraints);
			printOptionsPanel.add (getOrientationPanel (), orientationPanelConstraints);
			printOptionsPanel.add (getPrintToFileCheckBox (), printToFileConstraints);
		}
		return printOptionsPanel;
	}

	/**
	 * This method initializes the media tray combo box	
	 * 	
	 * @return javax.swing.JComboBox	
	 */    
	private JComboBox getTrayPanel()
	{	
		if (trayComboBox == null)
		{	
			// The order here defines what each combo index means. itemStateChanged sends
			// trayValues[selectedIndex] to the printer, and initializeComponentsValues finds the
			// index of the printer's current tray in the same array.
			trayValues = new MediaTray[] {MediaTray.TOP, MediaTray.MIDDLE, MediaTray.BOTTOM, MediaTray.ENVELOPE, MediaTray.MANUAL,
									MediaTray.LARGE_CAPACITY, MediaTray.MAIN, MediaTray.SIDE};
			trayNames = new String[] {PrintDialogLabels.getString (PdfPagePresentation.g("")),
									PrintDialogLabels.getString (PdfTextFormatter.g("")),
									PrintDialogLabels.getString (PdfPagePresentation.g("")),
									PrintDialogLabels.getString (PdfTextFormatter.g("")),
									PrintDialogLabels.getString (PdfPagePresentation.g("")),
									PrintDialogLabels.getString (PdfTextFormatter.g("")),
									PrintDialogLabels.getString (PdfPagePresentation.g("")),
									PrintDialogLabels.getString (PdfTextFormatter.g(""))};
			// A new JComboBox selects its first item. The listener is added after construction, so
			// building it fires no tray change.
			trayComboBox = new JComboBox (trayNames);
			trayComboBox.addItemListener (this);		
		}
		return trayComboBox;
	}
	
	/**
	 * This method initializes orientationPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */    
	private JPanel getOrientationPanel()
	{	
		if (orientationPanel == null)
		{
			// Places the label at column 0, landscape at column 1 and portrait at column 2, all in
			// one row.
			GridBagConstraints portraitButtonConstraints = new GridBagConstraints();
			portraitButtonConstraints.gridx = 2;
			portraitButtonConstraints.insets = new Insets (2,2,2,2);
			portraitButtonConstraints.gridy = 0;
			GridBagConstraints landscapeButtonConstraints = new GridBagConstraints();
			landscapeButtonConstraints.gridx = 1;
			landscapeButtonConstraints.insets = new Insets (2,2,2,2);
			landscapeButtonConstraints.gridy = 0;
			GridBagConstraints orientationLabelConstraints = new GridBagConstraints();
			orientationLabelConstraints.gridx = 0;
			orientationLabelConstraints.insets = new Insets (2,2,2,2);
			orientationLabelConstraints.gridy = 0;
			JLabel orientationLabel = new JLabel ();
			orientationLabel.setText (PrintDialogLabels.getString (PdfPagePresentation.g("")));
			orientationPanel = new JPanel ();
			orientationPanel.setLayout (new GridBagLayout ());
			orientationPanel.add (orientationLabel, orientationLabelConstraints);
			orientationPanel.add (getLandscapeButton (), landscapeButtonConstraints);
			orientationPanel.add (getPortraitButton (), portraitButtonConstraints);
		}
			
		return orientationPanel;
	}

	/**
	 * This method initializes landscapeButton.
	 * 	
	 * @return javax.swing.JRadioButton	
	 */    
	private JRadioButton getLandscapeButton()
	{
		if (landscapeButton == null)
		{
			landscapeButton = new JRadioButton ();
			landscapeButton.setText (PrintDialogLabels.getString (PdfPagePresentation.g("")));
			// When selected, itemStateChanged sets printer orientation 1.
			landscapeButton.addItemListener (this);
		}

		return landscapeButton;
	}

	/**
	 * This method initializes portraitButton.	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */    
	private JRadioButton getPortraitButton()
	{
		if (portraitButton == null)
		{
			portraitButton = new JRadioButton ();
			portraitButton.setText (PrintDialogLabels.getString (PdfPagePresentation.g("")));
			// When selected, itemStateChanged sets printer orientation 2.
			portraitButton.addItemListener (this);
		}

		return portraitButton;
	}

	/**
	 * This method initializes allPagesButton.	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */    
	private JRadioButton getAllPagesButton()
	{
		if (allPagesButton == null)
		{
			allPagesButton = new JRadioButton ();
			allPagesButton.setText (PrintDialogLabels.getString (PdfPagePresentation.g("")));
			// When selected, itemStateChanged rewrites the page range to cover the whole document
			// and disables the range field.
			allPagesButton.addItemListener (this);
		}

		return allPagesButton;
	}

	/**
	 * This method initializes pageRangeButton.	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */    
	private JRadioButton getPageRangeButton()
	{
		if (pageRangeButton == null)
		{
			pageRangeButton = new JRadioButton ();
			pageRangeButton.setText (PrintDialogLabels.getString (PdfTextFormatter.g("")));
			// When selected, itemStateChanged enables the range field and fills it with the stored
			// range.
			pageRangeButton.addItemListener (this);
		}

		return pageRangeButton;
	}

	/**
	 * This method initializes pageRangeField.	
	 * 	
	 * @return javax.swing.JTextField	
	 */    
	private JTextField getPageRangeField()
	{
		if (pageRangeField == null)
		{
			pageRangeField = new JTextField ();
			// The shared verifier is created lazily by whichever field getter runs first.
			if(numericVerifier == null)
			{
				numericVerifier = new FieldVerifier();
			}
			// The range text is accepted only when settings.getPages returns a non-empty list for
			// it.
			pageRangeField.setInputVerifier (numericVerifier);
		}

		return pageRangeField;
	}

	/**
	 * Disables the custom page size fields.
	 */    
	private void disableCustomPageSizeFields ()
	{
		// pageSizeLabel describes a predefined size, so it is turned on while the custom controls
		// are turned off. This is the mirror of enableCustomPageSizeFields.
		pageSizeLabel.setEnabled(true);
		
		customWidthField.setEnabled(false);
		customHeightField.setEnabled(false);
		customUnitComboBox.setEnabled(false);
		customSizeLabel.setEnabled(false);
		widthLabel.setEnabled(false);
		heightLabel.setEnabled(false);
		unitLabel.setEnabled(false);
	}

	/**
	 * Enables the custom page size fields.
	 */    
	private void enableCustomPageSizeFields ()
	{
		// Used when the paper size index is 8, both from itemStateChanged and at startup.
		customWidthField.setEnabled(true);
		customHeightField.setEnabled(true);
		customUnitComboBox.setEnabled(true);
		pageSizeLabel.setEnabled(false);
		customSizeLabel.setEnabled(true);
		widthLabel.setEnabled(true);
		heightLabel.setEnabled(true);
		unitLabel.setEnabled(true);
		// Puts the cursor in the width field so the user can type at once. It only takes effect
		// once the window is showing.
		customWidthField.requestFocusInWindow();
	}
	
	@Override
	public void caretUpdate(CaretEvent e)
	{
		if (e.getSource () == copiesField)
		{
			
		}

		// Runs on every caret move or text change in the copies field, including setText during
		// initialization. collateCheckBox must therefore exist before any text is set.
		String copies = copiesField.getText ().trim ();

		// Empty text leaves the collate box as it is.
		if (!copies.equals(""))
		{
			int copies1;
			try
			{
				// parseInt accepts only plain integers. Text such as 2.5 returns here, and the
				// checkbox waits for the verifier, which truncates that value to 2.
				copies1 = Integer.parseInt (copies);
			}
			catch (NumberFormatException nfe)
			{
				return; // the field's verifier reports it when the field loses focus
			}
			
			// For example, 3 enables the collate box. 1 or 0 disables and clears it, and clearing
			// it fires the collate listener, which sets uncollated sheets.
			if (copies1 > 1)
			{
				collateCheckBox.setEnabled (true);
			}
			else
			{
				collateCheckBox.setEnabled (false);
				collateCheckBox.setSelected (false);
			}
		}
		
	}
	
	/**
	 * This method initializes buttonPanel.	
	 * 
	 * @return javax.swing.JPanel	
	 */    
	private JPanel getButtonPanel()
	{
		if (buttonPanel == null)
		{
			// OK goes in column 0 and Cancel in column 1 of a single row.
			GridBagConstraints cancelButtonConstraints = new GridBagConstraints();
			cancelButtonConstraints.gridx = 1;
			cancelButtonConstraints.insets = new Insets(2,2,2,2);
			cancelButtonConstraints.gridy = 0;
			GridBagConstraints okButtonConstraints = new GridBagConstraints();
			okButtonConstraints.gridx = 0;
			okButtonConstraints.insets = new Insets(2,2,2,2);
			okButtonConstraints.gridy = 0;
			buttonPanel = new JPanel();
			buttonPanel.setLayout (new GridBagLayout ());
			buttonPanel.add (getOkButton (), okButtonConstraints);
			buttonPanel.add (getCancelButton (), cancelButtonConstraints);
		}
		return buttonPanel;
	}

	/**
	 * This method initializes okButton.
	 * 	
	 * @return javax.swing.JButton	
	 */    
	private JButton getOkButton()
	{
		if (okButton == null)
		{
			okButton = new JButton ();
			okButton.setText (PrintDialogLabels.getString (PdfTextFormatter.g("")));
			// With Swing's default focus-target verification, clicking OK first runs the verifier
			// of the field that has focus. A typed but uncommitted value is therefore checked and
			// stored before actionPerformed runs.
			okButton.addActionListener (this);
		}

		return okButton;
	}

	/**
	 * This method initializes cancelButton.
	 * 	
	 * @return javax.swing.JButton	
	 */    
	private JButton getCancelButton()
	{
		if (cancelButton == null)
		{
			cancelButton = new JButton ();
			cancelButton.setText (PrintDialogLabels.getString (PdfPagePresentation.g("")));
			// Cancel only disposes the dialog. It reverts none of the settings already written.
			cancelButton.addActionListener (this);
		}

		return cancelButton;
	}

	/**
	 * This method initializes scalePanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */    
	private JPanel getScalePanel()
	{
		if (scalePanel == null)
		{
			// The scale label goes in column 0 and the combo box, aligned west, in column 1.
			GridBagConstraints comboBoxConstraints = new GridBagConstraints();
			comboBoxConstraints.gridy = 0;
			comboBoxConstraints.anchor = GridBagConstraints.WEST;
			comboBoxConstraints.insets = new Insets (2,2,2,2);
			comboBoxConstraints.gridx = 1;
			GridBagConstraints scaleLabelConstraints = new GridBagConstraints();
			scaleLabelConstraints.gridx = 0;
			scaleLabelConstraints.insets = new Insets (2,2,2,2);
			scaleLabelConstraints.gridy = 0;
			JLabel scaleLabel = new JLabel ();
			scaleLabel.setText (PrintDialogLabels.getString (PdfPagePresentation.g("")));
			scalePanel = new JPanel ();
			scalePanel.setLayout (new GridBagLayout ());
			scalePanel.add (scaleLabel, scaleLabelConstraints);
			scalePanel.add (getScaleComboBox (), comboBoxConstraints);
		}

		return scalePanel;
	}

	/** This method initializes subsetPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */    
	private JPanel getSubsetPanel()
	{
		if (subsetPanel == null)
		{
			// Same two-column layout as the scale panel, for the page subset choice.
			GridBagConstraints comboBoxConstraints = new GridBagConstraints();
			comboBoxConstraints.gridy = 0;
			comboBoxConstraints.anchor = GridBagConstraints.WEST;
			comboBoxConstraints.insets = new Insets (2,2,2,2);
			comboBoxConstraints.gridx = 1;
			GridBagConstraints subsetLabelConstraints = new GridBagConstraints();
			subsetLabelConstraints.gridx = 0;
			subsetLabelConstraints.insets = new Insets (2,2,2,2);
			subsetLabelConstraints.gridy = 0;
			JLabel subsetLabel = new JLabel ();
			subsetLabel.setText (PrintDialogLabels.getString (PdfTextFormatter.g("")));
			subsetPanel = new JPanel ();
			subsetPanel.setLayout (new GridBagLayout ());
			subsetPanel.add (subsetLabel, subsetLabelConstraints);
			subsetPanel.add (getSubsetComboBox(), comboBoxConstraints);
		}

		return subsetPanel;
	}

	/**
	 * This method initializes scaleComboBox.
	 * 	
	 * @return javax.swing.JComboBox	
	 */    
	private JComboBox getScaleComboBox()
	{
		if (scaleComboBox == null)
		{
			// The index of each entry is the value stored by setPageScale, so the order of these
			// entries is part of the settings.
			String[] scaleValues = new String [] {PrintDialogLabels.getString (PdfTextFormatter.g("")),
												PrintDialogLabels.getString (PdfPagePresentation.g("")),
												PrintDialogLabels.getString (PdfTextFormatter.g(""))};
			scaleComboBox = new JComboBox (scaleValues);
			scaleComboBox.addItemListener (this);
		}

		return scaleComboBox;
	}

	/**
	 * This method initializes subsetComboBox.
	 * 	
	 * @return javax.swing.JComboBox	
	 */    
	private JComboBox getSubsetComboBox()
	{
		if (subsetComboBox == null)
		{
			// The index of each entry is the value stored by setSubsetPageRange, so the order
			// matters the same way as for scale.
			String[] subsetValues = new String [] {PrintDialogLabels.getString (PdfTextFormatter.g("")),
												PrintDialogLabels.getString (PdfPagePresentation.g("")),
												PrintDialogLabels.getString (PdfTextFormatter.g(""))};
			subsetComboBox = new JComboBox (subsetValues);
			subsetComboBox.addItemListener (this);
		}

		return subsetComboBox;
	}

	/**
	 * This method initializes reverseCheckBox
	 * 	
	 * @return javax.swing.JCheckBox	
	 */    
	private JCheckBox getReverseCheckBox()
	{
		if (reverseCheckBox == null)
		{
			reverseCheckBox = new JCheckBox ();
			reverseCheckBox.setText (PrintDialogLabels.getString (PdfPagePresentation.g("")));
			// Selecting and clearing it map directly to settings.reverse(true) and
			// settings.reverse(false).
			reverseCheckBox.addItemListener (this);
		}

		return reverseCheckBox;
	}

	/**
	 * This method initializes autoRotateCheckBox
	 * 	
	 * @return javax.swing.JCheckBox	
	 */    
	private JCheckBox getAutoRotateCheckBox()
	{
		if (autoRotateCheckBox == null)
		{
			autoRotateCheckBox = new JCheckBox ();
			autoRotateCheckBox.setText (PrintDialogLabels.getString (PdfPagePresentation.g("")));
			// Selecting and clearing it map directly to settings.autoRotateandCenter(true) and
			// settings.autoRotateandCenter(false).
			autoRotateCheckBox.addItemListener (this);
		}

		return autoRotateCheckBox;
	}
	
	/**
	 * This method initializes copiesDetailPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */    
	private JPanel getCopiesDetailPanel()
	{
		if (copiesDetailPanel == null)
		{
			// Row 0 holds the copies label, the field and the collate box. Row 1 holds the sides
			// label and the sides combo box, which spans four columns so it lines up under the row
			// above.
			GridBagConstraints sidesComboBoxConstraints = new GridBagConstraints();
			sidesComboBoxConstraints.gridx = 1;
			sidesComboBoxConstraints.gridy = 1;
			sidesComboBoxConstraints.gridwidth = 4;
			sidesComboBoxConstraints.insets = new Insets (2,2,2,2);
			sidesComboBoxConstraints.anchor = GridBagConstraints.WEST;
			GridBagConstraints sidesLabelConstraints = new GridBagConstraints();
			sidesLabelConstraints.gridx = 0;
			sidesLabelConstraints.gridy = 1;
			sidesLabelConstraints.insets = new Insets (2,2,2,2);
			sidesLabelConstraints.anchor = GridBagConstraints.WEST;
			GridBagConstraints collateCheckBoxConstraints = new GridBagConstraints();
			collateCheckBoxConstraints.anchor = GridBagConstraints.WEST;
			collateCheckBoxConstraints.insets = new Insets (2,2,2,2);
			collateCheckBoxConstraints.gridx = 2;
			collateCheckBoxConstraints.gridy = 0;
			GridBagConstraints copiesFieldConstraints = new GridBagConstraints();
			// ipadx 20 widens the copies field beyond its preferred width for an empty text.
			copiesFieldConstraints.ipadx = 20;
			copiesFieldConstraints.anchor = GridBagConstraints.WEST;
			copiesFieldConstraints.insets = new Insets (2,2,2,2);
			copiesFieldConstraints.gridx = 1;
			copiesFieldConstraints.gridy = 0;
			GridBagConstraints copiesLabelConstraints = new GridBagConstraints();
			copiesLabelConstraints.gridx = 0;
			copiesLabelConstraints.gridy = 0;
			copiesLabelConstraints.insets = new Insets (2,2,2,2);
			JLabel copiesLabel = new JLabel ();
			copiesLabel.setText (PrintDialogLabels.getString (PdfTextFormatter.g("")));
			JLabel sidesLabel = new JLabel (PrintDialogLabels.getString (PdfPagePresentation.g("")));
			copiesDetailPanel = new JPanel ();
			copiesDetailPanel.setLayout (new GridBagLayout ());
			copiesDetailPanel.add (copiesLabel, copiesLabelConstraints);
			// getCopiesField attaches the caret listener, which uses collateCheckBox. That box is
			// created on the next line, and no text is set in between, so the listener never sees
			// a null box.
			copiesDetailPanel.add (getCopiesField (), copiesFieldConstraints);
			copiesDetailPanel.add (getCollateCheckBox (), collateCheckBoxConstraints);
			copiesDetailPanel.add (sidesLabel, sidesLabelConstraints);
			copiesDetailPanel.add (getSidesComboBox (), sidesComboBoxConstraints);
		}

		return copiesDetailPanel;
	}

	/**
	 * This method initializes copiesField	
	 * 	
	 * @return javax.swing.JTextField	
	 */    
	private JTextField getCopiesField()
	{
		if (copiesField == null)
		{
			copiesField = new JTextField ();
			if(numericVerifier == null)
			{
				numericVerifier = new FieldVerifier();
			}
			copiesField.setInputVerifier (numericVerifier);
			// Updates the collate box while the user types, before the verifier commits the value.
			copiesField.addCaretListener (this);
		}

		return copiesField;
	}
	
	/**
	 * This method initializes pageRangeOptionsPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */    
	private JPanel getPageRangeOptionsPanel()
	{
		if (pageRangeOptionsPanel == null)
		{
			GridBagConstraints pageRangeFieldConstaints = new GridBagConstraints();
			pageRangeFieldConstaints.gridy = 0;
			pageRangeFieldConstaints.weightx = 0.0D;
			// ipadx 100 gives the range field room for typical range text.
			pageRangeFieldConstaints.ipadx = 100;
			pageRangeFieldConstaints.anchor = GridBagConstraints.WEST;
			pageRangeFieldConstaints.insets = new Insets (2,2,2,2);
			pageRangeFieldConstaints.gridx = 1;
			GridBagConstraints pageRangeLabelConstaints = new GridBagConstraints();
			pageRangeLabelConstaints.gridx = 0;
			pageRangeLabelConstaints.anchor = GridBagConstraints.EAST;
			pageRangeLabelConstaints.gridy = 0;
			pageRangeOptionsPanel = new JPanel ();
			pageRangeOptionsPanel.setLayout (new GridBagLayout ());
			// The range radio button sits in column 0 and doubles as the label for the field
			// beside it.
			pageRangeOptionsPanel.add (getPageRangeButton (), pageRangeLabelConstaints);
			pageRangeOptionsPanel.add (getPageRangeField (), pageRangeFieldConstaints);
		}
		return pageRangeOptionsPanel;
	}
	
	/**
	 * This method initializes pageRangePanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */    
	private JPanel getPageRangePanel()
	{
		if (pageRangePanel == null)
		{
			GridBagConstraints reverseCheckBoxConstraints = new GridBagConstraints ();
			reverseCheckBoxConstraints.gridx = 0;
			reverseCheckBoxConstraints.gridy = 3;
			reverseCheckBoxConstraints.anchor = GridBagConstraints.WEST;
			reverseCheckBoxConstraints.insets = new Insets (2,2,2,2);
			GridBagConstraints subsetPanelConstraints = new GridBagConstraints ();
			subsetPanelConstraints.gridx = 0;
			subsetPanelConstraints.gridy = 2;
			subsetPanelConstraints.anchor = GridBagConstraints.WEST;
			subsetPanelConstraints.insets = new Insets (2,2,2,2);
			GridBagConstraints rangeOptionsConstraints = new GridBagConstraints ();
			rangeOptionsConstraints.gridx = 0;
			rangeOptionsConstraints.gridy = 1;
			rangeOptionsConstraints.anchor = GridBagConstraints.WEST;
			rangeOptionsConstraints.insets = new Insets (2,2,2,2);
			GridBagConstraints rangeButtonConstraints = new GridBagConstraints ();
			rangeButtonConstraints.gridx = 0;
			rangeButtonConstraints.anchor = GridBagConstraints.WEST;
			rangeButtonConstraints.insets = new Insets (2,2,2,2);
			rangeButtonConstraints.gridy = 0;
			// Rows top to bottom: all pages, the range button with its field, the subset chooser,
			// and reverse order.
			pageRangePanel = new JPanel ();
			pageRangePanel.setLayout (new GridBagLayout ());
			pageRangePanel.setBorder (BorderFactory.createTitledBorder (PrintDialogLabels.getString (PdfPagePresentation.g(""))));
			pageRangePanel.add (getAllPagesButton (), rangeButtonConstraints);
			pageRangePanel.add (getPageRangeOptionsPanel (), rangeOptionsConstraints);
			pageRangePanel.add (getSubsetPanel(), subsetPanelConstraints);
			pageRangePanel.add (getReverseCheckBox (), reverseCheckBoxConstraints);
		}

		return pageRangePanel;
	}
	
	/**
	 * This method initializes layoutPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */    
	private JPanel getLayoutPanel()
	{
		if (layoutPanel == null)
		{
			GridBagConstraints copiesPanelConstraints = new GridBagConstraints();
			copiesPanelConstraints.gridx = 1;
			copiesPanelConstraints.gridy = 0;
			copiesPanelConstraints.fill = GridBagConstraints.BOTH;
			copiesPanelConstraints.insets = new Insets (2,2,2,2);
			GridBagConstraints pageRangeConstraints = new GridBagConstraints();
			pageRangeConstraints.gridx = 0;
			pageRangeConstraints.gridy = 0;
			pageRangeConstraints.fill = GridBagConstraints.BOTH;
			pageRangeConstraints.insets = new Insets (2,2,2,2);
			layoutPanel = new JPanel();
			layoutPanel.setLayout (new GridBagLayout ());
	
			// Page range goes in the left column and copies in the right. Both fill their cells so
			// their borders line up.
			layoutPanel.add (getPageRangePanel (), pageRangeConstraints);
			layoutPanel.add (getCopiesGroupPanel(), copiesPanelConstraints);
		}

		return layoutPanel;
	}

	/**
	 * This method initializes copiesGroupPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */    
	private JPanel getCopiesGroupPanel()
	{
		if (copiesGroupPanel == null)
		{
			GridBagConstraints autoRotateCheckBoxConstraints = new GridBagConstraints();
			autoRotateCheckBoxConstraints.gridx = 0;
			autoRotateCheckBoxConstraints.anchor = GridBagConstraints.WEST;
			autoRotateCheckBoxConstraints.insets = new Insets (2,2,2,2);
			autoRotateCheckBoxConstraints.gridy = 2;
			GridBagConstraints scalePanelConstraints = new GridBagConstraints();
			scalePanelConstraints.gridx = 0;
			scalePanelConstraints.anchor = GridBagConstraints.WEST;
			scalePanelConstraints.insets = new Insets (2,2,2,2);
			scalePanelConstraints.gridy = 1;
			GridBagConstraints copiesDetailPanelConstraints = new GridBagConstraints();
			copiesDetailPanelConstraints.gridx = 0;
			copiesDetailPanelConstraints.anchor = GridBagConstraints.WEST;
			copiesDetailPanelConstraints.insets = new Insets (2,2,2,2);
			copiesDetailPanelConstraints.gridy = 0;
			// Rows top to bottom: copies and sides details, scale, and auto rotate.
			copiesGroupPanel = new JPanel();
			copiesGroupPanel.setLayout (new GridBagLayout ());
			copiesGroupPanel.setBorder (BorderFactory.createTitledBorder (PrintDialogLabels.getString (PdfTextFormatter.g(""))));
			copiesGroupPanel.add (getCopiesDetailPanel (), copiesDetailPanelConstraints);
			copiesGroupPanel.add (getScalePanel (), scalePanelConstraints);
			copiesGroupPanel.add (getAutoRotateCheckBox (), autoRotateCheckBoxConstraints);
		}

		return copiesGroupPanel;
	}

	/**
	 * This method initializes collateCheckBox.
	 * 	
	 * @return javax.swing.JCheckBox	
	 */    
	private JCheckBox getCollateCheckBox()
	{
		if (collateCheckBox == null)
		{
			// Item events on this box set collated sheets when it is selected and uncollated
			// sheets when it is cleared.
			collateCheckBox = new JCheckBox (PrintDialogLabels.getString (PdfTextFormatter.g("")));
			collateCheckBox.addItemListener (this);
		}

		return collateCheckBox;
	}

	/**
	 * This method initializes printerPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */    
	private JPanel getPrinterPanel()
	{
		if (printerPanel == null)
		{
			// One row: printer label, printer combo box, tray label, tray combo box in columns 0
			// to 3.
			GridBagConstraints trayComboBoxConstraints = new GridBagConstraints();
			trayComboBoxConstraints.gridy = 0;
			trayComboBoxConstraints.anchor = GridBagConstraints.WEST;
			trayComboBoxConstraints.insets = new Insets (2,2,2,2);
			trayComboBoxConstraints.gridx = 3;
			GridBagConstraints trayLabelConstraints = new GridBagConstraints();
			trayLabelConstraints.gridy = 0;
			trayLabelConstraints.anchor = GridBagConstraints.WEST;
			trayLabelConstraints.insets = new Insets (2,2,2,2);
			trayLabelConstraints.gridx = 2;
			GridBagConstraints printerNameComboBoxConstraints = new GridBagConstraints();
			printerNameComboBoxConstraints.gridy = 0;
			printerNameComboBoxConstraints.anchor = GridBagConstraints.WEST;
			printerNameComboBoxConstraints.insets = new Insets (2,2,2,2);
			printerNameComboBoxConstraints.gridx = 1;
			GridBagConstraints printerNameLabelConstraints = new GridBagConstraints();
			printerNameLabelConstraints.gridx = 0;
			printerNameLabelConstraints.anchor = GridBagConstraints.WEST;
			printerNameLabelConstraints.insets = new Insets (2,2,2,2);
			printerNameLabelConstraints.gridy = 0;
			JLabel printerNameLabel = new JLabel ();
			printerNameLabel.setText (PrintDialogLabels.getString (PdfTextFormatter.g("")));
			JLabel trayLabel = new JLabel ();
			trayLabel.setText (PrintDialogLabels.getString (PdfPagePresentation.g("")));
			printerPanel = new JPanel();
			printerPanel.setLayout (new GridBagLayout ());
			printerPanel.add (printerNameLabel, printerNameLabelConstraints);
			printerPanel.add (getPrinterComboBox (), printerNameComboBoxConstraints);
			printerPanel.add (trayLabel, trayLabelConstraints);
			// Building the tray combo box here is also what fills trayValues for
			// initializeComponentsValues.
			printerPanel.add (getTrayPanel (), trayComboBoxConstraints);
		}

		return printerPanel;
	}

	/**
	 * This method initializes printerComboBox	
	 * 	
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getPrinterComboBox()
	{
		if (printerComboBox == null)
		{
			// One entry per print service name from listPrinterNames, in lookup order.
			printerComboBox = new JComboBox (listPrinterNames ());
			// Runs before the listener is attached, so the initial selection does not call
			// setSelectedPrinterName. If the name is not in the list, the non-editable combo keeps
			// its first item.
			printerComboBox.setSelectedItem (printer.getSelectedPrinterName ());
			printerComboBox.addItemListener (this);
		}
		return printerComboBox;
	}

	/**
	 * Lists the names of the available print services.
	 */
	private String[] listPrinterNames()
	{
		// Returns a zero-length array when no print services are found, which leaves the printer
		// combo box empty.
		PrintService[] services = PrinterJob.lookupPrintServices ();
		String[] names = new String[services.length];

		for (int index = 0; index < services.length; index++)
		{
			names[index] = services[index].getName ();
		}

		return names;
	}

	/**
	 * This method initializes printToFileCheckBox
	 * 	
	 * @return javax.swing.JCheckBox	
	 */    
	private JCheckBox getPrintToFileCheckBox()
	{
		if (printToFileCheckBox == null)
		{
			printToFileCheckBox = new JCheckBox ();
			printToFileCheckBox.setText (PrintDialogLabels.getString (PdfPagePresentation.g("")));
			// Toggles printer.printToFile. On OK, a selected box makes actionPerformed ask for a
			// file name.
			printToFileCheckBox.addItemListener (this);
		}
		return printToFileCheckBox;
	}

	
	/**
	 * This method initializes marginsPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */    
	private JPanel getMarginsPanel()
	{
		if (marginsPanel == null)
		{
			// One row, columns 0 to 9: title label, then label/field pairs for left, top, right
			// and bottom, then the unit combo box. The field order matches margin array indices 0
			// to 3.
			marginsPanel = new JPanel();
			marginsPanel.setLayout(new GridBagLayout());
			
			GridBagConstraints marginsLabelConstraints = new GridBagConstraints();
			marginsLabelConstraints.gridx = 0;
			marginsLabelConstraints.insets = new Insets(2,2,2,2);
			marginsLabelConstraints.gridy = 0;
			marginsLabelConstraints.anchor = GridBagConstraints.EAST;
			JLabel marginsLabel = new JLabel (PrintDialogLabels.getString (PdfPagePresentation.g("")));
			marginsPanel.add(marginsLabel, marginsLabelConstraints);

			// Create left margin label
			GridBagConstraints leftMarginLabelConstraints = new GridBagConstraints();
			leftMarginLabelConstraints.gridx = 1;
			leftMarginLabelConstraints.insets = new Insets(2, 2, 2, 2);
			leftMarginLabelConstraints.gridy = 0;
			leftMarginLabelConstraints.anchor = GridBagConstraints.WEST;
			JLabel marginLeftLabel = new JLabel (PrintDialogLabels.getString (PdfTextFormatter.g("")));
			marginsPanel.add(marginLeftLabel, leftMarginLabelConstraints);

			// Create left margin field
			GridBagConstraints leftMarginFieldConstraints = new GridBagConstraints();
			leftMarginFieldConstraints.gridx = 2;
			leftMarginFieldConstraints.insets = new Insets(2, 2, 2, 2);
			leftMarginFieldConstraints.gridy = 0;
			// ipadx 30 widens each margin field, since an empty field would otherwise be very
			// narrow.
			leftMarginFieldConstraints.ipadx = 30;
			leftMarginFieldConstraints.anchor = GridBagConstraints.WEST;
			leftMarginField = new JTextField();
			marginsPanel.add(leftMarginField, leftMarginFieldConstraints);

			// The same null check before each field keeps one shared verifier, whatever order the
			// getters run in.
			if(numericVerifier == null)
			{
				numericVerifier = new FieldVerifier();
			}
			leftMarginField.setInputVerifier (numericVerifier);

			// Create top margin label
			GridBagConstraints topMarginLabelConstraints = new GridBagConstraints();
			topMarginLabelConstraints.gridx = 3;
			topMarginLabelConstraints.insets = new Insets(2, 2, 2, 2);
			topMarginLabelConstraints.gridy = 0;
			topMarginLabelConstraints.anchor = GridBagConstraints.WEST;
			JLabel marginTopLabel = new JLabel (PrintDialogLabels.getString (PdfPagePresentation.g("")));
			marginsPanel.add(marginTopLabel, topMarginLabelConstraints);

			// Create top margin field
			GridBagConstraints topMarginFieldConstraints = new GridBagConstraints();
			topMarginFieldConstraints.gridx = 4;
			topMarginFieldConstraints.insets = new Insets(2, 2, 2, 2);
			topMarginFieldConstraints.gridy = 0;
			topMarginFieldConstraints.ipadx = 30;
			topMarginFieldConstraints.anchor = GridBagConstraints.WEST;
			topMarginField = new JTextField();
			marginsPanel.add(topMarginField, topMarginFieldConstraints);
			
			if(numericVerifier == null)
			{
				numericVerifier = new FieldVerifier();
			}
			topMarginField.setInputVerifier (numericVerifier);

			// Create right margin label
			GridBagConstraints rightMarginLabelConstraints = new GridBagConstraints();
			rightMarginLabelConstraints.gridx = 5;
			rightMarginLabelConstraints.insets = new Insets(2, 2, 2, 2);
			rightMarginLabelConstraints.gridy = 0;
			rightMarginLabelConstraints.anchor = GridBagConstraints.WEST;
			JLabel marginRightLabel = new JLabel (PrintDialogLabels.getString (PdfTextFormatter.g("")));
			marginsPanel.add(marginRightLabel, rightMarginLabelConstraints);
			
			// Create right margin field
			GridBagConstraints rightMarginFieldConstraints = new GridBagConstraints();
			rightMarginFieldConstraints.gridx = 6;
			rightMarginFieldConstraints.insets = new Insets(2, 2, 2, 2);
			rightMarginFieldConstraints.gridy = 0;
			rightMarginFieldConstraints.ipadx = 30;
			rightMarginFieldConstraints.anchor = GridBagConstraints.WEST;
			rightMarginField = new JTextField();
			marginsPanel.add(rightMarginField, rightMarginFieldConstraints);

			if(numericVerifier == null)
			{
				numericVerifier = new FieldVerifier();
			}
			rightMarginField.setInputVerifier (numericVerifier);

			// Create bottom margin label
			GridBagConstraints bottomMarginLabelConstraints = new GridBagConstraints();
			bottomMarginLabelConstraints.gridx = 7;
			bottomMarginLabelConstraints.insets = new Insets(2, 2, 2, 2);
			bottomMarginLabelConstraints.gridy = 0;
			bottomMarginLabelConstraints.anchor = GridBagConstraints.WEST;
			JLabel marginBottomLabel = new JLabel (PrintDialogLabels.getString (PdfPagePresentation.g("")));
			marginsPanel.add(marginBottomLabel, bottomMarginLabelConstraints);
			
			// Create bottom margin field
			GridBagConstraints bottomMarginFieldConstraints = new GridBagConstraints();
			bottomMarginFieldConstraints.gridx = 8;
			bottomMarginFieldConstraints.insets = new Insets(2, 2, 2, 2);
			bottomMarginFieldConstraints.gridy = 0;
			bottomMarginFieldConstraints.ipadx = 30;
			bottomMarginFieldConstraints.anchor = GridBagConstraints.WEST;
			bottomMarginField = new JTextField();
			marginsPanel.add(bottomMarginField, bottomMarginFieldConstraints);

			if(numericVerifier == null)
			{
				numericVerifier = new FieldVerifier();
			}
			bottomMarginField.setInputVerifier (numericVerifier);

			GridBagConstraints unitComboBoxConstraints = new GridBagConstraints();
			unitComboBoxConstraints.gridx = 9;
			unitComboBoxConstraints.insets = new Insets (2,2,2,2);
			unitComboBoxConstraints.gridy = 0;
			unitComboBoxConstraints.anchor = GridBagConstraints.WEST;
			unitComboBox = new JComboBox (unitNames);
			// Index 0 is selected before the listener is added, so this setup fires no margin
			// refresh. It matches the starting marginUnit of 1.
			unitComboBox.setSelectedIndex (0);
			unitComboBox.addItemListener (this);
			marginsPanel.add (unitComboBox, unitComboBoxConstraints);
		}

		return marginsPanel;
	}

	/**
	 * This method initializes pageSizePanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */    
	private JPanel getPageSizePanel()
	{
		if (pageSizePanel == null)
		{
			GridBagConstraints pageSizeLabelConstraints = new GridBagConstraints();
			pageSizeLabelConstraints.gridx = 3;
			pageSizeLabelConstraints.insets = new Insets(2, 2, 2, 2);
			pageSizeLabelConstraints.gridy = 0;
			GridBagConstraints pageDimensionsConstraints = new GridBagConstraints();
			pageDimensionsConstraints.gridx = 2;
			pageDimensionsConstraints.insets = new Insets(2,2,2,2);
			pageDimensionsConstraints.gridy = 0;
			GridBagConstraints paperSizeComboBoxConstraints = new GridBagConstraints();
			paperSizeComboBoxConstraints.gridy = 0;
			paperSizeComboBoxConstraints.anchor = GridBagConstraints.WEST;
			paperSizeComboBoxConstraints.insets = new Insets(2,2,2,2);
			paperSizeComboBoxConstraints.gridx = 1;
			GridBagConstraints paperSizeConstraints = new GridBagConstraints();
			paperSizeConstraints.gridx = 0;
			paperSizeConstraints.insets = new Insets(2,2,2,2);
			paperSizeConstraints.gridy = 0;
			JLabel paperSizeLabel = new JLabel();
			paperSizeLabel.setText(PrintDialogLabels.getString(PdfPagePresentation.g("")));
			// Kept in a field because updatePageSizeLabel rewrites its text and the enable/disable
			// helpers toggle it.
			pageSizeLabel = new JLabel();
			pageSizeLabel.setText(PrintDialogLabels.getString(PdfTextFormatter.g("")));
			
			pageSizePanel = new JPanel ();
			pageSizePanel.setLayout (new GridBagLayout ());
			pageSizePanel.add (paperSizeLabel, paperSizeConstraints);
			pageSizePanel.add (getPaperSizeComboBox(), paperSizeComboBoxConstraints);
			pageSizePanel.add (pageSizeLabel, pageSizeLabelConstraints);
			// Shows the predefined paper's width and height. itemStateChanged clears it when the
			// custom entry is chosen.
			pageDimensionsLabel = new JLabel(PdfPagePresentation.g(""));
			pageSizePanel.add(pageDimensionsLabel, pageDimensionsConstraints);
		}

		return pageSizePanel;
	}

	/**
	 * This method initializes paperSizeComboBox	
	 * 	
	 * @return javax.swing.JComboBox	
	 */    
	private JComboBox getPaperSizeComboBox()
	{
		if (paperSizeComboBox == null)
		{
			// Starts on index 0. initializeComponentsValues then selects the stored size, and that
			// fires the listener only if the index differs.
			paperSizeComboBox = new JComboBox (paperSizeNames);
			paperSizeComboBox.addItemListener (this);
		}

		return paperSizeComboBox;
	}

	/**
	 * This method initializes the custom page size panel	
	 * 	@return javax.swing.JPanel	
	 */    
	private JPanel getPaperSizePanel()
	{
		if (paperSizePanel == null)
		{
			// One row: custom-size label, width label and field, height label and field, unit
			// label and unit combo box in columns 0 to 6.
			GridBagConstraints unitComboBoxConstraints = new GridBagConstraints ();
			unitComboBoxConstraints.gridy = 0;
			unitComboBoxConstraints.insets = new Insets(2,2,2,2);
			unitComboBoxConstraints.anchor = GridBagConstraints.WEST;
			unitComboBoxConstraints.gridx = 6;
			GridBagConstraints unitLabelConstraints = new GridBagConstraints ();
			unitLabelConstraints.gridx = 5;
			unitLabelConstraints.insets = new Insets(2,2,2,2);
			unitLabelConstraints.gridy = 0;
			unitLabel = new JLabel ();
			unitLabel.setText (PrintDialogLabels.getString (PdfPagePresentation.g("")));
			GridBagConstraints heightFieldConstraints = new GridBagConstraints ();
			heightFieldConstraints.gridy = 0;
			// weightx 1.0 on both size fields lets them share any extra row width.
			heightFieldConstraints.weightx = 1.0D;
			heightFieldConstraints.ipadx = 40;
			heightFieldConstraints.anchor = GridBagConstraints.WEST;
			heightFieldConstraints.insets = new Insets(2, 2, 2, 2);
			heightFieldConstraints.gridx = 4;
			GridBagConstraints heightLabelConstraints = new GridBagConstraints ();
			heightLabelConstraints.gridx = 3;
			heightLabelConstraints.insets = new Insets(2,2,2,2);
			heightLabelConstraints.gridy = 0;
			heightLabel = new JLabel ();
			heightLabel.setText (PrintDialogLabels.getString (PdfTextFormatter.g("")));
			GridBagConstraints widthFieldConstraints = new GridBagConstraints ();
			widthFieldConstraints.gridy = 0;
			widthFieldConstraints.weightx = 1.0D;
			widthFieldConstraints.ipadx = 40;
			widthFieldConstraints.anchor = GridBagConstraints.WEST;
			widthFieldConstraints.insets = new Insets(2, 2, 2, 2);
			widthFieldConstraints.gridx = 2;
			GridBagConstraints widthLabelConstraints = new GridBagConstraints ();
			widthLabelConstraints.gridx = 1;
			widthLabelConstraints.insets = new Insets(2,2,2,2);
			widthLabelConstraints.gridy = 0;
			widthLabel = new JLabel ();
			widthLabel.setText (PrintDialogLabels.getString (PdfPagePresentation.g("")));
			GridBagConstraints customSizeLabelConstraints = new GridBagConstraints ();
			customSizeLabelConstraints.gridx = 0;
			customSizeLabelConstraints.insets = new Insets(2,2,2,2);
			customSizeLabelConstraints.gridy = 0;
			customSizeLabel = new JLabel ();
			customSizeLabel.setText (PrintDialogLabels.getString (PdfTextFormatter.g("")));
			
			paperSizePanel = new JPanel ();
			paperSizePanel.setLayout (new GridBagLayout ());
			paperSizePanel.add (customSizeLabel, customSizeLabelConstraints);
			paperSizePanel.add (widthLabel, widthLabelConstraints);
			paperSizePanel.add (getCustomWidthField (), widthFieldConstraints);
			paperSizePanel.add (heightLabel, heightLabelConstraints);
			paperSizePanel.add (getCustomHeightField (), heightFieldConstraints);
			paperSizePanel.add (unitLabel, unitLabelConstraints);
			paperSizePanel.add (getCustomUnitComboBox (), unitComboBoxConstraints);
		}
		return paperSizePanel;
	}
	
	/**
	 * This method initializes customHeightField	
	 * 	
	 * @return javax.swing.JTextField	
	 */    
	private JTextField getCustomHeightField()
	{
		if (customHeightField == null)
		{
			// Starts with preset text. The verifier stores a value only after the text parses and
			// passes its lower bound.
			customHeightField = new JTextField (PdfPagePresentation.g(""));
			if(numericVerifier == null)
			{
				numericVerifier = new FieldVerifier();
			}
			customHeightField.setInputVerifier (numericVerifier);
		}

		return customHeightField;
	}
	
	/**
	 * This method initializes customWidthField	
	 * 	
	 * @return javax.swing.JTextField	
	 */    
	private JTextField getCustomWidthField()
	{
		if (customWidthField == null)
		{
			// Same as the height field, with its own preset text and its own bound in the
			// verifier.
			customWidthField = new JTextField (PdfTextFormatter.g(""));
			if(numericVerifier == null)
			{
				numericVerifier = new FieldVerifier();
			}
			customWidthField.setInputVerifier (numericVerifier);

		}

		return customWidthField;
	}
	
	/**
	 * This method initializes customUnitComboBox	
	 * 	
	 * @return javax.swing.JComboBox	
	 */    
	private JComboBox getCustomUnitComboBox()
	{
		if (customUnitComboBox == null)
		{
			customUnitComboBox = new JComboBox (unitNames);
			// Index 0 matches the starting customUnitCode of 1. Setting it before the listener is
			// attached fires nothing.
			customUnitComboBox.setSelectedIndex (0);
			customUnitComboBox.addItemListener (this);
		}

		return customUnitComboBox;
	}

	/**
	 * This method initializes sidesComboBox	
	 * 	
	 * @return javax.swing.JComboBox	
	 */    
	private JComboBox getSidesComboBox()
	{
		if (sidesComboBox == null)
		{
			// The order here defines the meaning of each sides combo index, the same way
			// trayValues does for trays.
			sidesValues = new Sides[] {Sides.ONE_SIDED, Sides.DUPLEX, Sides.TUMBLE};
			sidesNames = new String[] {PrintDialogLabels.getString (PdfTextFormatter.g("")),
									PrintDialogLabels.getString (PdfPagePresentation.g("")),
									PrintDialogLabels.getString (PdfTextFormatter.g(""))};
			sidesComboBox = new JComboBox (sidesNames);
			sidesComboBox.addItemListener (this);
		}

		return sidesComboBox;
	}

	/**
	 * Reads the printer's margins in the given unit and writes them into the four fields as left,
	 * top, right, bottom, using indices 0 to 3. If getPageMargins throws PdfException, the catch
	 * leaves whatever the fields showed before.
	 */
	private void updateMarginFields(int marginUnit)
	{
		try
		{
			DecimalFormat df = new DecimalFormat (PdfPagePresentation.g(""));

			// Each line asks the printer again. The four values therefore all come from the
			// current page setup in the same unit.
			leftMarginField.setText (df.format(printer.getPageMargins(marginUnit)[0]));
			topMarginField.setText (df.format(printer.getPageMargins(marginUnit)[1]));
			rightMarginField.setText (df.format(printer.getPageMargins(marginUnit)[2]));
			bottomMarginField.setText (df.format(printer.getPageMargins(marginUnit)[3]));
		}
		catch (PdfException e)
		{
		}
	}
	
	/**
	 * Fills the custom width and height fields from printer.getPageDimension in the unit held by
	 * customUnitCode, using index 0 for width and 1 for height. A PdfException leaves both fields
	 * unchanged.
	 */
	private void updatePageDimensionFields()
	{
		try
		{
			DecimalFormat df = new DecimalFormat (PdfTextFormatter.g(""));
			double[] pageDimension = printer.getPageDimension(customUnitCode);

			customWidthField.setText (df.format(pageDimension[0]));
			customHeightField.setText (df.format(pageDimension[1]));
		}
		catch (PdfException e)
		{
		}
	}
	
	/**
	 * Takes a predefined paper index, the same code passed to setPageSize. It asks the printer for
	 * that paper's width and height, formats both, joins them with a separator, and shows the
	 * result. It also restores pageSizeLabel's text, which the custom branch cleared.
	 */
	private void updatePageSizeLabel(int pageSize)
	{
		double bbWidth = printer.getPaperWidth(pageSize);
		double bbHeight  = printer.getPaperHeight(pageSize);

		DecimalFormat df = new DecimalFormat (PdfTextFormatter.g(""));
		String pageDimensions = df.format(bbWidth) + PdfPagePresentation.g("") + df.format(bbHeight);
		pageDimensionsLabel.setText (pageDimensions);
		pageSizeLabel.setText (PrintDialogLabels.getString (PdfTextFormatter.g("")));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Only OK and Cancel send action events to this listener, so any other source does
		// nothing.
		if (e.getSource () == okButton)
		{
			try
			{
				// Print-to-file needs a target name before printing, so the dialog asks for one
				// first.
				if (printer.isPrintToFile ())
				{
					String printToFileName = JOptionPane.showInputDialog (this, PdfPagePresentation.g(""), PdfTextFormatter.g(""), JOptionPane.PLAIN_MESSAGE);

					// If the prompt is dismissed, the method returns without printing and the
					// setup dialog stays open for more changes.
					if (printToFileName == null)
					{
						return;
					}

					printer.settings.setPrintToFileName (printToFileName);
				}
				
				// The dialog is disposed only if printing returns normally. Each failure branch
				// below disposes it too, after showing a message.
				printer.executePrint (false, false);
				this.dispose ();
			}
			catch (Error pe)
			{
				// Error is not an Exception, so it needs its own catch. Its message is appended to
				// the dialog text.
				JOptionPane.showMessageDialog (this, PdfPagePresentation.g("") + pe.getMessage (), PdfTextFormatter.g(""), JOptionPane.ERROR_MESSAGE);
				this.dispose ();
			}
			catch (PrinterAbortException pe)
			{
				// PrinterAbortException is a subclass of Exception, so it must be caught before
				// the general handler. It reports a cancelled job as information rather than a
				// warning.
				JOptionPane.showMessageDialog (this, PdfPagePresentation.g(""), PdfTextFormatter.g(""), JOptionPane.INFORMATION_MESSAGE);
				this.dispose ();
			}
			catch (Exception ex)
			{
				JOptionPane.showMessageDialog (this, PdfPagePresentation.g("") + ex.getMessage (), PdfTextFormatter.g(""), JOptionPane.WARNING_MESSAGE);
				this.dispose ();
			}
		}
		else if (e.getSource () == cancelButton)
		{
			// Closes the dialog without calling the printer. Values already written by the
			// listeners and verifier stay as they were set.
			this.dispose ();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		// Each branch matches the event source by reference against one control and passes the new
		// value to the printer.
		if (e.getSource () == printerComboBox)
		{
			// A combo box change fires DESELECTED for the old item and SELECTED for the new one.
			// Acting only on SELECTED handles each change once.
			if (e.getStateChange () == ItemEvent.SELECTED)
			{
				try
				{
					// If the new printer is refused, the error goes to the render error handler,
					// and the margins below are still refreshed from whatever printer is in
					// effect.
					printer.setSelectedPrinterName (printerComboBox.getSelectedItem ().toString ());
				}
				catch (PdfException ex)
				{
					printer.sendErrorToRenderErrorHandler (ex);
				}
				// Margins are read back from the printer in the current unit, because they can
				// differ from one printer to another.
				updateMarginFields (marginUnit);
			}
		}
		else if (e.getSource () == paperSizeComboBox)
		{
			if (e.getStateChange () == ItemEvent.SELECTED)
			{
				// Index 8 is the custom entry. Its predefined dimension text is cleared and the
				// width, height and unit controls are enabled.
				if (paperSizeComboBox.getSelectedIndex () == 8) // Enable custom page size fields
				{
					printer.setPageSize (paperSizeComboBox.getSelectedIndex ());
					
					pageDimensionsLabel.setText ("");
					pageSizeLabel.setText ("");
					
					enableCustomPageSizeFields ();		
				}
				else
				{
					// Any other index shows that paper's dimensions, passes the same index to
					// setPageSize, and turns the custom controls off.
					updatePageSizeLabel (paperSizeComboBox.getSelectedIndex ());
					printer.setPageSize (paperSizeComboBox.getSelectedIndex ());
					disableCustomPageSizeFields ();
				}
			}
		}
		else if (e.getSource () == customUnitComboBox)
		{
			if (e.getStateChange () == ItemEvent.SELECTED)
			{
				// Index 0 maps to unit code 1, 1 to 4, and 2 to 3, the same mapping as the margin
				// unit combo box. The fields are then refilled in the new unit.
				if (customUnitComboBox.getSelectedIndex () == 0)
				{
					customUnitCode = 1;
					
					printer.settings.setCustomPageUnit (customUnitCode);
					updatePageDimensionFields ();
				}
				else if (customUnitComboBox.getSelectedIndex () == 1)
				{
					customUnitCode = 4;
					
					printer.settings.setCustomPageUnit (customUnitCode);
					updatePageDimensionFields ();
				}
				else if (customUnitComboBox.getSelectedIndex () == 2)
				{
					customUnitCode = 3;
					
					printer.settings.setCustomPageUnit (customUnitCode);
					updatePageDimensionFields ();
				}	
			}
		}
		else if (e.getSource () == subsetComboBox)
		{
			if (e.getStateChange () == ItemEvent.SELECTED)
			{
				// The subset index is stored as it is. Its meaning comes from the item order in
				// getSubsetComboBox.
				printer.settings.setSubsetPageRange (subsetComboBox.getSelectedIndex ());
			}
		}
		else if (e.getSource () == scaleComboBox)
		{
			if (e.getStateChange () == ItemEvent.SELECTED)
			{
				// The scale index is stored as it is. Its meaning comes from the item order in
				// getScaleComboBox.
				printer.settings.setPageScale (scaleComboBox.getSelectedIndex ());
			}
		}
		else if (e.getSource () == landscapeButton)
		{
			if (e.getStateChange () == ItemEvent.SELECTED)
			{
				// Only the newly selected button acts, so the orientation changes exactly once
				// when the group switches buttons.
				printer.setOrientation (1);
			}
		}
		else if (e.getSource () == portraitButton)
		{
			if (e.getStateChange () == ItemEvent.SELECTED)
			{
				printer.setOrientation (2);
			}
		}
		else if (e.getSource () == allPagesButton)
		{
			if (e.getStateChange () == ItemEvent.SELECTED)
			{
				// A one-page document gets a fixed range, and the sides combo box is disabled
				// because there is nothing to print on a second side.
				if (printer.document.getPageCount () == 1)
				{
					printer.settings.setPageRange (PdfPagePresentation.g(""));
					sidesComboBox.setEnabled (false);
				}
				else
				{
					// The range ends at the page count; for example, a 12-page document gives the
					// fixed prefix followed by 12. Sides stay available.
					printer.settings.setPageRange (PdfTextFormatter.g("") + printer.document.getPageCount ());
					sidesComboBox.setEnabled (true);
				}
				
				// The field shows the range that was just stored but cannot be edited while all
				// pages are chosen.
				pageRangeField.setText (printer.settings.getPageRange ());
				pageRangeField.setEnabled (false);
			}
		}
		else if (e.getSource () == pageRangeButton)
		{
			if (e.getStateChange () == ItemEvent.SELECTED)
			{
				// Re-enables the field and shows the stored range. The range changes only after
				// the verifier accepts new text.
				pageRangeField.setEnabled (true);
				pageRangeField.setText (printer.settings.getPageRange ());
			}
		}
		else if (e.getSource () == reverseCheckBox)
		{
			if (e.getStateChange () == ItemEvent.SELECTED)
			{
				// Unlike the combo boxes, check boxes act on both states, so clearing one undoes
				// the setting.
				printer.settings.reverse (true);
			}
			else if (e.getStateChange () == ItemEvent.DESELECTED)
			{
				printer.settings.reverse (false);
			}
		}
		else if (e.getSource () == autoRotateCheckBox)
		{
			if (e.getStateChange () == ItemEvent.SELECTED)
			{
				printer.settings.autoRotateandCenter (true);
			}
			else if (e.getStateChange () == ItemEvent.DESELECTED)
			{
				printer.settings.autoRotateandCenter (false);
			}
		}
		else if (e.getSource () == printToFileCheckBox)
		{
			if (e.getStateChange () == ItemEvent.SELECTED)
			{
				// Only the flag changes here. The file name is asked for when OK is pressed.
				printer.printToFile (true);
			}
			else if (e.getStateChange () == ItemEvent.DESELECTED)
			{
				printer.printToFile (false);
			}
		}
		else if (e.getSource () == unitComboBox)
		{
			if (e.getStateChange () == ItemEvent.SELECTED)
			{
				// Each unit index maps to a code and immediately redisplays the margins in that
				// unit, so the verifier later reads typed text in the same unit that is shown.
				if (unitComboBox.getSelectedIndex () == 0)
				{
					marginUnit = 1;
					this.updateMarginFields (marginUnit);
				}
				else if (unitComboBox.getSelectedIndex () == 1)
				{
					marginUnit = 4;
					this.updateMarginFields (marginUnit);
				}
				else if (unitComboBox.getSelectedIndex () == 2)
				{
					marginUnit = 3;
					this.updateMarginFields (marginUnit);
				}
			}
		}
		else if (e.getSource () == trayComboBox)
		{
			if (e.getStateChange () == ItemEvent.SELECTED)
			{
				// Relies on trayValues having the same order as the combo box items.
				int index = trayComboBox.getSelectedIndex ();
				printer.setPrintMediaTray (trayValues[index]);
			}
		}
		else if (e.getSource () == sidesComboBox)
		{
			if (e.getStateChange () == ItemEvent.SELECTED)
			{
				int index = sidesComboBox.getSelectedIndex ();
				// Relies on sidesValues having the same order as sidesNames.
				printer.setPrintSides (sidesValues[index]);
			}
		}
		else if (e.getSource () == collateCheckBox)
		{
			if (e.getStateChange () == ItemEvent.SELECTED)
			{
				// Selecting the box sets COLLATED on the printer and clearing it sets UNCOLLATED,
				// so the printer always follows the box.
				printer.setPrintSheetCollate (SheetCollate.COLLATED);
			}
			else if (e.getStateChange () == ItemEvent.DESELECTED)
			{
				printer.setPrintSheetCollate (SheetCollate.UNCOLLATED);
			}
		}
	}

	/**
	 * Copies the current printer settings into the controls after the tree is built. Selection
	 * changes made here fire the same listeners as user input and write values back to the
	 * printer. The order matters: the paper size and unit combo boxes must be set before fields
	 * are refilled in their units.
	 */
	protected void initializeComponentsValues () throws PdfException
	{
		// Selects by item, so the stored paper-size code is used as an index into paperSizeNames.
		// No event fires when that item is already selected.
		paperSizeComboBox.setSelectedItem (paperSizeNames[printer.settings.getPaperSize ()]);
		
		// Anything other than the custom entry turns the custom controls off.
		if (paperSizeComboBox.getSelectedIndex () != 8)  // Disable custom page size fields
		{	
			disableCustomPageSizeFields ();
		}
		else // Enable custom page size fields 
		{
			enableCustomPageSizeFields ();
			
			// The stored custom unit code is turned back into a combo index with the reverse of
			// the 1/4/3 mapping. A change fires the listener, which sets customUnitCode and
			// refills the fields.
			if (printer.settings.getCustomPageMeasurementUnit() == 1)
			{
				customUnitComboBox.setSelectedIndex(0);
			}
			else if (printer.settings.getCustomPageMeasurementUnit() == 4)
			{
				customUnitComboBox.setSelectedIndex(1);
			}
			else if (printer.settings.getCustomPageMeasurementUnit() == 3)
			{
				customUnitComboBox.setSelectedIndex(2);
			}
			
			// Called directly because the unit combo box may already be on the right index, and
			// then no event refills the fields.
			updatePageDimensionFields ();	
		}
		
		// Orientation 1 selects landscape and any other value selects portrait. The selection
		// fires the listener, which writes the same value back.
		if (printer.settings.getOrientation () == 1)
		{
			landscapeButton.setSelected (true);
		}
		else
		{
			portraitButton.setSelected (true);
		}
		
		// The group is built after the initial selection, so it starts with exactly one button
		// selected.
		orientationGroup = new ButtonGroup ();
		orientationGroup.add (landscapeButton);
		orientationGroup.add (portraitButton);
		
		if (printer.settings.isPrintToFile ())
		{
			printToFileCheckBox.setSelected (true);
		}
		else
		{
			printToFileCheckBox.setSelected (false);
		}
		
		// isAvailable becomes true only when the stored range resolves to a page list shorter than
		// the document. For example, pages 2 to 4 of a 10-page document give 3 ≠ 10, so the range
		// button is preselected.
		boolean isAvailable = true;
		Vector pList = printer.settings.getPages (printer.getPageRange ());
		
		if (pList == null)
		{
			isAvailable = false;
		}
		else if (pList.size () == printer.document.getPageCount ())
		{
			isAvailable = false;
		}
		
		if (isAvailable)
		{
			// A custom range on a document with more than one page starts with the range button
			// selected, and its listener enables the field.
			if (printer.document.getPageCount () > 1)
			{
				pageRangeButton.setEnabled (true);
				pageRangeButton.setSelected (true);
				pageRangeField.setText (printer.getPageRange ());
			}
			else // Disable page range fields
			{
				// For a single-page document the range button is disabled and all pages is
				// selected instead.
				pageRangeButton.setEnabled (false);
				allPagesButton.setSelected (true);
				pageRangeField.setText (PdfTextFormatter.g(""));
			}
		}
		else
		{
			// A full or unresolvable range starts on all pages, but the range button stays usable.
			pageRangeButton.setEnabled (true);
			allPagesButton.setSelected (true);
			pageRangeField.setText (printer.getPageRange ());		
		}
		
		rangeButtonGroup = new ButtonGroup();
		rangeButtonGroup.add (allPagesButton);
		rangeButtonGroup.add (pageRangeButton);

		// Runs after the radio selections, so the field ends up showing the stored range whichever
		// branch ran above.
		pageRangeField.setText (printer.settings.getPageRange ());	
		subsetComboBox.setSelectedIndex (printer.settings.getSubsetPageRange());
		reverseCheckBox.setSelected (printer.settings.isReverse ());
		
		// Setting the copies text fires caretUpdate, which already adjusts the collate box. The
		// explicit check below sets its final state.
		copiesField.setText(String.valueOf(printer.settings.getCopies()));
		scaleComboBox.setSelectedIndex (printer.settings.getPageScale());
		
		autoRotateCheckBox.setSelected (printer.settings.isAutoRotateandCenter ());
		
		// Taken from the settings, and mapped back to a combo index with 1→0, 4→1, 3→2.
		marginUnit = printer.settings.marginUnit;
								
		if (marginUnit == 1)
		{
			unitComboBox.setSelectedIndex (0);
		}
		else if (marginUnit == 4)
		{
			unitComboBox.setSelectedIndex (1);
		}
		else if (marginUnit == 3)
		{
			unitComboBox.setSelectedIndex (2);
		}
		
		// Always refreshed here, because selecting an index that is already selected fires no
		// listener.
		updateMarginFields (marginUnit);
		
		// Two or more copies start collated. Fewer than two disable and clear the box, and that
		// also sets UNCOLLATED through the listener.
		if (printer.getCopies () < 2)
		{
			collateCheckBox.setEnabled (false);
			collateCheckBox.setSelected (false);
		}
		else
		{
			collateCheckBox.setEnabled (true);
			collateCheckBox.setSelected (true);
		}

		// Select the entry of the current media tray
		for(int index =0; index < trayValues.length; ++index)
		{
			// Compares by reference against the fixed tray constants. If the printer's tray is
			// none of them, the combo box keeps its first item.
			if (trayValues[index] == printer.getPrintMediaTray ())
				trayComboBox.setSelectedIndex (index);
		}
		
		for(int index=0; index < sidesValues.length; ++index)
		{
			if (sidesValues[index] == printer.getPrintSides ())
			{
				sidesComboBox.setSelectedIndex (index);
				
				// For example, from page 3 to page 3 gives 0, which is less than 1, so the sides
				// combo box is disabled. From 1 to 4 gives 3, so it stays enabled.
				if ((printer.settings.getToPage () - printer.settings.getFromPage()) < 1)
				{
					sidesComboBox.setEnabled (false);
				}
				else
				{
					sidesComboBox.setEnabled (true);
				}
			}
		}
		
	}
	
	/**
	 * Verifies the values entered in the dialog's text fields
	 */
	class FieldVerifier extends InputVerifier implements FocusListener
	{
		@Override
		public void focusGained(FocusEvent arg0)
		{
		}

		@Override
		public void focusLost(FocusEvent arg0)
		{
			// Runs the same check as a focus transfer on the text field that lost focus. The
			// boolean result is not used here.
			shouldYieldFocus ((JTextField)arg0.getSource ());
		}
		
		@Override
		public boolean shouldYieldFocus(JComponent input)
		{
			// Returning false keeps focus in the field, so the user cannot leave it until the text
			// passes verify.
			if (verify(input))
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		@Override
		public boolean verify(JComponent input)
		{
			// Each branch parses its own field and stores the value in the settings as a side
			// effect. That means verify commits data, not just checks it.
			if (input == customWidthField)
			{
				try
				{
					// Parsing follows the default locale; for example, 2,5 reads as 2.5 in a
					// locale that uses a comma as its decimal mark. NumberFormat.parse reads from
					// the start of the text and ignores what follows, so 210mm gives 210. It
					// throws ParseException when no number starts the text.
					NumberFormat format = NumberFormat.getInstance (Locale.getDefault ());
					Number number = format.parse ((customWidthField.getText ()));
					double d = number.doubleValue ();
					
					// A negative width is rejected, and zero or more is stored. For example, -5
					// shows an error and keeps focus in the field.
					if (d < 0)
					{
						customWidthField.requestFocusInWindow ();

						// The verifier is removed while the message box is up, so focus moving
						// into the message box does not call verify again. It is restored right
						// after.
						customWidthField.setInputVerifier (null);
						JOptionPane.showMessageDialog (null, PdfBoundingRect.g(""), PdfCCITT4DecodeFilter.g(""), JOptionPane.ERROR_MESSAGE);
						customWidthField.setInputVerifier (this);
						return false;
					}

					// Stored as a raw number. It is read in whatever custom unit is in effect.
					printer.settings.setCustomPageWidth (d);
					
					return true;
				}
				catch (NumberFormatException nfe)
				{
					customWidthField.setInputVerifier (null);
					JOptionPane.showMessageDialog (null, PdfBoundingRect.g(""), PdfCCITT4DecodeFilter.g(""), JOptionPane.ERROR_MESSAGE);
					customWidthField.setInputVerifier (this);
					return false;
				}
				catch (ParseException pe)
				{
					customWidthField.setInputVerifier (null);
					JOptionPane.showMessageDialog(null, pe.getMessage(), PdfBoundingRect.g(""), JOptionPane.ERROR_MESSAGE);
					customWidthField.setInputVerifier (this);
					return false;
				}	
			}
			else if (input == customHeightField)
			{
				try
				{
					NumberFormat format = NumberFormat.getInstance (Locale.getDefault ());
					Number number = format.parse ((customHeightField.getText ()));
					double d = number.doubleValue ();
					
					// For height the lower bound is 1, so 0.5 is rejected and 1 is stored.
					if (d < 1)
					{
						customHeightField.setInputVerifier (null);
						JOptionPane.showMessageDialog (null, PdfCCITT4DecodeFilter.g(""), PdfBoundingRect.g(""), JOptionPane.ERROR_MESSAGE);
						customHeightField.setInputVerifier (this);
						return false;
					}

					printer.settings.setCustomPageHeight (d);
					
					return true;
				}
				catch (NumberFormatException nfe)
				{
					customHeightField.setInputVerifier (null);
					JOptionPane.showMessageDialog (null, PdfCCITT4DecodeFilter.g(""), PdfBoundingRect.g(""), JOptionPane.ERROR_MESSAGE);
					customHeightField.setInputVerifier (this);
					return false;
				}
				catch (ParseException pe)
				{
					customHeightField.setInputVerifier (null);
					JOptionPane.showMessageDialog(null, pe.getMessage(), PdfCCITT4DecodeFilter.g(""), JOptionPane.ERROR_MESSAGE);
					customHeightField.setInputVerifier (this);
					return false;
				}
			}
			else if (input == copiesField)
			{
				try
				{
					NumberFormat format = NumberFormat.getInstance (Locale.getDefault ());
					Number number = format.parse ((copiesField.getText ().trim ()));
					// intValue truncates, so 2.9 becomes 2 copies.
					int copies = number.intValue ();
					
					// Zero or a negative count shows a warning, resets the field to 1 and keeps
					// focus there. Setting that text also fires caretUpdate, which disables the
					// collate box.
					if (copies <= 0)
					{
						copiesField.setInputVerifier (null);
						JOptionPane.showMessageDialog (null, PdfBoundingRect.g(""), PdfCCITT4DecodeFilter.g(""), JOptionPane.WARNING_MESSAGE);
						copiesField.setText (String.valueOf (1));
						copiesField.setInputVerifier (this);
						return false;
					}
					else if (copies >= 2)
					{
						// Two or more copies turn collation on here, even if the user cleared it
						// earlier.
						collateCheckBox.setEnabled (true);
						collateCheckBox.setSelected (true);
					}
					else
					{
						collateCheckBox.setSelected (false);
						collateCheckBox.setEnabled (false);
					}

					// Reached only for a count of at least 1.
					printer.settings.setCopies (copies);
					
					return true;
				}
				catch (NumberFormatException nfe)
				{
					copiesField.setInputVerifier (null);
					JOptionPane.showMessageDialog (null, PdfBoundingRect.g(""), PdfCCITT4DecodeFilter.g(""), JOptionPane.WARNING_MESSAGE);
					copiesField.setText (String.valueOf (1));
					copiesField.setInputVerifier (this);
					return false;
				}
				catch (ParseException pe)
				{
					copiesField.setInputVerifier (null);
					JOptionPane.showMessageDialog (null, PdfBoundingRect.g(""), PdfCCITT4DecodeFilter.g(""), JOptionPane.ERROR_MESSAGE);
					copiesField.setText (String.valueOf (1));
					copiesField.setInputVerifier (this);
					return false;
				}	
			}
			else if (input == pageRangeField)
			{
				try
				{
					// Empty text is passed to getPages like any other range. A null or empty
					// result is rejected without a message.
					String pageRange = pageRangeField.getText ().trim ();
					
					if (pageRange != null)
					{
						// getPages turns the range text into the list of pages it selects, and the
						// size of that list decides whether sides can be chosen.
						Vector pList = printer.settings.getPages (pageRange);
						
						if (pList == null)
						{
							return false;
						}
						else if (pList.isEmpty ())
						{
							return false;
						}

						// Enable or disable sidesComboBox based on page count
						if (pList.size () == 1)
						{
							sidesComboBox.setEnabled (false);
						}
						else
						{
							sidesComboBox.setEnabled (true);
						}

						// Stored only after the range resolved to at least one page. A
						// PdfException from parsing instead restores the previous range and shows
						// the error text.
						printer.settings.setPageRange (pageRange);
						
						return true;
					}
					else
					{
						pageRangeField.setText (printer.settings.getPageRange ());

						pageRangeField.setInputVerifier (null);
						JOptionPane.showMessageDialog (null, PdfBoundingRect.g(""), PdfCCITT4DecodeFilter.g(""), JOptionPane.WARNING_MESSAGE);
						pageRangeField.setInputVerifier (this);
						return false;
					}
				}				
				catch (PdfException pe)
				{
					pageRangeField.setText (printer.settings.getPageRange ());

					pageRangeField.setInputVerifier (null);
					JOptionPane.showMessageDialog (null, pe.getMessage (), PdfBoundingRect.g(""), JOptionPane.WARNING_MESSAGE);
					pageRangeField.setInputVerifier (this);
					return false;
				}
			}
			else if (input == leftMarginField)
			{
				// The margin branches share one pattern: parse in the default locale, store in the
				// current marginUnit, and return true. On failure the field is refilled with the
				// printer's current margin for its index, a message is shown, and false is
				// returned.
				NumberFormat format = NumberFormat.getInstance (Locale.getDefault ());

				double value; 
				Number number;
				
				try
				{
					number = format.parse (leftMarginField.getText ().trim ());
					value = number.doubleValue ();
					// No range check is made here. Any parsed number, including a negative one,
					// goes to setLeftMargin, and any refusal comes back as the PdfException
					// handled below.
					printer.settings.setLeftMargin (value, marginUnit);
					return true;
				}
				catch (NumberFormatException nfe)
				{
					leftMarginField.setInputVerifier (null);
					
					String marginValue = "";
					
					try
					{
						// Index 0 is the left margin, the same index updateMarginFields uses. The
						// restore uses the locale NumberFormat rather than the DecimalFormat used
						// for the initial display.
						marginValue = format.format (printer.getPageMargins (marginUnit)[0]);
						leftMarginField.setText (marginValue);
					}
					catch (PdfException ep)
					{
						leftMarginField.setInputVerifier (null);
						JOptionPane.showMessageDialog (null, ep.getMessage (), PdfCCITT4DecodeFilter.g(""), JOptionPane.INFORMATION_MESSAGE);
						leftMarginField.setInputVerifier (this);
						return false;
					}
					
					JOptionPane.showMessageDialog (null, PdfBoundingRect.g(""), PdfCCITT4DecodeFilter.g(""), JOptionPane.INFORMATION_MESSAGE);
					leftMarginField.setInputVerifier (this);
					return false;
				}
				catch (ParseException pe)
				{
					String marginValue2 = "";
					
					try
					{
						marginValue2 = format.format (printer.getPageMargins (marginUnit)[0]);
						leftMarginField.setText (marginValue2);
					}
					catch (PdfException ep)
					{
						leftMarginField.setInputVerifier (null);
						JOptionPane.showMessageDialog (null, ep.getMessage (), PdfBoundingRect.g(""), JOptionPane.INFORMATION_MESSAGE);
						leftMarginField.setInputVerifier (this);
						return false;
					}

					leftMarginField.setInputVerifier (null);
					JOptionPane.showMessageDialog (null, pe.getMessage (), PdfCCITT4DecodeFilter.g(""), JOptionPane.INFORMATION_MESSAGE);
					leftMarginField.setInputVerifier (this);
					return false;
				}
				catch (PdfException ep)
				{
					// Reached when the settings refuse the value. The field goes back to the
					// printer's current left margin and the refusal message is shown.
					String marginValue1 = "";
					
					try
					{
						marginValue1 = format.format (printer.getPageMargins (marginUnit)[0]);
						leftMarginField.setText (marginValue1);
					}
					catch (PdfException epe)
					{
						leftMarginField.setInputVerifier (null);
						JOptionPane.showMessageDialog (null, epe.getMessage (), PdfBoundingRect.g(""), JOptionPane.INFORMATION_MESSAGE);
						leftMarginField.setInputVerifier (this);
						return false;
					}

					leftMarginField.setInputVerifier (null);
					JOptionPane.showMessageDialog (null, ep.getMessage (), PdfCCITT4DecodeFilter.g(""), JOptionPane.INFORMATION_MESSAGE);
					leftMarginField.setInputVerifier (this);
					return false;
				}
			}
			else if (input == topMarginField)
			{
				double value; 
				Number number;
				NumberFormat format = NumberFormat.getInstance (Locale.getDefault ());
				
				String marginValue = "";
				
				try
				{
					number = format.parse (topMarginField.getText ().trim ());
					value = number.doubleValue ();
					// Same pattern as the left margin, using index 1 of the margin array.
					printer.settings.setTopMargin (value, marginUnit);
					return true;
				}
				catch (NumberFormatException nfe)
				{
					topMarginField.setInputVerifier (null);
					
					try
					{
						marginValue = format.format (printer.getPageMargins (marginUnit)[1]);
						topMarginField.setText (marginValue);
					}
					catch (PdfException ep2)
					{
						JOptionPane.showMessageDialog (null, ep2.getMessage (), PdfBoundingRect.g(""), JOptionPane.WARNING_MESSAGE);
						topMarginField.setInputVerifier (this);
						return false;
					}
					
					JOptionPane.showMessageDialog (null, PdfCCITT4DecodeFilter.g(""), PdfBoundingRect.g(""), JOptionPane.INFORMATION_MESSAGE);
					topMarginField.setInputVerifier (this);
					return false;
				}
				catch (ParseException pe)
				{
					topMarginField.setInputVerifier (null);
					
					try
					{
						marginValue = format.format (printer.getPageMargins (marginUnit)[1]);
						topMarginField.setText (marginValue);
					}
					catch (PdfException ep1)
					{
						// In this parse-failure branch, a failed restore shows its message and
						// then falls through to the parse error message as well, instead of
						// returning at once.
						JOptionPane.showMessageDialog (null, ep1.getMessage (), PdfCCITT4DecodeFilter.g(""), JOptionPane.INFORMATION_MESSAGE);
					}
					
					JOptionPane.showMessageDialog (null, pe.getMessage (), PdfBoundingRect.g(""), JOptionPane.ERROR_MESSAGE);
					topMarginField.setInputVerifier (this);
					return false;
				}
				catch (PdfException ep)
				{
					topMarginField.setInputVerifier (null);
									
					try
					{
						marginValue = format.format (printer.getPageMargins (marginUnit)[1]);
						topMarginField.setText (marginValue);
					}
					catch (PdfException ep1)
					{
						JOptionPane.showMessageDialog (null, ep1.getMessage (), PdfCCITT4DecodeFilter.g(""), JOptionPane.INFORMATION_MESSAGE);
						topMarginField.setInputVerifier (this);
						return false;
					}
					
					JOptionPane.showMessageDialog (null, ep.getMessage (), PdfBoundingRect.g(""), JOptionPane.INFORMATION_MESSAGE);
					topMarginField.setInputVerifier (this);
					return false;
				}
			}
			else if (input == rightMarginField)
			{
				double value; 
				Number number;
				
				NumberFormat format = NumberFormat.getInstance (Locale.getDefault ());
				
				String marginValue = "";
				
				try
				{
					number = format.parse (rightMarginField.getText ().trim ());
					value = number.doubleValue ();
					// Same pattern as the left margin, using index 2 of the margin array.
					printer.settings.setRightMargin (value, marginUnit);
					return true;
				}
				catch (NumberFormatException nfe)
				{
					rightMarginField.setInputVerifier (null);
					
					try
					{
						marginValue = format.format (printer.getPageMargins (marginUnit)[2]);
						rightMarginField.setText (marginValue);
					}
					catch (PdfException ep1)
					{
						JOptionPane.showMessageDialog (null, ep1.getMessage (), PdfCCITT4DecodeFilter.g(""), JOptionPane.WARNING_MESSAGE);
						rightMarginField.setInputVerifier (this);
						return false;
					}
					
					JOptionPane.showMessageDialog (null, PdfBoundingRect.g(""), PdfCCITT4DecodeFilter.g(""), JOptionPane.WARNING_MESSAGE);
					rightMarginField.setInputVerifier (this);
					return false;
				}
				catch (ParseException pe)
				{
					rightMarginField.setInputVerifier (null);
					
					try
					{
						marginValue = format.format (printer.getPageMargins (marginUnit)[2]);
						rightMarginField.setText (marginValue);
					}
					catch (PdfException ep1)
					{
						JOptionPane.showMessageDialog (null, ep1.getMessage (), PdfBoundingRect.g(""), JOptionPane.WARNING_MESSAGE);
						rightMarginField.setInputVerifier (this);
						return false;
					}
					
					JOptionPane.showMessageDialog (null, pe.getMessage (), PdfCCITT4DecodeFilter.g(""), JOptionPane.ERROR_MESSAGE);
					rightMarginField.setInputVerifier (this);
					return false;
				}
				catch (PdfException ep)
				{
					rightMarginField.setInputVerifier (null);
					
					try
					{
						marginValue = format.format (printer.getPageMargins (marginUnit)[2]);
						rightMarginField.setText (marginValue);
					}
					catch (PdfException ep1)
					{
						JOptionPane.showMessageDialog (null, ep1.getMessage (), PdfBoundingRect.g(""), JOptionPane.WARNING_MESSAGE);
						rightMarginField.setInputVerifier (this);
						return false;
					}
					
					JOptionPane.showMessageDialog (null, ep.getMessage (), PdfCCITT4DecodeFilter.g(""), JOptionPane.WARNING_MESSAGE);
					rightMarginField.setInputVerifier (this);
					return false;
				}		
			}
			else if (input == bottomMarginField)
			{
				double value; 
				Number number;
				NumberFormat format = NumberFormat.getInstance (Locale.getDefault ());
				
				String marginValue = "";
				
				try
				{
					number = format.parse (bottomMarginField.getText ().trim ());
					value = number.doubleValue ();
					// Same pattern as the left margin, using index 3 of the margin array.
					printer.settings.setBottomMargin (value, marginUnit);
					return true;
				}
				catch (NumberFormatException nfe)
				{
					bottomMarginField.setInputVerifier (null);
					
					try
					{
						marginValue = format.format (printer.getPageMargins (marginUnit)[3]);
						bottomMarginField.setText (marginValue);
					}
					catch (Exception ep2)
					{
						JOptionPane.showMessageDialog (null, ep2.getMessage (), PdfBoundingRect.g(""), JOptionPane.WARNING_MESSAGE);
						bottomMarginField.setInputVerifier (this);
						return false;
					}
					
					JOptionPane.showMessageDialog (null, PdfCCITT4DecodeFilter.g(""), PdfBoundingRect.g(""), JOptionPane.WARNING_MESSAGE);
					bottomMarginField.setInputVerifier (this);
					return false;
				}
				catch (ParseException pe)
				{
					bottomMarginField.setInputVerifier (null);
					try
					{
						marginValue = format.format (printer.getPageMargins (marginUnit)[3]);
						bottomMarginField.setText (marginValue);
					}
					catch (Exception ep2)
					{
						JOptionPane.showMessageDialog (null, ep2.getMessage (), PdfCCITT4DecodeFilter.g(""), JOptionPane.WARNING_MESSAGE);
						bottomMarginField.setInputVerifier (this);
						return false;
					}
					
					JOptionPane.showMessageDialog (null, pe.getMessage (), PdfBoundingRect.g(""), JOptionPane.ERROR_MESSAGE);
					bottomMarginField.setInputVerifier (this);
					return false;
				}
				catch (PdfException ep)
				{
					bottomMarginField.setInputVerifier (null);
					
					try
					{
						marginValue = format.format (printer.getPageMargins (marginUnit)[3]);
						bottomMarginField.setText (marginValue);
					}
					catch (Exception ep2)
					{
						JOptionPane.showMessageDialog (null, ep2.getMessage (), PdfCCITT4DecodeFilter.g(""), JOptionPane.WARNING_MESSAGE);
						bottomMarginField.setInputVerifier (this);
						return false;
					}
					
					JOptionPane.showMessageDialog (null, ep.getMessage (), PdfBoundingRect.g(""), JOptionPane.WARNING_MESSAGE);
					bottomMarginField.setInputVerifier (this);
					return false;
				}
			}

			// Any component that is not one of the known fields fails verification.
			return false;
		}
	}
}
