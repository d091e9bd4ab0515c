/*
 * Carries Diameter messages over one non-blocking SCTP channel that is registered with three
 * selectors, one each for read, write and connect readiness, so each wait sees only its own event.
 * Outgoing connections bind a new channel in the constructor, and connect() then finishes the
 * connect, waits for the association-up notification and reads the primary remote address;
 * incoming channels read that address at construction. writeMessage marshals a message into bytes
 * and sends it through a direct buffer. readMessage repeats receives until a complete message has
 * built up, then unmarshals it. Both buffers grow by doubling up to a system-property cap and are
 * guarded by readLock and writeLock.
 */
package com.brinoro.diameter.impl.connection.sctp;

import com.brinoro.diameter.config.DiameterProtocol;
import com.brinoro.diameter.config.DiameterSctpConfiguration;
import com.brinoro.diameter.impl.AvpDataException;
import com.brinoro.diameter.impl.DiameterMarshaller;
import com.brinoro.diameter.impl.connection.DiameterConnection;
import com.brinoro.diameter.impl.connection.MultiHomeConnection;
import com.brinoro.diameter.logging.DiameterLogger;
import com.brinoro.diameter.message.DiameterMessage;
import com.sun.nio.sctp.Association;
import com.sun.nio.sctp.MessageInfo;
import com.sun.nio.sctp.SctpChannel;
import com.sun.nio.sctp.SctpStandardSocketOptions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Class for control the SCTP connection
 */
public class SctpDiameterConnection implements DiameterConnection, MultiHomeConnection {

  /**
   * Passed as the first argument of every outgoing PureSctpMessage built in writeMessage.
   */
  private static final int PPID = 46;
  private final SctpChannel channel;
  private final DiameterLogger logger;
  private final InetSocketAddress primaryLocalAddress;
  /**
   * Not final because initPrimaryRemoteAddress sets it later; for outgoing connections it stays
   * null until connect() succeeds.
   */
  private InetSocketAddress primaryRemoteAddress;
  private final DiameterSctpConfiguration sctpConfiguration;
  // Used for non-blocking stuff
  private final Selector readSelector, writeSelector, connectSelector;
  /**
   * Given to every channel.receive call so notifications reach it; doWaitForAssociation asks it
   * whether the association came up.
   */
  private final  NotificationHandler notificationHandler;
  private static final int INITIAL_BUFFER_SIZE = 4096;
  /**
   * Read once at class load, default 32768; a non-numeric value makes Integer.valueOf throw and
   * the class fail to initialise. Starting from 4096, doubling gives 8192, 16384, 32768, and the
   * next step, 65536, is refused.
   */
  private static final int MAX_BUFFER_SIZE = Integer.valueOf(
      System.getProperties().getProperty("brinoro.diameter.sctpbuffer", "32768"));
  /**
   * Holds bytes of a partly received message across receive calls and is replaced, not resized,
   * when it grows.
   */
  private ByteBuffer readBuffer = ByteBuffer.allocateDirect(INITIAL_BUFFER_SIZE);
  private final Object readLock = new Object();
  /**
   * Result of the last channel.receive; reset to null once doReceive() hands out a complete
   * message.
   */
  private MessageInfo readMessageInfo;
  private ByteBuffer writeBuffer = ByteBuffer.allocateDirect(INITIAL_BUFFER_SIZE);
  private final Object writeLock = new Object();
  /**
   * Milliseconds given to Selector.select for sends and reads; 0 makes select wait with no limit.
   */
  private int soTimeout = 0;

