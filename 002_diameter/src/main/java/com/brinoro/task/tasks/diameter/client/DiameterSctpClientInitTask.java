package com.brinoro.task.tasks.diameter.client;

import com.brinoro.diameter.config.DiameterClientConfiguration;
import com.brinoro.diameter.config.DiameterProtocol;
import com.brinoro.diameter.config.DiameterSctpConfiguration;

import java.net.UnknownHostException;

/**
 * Same setup as DiameterClientInitTask, but it attaches an SCTP configuration and forces the SCTP
 * protocol.
 */
public class DiameterSctpClientInitTask extends DiameterClientInitTask {
	
	private String localHosts;
	private int maxInStreams;
	private int maxOutStreams;
	private int ttl;

	@Override
	protected DiameterClientConfiguration createConfiguration() throws UnknownHostException {
		// Stays null when localHosts is null or blank, meaning no additional local hosts are
		// passed.
		String[] localHostsArray = null;
		if (localHosts != null && localHosts.trim().length() > 0) {
			// Commas and the whitespace around them are the separators. For example, "a , b,c"
			// gives ["a","b","c"], but the outer ends are not trimmed, so " a,b" gives [" a","b"].
			localHostsArray = localHosts.split("\\s*,\\s*");
		}
		DiameterSctpConfiguration sctpConfiguration = new DiameterSctpConfiguration(localHostsArray, maxInStreams, maxOutStreams, ttl, true);
		DiameterClientConfiguration conf = super.createConfiguration();
		conf.setSctpConfiguration(sctpConfiguration);
		// This is set after super.createConfiguration(), so the returned configuration uses SCTP
		// whatever the base set.
		conf.setProtocol(DiameterProtocol.SCTP);
		return conf;
	}

	/** 
	 * @return the localHosts
	 */
	public String getLocalHosts() {
		return localHosts;
	}

	/** 
	 * @param localHosts the localHosts to set
	 */
	public void setLocalHosts(String localHosts) {
		this.localHosts = localHosts;
	}

	/** 
	 * @return the maxInStreams
	 */
	public Integer getMaxInStreams() {
		// The int field is boxed here. The Integer setters unbox, so passing null throws
		// NullPointerException.
		return maxInStreams;
	}

	/** 
	 * @param maxInStreams the maxInStreams to set
	 */
	public void setMaxInStreams(Integer maxInStreams) {
		this.maxInStreams = maxInStreams;
	}

	/** 
	 * @return the maxOutStreams
	 */
	public Integer getMaxOutStreams() {
		return maxOutStreams;
	}

	/** 
	 * @param maxOutStreams the maxOutStreams to set
	 */
	public void setMaxOutStreams(Integer maxOutStreams) {
		this.maxOutStreams = maxOutStreams;
	}

	/** 
	 * @return the ttl
	 */
	public Integer getTtl() {
		return ttl;
	}

	/** 
	 * @param ttl the ttl to set
	 */
	public void setTtl(Integer ttl) {
		this.ttl = ttl;
	}

}
