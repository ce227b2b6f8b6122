package text.decode;

import java.util.Collections;
import java.util.List;

/* package */ final class StaticSubtitle implements V1.e_2 {

  private final List cues;

  public StaticSubtitle(List cues) {
    this.cues = cues;
  }

  @Override
  public int g() {
    return 1;
  }

  @Override
  public long e(int index) {
    i2.a_2.a(index == 0);
    return 0;
  }

  @Override
  public int a(long timeUs) {
    // The only event sits at time 0, so it is the next event only for negative times. From 0 on,
    // -1 means there is none.
    return timeUs < 0 ? 0 : -1;
  }

  @Override
  public List d(long timeUs) {
    return timeUs >= 0 ? cues : Collections.emptyList();
  }
}
