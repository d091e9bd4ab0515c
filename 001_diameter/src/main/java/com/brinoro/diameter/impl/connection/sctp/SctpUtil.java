/*
 * Builds one-line log text for an SCTP association and for a failed-send notification.
 */
package com.brinoro.diameter.impl.connection.sctp;

import com.sun.nio.sctp.Association;
import com.sun.nio.sctp.SendFailedNotification;

/**
 * Utility methods for SCTP stuff.
 */
public class SctpUtil {

  /**
   * The association must not be null; a null argument throws NullPointerException, which callers
   * such as toString in SctpDiameterConnection catch.
   */
  public static String toString(Association association) {
    return "{associationID: " + association.associationID() +
        ", maxIn: " + association.maxInboundStreams() +
        ", maxOut: " + association.maxOutboundStreams() + "}";
  }

  public static String toString(SendFailedNotification notification) {
    String msg = "Message cannot be delivered: " +
        "  Error Code: " + notification.errorCode() +
        "  Stream Number: " + notification.streamNumber();
    // The association part is skipped when the notification has none.
    if (notification.association() != null)
      msg += "  Association: " + toString(notification.association()) + '\n';
    msg += "  Address: " + notification.address() + '\n';
    return msg;
  }
}
