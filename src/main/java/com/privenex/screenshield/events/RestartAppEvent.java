/*
 * Holds no fields or methods; only its type carries meaning.
 */
package com.privenex.screenshield.events;

public class RestartAppEvent {
}
