package com.brinoro.task.tasks.diameter.impl;

import com.brinoro.diameter.DiameterException;
import com.brinoro.diameter.DiameterTimeoutException;
import com.brinoro.diameter.DiameterUtil;
import com.brinoro.diameter.impl.dictionary.Dictionary;
import com.brinoro.diameter.message.DiameterMessage;
import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;
import com.brinoro.task.api.TaskTimeoutException;
import com.brinoro.task.api.TimeoutCapable;

import java.util.StringTokenizer;

/**
 * Base class for all Diameter tasks.
 */
public abstract class AbstractDiameterTask implements Task, TimeoutCapable {


    /**
     * The response of the last run is stored under this attribute name. It is null when no
     * response was received.
     */
    public static final String DIAMETER_RESULT_ATTR_NAME = "DIAMETER_RESULT";

    /** reset session id if this string is given as session id */
    protected static final String SESSION_ID_RESET = "RESET";    

    // task properties
    private String sessionId;
    private KeyValueVector AVPs;
    private String expectedResultCodes = "";

    /**
     * Constructor.
     */
    public AbstractDiameterTask() {
    }

    /**
     * Looks up the Diameter context and node for this runtime and fails the task if either is
     * missing. Then it runs the Diameter-specific steps.
     */
    public void execute( TaskRuntime taskRuntime, TaskResultHandler taskResultHandler )
            throws TaskExecuteException {

        DiameterContext cntx = DiameterContext.getContext( taskRuntime );
        if ( cntx == null ) {
            throw new TaskExecuteException( "No Diameter context known." );
        }

        DiameterTaskNode node = cntx.getDiameterNode();
        if( node == null ) {
            throw new TaskExecuteException( "No Diameter node available (did init task fail?)" );
        }

        executeDiameter( taskRuntime, taskResultHandler, cntx, node);
    }

    protected void executeDiameter( TaskRuntime taskRuntime,
            TaskResultHandler taskResultHandler,
            DiameterContext cntx,
            DiameterTaskNode node)
        throws TaskExecuteException {
                
        // Clear the previous response first, so a failed or timed-out run never leaves an older
        // message in the attribute.
        taskRuntime.setAttribute(DIAMETER_RESULT_ATTR_NAME, null);

        // make sure all properties ok
        checkProperties( cntx, node );

        // use the task execute timeout; fall back to 300000 ms when none is set
        int timeout = taskResultHandler.getExecuteTimeout();
        if ( timeout <= 0 ) {
            timeout = 300000;
        }
        
        DiameterMessage resp = null;

        // A Diameter timeout becomes a TaskTimeoutException, and any other Diameter failure is
        // wrapped in a TaskExecuteException. In both cases the finally block still reports the
        // node's byte counts.
        try {
            resp = executeDiameterOperation( taskRuntime, cntx, node, timeout );
            taskRuntime.setAttribute( DIAMETER_RESULT_ATTR_NAME, resp );
        }
        catch ( DiameterTimeoutException e ) {
            throw new TaskTimeoutException( e.getMessage() );
        }
        catch ( DiameterException e ) {
            throw new TaskExecuteException( e );
        }
        finally {
            // must set data no matter what (to be able to report bytes sent and received)
            setResultData( taskRuntime, taskResultHandler, node, resp );
        }

        // if successful set by returned message, check validity
        validateMessage( resp );
    }

        
    /**
     * Check subclass specific properties
     * 
     * @param cntx context
     * @param node current node
     * @throws TaskExecuteException
     */
    protected void checkProperties( DiameterContext cntx, DiameterTaskNode node )
        throws TaskExecuteException {
    }


    protected Dictionary getDictionary() {
        return Dictionary.getInstance();
    }

    /**
     * Execute the diameter operation
     *
     * @param taskRuntime the runtime environment for subclass specific info
     * @param cntx the diameter context for connection info
     * @return the response message
     */
    protected abstract DiameterMessage executeDiameterOperation( TaskRuntime taskRuntime,
            DiameterContext cntx, DiameterTaskNode node, int timeout ) throws DiameterException;

