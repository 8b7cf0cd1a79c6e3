package com.sun.rmi2rpc.rpc;

/**
 * Typed constants defined by the RPC protocol
 *
 */
public interface RpcConstants {
    /**
     * accept_stat and reject_stat values overlap, so reply_stat must be checked first to tell them
     * apart.
     */
    int RPC_VERSION = 2;
    // auth_flavor
    int AUTH_NULL = 0;
    // msg_type
    int CALL = 0;
    int REPLY = 1;
    // reply_stat
    int MSG_ACCEPTED = 0;
    int MSG_DENIED = 1;
    // accept_stat
    int SUCCESS = 0;
    int PROG_UNAVAIL = 1;
    int PROG_MISMATCH = 2;
    int PROC_UNAVAIL = 3;
    int GARBAGE_ARGS = 4;
    
    // reject_stat
    int RPC_MISMATCH = 0;
    int AUTH_ERROR = 1;
    
    // auth_stat
    int AUTH_OK = 0;
    /* failed at remote end */
    int AUTH_BADCRED = 1;
    /* bogus credentials (seal broken) */
    int AUTH_REJECTEDCRED = 2;
    /* client should begin new session */
    int AUTH_BADVERF = 3;
    /* bogus verifier (seal broken) */
    int AUTH_REJECTEDVERF = 4;
    /* verifier expired or was replayed */
    int AUTH_TOOWEAK = 5;
    /* rejected due to security reasons */
    int AUTH_INVALIDRESP = 6;
    /* bogus response verifier */
    int AUTH_FAILED = 7;
    /* some unknown reason */
    
    // REMOTE system numbers
    int NULL_PROC = 0;
}
