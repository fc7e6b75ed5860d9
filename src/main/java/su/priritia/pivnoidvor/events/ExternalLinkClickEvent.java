/*
 * Carries one URL, fixed at construction, for an external link click.
 */
package su.priritia.pivnoidvor.events;

public class ExternalLinkClickEvent {
    private final String url;

    public ExternalLinkClickEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
