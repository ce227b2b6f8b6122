package app.ui.base;

/**
 * Base of the results a dialog posts on the event bus. The tag is the tag the dialog was shown
 * under, so a subscriber can tell which dialog answered.
 */
public class BaseEvent {
    private final String tag;

    public BaseEvent(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
