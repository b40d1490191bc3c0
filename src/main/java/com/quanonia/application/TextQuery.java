/*
 * Mutable record of one query; value is never null on a fresh instance.
 */
package com.quanonia.application;

/**
 * One text-entry request of the engine. Status 1 while its dialog is open, 0 once answered; a
 * fresh instance (unknown handle) is empty and inactive.
 */
public final class TextQuery {
	public int handle;
	public String value = "";
	public int status;
	public long timestamp;
}
