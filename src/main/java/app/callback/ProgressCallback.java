package app.callback;

import com.linkedin.android.litr.TransformationListener;

/**
 * Reports the progress of a hardware video conversion (VideoCommandBuilder.setCallback hands it
 * to the converter as its listener).
 */
public interface ProgressCallback extends TransformationListener {
}
