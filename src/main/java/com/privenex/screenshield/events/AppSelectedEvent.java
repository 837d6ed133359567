/*
 * Carries no data; an instance serves only as a signal.
 */
package com.privenex.screenshield.events;

public class AppSelectedEvent {
}
