package com.brinoro.diameter;

import com.brinoro.diameter.config.DiameterProtocol;
import com.brinoro.diameter.impl.UIDGenerator;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Base object for any Diameter node.
 * 
 * <p>
 * A node has the following fields: {@link #hostIdentity}, {@link #address},
 * {@link #port}, {@link #realmName}. These are basically configuration settings
 * for the real node.
 * </p>
 * 
 * <ul>
 * <li>{@link LocalDiameterNode} for local node.
 * <li>{@link DiameterNode} for remote node.
 * </ul>
 */
public class DiameterNode {
	/**
	 * Unique ID generator.
	 */
	private final static UIDGenerator UID = new UIDGenerator();

	/**
	 * Diameter host identity.
	 */
	private final String hostIdentity;

	/**
	 * Address for this node.
	 */
	private InetAddress address;

	/**
	 * Additional secondary IP addresses. Usually used for SCTP multihoming.
	 */
	private InetAddress[] additionalAdresses;

	/**
	 * Port of this node.
	 */
	private int port;

	/**
	 * Realm name used for the peer.
	 */
	private final String realmName;

	/**
	 * Vendor ID.
	 */
	private final long vendorId;

	/**
	 * Product name.
	 */
	private final String productName;

	/**
	 * Current connection protocol.
	 */
	private final DiameterProtocol protocol;

	/**
	 * Simple constructor.
	 * 
	 * @param hostIdentity
	 *            Diameter node identity
	 * @param host
	 *            either host name or host address
	 * @param port
	 *            the listening port
	 * @param realmName
	 *            Diameter realm this node belongs to
	 * @param vendorId
	 *            vendor identifier
	 * @param productName
	 *            product name the node handles
	 * @param protocol
	 *            the connection protocol to use
	 * @throws DiameterException
	 *             when the host can not be resolved
	 */
	public DiameterNode(String hostIdentity, String host, int port,
			String realmName, long vendorId, String productName,
			DiameterProtocol protocol) throws DiameterException {
		if (hostIdentity != null && hostIdentity.length() > 0) {
			this.hostIdentity = hostIdentity;
		} else {
			if (host != null && host.length() > 0) {
				this.hostIdentity = host;
			} else {
				this.hostIdentity = "localhost";
			}
		}
		// May be 0 when a server binds to any port; setPort later stores the real one.
		this.port = port;
		this.realmName = realmName;
		this.vendorId = vendorId;
		this.productName = productName;
		this.protocol = protocol;
		try {
			// A null or empty host resolves to this machine's address, while the identity becomes
			// "localhost".
			if (host == null || host.length() == 0) {
				address = InetAddress.getLocalHost();
			} else {
				address = InetAddress.getByName(host);
			}
		} catch (UnknownHostException e) {
			throw new DiameterException("Unknown host: " + host);
		} catch (RuntimeException e) {
			throw new DiameterException("Can not init node host: "
					+ e.getMessage());
		}
	}

	/**
	 * Basic constructor.
	 * 
	 * @param hostIdentity
	 *            Diameter node identity
	 * @param host
	 *            either host name or host address
	 * @param port
	 *            the listening port
	 * @param realmName
	 *            Diameter realm this node belongs to
	 * @param protocol
	 *            the connection protocol to use
	 * @throws DiameterException
	 *             when the host can not be resolved
	 */
	public DiameterNode(String hostIdentity, String host, int port,
			String realmName, DiameterProtocol protocol)
			throws DiameterException {
		// Used for remote nodes, whose vendor ID and product name are not known: 0 and null.
		this(hostIdentity, host, port, realmName, 0L, null, protocol);
	}

	/**
	 * Set all additional IP addresses for this node.
	 * 
	 * @param additionalAdresses
	 *            additional adresses. can be null
	 */
	public void setAdditionalAddresses(InetAddress[] additionalAdresses) {
		// The array is stored as given, so later changes to it by the caller show through. Null is
		// accepted.
		this.additionalAdresses = additionalAdresses;
	}

	/**
	 * Get all additional IP addresses of this node.
	 * 
	 * @return additional addresses for this node
	 */
	public InetAddress[] getAdditionalAdresses() {
		return additionalAdresses;
	}

	/**
	 * Set port for this node (usually dynamic).
	 * 
	 * @param port
	 *            port to set
	 */
	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * Get Diameter node host identity.
	 * 
	 * @return host identity
	 */
	public String getHostIdentity() {
		return hostIdentity;
	}

	/**
	 * Get IP address of this node.
	 * 
	 * @return IP address
	 */
	public InetAddress getAddress() {
		return address;
	}

	/**
	 * Get port of this node.
	 * 
	 * @return port of this node
	 */
	public int getPort() {
		return port;
	}

	/**
	 * Get Diameter realm this node belongs to.
	 * 
	 * @return diameter realm
	 */
	public String getRealmName() {
		return realmName;
	}

	/**
	 * Get vendor ID.
	 * 
	 * @return vendor ID
	 */
	public long getVendorId() {
		return vendorId;
	}

	/**
	 * Get product name.
	 * 
	 * @return product name
	 */
	public String getProductName() {
		return productName;
	}

	/**
	 * Session identifier generator method.
	 * 
	 * <p>
	 * Generates:
	 * 
	 * <pre>
	 *  DiameterIdentity ";" high32bits ";" low32Bits
	 * </pre>
	 * 
	 * No optional value is appended.
	 * </p>
	 * 
	 * @return new unique session ID.
	 */
	public String generateSessionId() {
		long id = UID.nextLong();
		// Splits the 64-bit ID into two decimal parts. For example, id 0x0000000500000007 with
		// identity "h" gives "h;5;7".
		long high32 = (id & 0xFFFFFFFF00000000L) >> 32;
		// The mask clears the upper half, so low32 is always in 0..4294967295.
		long low32 = id & 0xFFFFFFFFL;
		// paste the identity as the first string
		return hostIdentity + ';' + high32 + ";" + low32;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>
	 * We do not include all the fields, but rather a set of inportant/
	 * interesting ones.
	 * </p>
	 */
	@Override
	public String toString() {
		// Vendor ID, product name and additional addresses are left out.
		return "Node {identity='" + hostIdentity + '\'' + ", address="
				+ address + ", port=" + port + ", realm='" + realmName + '\''
				+ ", protocol='" + protocol + '\'' + '}';
	}
}
