/*
 * Declares no fields or methods; the class type alone is its content.
 */
package com.privenex.screenshotblocker.events;

public class RestartAppEvent {
}
