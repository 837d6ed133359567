package com.privenex.screenshield.pro;


/**
 * Free-tier limits; ProHelper reads RESTRICTION_MAX_APPS when trimming and when building the limit
 * message.
 */
public final class ProConfig
{
	
	// Basic Features Free settings
	public static int RESTRICTION_MAX_APPS = 7;

}
