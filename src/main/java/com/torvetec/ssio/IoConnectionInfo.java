package com.torvetec.ssio;

/**
 * Use derived class to define the connection information.
 * For example, the connection information of a network client may contains: host/port/local_address/local_port ...
 */
abstract public class IoConnectionInfo
{
}
