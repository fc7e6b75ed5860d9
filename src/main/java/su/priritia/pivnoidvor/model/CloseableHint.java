/*
 * Immutable pair of hint texts, a main text and an additional text, fixed at construction and read
 * through getters.
 */
package su.priritia.pivnoidvor.model;

public class CloseableHint {

    private final String mainText;
    private final String additionalText;

    public CloseableHint(String mainText, String additionalText) {
        this.mainText = mainText;
        this.additionalText = additionalText;
    }

    public String getMainText() {
        return mainText;
    }

    public String getAdditionalText() {
        return additionalText;
    }
}
