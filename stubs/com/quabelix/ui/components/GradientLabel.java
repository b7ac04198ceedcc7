/*
 * Replacement for the maker's framework (served by no registry), written for Watch from its
 * callers: a label that fills its background with a background paint and draws its text with a
 * paint, such as the gradients of ColorUtils; without them it paints as a JLabel.
 */
package com.quabelix.ui.components;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class GradientLabel extends JLabel {

	private Paint paint;
	private Paint backgroundPaint;

	public Paint getPaint() {
		return paint;
	}

	public void setPaint(Paint paint) {
		this.paint = paint;
		repaint();
	}

	public Paint getBackgroundPaint() {
		return backgroundPaint;
	}

	public void setBackgroundPaint(Paint backgroundPaint) {
		this.backgroundPaint = backgroundPaint;
		repaint();
	}

	/** The size of the text in the current font. */
	public Dimension getTextDimension() {
		FontMetrics metrics = getFontMetrics(getFont());
		String text = getText() == null ? "" : getText();
		return new Dimension(metrics.stringWidth(text), metrics.getHeight());
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		if (isOpaque()) {
			g2.setPaint(backgroundPaint == null ? getBackground() : backgroundPaint);
			g2.fillRect(0, 0, getWidth(), getHeight());
		}
		if (paint == null) {
			ui.paint(g2, this);
		} else {
			Insets insets = getInsets();
			Rectangle view = new Rectangle(insets.left, insets.top, getWidth() - insets.left - insets.right,
					getHeight() - insets.top - insets.bottom);
			Rectangle iconBounds = new Rectangle();
			Rectangle textBounds = new Rectangle();
			FontMetrics metrics = getFontMetrics(getFont());
			Icon icon = getIcon();
			String text = SwingUtilities.layoutCompoundLabel(this, metrics, getText(), icon, getVerticalAlignment(),
					getHorizontalAlignment(), getVerticalTextPosition(), getHorizontalTextPosition(), view,
					iconBounds, textBounds, getIconTextGap());
			if (icon != null) {
				icon.paintIcon(this, g2, iconBounds.x, iconBounds.y);
			}
			if (text != null && !text.isEmpty()) {
				g2.setFont(getFont());
				g2.setPaint(paint);
				g2.drawString(text, textBounds.x, textBounds.y + metrics.getAscent());
			}
		}
		g2.dispose();
	}
}