  /**
   * Failure to open (no SCTP support on the platform) or to bind the primary address is fatal,
   * while a failing additional address is only logged and the channel is still returned.
   */
  private static SctpChannel createChannel(InetSocketAddress primaryLocalAddress,
                                           InetAddress[] addAddresses,
                                           DiameterLogger logger) throws IOException {
    SctpChannel ch;
    try {
      ch = SctpChannel.open();
    } catch (UnsupportedOperationException e) {
      throw new IOException("SCTP is not supported", e);
    }
    try {
      ch.bind(primaryLocalAddress);
    } catch (IOException e) {
      logger.error("Can not bind to primary local address: " + primaryLocalAddress, e);
      throw e;
    }
    if (addAddresses != null && addAddresses.length > 0) {
      // Additional "local adresses" see sctp_bindx in SCTP docs
      for (InetAddress address : addAddresses) {
        try {
          // bindAddress needs an already bound channel, so this must follow bind.
          ch.bindAddress(address);
        } catch (IOException e) {
          logger.error("Can not bind to local address: " + address, e);
        }
      }
    }
    return ch;
  }

  /**
   * SctpConnection for outgoing connections
   */
  public SctpDiameterConnection(InetSocketAddress localAddress,
                                DiameterSctpConfiguration sctpConfiguration,
                                DiameterLogger logger) throws IOException {
    // server is false, so the remote address is read only after connect().
    this(createChannel(localAddress, sctpConfiguration.getLocalAddresses(), logger),
        localAddress, sctpConfiguration, false,
        logger);
  }

  /**
   * SctpConnection for incoming connections.
   */
  public SctpDiameterConnection(SctpChannel channel, InetSocketAddress primaryLocalAddress,
                                DiameterSctpConfiguration sctpConfiguration,
                                DiameterLogger logger) throws IOException {
    // server is true: the channel is already associated, so the remote address is read right away.
    this(channel, primaryLocalAddress, sctpConfiguration, true, logger);
  }

  private SctpDiameterConnection(SctpChannel channel,
                                 InetSocketAddress primaryLocalAddress,
                                 DiameterSctpConfiguration sctpConfiguration, boolean server,
                                 DiameterLogger logger) throws IOException {
    this.channel = channel;
    this.primaryLocalAddress = primaryLocalAddress;
    this.logger = logger;
    this.sctpConfiguration = sctpConfiguration;
    this.notificationHandler = new NotificationHandler(this, logger);
    // Must precede register, which refuses a channel in blocking mode.
    channel.configureBlocking(false);
    // We have separate selector for each task so we will know what triggered the select()
    readSelector = Selector.open();
    writeSelector = Selector.open();
    connectSelector = Selector.open();
    channel.register(readSelector, SelectionKey.OP_READ);
    channel.register(writeSelector, SelectionKey.OP_WRITE);
    channel.register(connectSelector, SelectionKey.OP_CONNECT);
    // Applied before any connect() call on outgoing channels.
    initOptions(sctpConfiguration);
    if (server) {
      initPrimaryRemoteAddress();
    }

    if (logger.isDebugEnabled()) {
      logger.debug("SCTP bound to local addresses:");
      for (SocketAddress socketAddress : channel.getAllLocalAddresses()) {
        logger.debug(" " + socketAddress);
      }
    }
  }

  /**
   * Prefers the SCTP_PRIMARY_ADDR option; if reading it fails, it falls back to whichever address
   * the remote set yields first, and an empty set makes next() throw NoSuchElementException.
   */
  private void initPrimaryRemoteAddress() throws IOException {
    if (logger.isDebugEnabled()) {
      logger.debug("Connected to remote adresses:");
      for (SocketAddress socketAddress : channel.getRemoteAddresses()) {
        logger.debug(" " + socketAddress);
      }
    }
    SocketAddress addr;
    try {
      addr = channel.getOption(SctpStandardSocketOptions.SCTP_PRIMARY_ADDR);
    } catch (IOException e) {
      logger.debug("SCTP failed getting primary remote address (SCTP_PRIMARY_ADDR)");
      logger.debug(" Using first available");
      addr = channel.getRemoteAddresses().iterator().next();
    }
    primaryRemoteAddress = (InetSocketAddress)addr;
    logger.debug("SCTP primary remote address: " + primaryRemoteAddress);
  }

