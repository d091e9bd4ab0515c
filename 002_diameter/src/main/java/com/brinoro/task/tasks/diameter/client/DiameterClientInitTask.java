package com.brinoro.task.tasks.diameter.client;

import com.brinoro.diameter.DiameterException;
import com.brinoro.diameter.config.DiameterClientConfiguration;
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
 * A class representing a separate task to connect to a Diameter server.
 */
public class DiameterClientInitTask extends AbstractDiameterTask
{
    private String localHost = "localhost";
    private String localRealm = "clientRealm";
    private String serverHost = "localhost";
    private int serverPort = 3868;
    private String serverRealm = "opencloud";
    private long vendorId = 0L; // "0" indicates that the default vendor id will be used
    private String productName;
    private String originHost;
    private String destinationHost;
    private boolean shared;
    
    /**
     * Static, so every instance in the JVM shares one lock. Only the shared-connection path takes
     * it.
     */
    private static final Lock lock = new ReentrantLock();
    
    
    @Override
    public void execute(TaskRuntime taskRuntime, TaskResultHandler taskResultHandler) throws TaskExecuteException
    {
        DiameterContext cntx = DiameterContext.createContext(taskRuntime, shared);
        
        DiameterClientConfiguration conf;
        try
        {
            conf = createConfiguration();
        }
        catch (UnknownHostException e)
        {
            // An unresolvable host name becomes a task failure instead of a checked exception.
            throw new TaskExecuteException("Unknown host specified", e);
        }
        
        DiameterTaskNode node;
        // In shared mode, node creation and the whole start exchange run under the lock, so other
        // callers wait until the first one finishes. The finally releases the lock even when
        // creation fails.
        if (shared)
        {
            // Create and start DIAMETER stack from one worker at a time
            lock.lock();
            try
            {
                try
                {
                    node = cntx.createDiameterClientNode(taskRuntime, conf);
                }
                catch (DiameterException e)
                {
                    throw new TaskExecuteException("Can not create Diameter client", e);
                }
                
                super.executeDiameter(taskRuntime, taskResultHandler, cntx, node);
            }
            finally
            {
                lock.unlock();
            }
        }
        else
        {
            // Unshared mode runs the same two steps without the lock.
            try
            {
                node = cntx.createDiameterClientNode(taskRuntime, conf);
            }
            catch (DiameterException e)
            {
                throw new TaskExecuteException("Can not create Diameter client", e);
            }
            
            super.executeDiameter(taskRuntime, taskResultHandler, cntx, node);
        }
    }

    /**
     * Starts the node with the configured AVPs, resolved through getDictionary(), and the given
     * timeout.
     */
    @Override
    protected DiameterMessage executeDiameterOperation(TaskRuntime runtime, DiameterContext cntx, DiameterTaskNode node, int timeout) throws DiameterException
    {
        return node.start(DiameterTaskUtil.createAvpSet(getAVPs(), getDictionary()), timeout);
    }

    /**
     * originHost and destinationHost are null unless set, and are passed to the configuration as
     * they are.
     */
    protected DiameterClientConfiguration createConfiguration() throws UnknownHostException
    {
        DiameterClientConfiguration conf = new DiameterClientConfiguration(
            localHost, 0, localRealm, serverHost, serverPort, serverRealm, vendorId, productName);
        
        conf.setOriginAndDestinationHost(originHost, destinationHost);
        
        return conf;
    }
    
    /**
     * @return the localHost
     */
    public String getLocalHost()
    {
        return localHost;
    }


    /**
     * @param localHost the localHost to set
     */
    public void setLocalHost(String localHost)
    {
        this.localHost = localHost;
    }


    /**
     * @return the localRealm
     */
    public String getLocalRealm()
    {
        return localRealm;
    }


    /**
     * @param localRealm the localRealm to set
     */
    public void setLocalRealm(String localRealm)
    {
        this.localRealm = localRealm;
    }


    /**
     * @return the serverHost
     */
    public String getServerHost()
    {
        return serverHost;
    }


    /**
     * @param serverHost the serverHost to set
     */
    public void setServerHost(String serverHost)
    {
        this.serverHost = serverHost;
    }


    /**
     * @return the serverPort
     */
    public Integer getServerPort()
    {
        return serverPort;
    }


    /**
     * @param serverPort the serverPort to set
     */
    public void setServerPort(Integer serverPort)
    {
        // The field is a primitive int, so passing null throws NullPointerException on unboxing.
        this.serverPort = serverPort;
    }


    /**
     * @return the serverRealm
     */
    public String getServerRealm()
    {
        return serverRealm;
    }


    /**
     * @param serverRealm the serverRealm to set
     */
    public void setServerRealm(String serverRealm)
    {
        this.serverRealm = serverRealm;
    }


    /**
     * @return the vendorId
     */
    public Long getVendorId()
    {
        return vendorId;
    }


    /**
     * @param vendorId the vendorId to set
     */
    public void setVendorId(Long vendorId)
    {
        // Unboxed into a primitive long, so null throws NullPointerException.
        this.vendorId = vendorId;
    }

    
    /**
     * @return the productName
     */
    public String getProductName()
    {
        return productName;
    }

    
    /**
     * @param productName the productName to set
     */
    public void setProductName(String productName)
    {
        this.productName = productName;
    }


    /**
     * @return the originHost
     */
    public String getOriginHost()
    {
        return originHost;
    }


    /**
     * @param originHost the originHost to set
     */
    public void setOriginHost(String originHost)
    {
        this.originHost = originHost;
    }


    /**
     * @return the destinationHost
     */
    public String getDestinationHost()
    {
        return destinationHost;
    }


    /**
     * @param destinationHost the destinationHost to set
     */
    public void setDestinationHost(String destinationHost)
    {
        this.destinationHost = destinationHost;
    }


    /**
     * @return the shared
     */
    public Boolean isShared()
    {
        return shared;
    }


    /**
     * @param shared the shared to set
     */
    public void setShared(Boolean shared)
    {
        // Unboxed into a primitive boolean, so null throws NullPointerException.
        this.shared = shared;
    }
}
