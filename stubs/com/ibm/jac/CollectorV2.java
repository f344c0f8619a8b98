package com.ibm.jac;

/**
 * Stand-in for the collector type that the agent's framework hands in to BuiltInOptions. The
 * library calls none of its members.
 */
public interface CollectorV2 {
}
