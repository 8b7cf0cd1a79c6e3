package com.sun.rmi2rpc.rpc;

import java.rmi.RemoteException;

/**
 * An <code>RpcException</code> is a <code>RemoteException</code> that
 * is thrown when the RPC server indicates an RPC that failed, or when
 * the client receives an RPC error response from the server.
 *
 */

public class RpcException
	extends RemoteException
{
    /**
     * The version mismatch status code, as defined
     * in RFC 1057.
     */
    public static final int PROG_MISMATCH	= 2;
    /**
     * These codes use their own numbering: RPC_MISMATCH is 5 here but 0 in RpcConstants, so the
     * two sets cannot be mixed.
     */
    public static final int RPC_MISMATCH	= 5;
    public static final int PROG_UNAVAIL	= 1;
    public static final int PROC_UNAVAIL	= 3;
    public static final int GARBAGE_ARGS	= 4;
    public static final int AUTH_ERROR		= 6;

    /**
     * Unknown RPC status code.
     */
    public static final int UNDEFINED_REJECT_STATUS	= 7;
    public static final int UNDEFINED_STATUS		= 8;
    public static final int UNDEFINED_ACCEPT_STATUS	= 9;

    /**
     * Holds one of this class's constants, not a raw value from the wire.
     */
    private int code;

    /**
     * Constructs a <code>RpcException</code> with the specified
     * detail message and status code.  The status code must be one
     * of the constants defined in this class.  The code value can
     * be retrieved using the {@link #getErrorCode getErrorCode}
     * method.
     *
     * @param code
     *        the RPC status code.
     * @param str
     *        the detail message.
     *
     * @see #getErrorCode
     */
    public RpcException(int code, String str) {
	super(str);
	this.code = code;
    }

    /**
     * Gets the RPC status code.
     *
     * @return the RPC status code.
     */
    public int getErrorCode() {
	return code;
    }

    /**
     * The <code>RpcException.ProgVersion</code> exception is thrown
     * by an RPC client when the server does not support the program
     * version requested by the client. The <code>low</code> and
     * <code>high</code> fields specify the lowest and highest
     * versions of the program supported by the server.
     */
    public static class ProgVersion
	    extends RpcException
    {
	/**
	 * The lowest version of the program supported by the server.
	 */
	public int low;

	/**
	 * The highest version of the program supported by the server.
	 */
	public int high;

	/**
	 * Constructs a version mismatch exception.
	 *
	 * @param low
	 *        the lowest version of the program supported by
	 *        the server.
	 * @param high
	 *        the highest version of the program supported by
	 *        the server.
	 * @param str
	 *	  the detail message.
	 */
	public ProgVersion(int low, int high, String str) {
	    // low and high are the program version range the server reported.
	    super(PROG_MISMATCH, str);
	    this.low = low;
	    this.high = high;
	}
    }

    /**
     * The <code>RpcException.RpcVersion</code> exception is thrown
     * by an RPC client when the RPC server refuses to process
     * the client's request because the version number on the
     * client's request does not fall within the range supported
     * by the version of the RPC protocol implemented by the server.
     * The <code>low</code> and <code>high</code> fields specify
     * the lowest and highest versions of the RPC program supported
     * by the server.
     */
    public static class RpcVersion
	    extends RpcException
    {
	/**
	 * The lowest version of the RPC program supported by the server.
	 */
	public int low;

	/**
	 * The highest version of the RPC program supported by the server.
	 */
	public int high;

	/**
	 * Constructs a version mismatch exception.
	 *
	 * @param low
	 *        the lowest version of the RPC program supported by
	 *        the server.
	 * @param high
	 *        the highest version of the RPC program supported by
	 *        the server.
	 * @param str
	 *	  the detail message.
	 */
	public RpcVersion(int low, int high, String str) {
	    // low and high are the RPC protocol version range the server reported.
	    super(RPC_MISMATCH, str);
	    this.low = low;
	    this.high = high;
	}
    }

    /**
     * The <code>RpcException.Auth</code> exception is thrown
     * by an RPC client when the server refuses service to the
     * client because the client did not pass proper
     * authentication information or did not provide
     * credentials that the server could understand.  The code
     * field specifies the reason for the authentication
     * failure.
     */
    public static class Auth
	    extends RpcException
    {
	/**
	 * The authentication status code describing the reason
	 * for the authentication failure.
	 */
	public int code;

	/**
	 * Constructs an authentication error exception.
	 *
	 * @param code
	 *	  the authentication status code.  The code value
	 *	  must be one of the constants defined in the
	 *	  RpcConstants class.
	 * @param str
	 *	  the detail message.
	 */
	public Auth(int code, String str) {
	    super(AUTH_ERROR, str);
	    this.code = code;
	}
    }
}
