/*
 * Binds a Diameter client or server node to a task runtime. createContext stores the context as a
 * runtime attribute; with shared set, it also finds or creates a node pool kept as a runtime-level
 * attribute. Pooled nodes are looked up or created under one key, made from the origin host, then
 * the local host, then "DEFAULT", all under the DiameterTaskNodePool class lock. cleanUp closes
 * the node only when no pool holds it; pooled nodes are closed by the pool's own cleanUp.
 * ContextLogger sends library logging to the task log at levels 10000, 20000 and 40000.
 */
package com.brinoro.task.tasks.diameter.impl;

import com.brinoro.diameter.DiameterException;
import com.brinoro.diameter.config.DiameterClientConfiguration;
import com.brinoro.diameter.config.DiameterConfiguration;
import com.brinoro.diameter.logging.DiameterLogger;
import com.brinoro.task.api.Cleanable;
import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskRuntime;
import com.brinoro.task.runtime.SystemTaskRuntime;

import java.text.MessageFormat;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

public class DiameterContext implements Cleanable {
    
    /**
     * One timer shared by every node built here, whether pooled or not; it is set on each
     * configuration just before its node is constructed.
     */
    private final static Timer GLOBAL_TIMER = new Timer("DiameterTimer");

    /**
     * Stored with setAttribute, while the pool below uses setRuntimeAttribute, so the two are kept
     * apart.
     */
    private static final String DIAMETER_CONTEXT_ATTR_NAME = "DIAMETER_CONTEXT";
    private static final String DIAMETER_POOL_ATTR_NAME = "DIAMETER_NODE_POOL";
    
    /**
     * Returns the DiameterContext object associated with the given TaskRuntime.
     */
    public static DiameterContext getContext(TaskRuntime runtime) {
        return (DiameterContext) runtime.getAttribute(DIAMETER_CONTEXT_ATTR_NAME);
    }
    
    /**
     * Creates and returns a DiameterContext object together with its
     * connection pool (if shared is set) associated with the given {@link TaskRuntime} object.
     */
    public static DiameterContext createContext(TaskRuntime runtime, boolean shared) {
        DiameterContext cntx;
        if (shared) {
            DiameterTaskNodePool pool;
            // The lookup and the create happen under one class lock, so two contexts can't each
            // make a pool. The static synchronized pool methods take the same lock again, which is
            // allowed because the lock is reentrant.
            synchronized (DiameterTaskNodePool.class) {
                pool = DiameterTaskNodePool.getDiameterTaskNodePool(runtime);
                if (pool == null) {
                    runtime.log(10000, "Create new shared connection pool");
                    pool = DiameterTaskNodePool.createDiameterTaskNodePool(runtime);
                }
            }
            cntx = new DiameterContext(runtime, pool);
        } else {
            cntx = new DiameterContext(runtime, null);
        }
        runtime.setAttribute(DIAMETER_CONTEXT_ATTR_NAME, cntx);
        return cntx;
    }
    
    private final DiameterTaskNodePool pool;
    private final DiameterLogger logger;
    private DiameterTaskNode diameterNode;

    private DiameterContext(TaskRuntime runtime, DiameterTaskNodePool pool) {
        this.logger = new ContextLogger(runtime);
        this.pool = pool;

        // Lower levels are more verbose, and 10000 is the level ContextLogger uses for debug, so
        // the package banner is written only when debug is on.
        if (runtime.getLogLevel() <= 10000) {
            logPackageNameAndVersion(runtime);
        }
        runtime.log(10000, 
                        pool != null ? "Created context using shared connection pool"
                                     : "Created context (with no shared pool)");
    }

    /**
     * A pooled node is only dropped from this context and stays open in the pool for other
     * contexts. Failures while closing an unpooled node are ignored, and the reference is cleared
     * either way.
     */
    public void cleanUp(TaskLog taskLog) {
    	if (diameterNode != null) {
    		if (pool == null) {
    			try {
    				diameterNode.close();
    			} catch (DiameterException e) {
    				// ignore
    			}
    		}
    		diameterNode = null;
    	}
    }
    