  private void initOptions(DiameterSctpConfiguration sctpConfiguration) throws IOException {
    SctpStandardSocketOptions.InitMaxStreams streams = SctpStandardSocketOptions
        .InitMaxStreams
        .create(sctpConfiguration.getMaxInStreams(),
            sctpConfiguration.getMaxOutStreams());
    this.channel.setOption(SctpStandardSocketOptions.SCTP_INIT_MAXSTREAMS, streams);
  }

  @Override
  public DiameterProtocol getProtocol() {
    return DiameterProtocol.SCTP;
  }

  @Override
  public void connect(InetSocketAddress remoteAddress, int timeout) throws IOException {
    doConnect(remoteAddress, timeout);
    // False means the notification handler did not report the association up within timeout.
    if (doWaitForAssociation(timeout) == false) {
      throw new IOException("SCTP not able to connect to: " + remoteAddress +
          " (did not receive association)");
    }
    initPrimaryRemoteAddress();
  }

  public InetSocketAddress getLocalAddress() {
    return primaryLocalAddress;
  }

  public InetSocketAddress getRemoteAddress() throws IOException {
    return primaryRemoteAddress;
  }

  public void setSoTimeout(int timeout) throws IOException {
    this.soTimeout = timeout;
  }

  /**
   * Each selector failure is ignored so the channel is still closed; later selects on the closed
   * read selector throw ClosedSelectorException, which doReceive(int) turns into an IOException.
   */
  public void close() throws IOException {
    try {
      this.readSelector.close();
    } catch (IOException e) {
      // Ignore
    }
    try {
      this.writeSelector.close();
    } catch (IOException e) {
      // Ignore
    }
    try {
      this.connectSelector.close();
    } catch (IOException e) {
      // Ignore
    }
    this.channel.close();
  }

  @Override
  public boolean isClosed() {
    return !this.channel.isOpen();
  }

  /**
   * Any marshalling failure is rethrown as an IOException; unordered delivery and TTL come from
   * the configuration.
   */
  public void writeMessage(DiameterMessage message)
      throws IOException, AvpDataException {
    final Association association = channel.association();
    if (association == null) {
      throw new IOException("Association doesn't exist");
    }

    // Marshal message
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(baos);
    try {
      DiameterMarshaller.marshalMessage(message, out);
      out.flush();
    } catch (Exception e) {
      throw new IOException("Unhandled error trying to encode message: " + e);
    }
    PureSctpMessage sctpMessage = new PureSctpMessage(PPID, 0, sctpConfiguration.isUnordered(),
        sctpConfiguration.getTtl(), baos.toByteArray());
    doSend(sctpMessage);
  }

  public DiameterMessage readMessage() throws IOException,
      AvpDataException {
    final Association association = channel.association();
    if (association == null) {
      throw new IOException("Association doesn't exist");
    }

    // Waits until a whole message has arrived; a select timeout does not end the wait, because
    // doReceive() just tries again.
    PureSctpMessage sctpMessage = doReceive();
    ByteArrayInputStream bais = new ByteArrayInputStream(sctpMessage.getPayload());
    DataInputStream in = new DataInputStream(bais);
    return DiameterMarshaller.unmarshalMessage(in);
  }

  public void bindAddress(InetAddress address) throws IOException {
    this.channel.bindAddress(address);
  }

  public void bindAddresses(InetAddress[] addresses) throws IOException {
    // Stops at the first failing address; addresses bound before it remain bound.
    for (InetAddress address : addresses)
      bindAddress(address);
  }

  public InetSocketAddress[] getAllLocalAddresses() throws IOException {
    Set<SocketAddress> allLocalAddresses = channel.getAllLocalAddresses();
    InetSocketAddress[] addresses = new InetSocketAddress[allLocalAddresses.size()];
    int i = 0;
    // Array order follows the set's iteration order, and each element is cast to
    // InetSocketAddress.
    for (SocketAddress address : allLocalAddresses)
      addresses[i++] = (InetSocketAddress)address;
    return addresses;
  }

