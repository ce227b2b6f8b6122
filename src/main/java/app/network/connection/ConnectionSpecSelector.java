/*
 * Walks an ordered list of OkHttp connection specs to configure a TLS socket, remembering its
 * position so a retried connection tries the next compatible spec. selectConnectionSpec picks and
 * applies the first compatible spec from the saved index and records whether any later spec could
 * still serve. shouldRetry, called after a failure, marks later attempts as fallback and decides
 * from that record and the exception type whether another attempt is worthwhile.
 */
package app.network.connection;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.net.UnknownServiceException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.SSLSocket;

import okhttp3.internal.Internal;
import okhttp3.ConnectionSpec;

/** Selects a connection spec for an SSLSocket, and configures the selected socket. */
public  final class ConnectionSpecSelector {
  private final List connectionSpecs;
  /**
   * Index of the first spec not yet tried; it advances past each chosen spec and never moves back.
   */
  private int nextModeIndex = 0;
  private boolean isFallback;
  private boolean tlsFallbackPossible;

  public ConnectionSpecSelector(List connectionSpecs) {
    this.connectionSpecs = connectionSpecs;
  }

  public ConnectionSpec selectConnectionSpec(SSLSocket sslSocket) throws UnknownServiceException {
    ConnectionSpec tlsConfiguration = null;
    // With specs [A, B, C] where only A and C fit the socket, the first call picks A and sets the
    // index to 1; the next call picks C and sets it to 3.
    for (int i = nextModeIndex, size = connectionSpecs.size(); i < size; i++) {
      ConnectionSpec connectionSpec = (ConnectionSpec) connectionSpecs.get(i);
      if (connectionSpec.isCompatible(sslSocket)) {
        tlsConfiguration = connectionSpec;
        nextModeIndex = i + 1;
        break;
      }
    }

    if (tlsConfiguration == null) {
      throw new UnknownServiceException(
          "Unable to find acceptable protocols. isFallback="
              + isFallback
              + ", modes="
              + connectionSpecs
              + ", supported protocols="
              + Arrays.toString(sslSocket.getEnabledProtocols()));
    }

    // Checked after the index advances, so it only reflects specs after the chosen one.
    this.tlsFallbackPossible = supportsAnySpec(sslSocket);

   Internal.applyConnectionSpec(tlsConfiguration, sslSocket, isFallback);

    return tlsConfiguration;
  }

  private boolean supportsAnySpec(SSLSocket socket) {
    for (int i = nextModeIndex; i < connectionSpecs.size(); i++) {
      ConnectionSpec connectionSpec =
          (ConnectionSpec) connectionSpecs.get(i);
      if (connectionSpec.isCompatible(socket)) {
        return true;
      }
    }
    return false;
  }

  /** Returns true if the socket connect and the connection spec should be retried. */
  public boolean shouldRetry(IOException e) {
    // Set before any check, so the next selection is applied as a fallback even when this method
    // returns false.
    isFallback = true;

    // No remaining compatible spec to fall back to.
    if (!tlsFallbackPossible) {
      return false;
    }

    // If there was a protocol problem, don't recover.
    if (e instanceof ProtocolException) {
      return false;
    }

    // If there was an interruption, don't recover.
    if (e instanceof InterruptedIOException) {
      return false;
    }

    // Certificate failures during the handshake are not retried.
    if (e instanceof SSLHandshakeException) {
      if (e.getCause() instanceof CertificateException) {
        return false;
      }
    }
    if (e instanceof SSLPeerUnverifiedException) {
      return false;
    }

    // SSLHandshakeException and SSLProtocolException both extend SSLException, so any remaining
    // SSL failure is retried and other I/O errors are not.
    return (e instanceof SSLHandshakeException
            || e instanceof SSLProtocolException
            || e instanceof SSLException);
  }
}