    public boolean isShared() {
    	// This is true before any node has been created, for example just after
    	// createContext(runtime, false), and it turns false only once an unpooled node exists.
    	return (diameterNode == null) || (pool != null);
    }

    /**
     * In pooled mode, conf is used for the key and is configured only if no node exists under that
     * key yet. A reused node keeps the settings of the call that first created it.
     */
    public DiameterTaskNode createDiameterClientNode(TaskRuntime runtime, DiameterClientConfiguration conf) throws DiameterException {
        if (pool != null) {
            synchronized (DiameterTaskNodePool.class) {
                String key = getNodeKey(conf);
                diameterNode = pool.getDiameterTaskNode(key);
                if (diameterNode == null) {
               		// Client Node to be created
            		conf.setLogger(logger);
            		// The cast throws ClassCastException if the runtime is not a
            		// SystemTaskRuntime.
            		conf.setExecutor(((SystemTaskRuntime)runtime).getThreadPool());
            		conf.setTimer(GLOBAL_TIMER);
                    diameterNode = new DiameterClientTaskNode(conf);
                    // The key here is not tagged as client or server, so a server node created
                    // under the same key is returned here too, and the reverse also holds.
                    pool.addDiameterTaskNode(key, diameterNode);
                    logger.debug("Added diameter client to pool using key: {0}", key);
                    
                } else {
                	logger.debug("Got diameter client from pool using key: {0}", key);
                }
            }
        } else {
            // create new connection - one more needed
            logger.debug("Creating new diameter client");
            conf.setLogger(logger);
    		conf.setExecutor(((SystemTaskRuntime)runtime).getThreadPool());
    		conf.setTimer(GLOBAL_TIMER);
            diameterNode = new DiameterClientTaskNode(conf);
        }
        return diameterNode;
    }

    public DiameterTaskNode createDiameterServerNode(TaskRuntime runtime, DiameterConfiguration conf) throws DiameterException {
        if (pool != null) {
            synchronized (DiameterTaskNodePool.class) {
                // The key is built just as it is for client nodes: origin host, then local host,
                // then "DEFAULT".
                String key = getNodeKey(conf);
                diameterNode = pool.getDiameterTaskNode(key);
                if (diameterNode == null) {
               		// Server Node to be created
            		conf.setLogger(logger);
            		conf.setExecutor(((SystemTaskRuntime)runtime).getThreadPool());
            		conf.setTimer(GLOBAL_TIMER);
                    diameterNode = new DiameterServerTaskNode(conf);
                    pool.addDiameterTaskNode(key, diameterNode);
                    logger.debug("Added diameter server to pool using key: {0}", key);
                    
                } else {
                	logger.debug("Got diameter server from pool using key: {0}", key);
                }
            }
        } else {
            // create new connection - one more needed
    		conf.setLogger(logger);
    		conf.setExecutor(((SystemTaskRuntime)runtime).getThreadPool());
    		conf.setTimer(GLOBAL_TIMER);
            diameterNode = new DiameterServerTaskNode(conf);
        }
        return diameterNode;
    }

    public DiameterTaskNode getDiameterNode() {
        return diameterNode;
    }
    
    /**
     * An empty string counts as missing. Origin host "" with local host null gives "DEFAULT", and
     * origin host null with local host "h1" gives "h1".
     */
    private String getNodeKey(DiameterConfiguration conf) {
    	String key = conf.getOriginHost();
        if (key == null || key.length() <= 0) {
        	key = conf.getLocalHost();
            if (key == null || key.length() <= 0) {
            	key = "DEFAULT";
            }
        }
        return key;
    }

    static class DiameterTaskNodePool implements Cleanable {

        public static synchronized DiameterTaskNodePool getDiameterTaskNodePool(TaskRuntime runtime) {
            return (DiameterTaskNodePool) runtime.getRuntimeAttribute(DIAMETER_POOL_ATTR_NAME);
        }

