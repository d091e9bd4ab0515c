/*
 * Builds the Diameter configuration for a server that uses SCTP. It takes the parent task's
 * configuration and adds an SCTP configuration built from this task's local host list, inbound and
 * outbound stream counts and time-to-live, then sets the protocol to SCTP.
 */
package com.brinoro.task.tasks.diameter.server;

import com.brinoro.diameter.config.DiameterConfiguration;
import com.brinoro.diameter.config.DiameterProtocol;
import com.brinoro.diameter.config.DiameterSctpConfiguration;

import java.net.UnknownHostException;

public class DiameterSctpServerInitTask extends DiameterServerInitTask {

	private int maxInStreams;

	private int maxOutStreams;

	private int ttl;

	private String localHosts;

	/**
	 * Creates a configuration object that uses the SCTP protocol.
	 *
	 * @return a configuration object with necessary parameters
	 */
	protected DiameterConfiguration createConfiguration() throws UnknownHostException {
		String[] localHosts = null;
		if(this.localHosts != null && this.localHosts.trim().length() > 0)
		{
			localHosts = this.localHosts.split("\\s*,\\s*");
		}
		DiameterSctpConfiguration sctpConfiguration =
				new DiameterSctpConfiguration(
						localHosts,
						this.maxInStreams,
						this.maxOutStreams,
						this.ttl,
						true);

		DiameterConfiguration conf = super.createConfiguration();

		// These setters run after the parent has built the object, so they override any SCTP
		// configuration or protocol the parent put there.
		conf.setSctpConfiguration(sctpConfiguration);
		conf.setProtocol(DiameterProtocol.SCTP);

		return conf;
	}

	public String getLocalHosts() {
		return localHosts;
	}

	public void setLocalHosts(String localHosts) {
		this.localHosts = localHosts;
	}

	public Integer getMaxInStreams() {
		return maxInStreams;
	}

	/**
	 * The Integer setters unbox into int fields, so passing null throws NullPointerException; the
	 * same holds for maxOutStreams and ttl.
	 */
	public void setMaxInStreams(Integer maxInStreams) {
		this.maxInStreams = maxInStreams;
	}

	public Integer getMaxOutStreams() {
		return maxOutStreams;
	}

	public void setMaxOutStreams(Integer maxOutStreams) {
		this.maxOutStreams = maxOutStreams;
	}

	public Integer getTtl() {
		return ttl;
	}

	public void setTtl(Integer ttl) {
		this.ttl = ttl;
	}
}
