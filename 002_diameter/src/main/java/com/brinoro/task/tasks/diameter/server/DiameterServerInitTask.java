/*
 * Builds and starts a Diameter server node from this task's bean properties. execute first creates
 * a DiameterContext and then a DiameterConfiguration through createConfiguration. It then creates
 * the node, sets up automatic CER handling with the CEA AVP set, sets the max wait time and passes
 * everything to the base class's executeDiameter. If node creation fails, the context is cleaned
 * up before a TaskExecuteException is thrown. When shared is set, node creation and
 * executeDiameter run under one class-wide lock, so shared setups in this JVM run one at a time.
 * executeDiameterOperation is the hook that starts the node.
 */
package com.brinoro.task.tasks.diameter.server;

import com.brinoro.diameter.DiameterException;
import com.brinoro.diameter.config.DiameterConfiguration;
import com.brinoro.diameter.message.DiameterMessage;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTask;
import com.brinoro.task.tasks.diameter.impl.DiameterContext;
import com.brinoro.task.tasks.diameter.impl.DiameterTaskNode;
import com.brinoro.task.tasks.diameter.impl.DiameterTaskUtil;

import java.net.UnknownHostException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Task to initialise Diameter stack to be prepared to receive Diameter
 * messages. The provided parameters will be used by all other tasks to define
 * default values.
 */
public class DiameterServerInitTask extends AbstractDiameterTask {

  /**
   * Read once at class load. Boolean.valueOf gives true only for the text "true" in any letter
   * case, so a missing or other value means false. It is logged on each run and copied into every
   * configuration.
   */
  private static final boolean DIAMETER_THREAD_PER_REQUEST = Boolean.valueOf(
          System.getProperty("brinoro.diameter.thread-per-request", "false"));
  
	private String ownHost = "localhost";
	private int ownPort = 1812;
	private String ownRealm = "clientRealm";
	private long vendorId = 0;
	private String productName;
	private boolean handleCerAutomatically;
	private int maxWaitTime = 5000;
	/**
	 * Passed to setOriginHost even while still null, which is the case when no value was set.
	 */
	private String originHost;
	/**
	 * Selects the locked code path in execute.
	 */
	private boolean shared;
	
	/**
	 * Static, so one lock is shared by every instance of this task. In shared mode it is held
	 * through executeDiameter as well, so a second shared task waits until the first one's
	 * Diameter operation returns.
	 */
	private static final Lock lock = new ReentrantLock();
	
	public void execute(TaskRuntime taskRuntime,
			TaskResultHandler taskResultHandler) throws TaskExecuteException {

	    DiameterContext cntx = DiameterContext.createContext(taskRuntime, shared);
	    
	    taskRuntime.log("Execute diameter task requests in separate threads: " + DIAMETER_THREAD_PER_REQUEST);
	    
		DiameterConfiguration conf = null;
		try {
			// Only the calls inside createConfiguration can raise UnknownHostException. It is
			// wrapped here, before any node exists.
			conf = createConfiguration();
		} catch (UnknownHostException e) {
			throw new TaskExecuteException("Unknown host specified", e);
		}

		DiameterTaskNode node;
		if (shared) {
		   
		    // The finally block below releases the lock on every exit: on return, on a thrown
		    // TaskExecuteException, and on any exception from executeDiameter.
		    lock.lock();
		    
		    try {
		      try { 
		        node = cntx.createDiameterServerNode(taskRuntime, conf);
		        // Builds the CEA AVP set from the base class's AVPs, resolved against its
		        // dictionary.
		        node.setHandleCerAutomatically(handleCerAutomatically, DiameterTaskUtil.createAvpSet(getAVPs(), getDictionary()));
		        node.setMaxWaitTime(maxWaitTime);
  
		    }
  		    catch (DiameterException e) {
  
    		      // Releases whatever the context holds before the failure is reported.
    		      cntx.cleanUp(taskRuntime);
    		      
    		      throw new TaskExecuteException("Can not create Diameter server", e);
    		    }
  		    
		      super.executeDiameter(taskRuntime, taskResultHandler, cntx, node);
		      // Returning here skips the unshared path; the finally block still unlocks.
		      return;
		    }
        finally {
          lock.unlock();
        }
		}
        
        // Unshared path: same steps as above, without the lock.
        try {
          node = cntx.createDiameterServerNode(taskRuntime, conf);
          node.setHandleCerAutomatically(handleCerAutomatically, DiameterTaskUtil.createAvpSet(getAVPs(), getDictionary()));
          node.setMaxWaitTime(maxWaitTime);

        }
		    catch (DiameterException e) {

		      cntx.cleanUp(taskRuntime);
		      
		      throw new TaskExecuteException("Can not create Diameter server", e);
		    }

		    super.executeDiameter(taskRuntime, taskResultHandler, cntx, node);
	}


	protected DiameterMessage executeDiameterOperation(TaskRuntime runtime, DiameterContext cntx, DiameterTaskNode node, int timeout)
			throws DiameterException {
		// The first argument is always null and the timeout is passed through unchanged. The
		// message that start returns becomes the operation's result.
		return node.start(null, timeout);
	}

	protected DiameterConfiguration createConfiguration()
			throws UnknownHostException {
		DiameterConfiguration conf = new DiameterConfiguration(ownHost, ownPort,
				ownRealm, vendorId, productName);
		
		conf.setOriginHost(originHost);
		conf.setThreadPerRequest(DIAMETER_THREAD_PER_REQUEST);
		
		return conf;
	}

	public String getOwnHost() {
		return ownHost;
	}
	
	public void setOwnHost(String ownHost) {
		this.ownHost = ownHost;
	}
	
	public Integer getOwnPort() {
		return ownPort;
	}
	
	/**
	 * The Integer parameter is unboxed into the int field, so passing null throws
	 * NullPointerException. The same holds for the other wrapper-typed setters.
	 */
	public void setOwnPort(Integer ownPort) {
		this.ownPort = ownPort;
	}
	
	public Integer getMaxWaitTime() {
	    return maxWaitTime;
	}
	
	public void setMaxWaitTime(Integer maxWaitTime) {
	    this.maxWaitTime = maxWaitTime;
	}
	
	public String getOwnRealm() {
		return ownRealm;
	}
	
	public void setOwnRealm(String ownRealm) {
		this.ownRealm = ownRealm;
	}
	
	public Long getVendorId() {
		return vendorId;
	}
	
	public void setVendorId(Long vendorId) {
		this.vendorId = vendorId;
	}
	
	public String getProductName() {
		return productName;
	}
	
	public void setProductName(String productName) {
		this.productName = productName;
	}
	
	public Boolean isHandleCerAutomatically() {
		return handleCerAutomatically;
	}
	
	public void setHandleCerAutomatically(Boolean handleCerAutomatically) {
		this.handleCerAutomatically = handleCerAutomatically;
	}

	public String getOriginHost() {
    return originHost;
  }

  public void setOriginHost(String originHost) {
    this.originHost = originHost;
  }

  public Boolean isShared() {
    return shared;
  }
	
  public void setShared(Boolean shared) {
    this.shared = shared;
  }
}
