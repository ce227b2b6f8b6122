package app.rating;

/**
 * A reason the user can tick in the rating dialog: its analytics event and its label.
 */
public class FeedbackTag {
    private final String eventName;
    private final String text;

    public FeedbackTag(String eventName, String text) {
        this.eventName = eventName;
        this.text = text;
    }

    public String getEventName() {
        return eventName;
    }

    public String getText() {
        return text;
    }
}