  public InetSocketAddress[] getAllRemoteAddresses() throws IOException {
    Set<SocketAddress> allRemoteAddresses = channel.getRemoteAddresses();
    InetSocketAddress[] addresses = new InetSocketAddress[allRemoteAddresses.size()];
    int i = 0;
    for (SocketAddress address : allRemoteAddresses)
      addresses[i++] = (InetSocketAddress)address;
    return addresses;
  }

  @Override
  public String toString() {
    String assosiationStr = "[unknown]";
    try {
      // Any exception here, for example on a closed channel, keeps "[unknown]".
      assosiationStr = SctpUtil.toString(channel.association());
    } catch (Exception ignore) {
    }
    return "SCTP [association=" + assosiationStr + "]";
  }

  /**
   * Non-blocking connect: the loop selects until the connect key is connectable, then
   * finishConnect completes it. If finishConnect returns false or anything throws, the finally
   * block closes the whole connection and the exception still propagates.
   */
  private void doConnect(InetSocketAddress remoteAddress, int timeout) throws IOException {
    logger.debug("SCTP connecting to {0}...", remoteAddress);
    boolean success = false;
    try {
      this.channel.connect(remoteAddress);
      // Waiting for connected state
      boolean finishConnect = false;
      while (!finishConnect) {
        if (connectSelector.select(timeout /* ms */ ) >= 0) {
          Set<SelectionKey> selectionKeys = connectSelector.selectedKeys();
          for (SelectionKey key : selectionKeys) {
            if (key.isConnectable()) {
              // Selectors never remove selected keys themselves, so a stale key left here would be
              // reported again by the next select.
              selectionKeys.clear();
              finishConnect = true;
              break;
            }
          }
          selectionKeys.clear();
        }
      }
      success = this.channel.finishConnect();
    } finally {
      if (!success) {
        logger.error("SCTP connection to: {0} failed.", remoteAddress);
        close();
      }
    }
  }

  /**
   * The association-up event arrives only as a notification, delivered through channel.receive
   * with notificationHandler. So a single worker thread performs one receive under readLock while
   * this thread waits up to timeoutMs on the handler. A data message picked up by that receive
   * stays in readMessageInfo for the next doReceive().
   */
  private boolean doWaitForAssociation(final int timeoutMs) throws IOException {
    logger.debug("SCTP waiting for association...");
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    executor.execute(() -> {
      try {
        synchronized (readLock) {
          doReceive(timeoutMs);
        }
      } catch (IOException e) {
        logger.error("IO Exception while waiting for association", e);
      }
    });
    // The worker thread ends once this one receive is done.
    executor.shutdown();
    final boolean ok = notificationHandler.waitForAssociationisUp(timeoutMs);
    logger.debug("SCTP association: {0}", SctpUtil.toString(channel.association()));
    return ok;
  }

  private void doSend(PureSctpMessage message) throws IOException {
    final Association association = channel.association();
    if (association == null) {
      throw new IOException("SCTP Association unknown.");
    }
    // The per-send MessageInfo is built from the current association.
    MessageInfo mi = message.createOutgoing(association);
    doSend(mi, message);
  }

