/*
 * Holds the PDF-only settings on top of the shared ones and copies them onto an iText signature
 * appearance in apply. The setters only store values, so apply must run after they are set and
 * before the signature is made.
 */
package net.telretix.sinadura.core.model;

import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfSignatureAppearance;

/**
 * PDF signature options: appearance, stamp and certification level.
 */
public class PdfSignaturePreferences extends SignaturePreferences {

	private boolean visible;
	private String reason;
	private String location;
	/**
	 * The box spans startX to startX + widht and startY to startY + height, so startX 36 with
	 * widht 180 covers x from 36 to 216.
	 */
	private int startX;
	private int startY;
	private int widht;
	private int height;
	private Image image;
	/**
	 * Passed as is to setCertificationLevel, so it must be one of iText's level constants; 0
	 * leaves the signature uncertified.
	 */
	private int certified;

	public void setVisible(boolean visible) { this.visible = visible; }
	public void setReason(String reason) { this.reason = reason; }
	public void setLocation(String location) { this.location = location; }
	public void setStartX(int startX) { this.startX = startX; }
	public void setStartY(int startY) { this.startY = startY; }
	public void setWidht(int widht) { this.widht = widht; }
	public void setHeight(int height) { this.height = height; }
	public void setImage(Image image) { this.image = image; }
	public void setCertified(int certified) { this.certified = certified; }

	/**
	 * Sets reason, location, certification level and, when visible, the box on page 1 with the stamp.
	 */
	public void apply(PdfSignatureAppearance appearance) {
		appearance.setReason(reason);
		appearance.setLocation(location);
		appearance.setCertificationLevel(certified);
		if (visible) {
			// A null field name lets iText generate one, which the tests read back as Signature1.
			appearance.setVisibleSignature(new Rectangle(startX, startY, startX + widht, startY + height), 1, null);
			appearance.setImage(image);
		}
	}
}
