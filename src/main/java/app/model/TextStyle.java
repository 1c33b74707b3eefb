package app.model;

public class TextStyle {

	private boolean underline;
	private boolean superscript;
	private boolean italic;
	private boolean strike;
	private boolean bold;

	/**
	 * @return the strike
	 */
	public boolean isStrike() {
		return strike;
	}

	/**
	 * @return the underline
	 */
	public boolean isUnderline() {
		return underline;
	}

	/**
	 * @return the bold
	 */
	public boolean isBold() {
		return bold;
	}

	/**
	 * @return the superscript
	 */
	public boolean isSuperscript() {
		return superscript;
	}

	/**
	 * @return the italic
	 */
	public boolean isItalic() {
		return italic;
	}

	public void setStyleBits(int ch) {
		bold = (ch & 1) != 0;
		italic = (ch & 2) != 0;
		strike = (ch & 4) != 0;
		underline = (ch & 8) != 0;
		superscript = (ch & 16) != 0;
	}
	
}