  private void doSend(MessageInfo mi, PureSctpMessage message) throws IOException {
    // A return of 0 means the wait ran out with no writability, which is reported as a timeout.
    int selectedKeys = writeSelector.select(soTimeout /* ms */ );
    if (selectedKeys > 0) {
      Set<SelectionKey> writableKeys = writeSelector.selectedKeys();
      if (writableKeys.isEmpty()) {
        throw new IOException("write timeout (no writable keys): " + soTimeout);
      }
      Iterator<SelectionKey> writableKeysIt = writableKeys.iterator();
      if (writableKeysIt.hasNext()) {
        writableKeysIt.next();
        // Removing the key lets the next select report it again.
        writableKeysIt.remove();
        synchronized (writeLock) {
          // After clear, a doubling copies no old bytes. Example: a 10000-byte payload grows 4096
          // to 8192 to 16384; a payload over 32768 hits the cap and throws. The larger buffer is
          // kept for later sends.
          writeBuffer.clear();
          // Ensure buffer is large enough
          while (writeBuffer.capacity() < message.getPayload().length) {
            writeBuffer = doubleAndCopyBuffer(writeBuffer);
            logger.debug("SCTP write buffer doubled to {0}", writeBuffer.capacity());
          }
          writeBuffer.put(message.getPayload());
          writeBuffer.flip();
          int expectedBytes = writeBuffer.remaining();
          int sentBytes = channel.send(writeBuffer, mi);
          // Check all sent OK
          if (sentBytes != expectedBytes) {
            throw new IOException("SCTP Send failed. Not all data sent.");
          }
        }
      }
    } else {
      throw new IOException("write timeout: " + soTimeout);
    }
  }

  /**
   * Each pass handles one of three cases. A complete message is copied out of readBuffer; an
   * incomplete one with a full buffer makes the buffer double; otherwise another receive is run. A
   * bytes() value of -1 is treated as end of stream.
   */
  private PureSctpMessage doReceive() throws IOException {
    synchronized (readLock) {
      while (true) {
        if (readMessageInfo != null) {
          if (readMessageInfo.isComplete()) {
            int len = readMessageInfo.bytes();
            if (len == -1) {
              throw new IOException("EOF while reading data");
            }
            readBuffer.flip();
            int bufLen = readBuffer.remaining();
            byte[] payload = new byte[bufLen];
            readBuffer.get(payload);
            readBuffer.clear();
            PureSctpMessage ret = new PureSctpMessage(readMessageInfo, payload);
            readMessageInfo = null;
            return ret;
          }
          // Expand buffer and try again
          if (!readBuffer.hasRemaining()) {
            // Keeps the bytes received so far. Example: a full 4096 buffer becomes 8192 with
            // position 4096, so the next receive appends.
            readBuffer = doubleAndCopyBuffer(readBuffer);
            logger.debug("SCTP read buffer doubled to {0}", readBuffer.capacity());
          }
        }
        doReceive(soTimeout);
      }
    }
  }

  /**
   * Callers hold readLock, because this changes readBuffer and readMessageInfo. On a select
   * timeout it returns with readMessageInfo unchanged. Otherwise it clears the selected keys and
   * receives into readBuffer, with notifications going to notificationHandler.
   */
  private void doReceive(int timeoutMs) throws IOException {
    logger.debug("SCTP Waiting for message or notification. Timeout: {0}", timeoutMs);
    try {
      int selectedKeys = readSelector.select(timeoutMs /* ms */ );
      if (selectedKeys > 0) {
        readSelector.selectedKeys().clear();
      } else {
        logger.debug("SCTP nothing to read (ignored)");
        return;
      }
    } catch (ClosedSelectorException e) {
      throw new IOException("SCTP connection closed.");
    }
    readMessageInfo = channel.receive(readBuffer, null, notificationHandler);
  }

  /**
   * Flipping the source turns its written bytes into the copy, so the new buffer's position equals
   * the old one's and appending can continue. The old buffer is left flipped; callers replace it.
   */
  private static ByteBuffer doubleAndCopyBuffer(ByteBuffer buffer) throws IOException {
    int newCapacity = buffer.capacity() * 2;
    if (newCapacity > MAX_BUFFER_SIZE) {
      throw new IOException("SCTP buffer exceeded maximum size: " + newCapacity);
    }
    ByteBuffer newBuffer = ByteBuffer.allocateDirect(newCapacity);
    buffer.flip();
    newBuffer.put(buffer);
    return newBuffer;
  }
}
