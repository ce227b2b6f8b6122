/*
 * Decodes queued input buffers in order against a playback position, using fixed pools of ten
 * input buffers and two output buffers. A caller takes an input with d, fills it and hands it back
 * through c or queueInputBuffer, which stamps a sequence number and adds it to a priority queue. b
 * takes the queued inputs whose q is at or below the position set by a, passes each to the
 * subclass's decodeInput, and fills an output buffer from buildSubtitle once isOutputReady holds.
 * Output buffers return to the pool when their s() method fires the listener that calls
 * enqueueOutputBuffer. flush returns every pending input to the pool and resets the sequence and
 * the position.
 */
package text.decode;

import V1.i_2;
import V1.j_2;

import i2.P_2;

import java.util.ArrayDeque;
import java.util.PriorityQueue;

import y1.h_2;

/* package */ abstract class QueuedDecoder implements V1.f_2 {

  /**
   * d takes buffers from this pool and releaseInputBuffer puts them back.
   */
  private final ArrayDeque<TimedInputBuffer> freeInputBuffers;
  private final ArrayDeque<j_2> outputBuffers;
  /**
   * Holds inputs waiting to be decoded, in TimedInputBuffer.compareTo order.
   */
  private final PriorityQueue<TimedInputBuffer> queuedInputs;

  private TimedInputBuffer currentInput;
  /**
   * Breaks ties between inputs with equal q so they keep their queue order; flush resets it to 0.
   */
  private long nextSequence;
  private long positionUs;

  public QueuedDecoder() {
    freeInputBuffers = new ArrayDeque<>();
    for (int i = 0; i < 10; i++) {
      freeInputBuffers.add(new TimedInputBuffer());
    }
    outputBuffers = new ArrayDeque<>();
    for (int i = 0; i < 2; i++) {
      outputBuffers.add(new CallbackOutputBuffer(outputBuffer -> enqueueOutputBuffer((j_2) outputBuffer)));
    }
    queuedInputs = new PriorityQueue<>();
  }

  @Override
  public void a(long positionUs) {
    this.positionUs = positionUs;
  }

  @Override
  public void c(Object subtitleInputBuffer) {
    queueInputBuffer((i_2) subtitleInputBuffer);
  }

  protected abstract V1.e_2 buildSubtitle();

  /**
   * Decodes {@code inputBuffer}.
   */
  protected abstract void decodeInput(i_2 inputBuffer);

  @Override
  public void flush() {
    nextSequence = 0;
    positionUs = 0;
    while (!queuedInputs.isEmpty()) {
      releaseInputBuffer(P_2.j(queuedInputs.poll()));
    }
    if (currentInput != null) {
      releaseInputBuffer(currentInput);
      currentInput = null;
    }
  }

  @Override
  public i_2 d() {
    // One input may be out at a time: it is held in currentInput until queueInputBuffer clears it.
    // Null is returned when all ten buffers are in use.
    i2.a_2.g(currentInput == null);
    if (freeInputBuffers.isEmpty()) {
      return null;
    }
    currentInput = freeInputBuffers.pollFirst();
    return currentInput;
  }

  @Override
  public j_2 b() {
    // Returns null while both output buffers are held, even if inputs are due.
    if (outputBuffers.isEmpty()) {
      return null;
    }

    // Process input buffers that are due
    while (!queuedInputs.isEmpty() && P_2.j(queuedInputs.peek()).q <= positionUs) {
      TimedInputBuffer inputBuffer = P_2.j(queuedInputs.poll());
      // An input whose p() is true yields an output with flag 4 set and is not decoded; compareTo
      // places such inputs after all others.
      if (inputBuffer.p()) {
        j_2 outputBuffer = P_2.j(outputBuffers.pollFirst());
        outputBuffer.i(4);
        releaseInputBuffer(inputBuffer);
        return outputBuffer;
      }

      // An input that leaves output not ready is decoded and released, and the loop goes on to the
      // next due input.
      decodeInput(inputBuffer);
      if (isOutputReady()) {
        V1.e_2 subtitle = buildSubtitle();
        j_2 outputBuffer = P_2.j(outputBuffers.pollFirst());
        outputBuffer.t(inputBuffer.q, subtitle, Long.MAX_VALUE);
        releaseInputBuffer(inputBuffer);
        return outputBuffer;
      }
      releaseInputBuffer(inputBuffer);
    }

    return null;
  }

  @Override
  public void release() {
    // Do nothing
  }

  protected final j_2 takeOutputBuffer() {
    return outputBuffers.pollFirst();
  }

  protected final long getPositionUs() {
    return positionUs;
  }

  /**
   * Implementations should return whether the just-queued input can be used to build an output
   * subtitle.
   */
  protected abstract boolean isOutputReady();

  public void queueInputBuffer(i_2 inputBuffer) {
    i2.a_2.a(inputBuffer == currentInput);
    TimedInputBuffer timedInputBuffer = (TimedInputBuffer) inputBuffer;
    // Inputs whose o() is true are released at once instead of being queued.
    if (timedInputBuffer.o()) {
      releaseInputBuffer(timedInputBuffer);
    } else {
      timedInputBuffer.sequence = nextSequence++;
      queuedInputs.add(timedInputBuffer);
    }
    currentInput = null;
  }

  private void releaseInputBuffer(TimedInputBuffer inputBuffer) {
    inputBuffer.k();
    freeInputBuffers.add(inputBuffer);
  }

  protected void enqueueOutputBuffer(j_2 outputBuffer) {
    outputBuffer.k();
    outputBuffers.add(outputBuffer);
  }

  private static final class CallbackOutputBuffer extends j_2 {

    private h_2.a_2 listener;

    public CallbackOutputBuffer(h_2.a_2 listener) {
      this.listener = listener;
    }

    @Override
    public final void s() {
      listener.a(this);
    }
  }

  private static final class TimedInputBuffer extends i_2 implements Comparable<TimedInputBuffer> {

    private long sequence;

    @Override
    public int compareTo(TimedInputBuffer other) {
      // Inputs with p() true sort last, then by q ascending, then by sequence. Two inputs with q 5
      // and sequences 1 and 2 give delta -1, so sequence 1 comes first.
      if (p() != other.p()) {
        return p() ? 1 : -1;
      }
      long delta = this.q - other.q;
      if (delta == 0) {
        delta = this.sequence - other.sequence;
        if (delta == 0) {
          return 0;
        }
      }
      return delta > 0 ? 1 : -1;
    }
  }

}