    /**
     * With a message, its text goes to string data and one transaction is counted. Without one,
     * byte and string data are cleared and zero transactions are counted. The node's counts are
     * read as {read, written}.
     */
    protected void setResultData( TaskRuntime runtime, TaskResultHandler resultHandler, DiameterTaskNode node, DiameterMessage message ) {

        if ( message != null ) {
            StringBuffer dataBuf = new StringBuffer();
            dataBuf.append( DiameterUtil.messageToString( message, getDictionary() ) );

            resultHandler.reportNumTransactions( 1L );

            // We always use the string data field to store the message as text.            
            resultHandler.setStringData( dataBuf );
        }
        else {
            resultHandler.setByteData( null );
            resultHandler.setStringData( null );
            resultHandler.reportNumTransactions( 0L );
        }

        // Bytes read/written.
        if ( node != null ) {
            long[] bytes = node.getByteCounts();
            resultHandler.reportBytesRead( bytes[0] );
            resultHandler.reportBytesWritten( bytes[1] );
        }
        // otherwise we have no info
    }


    protected void validateMessage( DiameterMessage msg ) throws TaskExecuteException {

        // if not available then not much to check.
        if ( msg == null ) {
            return;
        }

        // check that result code ok (or default if none set)

        long statusCode = msg.getResultCode();
        
        // A null, empty or "-1" list means only the E bit decides. With a list, the E bit is not
        // checked at all. For example, "2001, 2002" accepts Result-Code 2002, because tokens are
        // trimmed and compared as decimal text. Empty tokens, as in "2001,,2002", are skipped.
        if ( expectedResultCodes == null || expectedResultCodes.length() == 0 || expectedResultCodes.equals( "-1" ) ) {
            if ( msg.isError() ) {
                throw new TaskExecuteException( "Diameter protocol error (E bit is set in message)" );
            }
        }
        else {
            String respCodeS = "" + statusCode;
            StringTokenizer st = new StringTokenizer( expectedResultCodes, "," );
            while ( st.hasMoreTokens() ) {
                String code = st.nextToken().trim();
                if ( code.equals( respCodeS ) ) {
                    // no error. All is ok.
                    return;
                }
            }

            // at this point it was a non expected code
            throw new TaskExecuteException( "Diameter Result-Code: " + statusCode + " (expected: " + expectedResultCodes + ")" );
        }
    }

    protected DiameterMessage sendAndWait( DiameterTaskNode node, DiameterMessage requestMessage, int timeout )
            throws DiameterException {

        // The task's configured AVPs are applied to the request just before it is sent.
        DiameterTaskUtil.createAndOverrideAvpSet( requestMessage, getAVPs(), getDictionary() );

        return node.sendRequest( requestMessage, timeout );
    }

    protected String generateSessionId( DiameterTaskNode node ) {

        // A null or empty id takes the node's current id; "RESET" in any letter case first makes
        // the node start a new session. Any other value is used as given for every message.
        String sessionIdStr = sessionId == null || sessionId.length() <= 0 ? null : sessionId;

        if( SESSION_ID_RESET.equalsIgnoreCase( sessionIdStr ) ) {
            node.resetSessionId();
        }
        if( sessionIdStr == null || SESSION_ID_RESET.equalsIgnoreCase( sessionIdStr ) ) {
            // create a new session id for next message (auth or acct). Note by default this
            // is the case.
            sessionIdStr = node.getSessionId();
        }
        
        return sessionIdStr;
    }

    //
    // actual property getters/setters
    //


    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public KeyValueVector getAVPs() {
        return AVPs;
    }

    public void setAVPs(KeyValueVector AVPs) {
        this.AVPs = AVPs;
    }

    public String getExpectedResultCodes() {
        return expectedResultCodes;
    }

    public void setExpectedResultCodes(String expectedResultCodes) {
        this.expectedResultCodes = expectedResultCodes;
    }

}
