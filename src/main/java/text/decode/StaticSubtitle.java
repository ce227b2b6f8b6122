/*
 * Gives a subtitle with one event at time 0. The same cue list is returned for every non-negative
 * time and an empty list before that, and the next-event index is 0 only for negative times.
 */
package text.decode;

import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.util.Assertions;

import java.util.Collections;
import java.util.List;

/* package */ final class StaticSubtitle implements Subtitle {

  private final List cues;

  public StaticSubtitle(List cues) {
    this.cues = cues;
  }

  @Override
  public int getEventTimeCount() {
    return 1;
  }

  @Override
  public long getEventTime(int index) {
    Assertions.checkArgument(index == 0);
    return 0;
  }

  @Override
  public int getNextEventTimeIndex(long timeUs) {
    return timeUs < 0 ? 0 : -1;
  }

  @Override
  public List getCues(long timeUs) {
    return timeUs >= 0 ? cues : Collections.emptyList();
  }
}
