/*
 * Mutable date record with no logic; every field starts at 0.
 */
package com.quanonia.application;

/**
 * A file's modification date as filled by KarismaBridge.GetFileDate (java.util.Date fields).
 */
public final class KrmDate {
	public int year;
	public int month;
	public int day;
	public int hour;
	public int minute;
	public int second;
}
