package app.model;

public class TextStyle {

	private boolean adverb;
	private boolean other;
	private boolean verb;
	private boolean adjective;
	private boolean noun;

	/**
	 * @return the adjective
	 */
	public boolean isAdjective() {
		return adjective;
	}

	/**
	 * @return the adverb
	 */
	public boolean isAdverb() {
		return adverb;
	}

	/**
	 * @return the noun
	 */
	public boolean isNoun() {
		return noun;
	}

	/**
	 * @return the other
	 */
	public boolean isOther() {
		return other;
	}

	/**
	 * @return the verb
	 */
	public boolean isVerb() {
		return verb;
	}

	public void setTypeBits(int typeBits) {
		noun = (typeBits & 1) != 0;
		verb = (typeBits & 2) != 0;
		adjective = (typeBits & 4) != 0;
		adverb = (typeBits & 8) != 0;
		other = (typeBits & 16) != 0;
	}
	
}