        public static synchronized DiameterTaskNodePool createDiameterTaskNodePool(TaskRuntime runtime) {
            DiameterTaskNodePool pool = new DiameterTaskNodePool();
            runtime.setRuntimeAttribute(DIAMETER_POOL_ATTR_NAME, pool);
            return pool;
        }
        
        private final ConcurrentHashMap<String, DiameterTaskNode> taskNodes = new ConcurrentHashMap<>();

        private DiameterTaskNodePool() {}

        public void addDiameterTaskNode(String key, DiameterTaskNode node) {
            taskNodes.put(key, node);
        }
        
        public DiameterTaskNode getDiameterTaskNode(String key) {
            return taskNodes.get(key);
        }

        public void removeDiameterTaskNode(String key) {
            taskNodes.remove(key);
        }

        /**
         * Each node is closed inside its own try, so one failing close doesn't stop the rest. The
         * map itself is not cleared.
         */
        public void cleanUp(TaskLog taskLog) {
            for (DiameterTaskNode taskNode : taskNodes.values()) {
                try {
                    taskNode.close();
                } catch (RuntimeException | DiameterException e) {
                    // ignore
                }
            }
        }

    }

    
    private void logPackageNameAndVersion(TaskLog taskLog) {
        Package aPackage = this.getClass().getPackage();
        // getPackage can return null, and the title is null when the manifest has no
        // implementation title; in either case nothing is logged.
        if (aPackage != null && aPackage.getImplementationTitle() != null) {
            taskLog.log(10000, 
        		    "Diameter Extensions Tasks:\n{0} {1}\n{2}",
        		    new Object[]{aPackage.getImplementationTitle(),
        		    aPackage.getImplementationVersion(),
                    "Copyright(C) " + aPackage.getImplementationVendor()});
        }
    }

    /**
     * Maps the library's logger calls onto numbered task-log levels: debug 10000, info 20000,
     * error 40000. A message is written when its level is at or above the task log's current
     * level.
     */
    class ContextLogger implements DiameterLogger {
        private final TaskLog taskLog;

        public ContextLogger(TaskLog taskLog) {
            this.taskLog = taskLog;
        }

        public boolean isDebugEnabled() {
            return taskLog.getLogLevel() <= 10000;
        }

        public boolean isInfoEnabled() {
            return taskLog.getLogLevel() <= 20000;
        }

        @Override
        public void debug(String msg) {
            log(10000, msg);
        }

        @Override
        public void debug(String msg, Object... params) {
            formatAndLog(10000, msg, params);
        }

        public void info(String msg) {
            log(20000, msg);
        }

        public void info(String msg, Object... params) {
            formatAndLog(20000, msg, params);
        }

        @Override
        public void error(String msg) {
            log(40000, msg);
        }

        public void error(String msg, Object... params) {
            formatAndLog(40000, msg, params);
        }

        public void error(String msg, Throwable th) {
            log(40000, msg, th);
        }

        public void error(String msg, Throwable th, Object... params) {
            // This overload formats before the level check in log, unlike formatAndLog, so its
            // MessageFormat work is done even when the message is filtered out.
            String fmtMsg = MessageFormat.format(msg, params);
            log(40000, fmtMsg, th);
        }

        /**
         * The level is checked before formatting so disabled messages cost nothing to format.
         * MessageFormat fills {0}, {1} and so on from params, so "key: {0}" with "h1" gives "key:
         * h1".
         */
        private void formatAndLog(int level, String msg, Object... params) {
            if (level >= taskLog.getLogLevel()) {
                String fmtMsg = MessageFormat.format(msg, params);
                log(level, fmtMsg);
            }
        }

        private void log(int level, String msg) {
            log(level, msg, null);
        }

        private void log(int level, String msg, Throwable th) {
            if (level >= taskLog.getLogLevel()) {
                taskLog.log(level, msg, th);
            }
        }

    }

}
