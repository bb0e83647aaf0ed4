/*
 * Shows a floating box inside the viewer's view panel with the number of the page being scrolled
 * to and, when enabled, a thumbnail of that page. setTrackingPageNum records the new page, sets
 * the label text and calls updatePreview when the viewer's options call for it. updatePreview
 * places the box near the right edge of the visible area and renders a thumbnail only when the
 * page changed or no icon is loaded. hidePreview clears the icon and hides the box.
 */
package com.brinemex.pdfone;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

class PagePreviewPanel extends JPanel
{
	JLabel previewLabel;
	JLabel pageNumberLabel;
	JPanel previewPanel;

	protected boolean showPagePreviewImage;
	
	private PdfViewer viewer;
	
	int pageNum = 0;

	private static final long serialVersionUID = 1L;

	/**
	 * Runs the one-argument constructor first, so this flag replaces the value read there from the
	 * viewer's setting.
	 */
	public PagePreviewPanel(PdfViewer pdfViewerInstance, boolean showPagePreviewImage)
	{
		this(pdfViewerInstance);
		this.showPagePreviewImage = showPagePreviewImage;
		
	}
	
	/**
	 * prevPageNum is the page held before the latest setTrackingPageNum call; comparing it with
	 * pageNum keeps repeated scroll events on one page from rendering the thumbnail again.
	 */
	synchronized void updatePreview(int prevPageNum)
	{
		// skip single-page documents and two pages shown side by side without cover page
		if (viewer.document.getPageCount() != 1 && !(viewer.document.getPageCount() == 2 && viewer.getPageLayout() == 3 && !viewer.isShowCoverPageDuringSideBySide()))
		{
			// right edge of the visible area, vertically centred
			Rectangle r = viewer.viewPanel.getVisibleRect();
			// Example: visible area at x 0, width 800, box width 200 gives x = 575, 25 pixels in
			// from the right edge; height 600 with box height 100 gives y = 250.
			int x = r.x + (r.width - previewPanel.getSize().width) - 25;
			int y = r.y + (r.height - previewPanel.getSize().height) / 2;

			if(showPagePreviewImage){

				if (previewLabel.isVisible() == false)
				{
					previewLabel.setVisible(true);
				}

				try
				{
					if (previewLabel.getIcon() == null || (pageNum != prevPageNum))
					{
						ImageIcon icon = viewer.document.getPageAsImageIcon(pageNum, 150, viewer.getRotationAngle());
						previewLabel.setIcon(icon);
					}
				}
				catch (Exception e)
				{
					// A failed render leaves only the page number label, not the previous page's
					// image.
					previewLabel.setIcon(null);
				}
				
			}
			else
			{
				previewLabel.setIcon(null);
				previewLabel.setVisible(false);
			}
			previewPanel.setBounds(x, y, previewPanel.getPreferredSize().width, previewPanel.getPreferredSize().height);
			previewPanel.setVisible(true);
			previewPanel.repaint();
		}
	}

	@Override
	public java.awt.Dimension getPreferredSize()
	{
		int width = 0, height = 0;
		
		// With no icon the page number label alone decides the size; otherwise the image label
		// does.
		if(previewLabel.getIcon() == null)
		{
			width = pageNumberLabel.getWidth();
			height = pageNumberLabel.getHeight();
		}
		else
		{
			width = previewLabel.getWidth();
			height = previewLabel.getHeight();
		}
		return new Dimension(width, height);
	}

	public PagePreviewPanel(PdfViewer pdfViewerInstance)
	{
		viewer = pdfViewerInstance;
		GridBagLayout gfPrevPanelCntDoc = new GridBagLayout();
		previewPanel = new JPanel(gfPrevPanelCntDoc);
		previewPanel.setBackground(Color.black);
		previewPanel.setBorder(BorderFactory.createEtchedBorder());

		showPagePreviewImage = viewer.isShowPagePreviewOnScrolling();

		previewLabel = new JLabel();
		pageNumberLabel = new JLabel("");
		pageNumberLabel.setBackground(Color.black);
		pageNumberLabel.setForeground(Color.white);
		pageNumberLabel.setOpaque(true);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;

		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.CENTER;
		previewPanel.add(previewLabel, gbc);
		
		gbc.gridx = 0;
		gbc.gridy = 1;
		// The box stays hidden until the first updatePreview call.
		previewPanel.setVisible(false);
		
		previewPanel.add(pageNumberLabel, gbc);
		viewer.viewPanel.add(previewPanel);
		previewPanel.setSize(getPreferredSize().width, getPreferredSize().height);

	}

	synchronized void hidePreview()
	{
		previewLabel.setIcon(null);
		previewPanel.setVisible(false);
	}
	
	protected void setTrackingPageNum (int pageNum)
	{
		// Zero or negative numbers are ignored, so pageNum keeps its last valid value.
		if (pageNum <= 0)
			return;
		
		// The old number is kept so updatePreview can tell whether the thumbnail must be rendered
		// again.
		int prevPageNum = this.pageNum;
		this.pageNum = pageNum;

		{
			String grp1 = PdfMessages.getString(PdfPageElement.decodeString("")) + PdfTextFormatter.decodeString("");
			String grp2 = PdfPageElement.decodeString("") + PdfMessages.getString(PdfTextFormatter.decodeString("")) + PdfPageElement.decodeString("");
			pageNumberLabel.setText(grp1 + (pageNum) + grp2 + viewer.document.getPageCount());
			// With neither condition true only the label text changes and the box is not moved or
			// shown.
			if(viewer.isShowPageNumberLabelOnScrolling() || (showPagePreviewImage && (viewer.getPageLayout() == 1 || viewer.getPageLayout() == 3)))
				updatePreview (prevPageNum);
		}
	}
}
